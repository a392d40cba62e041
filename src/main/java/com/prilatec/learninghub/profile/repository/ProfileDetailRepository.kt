/*
 * Fetches profile, learning record, certificate and column preference data from the server, and
 * sends profile, password and certificate changes. Each public method returns a new LiveData that
 * the request's callback fills once. Every request goes through WebServicesHelper with a path
 * appended to SharedPreferenceUtil.baseUrl, and every success body is parsed with Gson into the
 * method's model type. Nine methods, saveSelectionList among them, store the raw response with
 * saveToRealm and on error fall back to readFromRealm for the same model class; the other six
 * cache nothing and post null on error. That Realm cache is the only state shared between calls.
 */
package com.prilatec.learninghub.profile.repository

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.prilatec.learninghub.models.ResponseModel
import com.prilatec.learninghub.models.myteam.TranscriptArrayListModel
import com.prilatec.learninghub.models.profile.AllTransciptListModel
import com.prilatec.learninghub.models.profile.CertificateListModel
import com.prilatec.learninghub.models.profile.CourseStatusFilter
import com.prilatec.learninghub.models.profile.ExternalCertificateResponse
import com.prilatec.learninghub.models.profile.ProfileDetailData
import com.prilatec.learninghub.models.profile.ProfileSelectionResult
import com.prilatec.learninghub.models.profile.TranscriptListModel
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.WebServicesHelper
import com.google.gson.GsonBuilder
import java.io.File

class ProfileDetailRepository {
    companion object {
        /**
         * Held in the companion so that getInstance hands every caller the same object; the
         * repository itself has no fields, so sharing it carries no per-caller state.
         */
        private var instance: ProfileDetailRepository? = null

        @Synchronized
        fun getInstance(): ProfileDetailRepository {
            if (instance == null) {
                instance = ProfileDetailRepository()
            }
            // The !! cannot fail here, because the branch above has just assigned instance while
            // the lock is still held.
            return instance!!
        }
    }

    //profile detail
    fun getProfileDetail(): LiveData<ProfileDetailData> {
        // A fresh holder per call: it stays empty until a callback runs, and observers of an
        // earlier call's LiveData never receive this result.
        val data = MutableLiveData<ProfileDetailData>()
        val dataMap = HashMap<String, String>()
        // The flag goes out as the map passed last to getRequest; this request sends no other
        // fields.
        dataMap["is_mobile_app"] = "1"
        WebServicesHelper.getRequest(
            SharedPreferenceUtil.baseUrl + "/api/my_profile", true, null,
            object : WebServicesHelper.ResponseListener {
                override fun onSuccess(response: String) {
                    val modal =
                        GsonBuilder().create().fromJson(response, ProfileDetailData::class.java)
                    // Setting value directly is only allowed on the main thread in LiveData, so
                    // this relies on the listener being called there. The value is published
                    // before the cache write, so observers already have it if saving throws.
                    data.value = modal
                    // The raw JSON string is stored, not the parsed model, and it is stored with
                    // ProfileDetailData's class, the same class onError passes to readFromRealm.
                    saveToRealm(response, ProfileDetailData::class.java)
                }

                override fun onError(errorMessage: String) {
                    // On any error the last cached response for this class is shown instead. If
                    // none was ever saved, observers get null.
                    data.value = readFromRealm(ProfileDetailData::class.java)
                }
            }, dataMap
        )
        return data
    }

    //Current Learning Record
    fun getCurrentLearningRecords(body: HashMap<String, String>): LiveData<TranscriptListModel> {
        val data = MutableLiveData<TranscriptListModel>()
        // The same course list endpoint serves getAllLearningRecordList, getTranscriptList and
        // getTeamCurrentLearningRecords; only the body the caller builds and the class the
        // response is parsed into differ.
        WebServicesHelper.sendPostRequest(
            SharedPreferenceUtil.baseUrl + "/api/my_team/get_course_list", null, null,
            object : WebServicesHelper.ResponseListener {
                override fun onSuccess(response: String) {
                    val modal = GsonBuilder().create().fromJson(response, TranscriptListModel::class.java)
                    data.value = modal
                    // getTranscriptList passes this same TranscriptListModel class to both cache
                    // methods, so on error either method may get back a response saved by the
                    // other.
                    saveToRealm(response, TranscriptListModel::class.java)
                }

                override fun onError(errorMessage: String) {
                    data.value = readFromRealm(TranscriptListModel::class.java)
                }
            }, body, true
        )
        return data
    }

    // All Learning Record
    fun getAllLearningRecordList(body: HashMap<String, String>): LiveData<AllTransciptListModel> {
        // Same request as getCurrentLearningRecords, but the reply is parsed as
        // AllTransciptListModel, so the fallback on error is whatever was last saved for that
        // class.
        val data = MutableLiveData<AllTransciptListModel>()
        WebServicesHelper.sendPostRequest(
            SharedPreferenceUtil.baseUrl + "/api/my_team/get_course_list", null, null,
            object : WebServicesHelper.ResponseListener {
                override fun onSuccess(response: String) {
                    val modal = GsonBuilder().create().fromJson(response, AllTransciptListModel::class.java)
                    data.value = modal
                    saveToRealm(response, AllTransciptListModel::class.java)
                }

                override fun onError(errorMessage: String) {
                    data.value = readFromRealm(AllTransciptListModel::class.java)
                }
            }, body, true
        )
        return data
    }

    //Filter Counts
    fun getCourseStatusFilter(body: HashMap<String, String>): LiveData<CourseStatusFilter> {
        val data = MutableLiveData<CourseStatusFilter>()
        // For example, a first call that succeeds shows the parsed counts and saves the response;
        // a later call that fails, say while offline, shows the counts parsed back from that saved
        // response.
        WebServicesHelper.sendPostRequest(
            SharedPreferenceUtil.baseUrl + "/api/my_progress", null, null,
            object : WebServicesHelper.ResponseListener {
                override fun onSuccess(response: String) {
                    val modal = GsonBuilder().create().fromJson(response, CourseStatusFilter::class.java)
                    data.value = modal
                    saveToRealm(response, CourseStatusFilter::class.java)
                }

                override fun onError(errorMessage: String) {
                    data.value = readFromRealm(CourseStatusFilter::class.java)
                }
            }, body, true
        )
        return data
    }

    //Certificate
    fun getCertificateList(body: HashMap<String, String>): LiveData<CertificateListModel> {
        val data = MutableLiveData<CertificateListModel>()
        WebServicesHelper.sendPostRequest(
            SharedPreferenceUtil.baseUrl + "/api/api_certificates", null, null,
            object : WebServicesHelper.ResponseListener {
                override fun onSuccess(response: String) {
                    val modal = GsonBuilder().create().fromJson(response, CertificateListModel::class.java)
                    data.value = modal
                    // deleteExternalCertificate and getUpdateArchiveList never write this cache,
                    // so an error here after such a change can show the list as it was before that
                    // change.
                    saveToRealm(response, CertificateListModel::class.java)
                }

                override fun onError(errorMessage: String) {
                    data.value = readFromRealm(CertificateListModel::class.java)
                }
            }, body, true
        )
        return data
    }

    //Transcript List
    fun getTranscriptList(body: HashMap<String, String>): LiveData<TranscriptListModel> {
        val data = MutableLiveData<TranscriptListModel>()
        WebServicesHelper.sendPostRequest(
            SharedPreferenceUtil.baseUrl + "/api/my_team/get_course_list", null, null,
            object : WebServicesHelper.ResponseListener {
                override fun onSuccess(response: String) {
                    val modal = GsonBuilder().create().fromJson(response, TranscriptListModel::class.java)
                    data.value = modal
                    saveToRealm(response, TranscriptListModel::class.java)
                }

                override fun onError(errorMessage: String) {
                    data.value = readFromRealm(TranscriptListModel::class.java)
                }
            }, body, true
        )
        return data
    }

    //SelectionList
    fun getSelectionList(body: HashMap<String, String>): LiveData<ProfileSelectionResult> {
        val data = MutableLiveData<ProfileSelectionResult>()
        WebServicesHelper.sendPostRequest(
            SharedPreferenceUtil.baseUrl + "/api/get_disable_columns_list", null, null,
            object : WebServicesHelper.ResponseListener {
                override fun onSuccess(response: String) {
                    val modal = GsonBuilder().create()
                        .fromJson(response, ProfileSelectionResult::class.java)
                    data.value = modal
                    // saveSelectionList saves under the same ProfileSelectionResult class, so the
                    // fallback here reflects whichever of the two methods succeeded last.
                    saveToRealm(response, ProfileSelectionResult::class.java)
                }

                override fun onError(errorMessage: String) {
                    data.value = readFromRealm(ProfileSelectionResult::class.java)
                }
            }, body, true
        )
        return data
    }

    //Save Change
    fun saveSelectionList(body: HashMap<String, String>): LiveData<ProfileSelectionResult> {
        val data = MutableLiveData<ProfileSelectionResult>()
        WebServicesHelper.sendPostRequest(
            SharedPreferenceUtil.baseUrl + "/api/column/save_preferences", null, null,
            object : WebServicesHelper.ResponseListener {
                override fun onSuccess(response: String) {
                    val modal = GsonBuilder().create()
                        .fromJson(response, ProfileSelectionResult::class.java)
                    data.value = modal
                    // On error this posts the cached ProfileSelectionResult instead of null, so a
                    // non-null value here does not by itself mean the save went through.
                    saveToRealm(response, ProfileSelectionResult::class.java)
                }

                override fun onError(errorMessage: String) {
                    data.value = readFromRealm(ProfileSelectionResult::class.java)
                }
            }, body, true
        )
        return data
    }

    /**
     * url is a path joined straight onto baseUrl with no separator added, so it must start with a
     * slash. The file is sent as the multipart part named fileKey, beside the text fields in
     * dataMap.
     */
    fun addUpdateExternalCertificate(
        url: String,
        dataMap: HashMap<String, String>,
        file: File,
        fileKey: String
    ): LiveData<ResponseModel> {
        val data = MutableLiveData<ResponseModel>()
        WebServicesHelper.sendMultipartRequest(
            SharedPreferenceUtil.baseUrl + url, fileKey, file, dataMap,
            "add external certificate", object : WebServicesHelper.ResponseListener {
                override fun onSuccess(response: String) {
                    Log.e("", "")
                    val mainResponse = GsonBuilder().create()
                        .fromJson(response, ResponseModel::class.java)
                    // Nothing is cached for this change; on error observers get null and
                    // errorMessage is dropped.
                    data.value = mainResponse
                }

                override fun onError(errorMessage: String) {
                    data.value = null
                }
            }
        )
        return data
    }

    //Edit
    fun editExternalCertificate(dataMap: HashMap<String, String>): LiveData<ExternalCertificateResponse> {
        val data = MutableLiveData<ExternalCertificateResponse>()
        // Here the body argument is null and dataMap travels in the last argument, after true and
        // null, unlike deleteExternalCertificate, which passes its map as the body.
        WebServicesHelper.sendPostRequest(
            SharedPreferenceUtil.baseUrl + "/api/edit_external_certificate/{CertificateId}/0",
            null, null, object : WebServicesHelper.ResponseListener {
                override fun onSuccess(response: String) {
                    val modal = GsonBuilder().create()
                        .fromJson(response, ExternalCertificateResponse::class.java)
                    data.value = modal
                }


                override fun onError(errorMessage: String) {
                    // Observers get null here and must treat it as failure.
                    Log.e("error", "msg")
                    data.value = null
                }
            }, null, true, null, dataMap
        )
        return data
    }

    //Delete
    fun deleteExternalCertificate(dataMap: HashMap<String, String>): LiveData<ResponseModel> {
        val data = MutableLiveData<ResponseModel>()
        WebServicesHelper.sendPostRequest(
            SharedPreferenceUtil.baseUrl + "/api/delete_external_certificate",
            null, null, object : WebServicesHelper.ResponseListener {
                override fun onSuccess(response: String) {
                    val modal = GsonBuilder().create().fromJson(response, ResponseModel::class.java)
                    // onSuccess posts whatever the server body parses to, so a reply that arrives
                    // here still has to be checked in the ResponseModel itself before the delete
                    // is treated as done.
                    data.value = modal
                }

                // Null is posted here too, so observers can treat it as a failed delete.
                override fun onError(errorMessage: String) {
                    data.value = null
                }
            }, dataMap, true
        )
        return data
    }

    //Archive Feature
    fun getUpdateArchiveList(body: HashMap<String, String>): LiveData<ResponseModel> {
        val data = MutableLiveData<ResponseModel>()
        // Although named like a read, this posts a certificate status change; it caches nothing
        // and posts null on error, like the other writes.
        WebServicesHelper.sendPostRequest(
            SharedPreferenceUtil.baseUrl + "/api/certificates/update_certificate_status", null,
            null, object : WebServicesHelper.ResponseListener {
                override fun onSuccess(response: String) {
                    val modal = GsonBuilder().create().fromJson(response, ResponseModel::class.java)
                    data.value = modal
                }

                override fun onError(errorMessage: String) {
                    data.value = null
                }
            }, body, true
        )
        return data
    }

    //Update Password
    fun updatePassword(dataMap: HashMap<String, String>): LiveData<ResponseModel> {
        val data = MutableLiveData<ResponseModel>()
        // Only dataMap follows the listener, as in getProfileDetail's request, and nothing from
        // this request is saved to the cache.
        WebServicesHelper.sendPostRequest(
            SharedPreferenceUtil.baseUrl + "/api/update_profile_password", null, null,
            object : WebServicesHelper.ResponseListener {
                override fun onSuccess(response: String) {
                    Log.e("", "")
                    val mainResponse = GsonBuilder().create()
                        .fromJson(response, ResponseModel::class.java)
                    data.value = mainResponse
                }

                override fun onError(errorMessage: String) {
                    data.value = null
                }
            }, dataMap
        )
        return data
    }

    //ProfilePicture
    fun updateProfilePicture(
        dataMap: HashMap<String, String>,
        file: File,
        fileKey: String
    ): LiveData<ResponseModel> {
        val data = MutableLiveData<ResponseModel>()
        // The path is fixed here, while addUpdateExternalCertificate takes its path from the
        // caller. The reply is not cached, so cached ProfileDetailData stays as it was until
        // getProfileDetail succeeds again.
        WebServicesHelper.sendMultipartRequest(
            SharedPreferenceUtil.baseUrl + "/api/profile/update_profile_picture",
            fileKey,
            file,
            dataMap,
            "update profile picture",
            object : WebServicesHelper.ResponseListener {
                override fun onSuccess(response: String) {
                    Log.e("", "")
                    val mainResponse = GsonBuilder().create()
                        .fromJson(response, ResponseModel::class.java)
                    data.value = mainResponse
                }

                override fun onError(errorMessage: String) {
                    data.value = null
                }
            }
        )
        return data
    }

    //TeamLeader
    fun getTeamCurrentLearningRecords(body: HashMap<String, String>): LiveData<TranscriptArrayListModel> {
        // Same endpoint as getCurrentLearningRecords, but parsed and cached as
        // TranscriptArrayListModel, so the two methods use separate classes for the cache.
        val data = MutableLiveData<TranscriptArrayListModel>()
        WebServicesHelper.sendPostRequest(
            SharedPreferenceUtil.baseUrl + "/api/my_team/get_course_list", null, null,
            object : WebServicesHelper.ResponseListener {
                override fun onSuccess(response: String) {
                    val modal = GsonBuilder().create().fromJson(response, TranscriptArrayListModel::class.java)
                    data.value = modal
                    saveToRealm(response, TranscriptArrayListModel::class.java)
                }

                override fun onError(errorMessage: String) {
                    data.value = readFromRealm(TranscriptArrayListModel::class.java)
                }
            }, body, true
        )
        return data
    }


    //Realm


    fun <T> readFromRealm(claz: Class<T>): T? {
        // Null when nothing has been cached for claz, for example on an error before any earlier
        // success; the observers then show their offline state.
        return RealmDb().readRealm(claz)
    }


    fun <T> saveToRealm(response: String, classType: Class<T>) {
        // A new RealmDb is made on each call, as in readFromRealm, so this repository holds no
        // database object between calls.
        RealmDb().saveApiResponse(response, classType)
    }
}
