/*
 * Loads the list of message recipients, with a Realm cache as a fallback. A response that parses
 * is saved to Realm, and a failed request posts the last saved copy instead. Callers pass only the
 * base URL, and the endpoint path is appended here.
 */
package com.prilatec.learninghub.message.repositories

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.prilatec.learninghub.models.recipients.GetRecipients
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.utils.WebServicesHelper
import com.google.gson.Gson
import org.json.JSONObject

class SelectRecipientRepository {
    /**
     * Null when no copy of this type is cached.
     */
    private fun <T> readFromRealm(claz: Class<T>): T? {
        return RealmDb().readRealm(claz)
    }

    /**
     * url is the base URL. The LiveData has no value until the listener runs, and each call makes
     * a new request with a new LiveData.
     */
    fun getRecipientList(url: String): LiveData<GetRecipients> {
        val messageLiveData: MutableLiveData<GetRecipients> = MutableLiveData()

        WebServicesHelper.sendPostRequest(
            url + "/api/inbox/get_recipents",
            null,
            JSONObject(),
            object : WebServicesHelper.ResponseListener {
                override fun onError(errorMessage: String) {
                    // On a request error this posts the last response cached in Realm, or null
                    // when nothing has been cached yet.
                    messageLiveData.value = readFromRealm(GetRecipients::class.java)
                }

                override fun onSuccess(response: String) {
                    var messageModel: GetRecipients? = null
                    try {
                        messageModel = Gson().fromJson(response, GetRecipients::class.java)
                        // The save runs only after Gson has parsed the body, so a body that does
                        // not parse is never cached. If the save throws, messageModel is already
                        // set and is still posted.
                        saveDataToDb(response, GetRecipients::class.java)
                    } catch (e: Exception) {

                    }
                    messageLiveData.value = messageModel
                }

            })

        return messageLiveData
    }


    companion object {
        private var instance: SelectRecipientRepository? = null

        @Synchronized
        fun getInstance(): SelectRecipientRepository {
            if (instance == null) {
                instance = SelectRecipientRepository()
            }
            return instance!!
        }
    }

    /**
     * Hands the raw JSON string and its class to RealmDb. readFromRealm later reads it back by
     * that same class.
     */
    fun <T> saveDataToDb(json: String, clazz: Class<T>) {
        RealmDb().saveApiResponse(json, clazz)

    }

}
