/*
 * Passes caller-built JSON bodies unchanged to the MessageRepository singleton, for listing the
 * inbox and sent box and for actions on them. The view model keeps no state, so each call starts a
 * new request.
 */
package com.prilatec.learninghub.message.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.prilatec.learninghub.message.repositories.MessageRepository
import com.prilatec.learninghub.models.condition.Condition
import com.prilatec.learninghub.models.inbox.Inbox
import com.prilatec.learninghub.models.sentbox.SentBox
import org.json.JSONObject

class MessageViewModel : ViewModel() {

    fun getMessage(jsonObject: JSONObject): LiveData<Inbox> {
        return MessageRepository.getInstance().getMessage(jsonObject)
    }

    fun getSentMessage(jsonObject: JSONObject): LiveData<SentBox> {
        return MessageRepository.getInstance().getSentMessage(jsonObject)
    }

    fun getInBoxAction(jsonObject: JSONObject): LiveData<Condition> {
        return MessageRepository.getInstance().callInBoxAction(jsonObject)
    }

    /**
     * This calls the same callInBoxAction as getInBoxAction, so the two differ only in the JSON
     * the caller supplies.
     */
    fun callMultipleActionApi(jsonObject: JSONObject): LiveData<Condition> {
        return MessageRepository.getInstance().callInBoxAction(jsonObject)
    }

    fun getSendBoxAction(jsonObject: JSONObject): LiveData<Condition> {
        return MessageRepository.getInstance().callSendBoxAction(jsonObject)
    }

}
