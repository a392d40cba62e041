/*
 * Sends message requests to paths under the base URL held in SharedPreferenceUtil and returns a
 * LiveData that is filled later, when the WebServicesHelper callback fires. The two action calls
 * only parse a Condition. The inbox and sent-box fetches also keep a Realm copy: page "1" replaces
 * it, later pages are merged into it, and a failed request posts the stored copy instead.
 * getInstance lazily creates one shared instance under a lock, although the constructor itself is
 * public.
 */
package com.prilatec.learninghub.message.repositories

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.prilatec.learninghub.models.condition.Condition
import com.prilatec.learninghub.models.inbox.Inbox
import com.prilatec.learninghub.models.sentbox.SentBox
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.WebServicesHelper
import com.google.gson.Gson
import org.json.JSONObject

/**
 * The repository
 */
 class MessageRepository {

    /**
     * Instantiates a new message repository.
     */
    companion object {
        /**
         * Holds the shared instance; the isInitialized check in getInstance stops it being read
         * before it is assigned.
         */
        private lateinit  var instance: MessageRepository;
        @Synchronized fun getInstance(): MessageRepository {
            if (!Companion::instance.isInitialized) {
                instance = MessageRepository()
            }
            return instance
        }
    }

    /**
     * reading saved data from realm database
     */
    private fun <T> readFromRealm(clazz: Class<T>): T? {
        // A new RealmDb is created on every call, and no handle is kept between reads and writes.
        val realm =  RealmDb()
        return realm.readRealmData(clazz)
    }

    private fun <T> saveToRealm(json:String,clazz: Class<T>) {
        val realm =  RealmDb()
         realm.saveApiResponse(json,clazz)
    }

    /**
     * Calling InBoxAction API
     */
    fun callInBoxAction(
            jsonObject: JSONObject
    ): LiveData<Condition> {
        val data = MutableLiveData<Condition>()
        // The LiveData is returned before the request finishes. Setting data.value is
        // LiveData.setValue, which may only be called on the main thread, so these callbacks must
        // arrive there.
        WebServicesHelper.sendPostRequest(SharedPreferenceUtil.getBaseUrl() + "/api/inbox/actions",
            null, jsonObject, object : WebServicesHelper.ResponseListener {
                override fun onSuccess(response: String) {
                    var model: Condition? = null
                    try {
                        val gson = Gson()
                        model = gson.fromJson(response, Condition::class.java)
                    } catch (e: Exception) {
                    }
                    // If parsing threw, model is still null here, so observers cannot tell a
                    // malformed response from a network error.
                    data.value = model
                }
                override fun onError(errorMessage: String) {
                    data.value = null
                }
            }
        )
        return data
    }

    /**
     * Calling SendBoxAction API
     */
    fun callSendBoxAction(
            jsonObject: JSONObject
    ): LiveData<Condition> {
        val data = MutableLiveData<Condition>()
        // This follows the same flow as callInBoxAction; only the endpoint path differs.
        WebServicesHelper.sendPostRequest(SharedPreferenceUtil.getBaseUrl() + "/api/sendbox/actions",
            null, jsonObject, object : WebServicesHelper.ResponseListener {
                override fun onSuccess(response: String) {
                    var model: Condition? = null
                    try {
                        val gson = Gson()
                        model = gson.fromJson(response, Condition::class.java)
                    } catch (e: Exception) {
                    }
                    data.value = model
                }
                override fun onError(errorMessage: String) {
                    data.value = null
                }
            }
        )
        return data
    }

    /**
     * Getting messages
     */
    fun getMessage(
        jsonObject: JSONObject
    ): LiveData<Inbox> {
        val data = MutableLiveData<Inbox>()
        WebServicesHelper.sendPostRequest(SharedPreferenceUtil.getBaseUrl() + "/api/inbox",
            null, jsonObject, object : WebServicesHelper.ResponseListener {
                override fun onSuccess(response: String) {
                    var model: Inbox? = null
                    try {
                        val gson = Gson()
                        model = gson.fromJson(response, Inbox::class.java)

                        // model is already parsed at this point. If "page" is missing, getString
                        // throws, the catch below skips caching, and the parsed model is still
                        // posted.
                        if (jsonObject.getString("page") == "1") {
                            saveToRealm(response,Inbox::class.java)
                        } else {
                            // For page 2 onward, the new page's emails are appended to the stored
                            // inbox with no duplicate check, and the whole list is written back.
                            // If the response has no emails, the !! throws and the cache is left
                            // as it was.
                            var inboxModel = readFromRealm(Inbox::class.java)
                            inboxModel?.emails?.addAll(
                                gson.fromJson(response, Inbox::class.java).emails!!
                            )
                            saveToRealm(Gson().toJson(inboxModel,Inbox::class.java),Inbox::class.java)
                        }
                    } catch (e: Exception) {
                    }
                    data.value = model
                }
                override fun onError(errorMessage: String) {
                    // An offline or failed request posts whatever inbox Realm last stored, rather
                    // than null.
                    data.value = readFromRealm(Inbox::class.java)
                }
            }
        )
        return data
    }



    /**
     * Getting sent messages
     */
    fun getSentMessage(
            jsonObject: JSONObject
    ): LiveData<SentBox> {
        val data = MutableLiveData<SentBox>()
        WebServicesHelper.sendPostRequest(
                SharedPreferenceUtil.getBaseUrl() + "/api/sendbox",
                null, jsonObject, object : WebServicesHelper.ResponseListener {
            override fun onSuccess(response: String) {
                var model: SentBox? = null
                try {
                    val gson = Gson()
                    model = gson.fromJson(response, SentBox::class.java)

                    // The cache is overwritten both for page "1" and when nothing has been stored
                    // yet, so the first page fetched always seeds it.
                    if (readFromRealm(SentBox::class.java)==null||jsonObject.getString("page")=="1") {
                        saveToRealm(response,SentBox::class.java)
                    } else {
                        var sentBox = readFromRealm(SentBox::class.java)
                        // Only emails not already cached are added, using the email type's equals.
                        // For example, cached [a, b] plus a page with [b, c] gives [a, b, c].
                        model?.emails?.forEach {
                            if (!sentBox?.emails?.contains(it)!! && sentBox != null) {
                                sentBox.emails?.add(it)
                            }
                        }
                        saveToRealm(Gson().toJson(sentBox,SentBox::class.java),SentBox::class.java)
                    }
                } catch (e: Exception) {
                }
                data.value = model
            }
            override fun onError(errorMessage: String) {
                // As with the inbox, a failure falls back to the cached sent box.
                data.value = readFromRealm(SentBox::class.java)
            }
        }
        )
        return data
    }

}
