/*
 * Sends POST requests to a classroom backend and hands each result back through a new
 * MutableLiveData that the response listener fills in later. The session-list call saves each
 * parsed response to Realm and reads that saved copy back when the request fails. The
 * session-detail call saves the raw JSON but publishes null on error. The assignment and opt-out
 * calls parse the reply into Condition, and the module-availability call parses it into
 * ResponseStatus; all of these publish null when the network call or parsing fails. One repository
 * is shared through the companion singleton, while a new RealmDb is created for each cache read or
 * write. Results are set with LiveData.setValue, which must run on the main thread, so the
 * listener callbacks are expected to arrive there.
 */
package com.prilatec.learninghub.classroom.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.prilatec.learninghub.models.ResponseStatus
import com.prilatec.learninghub.models.SessionListResponseModel
import com.prilatec.learninghub.models.condition.Condition
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.utils.WebServicesHelper
import com.google.gson.Gson

import org.json.JSONArray
import org.json.JSONObject

class ClassroomRepository {

    /**
     * Null when no copy of this type is cached.
     */
    private fun <T> readFromRealm(claz: Class<T>): T? {
       // A new RealmDb is built on every read, so no database handle is kept between calls.
       return RealmDb().readRealm(claz)
    }

    private fun <T> cacheApiResponse(json: String, clazz: Class<T>){
        // Saves the raw response text together with the class it belongs to. Callers write to the
        // cache only after parsing or validation has succeeded.
        RealmDb().saveApiResponse(json, clazz)
    }


    /**
     * To get session available for selected month
     */
    fun getSessionList(url: String, body: JSONObject): LiveData<SessionListResponseModel> {
        // This LiveData is returned before the request finishes, so observers receive nothing
        // until one of the listener callbacks sets a value.
        val session = MutableLiveData<SessionListResponseModel>()
        WebServicesHelper.sendPostRequest(
            "${url}/api/catalog/session_month_list",
            null,
            body,
            object : WebServicesHelper.ResponseListener {
                override fun onError(errorMessage: String) {
                    // On a network error, this falls back to the last cached session list, which
                    // is null if no successful response was ever cached.
                    session.value = readFromRealm(SessionListResponseModel::class.java)
                }

                override fun onSuccess(response: String) {
                    var model: SessionListResponseModel? = null
                    try {
                        model = Gson().fromJson(response, SessionListResponseModel::class.java)
                        // This runs only if Gson parsed the response without throwing, so a
                        // malformed reply never replaces a good cached copy.
                        cacheApiResponse(response, SessionListResponseModel::class.java)
                    } catch (e: Exception) {

                    }
                    // A reply that fails to parse publishes null here instead of the cached copy
                    // that onError would give.
                    session.value = model
                }
            }
        )

        return session
    }

    /**
     * To get session detail
     */
    fun getSessionDetail(url: String, body: JSONObject): LiveData<String?> {
        val sessionDetail = MutableLiveData<String?>()
        WebServicesHelper.sendPostRequest(
            "${url}/api/catalog/get_session_details",
            null,
            body,
            object : WebServicesHelper.ResponseListener {
                override fun onError(errorMessage: String) {
                    // Unlike the session list, a failed request gives no cached fallback, even
                    // though successful responses are cached below.
                    sessionDetail.value = null
                }

                override fun onSuccess(response: String) {
                    try {
                        // Only valid JSON responses are cached and published
                        JSONObject(response)
                        // The cache entry is stored under String::class.java, because no model
                        // type is parsed for session details.
                        cacheApiResponse(response, String::class.java)
                        sessionDetail.value = response
                    } catch (e: Exception) {
                        sessionDetail.value = null
                    }
                }
            }
        )

        return sessionDetail
    }

    /**
     * To choose a different session
     */
    fun chooseDifferentSession(url: String, body: JSONObject): LiveData<Condition?> {
        val session = MutableLiveData<Condition?>()
        WebServicesHelper.sendPostRequest(
            "${url}/api/my_courses/assign_course_session",
            null,
            body,
            object : WebServicesHelper.ResponseListener {
                override fun onError(errorMessage: String) {
                    session.value = null
                }

                override fun onSuccess(response: String) {
                    var model: Condition? = null
                    try {
                        // Parse errors are swallowed, so model stays null and observers cannot
                        // tell a bad reply from a network failure.
                        model = Gson().fromJson(response, Condition::class.java)
                    } catch (e: Exception) {

                    }
                    session.value = model
                }
            }
        )

        return session
    }

    fun optOutFromSession(baseUrl: String,
        jsonObject: JSONObject? = null,
        jsonArray: JSONArray? = null
    ): LiveData<Condition?> {
        val condition = MutableLiveData<Condition?>()
        // jsonObject is sent as the body and jsonArray is passed as a named argument; both default
        // to null, so a caller may supply either one.
        WebServicesHelper.sendPostRequest(
            "${baseUrl}/api/my_courses/get_optout_from_session",
            null,
            jsonObject,
            object : WebServicesHelper.ResponseListener {
                override fun onError(errorMessage: String) {
                    condition.value = null
                }

                override fun onSuccess(response: String) {
                    var model: Condition? = null
                    try {
                        model = Gson().fromJson(response, Condition::class.java)
                    } catch (e: Exception) {
                    }
                    condition.value = model
                }
            },
            jsonArray = jsonArray
        )
        return condition
    }

    fun optOutFromSessions(baseUrl: String,
        jsonObject: JSONObject? = null,
        jsonArray: JSONArray? = null
    ): LiveData<Condition?> {
        val condition = MutableLiveData<Condition?>()
        // This follows the same pattern as optOutFromSession but posts to the endpoint for
        // pending-request sessions.
        WebServicesHelper.sendPostRequest(
            "${baseUrl}/api/my_courses/optout_assign_pending_request_sessions",
            null,
            jsonObject,
            object : WebServicesHelper.ResponseListener {
                override fun onError(errorMessage: String) {
                    condition.value = null
                }

                override fun onSuccess(response: String) {
                    var model: Condition? = null
                    try {
                        model = Gson().fromJson(response, Condition::class.java)
                    } catch (e: Exception) {
                    }
                    condition.value = model
                }
            },
            jsonArray = jsonArray
        )
        return condition
    }

    fun optOutFromWaitListSessions(baseUrl: String,
        jsonObject: JSONObject? = null,
        jsonArray: JSONArray? = null
    ): LiveData<Condition?> {
        val condition = MutableLiveData<Condition?>()
        // This follows the same pattern but posts to the waitlist opt-out endpoint.
        WebServicesHelper.sendPostRequest(
            "${baseUrl}/api/my_courses/get_optout_assign_waitlist_sessions",
            null,
            jsonObject,
            object : WebServicesHelper.ResponseListener {
                override fun onError(errorMessage: String) {
                    condition.value = null
                }

                override fun onSuccess(response: String) {
                    var model: Condition? = null
                    try {
                        model = Gson().fromJson(response, Condition::class.java)
                    } catch (e: Exception) {
                    }
                    condition.value = model
                }
            },
            jsonArray = jsonArray
        )
        return condition
    }


    fun updateSessionStatus(baseUrl: String,
        jsonObject: JSONObject? = null,
    ): LiveData<ResponseStatus?> {
        val msg = MutableLiveData<ResponseStatus?>()
        // This posts to validate_module_availability and publishes the parsed ResponseStatus, or
        // null on any failure.
        WebServicesHelper.sendPostRequest(
            "${baseUrl}/api/my_courses/validate_module_availability",
            null,
            jsonObject,
            object : WebServicesHelper.ResponseListener {
                override fun onError(errorMessage: String) {
                    msg.value = null
                }

                override fun onSuccess(response: String) {
                    try {
                        msg.value = Gson().fromJson(response, ResponseStatus::class.java)
                    } catch (e: Exception) {
                        msg.value = null
                    }
                }
            },
        )
        return msg
    }



    companion object {
        private var singleton: ClassroomRepository? = null
        /**
         * Without this JvmName, the JVM getter for instance would also be named getInstance and
         * clash with the method below.
         */
        @get:JvmName("instanceValue")
        val instance: ClassroomRepository get() = getInstance()

        /**
         * Synchronizing the check and the assignment means concurrent first calls create only one
         * singleton.
         */
        @Synchronized
        fun getInstance(): ClassroomRepository {
            if (singleton == null) {
                singleton = ClassroomRepository()
            }
            // This cannot be null here, because the check and the assignment happen inside the
            // same synchronized call.
            return singleton!!
        }
    }
}
