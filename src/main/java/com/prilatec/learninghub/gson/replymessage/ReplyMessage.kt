/*
 * Holds a reply payload parsed by Gson; every field may stay null when its key is missing from the
 * response.
 */
package com.prilatec.learninghub.gson.replymessage

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ReplyMessage {

    @SerializedName("email")
    @Expose
    var email: String? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("subject")
    @Expose
    var subject: String? = null

    @SerializedName("status")
    @Expose
    var status: Boolean? = null

    @SerializedName("title")
    @Expose
    var title: String? = null

    /**
     * The JSON key file_size lands in allowedFileSize and is kept as unparsed text.
     */
    @SerializedName("file_size")
    @Expose
    var allowedFileSize: String? = null

}
