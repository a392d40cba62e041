/*
 * Serves course and mail-detail requests against a base URL supplied by the caller, passing
 * bodyMap to WebServicesHelper.sendPostRequest with a null JSON body. Each method returns a
 * LiveData that the callback fills. The course calls pass an extra true argument and store
 * nothing. The two mail-detail calls store each successful response in Realm under an id read from
 * the response's "mail" object, and on error read it back using an id taken from bodyMap.
 * getInstance lazily creates one shared instance, and the private constructor stops any other way
 * of creating one.
 */
package com.prilatec.learninghub.message.repositories

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.prilatec.learninghub.models.condition.Condition
import com.prilatec.learninghub.models.messagedetails.MessageDetails
import com.prilatec.learninghub.models.mycourse.Course
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.utils.WebServicesHelper
import com.google.gson.Gson
import org.json.JSONObject
import java.util.HashMap

/**
 * The repository
 */
 class MessagesDetailRepository private constructor() {

    /**
     * Instantiates a new message repository.
     */
    companion object {
        /**
         * Holds the shared instance; it is read only after the isInitialized check in getInstance.
         */
        private lateinit  var instance: MessagesDetailRepository;
        @Synchronized fun getInstance(): MessagesDetailRepository {
            if (!Companion::instance.isInitialized) {
                instance = MessagesDetailRepository()
            }
            return instance
        }
    }

    /**
     * reading message from realm data base
     */
    private fun <T> readFromRealmById(id:String, bodyMap: HashMap<String, String>, claz: Class<T>): T? {
        val realm =  RealmDb()
       // bodyMap must contain the id key. Map.getValue throws NoSuchElementException when the key
       // is absent, and here that happens inside onError, where nothing catches it.
       return realm.readRealmMessageDetail(bodyMap.getValue(id),claz)
    }

    /**
     * Saving/updating message
     */
    private fun <T> saveMessageDetail(id:String,json:String,clazz: Class<T>) {
        val realm =  RealmDb()
        // The response must have a "mail" object holding the named field, or a JSONException is
        // thrown. For example, {"mail":{"id":42}} with id "id" gives the key "42".
        val messageKey = JSONObject(json).getJSONObject("mail").get(id).toString()
        realm.saveMessageDetails(messageKey,json,clazz)
    }

    /**
     * Getting course modal details
     */
    fun getCourseModalDetail(
            url:String,bodyMap: HashMap<String, String>
    ): LiveData<Course> {
        val data = MutableLiveData<Course>()
        // The request body comes only from bodyMap, since the JSON object argument is null.
        WebServicesHelper.sendPostRequest(
            url + "/api/my_courses/course_details",
            null, null, object : WebServicesHelper.ResponseListener {
                override fun onSuccess(response: String) {
                    var model: Course? = null
                    try {
                        val gson = Gson()
                        model = gson.fromJson(response, Course::class.java)
                    } catch (e: Exception) {
                        // A parse failure is printed, and null is posted to observers.
                        println("## ${e.message}")
                    }
                    data.value = model
                }
                override fun onError(errorMessage: String) {
                    // On error null is posted, so observers of this LiveData still receive a
                    // value.
                    System.out.println("##### ")
                    data.value = null
                }
            }, bodyMap, true
        )
        return data
    }

    /**
     * Getting course type
     */
    fun getCourseType(
        url:String,bodyMap: HashMap<String, String>
    ): LiveData<Condition> {
        val data = MutableLiveData<Condition>()
        // This has the same shape as getCourseModalDetail but parses a Condition and ignores parse
        // errors without printing them.
        WebServicesHelper.sendPostRequest(
            url + "/api/my_courses/get_course_type",
            null, null, object : WebServicesHelper.ResponseListener {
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
            }, bodyMap, true
        )
        return data
    }
    /**
     * Getting Inbox mail details
     */
    fun viewInboxMailDetail(
            url:String,bodyMap: HashMap<String, String>
    ): LiveData<MessageDetails> {
        val data = MutableLiveData<MessageDetails>()
        WebServicesHelper.sendPostRequest(
            url + "/api/inbox/view_email",
            null, null, object : WebServicesHelper.ResponseListener {
                override fun onSuccess(response: String) {
                    var model: MessageDetails? = null
                    try {
                        val gson = Gson()
                        model = gson.fromJson(response, MessageDetails::class.java)
                        // The save key is read from the response's "mail.id", while the offline
                        // lookup in onError uses bodyMap's "inbox_mail_id". Both must name the same
                        // message for the cached copy to be found.
                        saveMessageDetail("id",response, MessageDetails::class.java)
                    } catch (e: Exception) {
                        // A parse error or a save error lands here. If parsing worked but saving
                        // threw, the parsed model is still posted, just not cached.
                        println("## ${e.message}")
                    }
                    data.value = model
                }
                override fun onError(errorMessage: String) {
                    // Posts whatever Realm holds for bodyMap's "inbox_mail_id", so offline reads
                    // work only for mails opened successfully before.
                    data.value = readFromRealmById("inbox_mail_id",bodyMap, MessageDetails::class.java)
                }
            }, bodyMap
        )
        return data
    }

    /**
     * Getting SentBox mail details
     */
    fun viewSentBoxMails(
            url:String,bodyMap: HashMap<String, String>
    ): LiveData<MessageDetails> {
        val data = MutableLiveData<MessageDetails>()
        // This matches viewInboxMailDetail apart from the path and id keys, and its catch prints
        // nothing.
        WebServicesHelper.sendPostRequest(
            url + "/api/sentbox/view_email",
            null, null, object : WebServicesHelper.ResponseListener {
                override fun onSuccess(response: String) {
                    var model: MessageDetails? = null
                    try {
                        val gson = Gson()
                        model = gson.fromJson(response, MessageDetails::class.java)
                        // Sent mails are saved under "mail.mail_id" from the response and looked
                        // up through bodyMap's "email_id" in onError.
                        saveMessageDetail("mail_id",response, MessageDetails::class.java)
                    } catch (e: Exception) {
                    }
                    data.value = model
                }
                override fun onError(errorMessage: String) {
                    // Falls back to the copy cached under bodyMap's "email_id".
                    data.value = readFromRealmById("email_id",bodyMap, MessageDetails::class.java)
                }
            }, bodyMap
        )
        return data
    }
}
