/*
 * Gson maps a reply payload onto these nullable fields by their @SerializedName keys, and a
 * missing key leaves its field null.
 */
package com.prilatec.learninghub.models.replymessage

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
     * Read from the "file_size" key even though the property name differs, and kept as text rather
     * than a number.
     */
    @SerializedName("file_size")
    @Expose
    var allowedFileSize: String? = null
}
