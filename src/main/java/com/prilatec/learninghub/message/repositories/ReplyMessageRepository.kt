/*
 * Fetches the details of a message being replied to and sends replies with a file attached, over
 * HTTP. Each call returns a new LiveData that stays empty until the web listener runs. Both calls
 * build the URL from the base URL stored in shared preferences and parse the body with Gson. They
 * post null when the request fails or the body cannot be parsed.
 */
package com.prilatec.learninghub.message.repositories

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.prilatec.learninghub.models.condition.Condition
import com.prilatec.learninghub.models.replymessage.ReplyMessage
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.WebServicesHelper
import com.google.gson.Gson
import java.io.File
import org.json.JSONObject

class ReplyMessageRepository {

    /**
     * Posts jsonObject to the reply endpoint. The LiveData then holds the parsed ReplyMessage, or
     * null on a request error or an unparseable body.
     */
    fun getReplyMessageDetail(jsonObject: JSONObject): LiveData<ReplyMessage> {
        val messageLiveData: MutableLiveData<ReplyMessage> = MutableLiveData()
        WebServicesHelper.sendPostRequest(
            SharedPreferenceUtil.getBaseUrl() + "/api/inbox/reply",
            null,
            jsonObject,
            object : WebServicesHelper.ResponseListener {
                override fun onError(errorMessage: String) {
                    // Assigning value calls LiveData.setValue, which must run on the main thread,
                    // so this listener has to be invoked there.
                    messageLiveData.value = null
                }

                override fun onSuccess(response: String) {
                    var messageModel: ReplyMessage? = null
                    try {
                        messageModel = Gson().fromJson(response, ReplyMessage::class.java)
                    } catch (e: Exception) {

                    }
                    messageLiveData.value = messageModel
                }

            })

        return messageLiveData
    }

    companion object {
        private var instance: ReplyMessageRepository? = null

        /**
         * Synchronized so that concurrent first calls still create only one instance.
         */
        @Synchronized
        fun getInstance(): ReplyMessageRepository {
            if (instance == null) {
                instance = ReplyMessageRepository()
            }
            return instance!!
        }
    }

    /**
     * Uploads file as the multipart part named fileKey, along with the dataMap fields. The
     * LiveData then receives the parsed Condition, or null.
     */
    fun sendMessage(
        dataMap: HashMap<String, String>,
        file: File,
        fileKey: String
    ): LiveData<Condition> {
        val replyLiveData: MutableLiveData<Condition> = MutableLiveData()
        /**
         * Call Multipart Api for reply*/

        WebServicesHelper.sendMultipartRequest(
            SharedPreferenceUtil.getBaseUrl() + "/api/inbox/reply_action",
            fileKey,
            file,
            dataMap,
            "reply massage",
            object : WebServicesHelper.ResponseListener {
                override fun onError(errorMessage: String) {
                    replyLiveData.value = null
                }

                override fun onSuccess(response: String) {
                    var condition: Condition? = null
                    try {
                        condition = Gson().fromJson(response, Condition::class.java)

                    } catch (e: Exception) {

                    }
                    replyLiveData.value = condition
                }

            })
        return replyLiveData
    }
}
