/*
 * Sends one locally queued request and reports how it went. sendPendingRequest reads a stored
 * request from RealmDb and resolves its URL. It posts the request's saved JSON body through
 * WebServicesHelper. In either callback it deletes that request, then sets "Error" or "Success" on
 * the LiveData it has already returned.
 */
package com.prilatec.learninghub.pendingapis.repositories

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.WebServicesHelper
import org.json.JSONObject

class PendingAPIRepository private constructor() {


    companion object {
        private var instance: PendingAPIRepository? = null

        /**
         * Synchronized so that two threads cannot both see null and each build a separate
         * instance.
         */
        @Synchronized
        fun getInstance(): PendingAPIRepository {
            if (instance == null) {
                instance = PendingAPIRepository()
            }

            return instance!!
        }
    }

    fun sendPendingRequest(): LiveData<String> {

        // This is returned empty at once, and its value is set later from the listener, so
        // observers see nothing until the post finishes.
        val data = MutableLiveData<String>()
        val db = RealmDb()
        val pendingRequestsSize = db.readRealmRequest().size

        val request = db.readSingleRequest()

        // Some screens queue a path without the host ("/api/my_courses/unenroll"); it goes to the saved portal.
        val url = request!!.gsonRequest.let { if (it.startsWith("/")) SharedPreferenceUtil.getBaseUrl() + it else it }
        // JSONObject throws JSONException here if the stored body is not valid JSON, and this
        // happens before anything is sent.
        WebServicesHelper.sendPostRequest(
            url,
            null,
            JSONObject(request.jsonObject),
            object : WebServicesHelper.ResponseListener {

                override fun onError(errorMessage: String) {

                    // A failed send deletes the request too, so it is removed from the store
                    // rather than kept.
                    if (request.isValid())
                    {
                        db.deleteRealmRequests(request.requestId)
                        Log.e("#Delete ", "request deleted")
                    }
                    data.value = "Error"
                }

                override fun onSuccess(response: String) {

                    if (request.isValid())
                    {
                        db.deleteRealmRequests(request.requestId)
                        Log.e("#Delete ", "request deleted")
                    }

                    data.value = "Success"
                }
            })

        return data
    }


}
