/*
 * Forwards reply-detail lookups and reply submissions to the ReplyMessageRepository singleton.
 * That repository reads the base URL itself, so none is passed from here.
 */
package com.prilatec.learninghub.message.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.prilatec.learninghub.message.repositories.ReplyMessageRepository
import com.prilatec.learninghub.models.condition.Condition
import com.prilatec.learninghub.models.replymessage.ReplyMessage
import java.io.File
import org.json.JSONObject

class ReplyMessageViewModel: ViewModel() {

    fun getReplyMessageDetail(jsonObject: JSONObject): LiveData<ReplyMessage> {
        return ReplyMessageRepository.getInstance().getReplyMessageDetail(jsonObject)
    }

    /**
     * The parameter order dataMap, file, fileKey matches the repository's sendMessage and differs
     * from NewMessageViewModel.
     */
    fun replyMessage(
        dataMap: HashMap<String, String>,
        file: File,
        fileKey: String
    ): LiveData<Condition> {
        return ReplyMessageRepository.getInstance().sendMessage(dataMap,file,fileKey)
    }
}
