/*
 * Hands profile-editing requests from the UI to the EditProfileViewModel's repository,
 * EditProfileRepository, fetched through getInstance(), and returns the repository's LiveData for
 * the caller to observe. No method keeps or changes state here. Only getLabels reshapes its input,
 * turning two arguments into a query map.
 */
package com.prilatec.learninghub.profile.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.prilatec.learninghub.models.Label.LabelObjectResponse
import com.prilatec.learninghub.models.ResponseModel
import com.prilatec.learninghub.models.profile.EditProfileDetailData
import com.prilatec.learninghub.profile.repository.EditProfileRepository

import java.io.File
import java.util.HashMap

/**
 * Has no fields, so every method asks getInstance() for the repository on each call and nothing is
 * cached between calls.
 */
class EditProfileViewModel : ViewModel() {
    fun getEditProfileDetail(): LiveData<EditProfileDetailData> {
        val headersMap = HashMap<String, String>()
        headersMap["Content-Type"] = "application/json"
        return EditProfileRepository.getInstance().getEditProfileDetail()
    }

    /*Check Username and Check Email API*/
    fun checkEmailExists(email: String): LiveData<Boolean> {
        val headersMap = HashMap<String, String>()
        headersMap["Content-Type"] = "application/json"
        return EditProfileRepository.getInstance().checkEmailExists(email)
    }

    /**
     * Passes the repository's LiveData back unchanged, so what the Boolean means for a given
     * username is decided there.
     */
    fun checkUsernameExists(username: String): LiveData<Boolean> {
        val headersMap = HashMap<String, String>()
        headersMap["Content-Type"] = "application/json"
        return EditProfileRepository.getInstance().checkUsernameExists(username)
    }

    /*update profile*/
    fun updateProfileAPI(
        body: HashMap<String, String>,
        fileMap: HashMap<String, File>
    ): LiveData<ResponseModel> {
        val headersMap = HashMap<String, String>()
        headersMap["Content-Type"] = "application/json"
        // body and fileMap pass through as given, so field names and file keys must already be the
        // ones updateProfileDetail expects.
        return EditProfileRepository.getInstance().updateProfileDetail(body, fileMap)
    }

    /*get Labels API*/
    fun getLabels(
        baseUrl: String,
        selectedId: String,
        labelType: String
    ): LiveData<LabelObjectResponse> {
        // For example, selectedId "en" and labelType "profile" give the map lang=en,
        // page_name=profile, which is sent together with baseUrl.
        val params = HashMap<String, String>()
        params["lang"] = selectedId
        params["page_name"] = labelType
        return EditProfileRepository.getInstance().getLabels(baseUrl, params)
    }
}
