/*
 * Wraps the profile-editing server calls in LiveData. Each public method builds its parameters,
 * starts a request through WebServicesHelper, and returns a new MutableLiveData that the listener
 * fills when the response arrives. Until a callback runs, the returned value stays unset.
 * Profile-detail and label responses are parsed with Gson, and their raw JSON is also passed to
 * Realm. On a network error, profile details are read back from that Realm cache.
 */
package com.prilatec.learninghub.profile.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.prilatec.learninghub.models.Label.LabelObjectResponse
import com.prilatec.learninghub.models.Label.Labels
import com.prilatec.learninghub.models.ResponseModel
import com.prilatec.learninghub.models.profile.EditProfileDetailData
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.WebServicesHelper
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.io.File
import org.json.JSONObject

class EditProfileRepository {

    /**
     * getInstance is synchronized, so concurrent first calls still create only one instance. The
     * constructor is still public, though, so callers can bypass the shared instance.
     */
    companion object {

        private var instance: EditProfileRepository? = null

        @Synchronized
        fun getInstance(): EditProfileRepository {
            if (instance == null) {
                instance = EditProfileRepository()
            }
            return instance!!
        }
    }

    /** The stored record, or null when nothing has been cached yet. */
    private fun <T> readFromRealm(claz: Class<T>): T? {
        return RealmDb().readRealm(claz)
    }

    /**
     * Hands the unparsed response text and the target class to a newly created RealmDb, so
     * readFromRealm can later return the stored record.
     */
    private fun <T> saveToRealm(json: String, clazz: Class<T>) {
        RealmDb().saveApiResponse(json, clazz)
    }

    /**
     * Resolves to the response's boolean "status" field. A network error also yields false, so
     * observers cannot tell an error from a false status.
     */
    fun checkEmailExists(email: String): LiveData<Boolean> {
        val mutableLiveData = MutableLiveData<Boolean>()
        val hashMap = HashMap<String, String>()
        // The address is sent as the l_mail query parameter rather than as part of the URL path.
        hashMap["l_mail"] = email
        WebServicesHelper.getRequest(
            SharedPreferenceUtil.getBaseUrl() + "/api/profile/check_email_exists",
            true, listener = object : WebServicesHelper.ResponseListener {
                override fun onError(errorMessage: String) {
                    mutableLiveData.value = false
                }

                override fun onSuccess(response: String) {
                    mutableLiveData.value = JSONObject(response).getBoolean("status")
                }
            }, queryParameter = hashMap
        )
        return mutableLiveData
    }

    /**
     * Follows the same pattern as checkEmailExists, sending the name as the l_uname query
     * parameter and mapping errors to false.
     */
    fun checkUsernameExists(username: String): LiveData<Boolean> {
        val mutableLiveData = MutableLiveData<Boolean>()
        val hashMap = HashMap<String, String>()
        hashMap["l_uname"] = username
        WebServicesHelper.getRequest(
            SharedPreferenceUtil.getBaseUrl() + "/api/profile/check_user_name?l_uname",
            true, listener = object : WebServicesHelper.ResponseListener {
                override fun onError(errorMessage: String) {
                    mutableLiveData.value = false
                }

                override fun onSuccess(response: String) {
                    mutableLiveData.value = JSONObject(response).getBoolean("status")
                }
            }, queryParameter = hashMap
        )
        return mutableLiveData
    }

    fun getEditProfileDetail(): LiveData<EditProfileDetailData> {
        val mutableLiveData = MutableLiveData<EditProfileDetailData>()
        val hashMap = HashMap<String, String>()
        // Setup credits come from shared preferences and are sent as text. The value "1" for
        // is_mobile_app is fixed.
        hashMap["setup_credits"] = SharedPreferenceUtil.getSetupCredits().toString()
        hashMap["is_mobile_app"] = "1"
        WebServicesHelper.getRequest(
            SharedPreferenceUtil.getBaseUrl() + "/api/dashboard/get_all_profile_details",
            true, listener = object : WebServicesHelper.ResponseListener {
                override fun onError(errorMessage: String) {
                    // Fall back to the last cached profile details, or null when none are cached
                    mutableLiveData.value = readFromRealm(EditProfileDetailData::class.java)
                }

                // The parsed value is published before it is cached. If saveToRealm then throws,
                // the fresh value stays, because the catch only falls back when nothing has been
                // published yet.
                override fun onSuccess(response: String) {
                    try {
                        val userData = GsonBuilder().create()
                            .fromJson(response, EditProfileDetailData::class.java)
                        mutableLiveData.value = userData
                        saveToRealm(response, EditProfileDetailData::class.java)
                    } catch (e: Exception) {
                        e.message
                        // For example, if Gson throws on a malformed body, the value is still
                        // null, so the cached record (or null) is published instead.
                        if (mutableLiveData.value == null) {
                            mutableLiveData.value = readFromRealm(EditProfileDetailData::class.java)
                        }
                    }
                }
            }, queryParameter = hashMap
        )
        return mutableLiveData
    }

    /**
     * Posts body as a JSON map to the caller-supplied url. The result is null on network error and
     * also on a response that cannot be parsed.
     */
    fun getLabels(url: String, body: HashMap<String, String>): LiveData<LabelObjectResponse> {
        val mutableLiveData = MutableLiveData<LabelObjectResponse>()
        WebServicesHelper.sendPostRequest(
            url, listener = object : WebServicesHelper.ResponseListener {
                override fun onError(errorMessage: String) {
                    mutableLiveData.value = null
                }

                override fun onSuccess(response: String) {
                    var parseResponse: LabelObjectResponse? = null
                    try {
                        parseResponse =
                            Gson().fromJson(response, LabelObjectResponse::class.java)
                        // This runs only after fromJson succeeds, so an unparseable response is
                        // never cached. It is stored under the Labels class, not
                        // LabelObjectResponse.
                        saveToRealm(response, Labels::class.java)
                    } catch (e: Exception) {
                        e.message
                    }
                    mutableLiveData.value = parseResponse
                }
            }, jsonBodyMap = body
        )
        return mutableLiveData
    }

    fun updateProfileDetail(
        body: HashMap<String, String>,
        fileMap: HashMap<String, File>
    ): LiveData<ResponseModel> {
        val mutableLiveData = MutableLiveData<ResponseModel>()
        // Sends body as text fields and fileMap as file parts in one multipart request.
        WebServicesHelper.sendMultipartRequest(
            SharedPreferenceUtil.getBaseUrl() + "/api/dashboard/update_user_profile",
            dataMap = body, tag = "update profile detail", listener = object : WebServicesHelper.ResponseListener {
                override fun onError(errorMessage: String) {
                    mutableLiveData.value = null
                }

                // A response Gson cannot parse becomes null, the same value an error produces, so
                // observers must handle null either way.
                override fun onSuccess(response: String) {
                    val responseModel: ResponseModel?
                    responseModel = try {
                        Gson().fromJson(response, ResponseModel::class.java)
                    } catch (e: Exception) {
                        e.message
                        null
                    }

                    mutableLiveData.value = responseModel
                }
            }, fileMap = fileMap
        )
        return mutableLiveData
    }

}
