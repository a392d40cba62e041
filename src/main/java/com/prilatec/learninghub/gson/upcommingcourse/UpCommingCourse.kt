/*
 * Top-level upcoming-courses reply: a status flag and the list of Course entries, each null when
 * its key is missing.
 */
package com.prilatec.learninghub.gson.upcommingcourse

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class UpCommingCourse : Serializable {
    @SerializedName("status")
    @Expose
    var status: Boolean? = null

    @SerializedName("courses")
    @Expose
    var courses: List<Course>? = null
}
