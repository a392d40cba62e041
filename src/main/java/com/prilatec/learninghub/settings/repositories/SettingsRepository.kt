/*
 * Wraps three settings endpoints under a caller-supplied base URL, each call posting a JSON body
 * and returning a fresh LiveData that later receives the parsed reply. A single process-wide
 * instance is handed out by getInstance, and it holds no state, so the calls are independent of
 * one another. On a request error, or on a reply Gson cannot parse, observers get null, so null
 * stands for any failure.
 */
package com.prilatec.learninghub.settings.repositories

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.prilatec.learninghub.models.Label.Labels
import com.prilatec.learninghub.models.getsettings.GetSettings
import com.prilatec.learninghub.models.savemessage.SaveMessage
import com.prilatec.learninghub.utils.WebServicesHelper
import com.google.gson.Gson

import org.json.JSONObject

class SettingsRepository private constructor() {
    companion object {
        private var instance: SettingsRepository? = null

        /**
         * Synchronized so two threads racing on the first call cannot build two instances.
         */
        @Synchronized
        fun getInstance(): SettingsRepository {
            if (instance == null) {
                instance = SettingsRepository()
            }
            return instance!!
        }
    }

    /**
     * The path is appended to baseUrl as is, so a base URL that ends in a slash produces a double
     * slash before api.
     */
    fun getLabelAPI(baseUrl: String, jsonObject: JSONObject): LiveData<Labels?> {
        // A new LiveData is made per call, so each caller observes only the outcome of its own
        // request.
        val mutableLiveData = MutableLiveData<Labels?>()
        WebServicesHelper.sendPostRequest(
            baseUrl + "/api/get_labels",
            jsonObject = jsonObject,
            listener = object : WebServicesHelper.ResponseListener {
                override fun onError(errorMessage: String) {
                    mutableLiveData.setValue(null)
                }

                override fun onSuccess(response: String) {
                    var label: Labels? = null
                    try {
                        // A parse exception is swallowed and leaves label null, so a malformed
                        // body reaches observers the same way a request error does.
                        label = Gson().fromJson(
                            response,
                            Labels::class.java
                        )
                    } catch (e: Exception) {
                    }
                    mutableLiveData.setValue(label)
                }
            })
        // Returned before the request completes; its value stays unset until one of the listener
        // callbacks runs.
        return mutableLiveData
    }

    fun getSettings(baseUrl: String): LiveData<GetSettings?> {
        val mutableLiveData = MutableLiveData<GetSettings?>()
        // Sends an empty JSON object as the body, so only the base URL varies between calls.
        WebServicesHelper.sendPostRequest(
            baseUrl + "/api/get_settings",
            jsonObject = JSONObject(),
            listener = object : WebServicesHelper.ResponseListener {
                override fun onError(errorMessage: String) {
                    mutableLiveData.setValue(null)
                }

                override fun onSuccess(response: String) {
                    var settings: GetSettings? = null
                    try {
                        settings = Gson().fromJson(
                            response,
                            GetSettings::class.java
                        )
                    } catch (e: Exception) {
                    }
                    mutableLiveData.setValue(settings)
                }
            })
        return mutableLiveData
    }

    /**
     * Same flow as getLabelAPI against save_settings; a null result does not tell a failed request
     * apart from an unparseable reply.
     */
    fun saveSettings(baseUrl: String, jsonObject: JSONObject): LiveData<SaveMessage?> {
        val mutableLiveData = MutableLiveData<SaveMessage?>()
        WebServicesHelper.sendPostRequest(
            baseUrl + "/api/save_settings",
            jsonObject = jsonObject,
            listener = object : WebServicesHelper.ResponseListener {
                override fun onError(errorMessage: String) {
                    mutableLiveData.setValue(null)
                }

                override fun onSuccess(response: String) {
                    var message: SaveMessage? = null
                    try {
                        message = Gson().fromJson(
                            response,
                            SaveMessage::class.java
                        )
                    } catch (e: Exception) {
                    }
                    mutableLiveData.setValue(message)
                }
            })
        return mutableLiveData
    }
}
