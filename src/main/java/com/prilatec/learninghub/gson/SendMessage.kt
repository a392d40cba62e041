/*
 * Like AskQuery without the query id: subject, message, deletion flag and status, each null until
 * Gson finds its key.
 */
package com.prilatec.learninghub.gson

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SendMessage {
    @Expose
    @SerializedName("subject")
    var subject: String? = null

    @Expose
    @SerializedName("message")
    var message: String? = null

    @Expose
    @SerializedName("is_deleted")
    var isDeleted: Int? = null

    @Expose
    @SerializedName("status")
    var status: Boolean? = null
}
