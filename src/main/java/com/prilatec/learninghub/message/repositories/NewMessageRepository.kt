/*
 * Uploads a new message with one attached file as a multipart request to "/api/send_new_message".
 * It exposes the parsed SendMessageModel through LiveData, and posts null when the request fails
 * or the response cannot be parsed. getInstance lazily creates a shared instance under a lock.
 */
package com.prilatec.learninghub.message.repositories

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.prilatec.learninghub.models.SendMessageModel
import com.prilatec.learninghub.utils.WebServicesHelper
import com.google.gson.Gson
import java.io.File
import java.util.HashMap

/**
 * The repository
 */
class NewMessageRepository {

    /**
     * Instantiates a new message repository.
     */
    companion object {
        private var instance: NewMessageRepository? = null

        @Synchronized fun getInstance(): NewMessageRepository {
            if (instance == null) {
                if (instance == null) {
                    instance = NewMessageRepository()
                }
            }
            // instance is assigned above whenever it was null, so the !! cannot throw here.
            return instance!!
        }
    }

    /**
     * Calling send new message API
     */
    fun sendMessage(
            url: String,file:File,fileKey:String, dataMap: HashMap<String, String>
    ): LiveData<SendMessageModel> {
        val data = MutableLiveData<SendMessageModel>()
        // The file is sent under fileKey, and the dataMap entries go with it as the other parts of
        // the request.
        WebServicesHelper.sendMultipartRequest(
                url + "/api/send_new_message",fileKey,file, dataMap,"send message api",
                object : WebServicesHelper.ResponseListener {
                    override fun onSuccess(response: String) {
                        var model: SendMessageModel? = null
                        try {
                            val gson = Gson()
                            model = gson.fromJson(response, SendMessageModel::class.java)
                        } catch (e: Exception) {
                        }
                        // If parsing threw, model is null, the same value onError posts.
                        data.value = model
                    }
                    override fun onError(errorMessage: String) {
                        data.value = null
                    }
                }
        )
        return data
    }
}
