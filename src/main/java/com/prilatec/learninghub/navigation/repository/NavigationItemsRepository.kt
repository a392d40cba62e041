/*
 * Singleton repository that sends POST requests through WebServicesHelper for the user profile,
 * logout, device registration and login history. Each request method that returns a LiveData hands
 * back an empty MutableLiveData right away and fills it from the response callback, so callers
 * must observe it rather than read it at once. On success the response is parsed with Gson and,
 * for some calls, saved to Realm. On error, the profile, logout and login-history calls fall back
 * to the object last read from Realm. Because setValue is used, the helper's callbacks need to
 * arrive on the main thread.
 */
package com.prilatec.learninghub.navigation.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.prilatec.learninghub.models.condition.Condition
import com.prilatec.learninghub.models.loginhistory.LoginHistory
import com.prilatec.learninghub.models.userprofile.UserProfile
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.WebServicesHelper
import com.google.gson.Gson
import org.json.JSONObject

/**
 * The constructor is private, so instances come only from getInstance.
 */
class NavigationItemsRepository private constructor() {

    /**
     * A new RealmDb is created on each read and write, and the result, which may be null, goes
     * straight to the LiveData.
     */
    private fun <T> loadFromRealm(clz: Class<T>): T? {
        return RealmDb().readRealm(clz)
    }

    private fun <T> saveToRealm(json: String, clazz: Class<T>) {
        RealmDb().saveApiResponse(json, clazz)
    }


    fun getNavigationItems(url: String): LiveData<UserProfile?> {

        // Sent as form fields alongside the request: the stored language id and is_mobile_app set
        // to "1".
        val map = HashMap<String, String>()
        map["lang_id"] = SharedPreferenceUtil.readString("language_id")
        map["is_mobile_app"] = "1"
        val data = MutableLiveData<UserProfile?>()


        WebServicesHelper.sendPostRequest(
            url + "/api/get_user_profile", null,
            null, object : WebServicesHelper.ResponseListener {
                override fun onError(message: String) {


                    // Serves the last profile cached in Realm when the request fails. Both
                    // branches below amount to assigning userProfile directly.
                    val userProfile = loadFromRealm(UserProfile::class.java)
                    if (userProfile != null) {
                        data.value = userProfile!!
                    } else {
                        data.value = (null)
                    }


                }

                override fun onSuccess(response: String) {
                    var result: UserProfile? = null
                    try {
                        result = Gson().fromJson(
                            response,
                            UserProfile::class.java
                        )
                        // Runs only if parsing did not throw, so a response that fails to parse
                        // never replaces the cached profile.
                        saveToRealm(response, UserProfile::class.java)
                    } catch (ex: Exception) {

                    }

                    // Null when parsing failed, so observers get null rather than cached data in
                    // that case.
                    data.value = (result)

                }
            }, map
        )
        return data
    }

    fun logoutApp(body: JSONObject): LiveData<LoginHistory?> {
        val data = MutableLiveData<LoginHistory?>()


        // Uses the stored portal URL instead of a url parameter, and sends the body as JSON with
        // no form map.
        WebServicesHelper.sendPostRequest(
            SharedPreferenceUtil.getPortalURL() + "/api/logout_app", null,
            body, object : WebServicesHelper.ResponseListener {
                override fun onError(message: String) {
                    val loginHistory = loadFromRealm(LoginHistory::class.java)
                    data.value = loginHistory


                }

                // The parsed result is not saved to Realm. A failed logout therefore returns
                // whatever LoginHistory updateLoginHistory cached last.
                override fun onSuccess(response: String) {
                    var result: LoginHistory? = null
                    try {
                        result = Gson().fromJson(
                            response,
                            LoginHistory::class.java
                        )

                    } catch (ex: Exception) {

                    }

                    data.value = (result)

                }
            }
        )
        return data
    }


    fun sendRegistrationDetails(url: String, bodyMap: HashMap<String, String>) {


        // Fire-and-forget: errors are ignored and nothing is returned. A successful response is
        // stored in Realm as a Condition.
        WebServicesHelper.sendPostRequest(url + "/api/send_device",
            null, null, object : WebServicesHelper.ResponseListener {
                override fun onError(message: String) {


                }

                override fun onSuccess(response: String) {

                    saveToRealm(response, Condition::class.java)

                }
            }, bodyMap
        )

    }

    fun updateLoginHistory(url: String, body: HashMap<String, String>): LiveData<LoginHistory?> {
        val data = MutableLiveData<LoginHistory?>()
        WebServicesHelper.sendPostRequest(url + "/api/login_history",
            null, null, object : WebServicesHelper.ResponseListener {
                override fun onError(message: String) {
                    val loginHistory = loadFromRealm(LoginHistory::class.java)

                    data.value = (loginHistory)

                }

                override fun onSuccess(response: String) {
                    var loginHistory: LoginHistory? = null
                    try {
                        loginHistory = Gson().fromJson(
                            response,
                            LoginHistory::class.java
                        )
                        // The activity id is saved to preferences only when it is present and
                        // non-empty.
                        if (!loginHistory.userActivityId.isNullOrEmpty())
                            SharedPreferenceUtil.saveUserActivityId(loginHistory.userActivityId!!)
                        // Cached only when status is non-null, so a response without a status
                        // leaves the previous cached history in place.
                        if (loginHistory.status != null)
                            saveToRealm(response, LoginHistory::class.java)

                        // The flag is stored as the string "true" or "false".
                        SharedPreferenceUtil.saveScreenRecordingFlag(if (loginHistory.blockScreenRecording) "true" else "false")

                    } catch (ex: Exception) {

                    }

                    // If one of the steps after parsing throws, loginHistory already holds the
                    // parsed object and is still delivered.
                    data.value = (loginHistory)

                }
            }, body
        )
        return data
    }

    companion object {
        /**
         * Synchronized, so concurrent first calls create only one instance.
         */
        @Synchronized
        fun getInstance(): NavigationItemsRepository {
            if (instance == null) instance = NavigationItemsRepository()
            return instance!!
        }

        /**
         * Set once by getInstance and kept for the life of the process.
         */
        private var instance: NavigationItemsRepository? = null
    }
}
