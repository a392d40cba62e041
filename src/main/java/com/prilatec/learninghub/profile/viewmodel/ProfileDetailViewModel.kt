/*
 * Sends every profile screen request to the ProfileDetailRepository instance from getInstance()
 * and returns that repository's LiveData for the screen to observe. Most methods take one request
 * map. The upload methods also take a File and the key it is sent under. All of these are
 * forwarded without change, so this class adds no checks, caching or state. What each request
 * contains, and how its LiveData is filled, is decided in the repository.
 */
package com.prilatec.learninghub.profile.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.prilatec.learninghub.models.ResponseModel
import com.prilatec.learninghub.models.myteam.TranscriptArrayListModel
import com.prilatec.learninghub.models.profile.AllTransciptListModel
import com.prilatec.learninghub.models.profile.CertificateListModel
import com.prilatec.learninghub.models.profile.CourseStatusFilter
import com.prilatec.learninghub.models.profile.ExternalCertificateResponse
import com.prilatec.learninghub.models.profile.ProfileDetailData
import com.prilatec.learninghub.models.profile.ProfileSelectionResult
import com.prilatec.learninghub.models.profile.TranscriptListModel
import com.prilatec.learninghub.profile.repository.ProfileDetailRepository

import java.io.File
import java.util.HashMap

/**
 * Stores nothing itself, so a screen that wants a result after a configuration change must keep
 * hold of the LiveData it was given.
 */
class ProfileDetailViewModel : ViewModel() {
    fun getProfileDetail(): LiveData<ProfileDetailData> {
        val headersMap = HashMap<String, String>()
        headersMap["Content-Type"] = "application/json"
        return ProfileDetailRepository.getInstance().getProfileDetail()
    }

    /**
     * Shares the TranscriptListModel result type with getCurrentLearningRecords, but calls a
     * different repository method, so the two observers must not be mixed up.
     */
    fun getTranscriptList(body: HashMap<String, String>): LiveData<TranscriptListModel> {
        val headersMap = HashMap<String, String>()
        headersMap["Content-Type"] = "application/json"
        return ProfileDetailRepository.getInstance().getTranscriptList(body)
    }

    fun getAllLearningRecordList(body: HashMap<String, String>): LiveData<AllTransciptListModel> {
        val headersMap = HashMap<String, String>()
        headersMap["Content-Type"] = "application/json"
        return ProfileDetailRepository.getInstance().getAllLearningRecordList(body)
    }

    /**
     * Forwards to getCourseStatusFilter, so the repository method name differs from this one.
     */
    fun getCourseStatus(body: HashMap<String, String>): LiveData<CourseStatusFilter> {
        val headersMap = HashMap<String, String>()
        headersMap["Content-Type"] = "application/json"
        return ProfileDetailRepository.getInstance().getCourseStatusFilter(body)
    }

    /**
     * Returns the myteam TranscriptArrayListModel rather than the personal TranscriptListModel, so
     * observers need a different model type here.
     */
    fun getTeamCurrentLearningRecords(body: HashMap<String, String>): LiveData<TranscriptArrayListModel> {
        val headersMap = HashMap<String, String>()
        headersMap["Content-Type"] = "application/json"
        return ProfileDetailRepository.getInstance().getTeamCurrentLearningRecords(body)
    }

    fun getCertificateList(body: HashMap<String, String>): LiveData<CertificateListModel> {
        val headersMap = HashMap<String, String>()
        headersMap["Content-Type"] = "application/json"
        return ProfileDetailRepository.getInstance().getCertificateList(body)
    }

    fun getCurrentLearningRecords(body: HashMap<String, String>): LiveData<TranscriptListModel> {
        val headersMap = HashMap<String, String>()
        headersMap["Content-Type"] = "application/json"
        return ProfileDetailRepository.getInstance().getCurrentLearningRecords(body)
    }

    /**
     * Despite the get prefix, it calls the repository's editExternalCertificate with the body as
     * given.
     */
    fun getEditExternalCertificateInfo(body: HashMap<String, String>): LiveData<ExternalCertificateResponse> {
        val headersMap = HashMap<String, String>()
        headersMap["Content-Type"] = "application/json"
        return ProfileDetailRepository.getInstance().editExternalCertificate(body)
    }

    /**
     * getSelectionList and saveSelectionList both yield ProfileSelectionResult, so one handler can
     * process the loaded list and the saved list alike.
     */
    fun getSelectionList(body: HashMap<String, String>): LiveData<ProfileSelectionResult> {
        val headersMap = HashMap<String, String>()
        headersMap["Content-Type"] = "application/json"
        return ProfileDetailRepository.getInstance().getSelectionList(body)
    }

    fun saveSelectionList(body: HashMap<String, String>): LiveData<ProfileSelectionResult> {
        val headersMap = HashMap<String, String>()
        headersMap["Content-Type"] = "application/json"
        return ProfileDetailRepository.getInstance().saveSelectionList(body)
    }

    /**
     * Forwards to getUpdateArchiveList, and the result arrives as a generic ResponseModel.
     */
    fun getUpdateArchiveList(body: HashMap<String, String>): LiveData<ResponseModel> {
        val headersMap = HashMap<String, String>()
        headersMap["Content-Type"] = "application/json"
        return ProfileDetailRepository.getInstance().getUpdateArchiveList(body)
    }

    /**
     * The password fields travel inside body exactly as the caller built them, with no checking
     * here.
     */
    fun updatePassword(body: HashMap<String, String>): LiveData<ResponseModel> {
        val headersMap = HashMap<String, String>()
        headersMap["Content-Type"] = "application/json"
        return ProfileDetailRepository.getInstance().updatePassword(body)
    }

    /**
     * Sends a single file under the name given by fileKey, together with the body fields.
     */
    fun updateProfilePicture(
        body: HashMap<String, String>,
        file: File,
        fileKey: String
    ): LiveData<ResponseModel> {
        val headersMap = HashMap<String, String>()
        headersMap["Content-Type"] = "application/json"
        return ProfileDetailRepository.getInstance().updateProfilePicture(body, file, fileKey)
    }

    /**
     * The caller supplies url, so this same call path serves whichever add or update endpoint that
     * url names.
     */
    fun addUpdateExternalCertificate(
        url: String,
        body: HashMap<String, String>,
        file: File,
        fileKey: String
    ): LiveData<ResponseModel> {
        val headersMap = HashMap<String, String>()
        headersMap["Content-Type"] = "application/json"
        return ProfileDetailRepository.getInstance()
            .addUpdateExternalCertificate(url, body, file, fileKey)
    }

    /**
     * Identifies the certificate only through body, so the caller must include its id key.
     */
    fun deleteExternalCertificate(body: HashMap<String, String>) : LiveData<ResponseModel> {
        val headersMap = HashMap<String, String>()
        headersMap["Content-Type"] = "application/json"
        return ProfileDetailRepository.getInstance().deleteExternalCertificate(body)
    }
}
