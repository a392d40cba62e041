/*
 * Sends a new message with a file attached. It forwards the file, its part key and the form
 * fields, plus the stored base URL, to the NewMessageRepository singleton.
 */
package com.prilatec.learninghub.message.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.prilatec.learninghub.message.repositories.NewMessageRepository
import com.prilatec.learninghub.models.SendMessageModel
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import java.io.File

class NewMessageViewModel : ViewModel() {
    fun sendMessage(
        file: File,
        fileKey: String,
        dataMap: HashMap<String, String>
    ): LiveData<SendMessageModel> {
        // The repository takes the base URL first, then file, fileKey and dataMap, in that order.
        return NewMessageRepository.getInstance()
            .sendMessage(SharedPreferenceUtil.getBaseUrl(), file, fileKey, dataMap)
    }

}
