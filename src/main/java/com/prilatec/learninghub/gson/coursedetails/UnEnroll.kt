/*
 * Gson reads a message string and a status flag into these fields; a missing or null status stays
 * null rather than false.
 */
package com.prilatec.learninghub.gson.coursedetails

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class UnEnroll : Serializable {

    @Expose
    @SerializedName("message")
    var message: String? = null
    @Expose
    @SerializedName("status")
    var status: Boolean? = null
}
