/*
 * Gson fills this status flag and message from JSON, and any field absent from the JSON stays
 * null.
 */
package com.prilatec.learninghub.models.coursedetails

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class UnEnroll : Serializable {

    @SerializedName("status")
    @Expose
    var status: Boolean? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

}
