/*
 * Repository for the login-flow POST endpoints, shared through a lazily created singleton. Each
 * method creates a MutableLiveData, starts a request through WebServicesHelper and returns the
 * LiveData at once; the listener fills it later. On success the body is parsed with Gson into the
 * expected model, the raw JSON is stored through RealmDb, and the model is posted. Request errors
 * and parse failures both post null, so observers cannot tell them apart. socialLogin alone skips
 * parsing and storage and posts the raw body.
 */
package com.prilatec.learninghub.login.repositories

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.prilatec.learninghub.models.Label.Labels
import com.prilatec.learninghub.models.changelabels.LabelChange
import com.prilatec.learninghub.models.forgotpassword.ForgotPassword
import com.prilatec.learninghub.models.forgotpassword.confirmpassword.ConfirmPassword
import com.prilatec.learninghub.models.login.AccessToken
import com.prilatec.learninghub.models.splashpage.SplashPage
import com.prilatec.learninghub.models.updatepassword.UpdatePassword
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.utils.WebServicesHelper
import com.google.gson.Gson
import org.json.JSONObject

class LoginRepository private constructor() {

    /**
     * Opens a new RealmDb on each call and hands it the raw JSON together with the target class.
     */
    private fun <T> saveResponse(json: String, clazz: Class<T>) {
        val realmDb = RealmDb()
        realmDb.saveApiResponse(json, clazz)
    }

    // Login screen API's
    fun checkForSplashPage(url: String, body: HashMap<String, String>): LiveData<SplashPage> {
        // Created empty, so observers see no value until one of the listener callbacks runs.
        val data = MutableLiveData<SplashPage>()
        // Sends the given body map with no header map and no JSON body; the endpoint path is
        // appended to the caller's base url.
        WebServicesHelper.sendPostRequest(
            "${url}/api/splash_page",
            null,
            null,
            object : WebServicesHelper.ResponseListener {
                override fun onError(errorMessage: String) {
                    // Assigning value uses setValue, which LiveData only allows on the main
                    // thread, so this relies on the listener being called there.
                    data.value = null
                }

                override fun onSuccess(response: String) {
                    var splashPage: SplashPage? = null
                    try {
                        splashPage = Gson().fromJson<SplashPage>(
                            response,
                            SplashPage::class.java
                        )
                        // Runs only after parsing succeeds; if storing throws, the parsed object
                        // is still posted, because it was assigned first.
                        saveResponse(response, SplashPage::class.java)
                    } catch (ignored: Exception) {
                    }

                    // Null when parsing threw; Gson also returns null for an empty body.
                    data.value = splashPage
                }

            },
            body
        )
        return data
    }

    // Login screen API's
    fun changeLangLabels(url: String, body: HashMap<String, String>): LiveData<LabelChange> {
        val data = MutableLiveData<LabelChange>()
        WebServicesHelper.sendPostRequest(
            "${url}/api/change_lang_labels",
            null,
            null,
            object : WebServicesHelper.ResponseListener {
                override fun onError(errorMessage: String) {
                    data.value = null
                }

                override fun onSuccess(response: String) {
                    var labelChange: LabelChange? = null
                    try {
                        labelChange = Gson().fromJson<LabelChange>(
                            response,
                            LabelChange::class.java
                        )
                        saveResponse(response, LabelChange::class.java)
                    } catch (ignored: Exception) {
                        ignored.message
                    }
                    data.value = labelChange
                }
            },
            body
        )
        return data
    }

    /**
     * A null url is interpolated as the text "null", giving "null/api/send_device".
     */
    fun sendRegistrationToServer(url: String?, bodyMap: HashMap<String, String>): LiveData<String> {
        val data = MutableLiveData<String>()
        WebServicesHelper.sendPostRequest(
            "${url}/api/send_device", null, null,
            object : WebServicesHelper.ResponseListener {
                override fun onError(errorMessage: String) {
                    data.value = null
                }

                override fun onSuccess(response: String) {
                    var sendDevice: String? = null
                    try {
                        // Gson only produces a String for a JSON string or primitive; an object or
                        // array body throws, and null is posted.
                        sendDevice = Gson().fromJson<String>(
                            response,
                            String::class.java
                        )
                        saveResponse(response, String::class.java)
                    } catch (ignored: java.lang.Exception) {
                    }
                    data.value = sendDevice
                }
            }, bodyMap
        )
        return data
    }

    fun getLabels(url: String, body: HashMap<String, String>): LiveData<Labels> {
        val data = MutableLiveData<Labels>()
        WebServicesHelper.sendPostRequest(
            "${url}/api/get_labels", null, null,
            object : WebServicesHelper.ResponseListener {
                override fun onError(errorMessage: String) {
                    data.value = null
                }

                override fun onSuccess(response: String) {
                    var labels: Labels? = null
                    try {
                        labels = Gson().fromJson<Labels>(
                            response,
                            Labels::class.java
                        )
                        saveResponse(response, Labels::class.java)
                    } catch (ignored: java.lang.Exception) {
                        ignored.message
                    }
                    data.value = labels
                }
            }, body
        )
        return data
    }

    fun forgotPasswordSecurityQuestion(
        url: String,
        body: HashMap<String, String>
    ): LiveData<ForgotPassword> {
        val data = MutableLiveData<ForgotPassword>()
        WebServicesHelper.sendPostRequest(
            "${url}/api/forgot_password", null, null,
            object : WebServicesHelper.ResponseListener {
                override fun onError(errorMessage: String) {
                    data.value = null
                }

                override fun onSuccess(response: String) {
                    var forgotPassword: ForgotPassword? = null
                    try {
                        forgotPassword = Gson().fromJson<ForgotPassword>(
                            response,
                            ForgotPassword::class.java
                        )
                        saveResponse(response, ForgotPassword::class.java)
                    } catch (ignored: java.lang.Exception) {
                    }
                    data.value = forgotPassword
                }
            }, body
        )
        return data
    }

    /**
     * Takes only the base url; the call below passes no header map, no JSON and no body map.
     */
    fun updatePasswordSecurityQuestion(url: String): LiveData<UpdatePassword> {
        val data = MutableLiveData<UpdatePassword>()
        WebServicesHelper.sendPostRequest(
            "${url}/api/dashboard/update_password_security_question", null, null,
            object : WebServicesHelper.ResponseListener {
                override fun onError(errorMessage: String) {
                    data.value = null
                }

                override fun onSuccess(response: String) {
                    var updatePassword: UpdatePassword? = null
                    try {
                        updatePassword = Gson().fromJson<UpdatePassword>(
                            response,
                            UpdatePassword::class.java
                        )
                        saveResponse(response, UpdatePassword::class.java)
                    } catch (ignored: java.lang.Exception) {
                    }
                    data.value = updatePassword
                }
            },
        )
        return data
    }

    /**
     * url is typed Any and becomes text through string interpolation, that is, through its
     * toString().
     */
    fun setPassword(
        url: Any,
        json: JSONObject
    ): LiveData<ConfirmPassword> {
        val data = MutableLiveData<ConfirmPassword>()
        // The payload goes as a JSONObject in the third argument with the body map left null, the
        // reverse of the map-based calls.
        WebServicesHelper.sendPostRequest(
            "$url/api/set_password", null, json,
            object : WebServicesHelper.ResponseListener {
                override fun onError(errorMessage: String) {
                    data.value = null
                }

                override fun onSuccess(response: String) {
                    var confirmPassword: ConfirmPassword? = null
                    try {
                        confirmPassword = Gson().fromJson<ConfirmPassword>(
                            response,
                            ConfirmPassword::class.java
                        )
                        saveResponse(response, ConfirmPassword::class.java)
                    } catch (ignored: java.lang.Exception) {
                    }
                    data.value = confirmPassword
                }
            }, null
        )
        return data
    }

    fun sessionRefresh(
        url: String,
        headerMap: HashMap<String, String>, body: HashMap<String, String>
    ): LiveData<AccessToken> {
        val data = MutableLiveData<AccessToken>()
        // Here the caller's header map is sent, and the body map is followed by an extra false
        // argument that the other calls omit.
        WebServicesHelper.sendPostRequest(
            "${url}/api/oauth/access_token",
            headerMap, null,
            object : WebServicesHelper.ResponseListener {
                override fun onError(errorMessage: String) {
                    data.value = null
                }

                override fun onSuccess(response: String) {
                    var accessToken: AccessToken? = null
                    try {
                        accessToken = Gson().fromJson<AccessToken>(
                            response,
                            AccessToken::class.java
                        )
                        saveResponse(response, AccessToken::class.java)
                    } catch (ignored: java.lang.Exception) {
                    }
                    data.value = accessToken
                }
            }, body, false
        )
        return data
    }

    fun socialLogin(
        url: String,
        body: JSONObject
    ): LiveData<String> {
        // Typed as String because the reply is passed on unparsed.
        val data = MutableLiveData<String>()
        WebServicesHelper.sendPostRequest(
            "${url}/api/social_login", null, body,
            object : WebServicesHelper.ResponseListener {
                override fun onError(errorMessage: String) {
                    data.value = null
                }

                override fun onSuccess(response: String) {
                    // The body is posted as received, with no parsing or RealmDb storage, so
                    // callers must interpret it themselves.
                    data.value = response
                }
            }, null
        )
        return data
    }

    companion object {

        /**
         * Holds the one shared instance once getInstance has created it; the constructor is
         * private, so getInstance is the only way to obtain one.
         */
        private var instance: LoginRepository? = null

        /**
         * Synchronized on the companion object, so two threads calling at once cannot each create
         * an instance.
         */
        @Synchronized
        fun getInstance(): LoginRepository {
            if (instance == null) {
                instance = LoginRepository()
            }
            // Non-null here because the branch above sets it while the lock is still held.
            return instance!!
        }
    }
}
