/*
 * Builds the request parameters for course lookups and for inbox and sent message details. It
 * passes them, with the stored base URL, to the MessagesDetailRepository singleton. Each call
 * builds a fresh map, and the view model keeps no state of its own.
 */
package com.prilatec.learninghub.message.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.prilatec.learninghub.message.repositories.MessagesDetailRepository
import com.prilatec.learninghub.models.condition.Condition
import com.prilatec.learninghub.models.messagedetails.MessageDetails
import com.prilatec.learninghub.models.mycourse.Course
import com.prilatec.learninghub.utils.SharedPreferenceUtil

class MessageDetailsViewModel : ViewModel() {
    fun getCourseModel(courseId: String): LiveData<Course> {
        val map = HashMap<String, String>()
        map["course_id"] = courseId
        // Every map here carries lang_id, read from the shared preference key language_id.
        map["lang_id"] = SharedPreferenceUtil.readString("language_id")
        return MessagesDetailRepository.getInstance()
            .getCourseModalDetail(
                SharedPreferenceUtil.getBaseUrl(),
                map
            )
    }


    fun getCourseType(courseId: String): LiveData<Condition> {
        val map = HashMap<String, String>()
        map["course_id"] = courseId
        map["lang_id"] = SharedPreferenceUtil.readString("language_id")
        return MessagesDetailRepository.getInstance()
            .getCourseType(
                SharedPreferenceUtil.getBaseUrl(), map
            )
    }

    /** Get Inbox mail details **/
    fun getInboxMessageDetails(emailId: String, inboxId: String): LiveData<MessageDetails> {
        val map = HashMap<String, String>()
        map["email_id"] = emailId
        // Inbox details need both the email id and the inbox mail id, unlike sent details, which
        // need only the email id.
        map["inbox_mail_id"] = inboxId
        map["lang_id"] = SharedPreferenceUtil.readString("language_id")

        return MessagesDetailRepository.getInstance()
            .viewInboxMailDetail(
                SharedPreferenceUtil.getBaseUrl(),
                map
            )
    }


    /** Get Sent mail details **/
    fun getSentMessageDetails(emailId: String): LiveData<MessageDetails> {
        val map = HashMap<String, String>()
        map["email_id"] = emailId
        // This is the only request in this class that adds send set to "1".
        map["send"] = "1"
        map["lang_id"] = SharedPreferenceUtil.readString("language_id")

        return MessagesDetailRepository.getInstance()
            .viewSentBoxMails(
                SharedPreferenceUtil.getBaseUrl(),
                map
            )
    }

}
