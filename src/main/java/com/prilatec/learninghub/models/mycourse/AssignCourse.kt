/*
 * Serializable reply to assigning a course: a success flag starting false and a message starting
 * empty.
 */
package com.prilatec.learninghub.models.mycourse

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class AssignCourse: Serializable {
    @SerializedName("status")
    @Expose
    var status: Boolean? = false

    @SerializedName("message")
    @Expose
    var message: String? = ""
}
