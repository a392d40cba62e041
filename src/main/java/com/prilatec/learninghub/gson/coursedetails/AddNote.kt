/*
 * Result of adding a note to a course; each field stays null until Gson finds its key, and
 * Serializable lets CourseDetails parcel it.
 */
package com.prilatec.learninghub.gson.coursedetails

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class AddNote : Serializable{

    @SerializedName("success")
    @Expose
    var success: Boolean? = null
    @SerializedName("course_id")
    @Expose
    var courseId: String? = null
    @SerializedName("note")
    @Expose
    var note: String? = null

}
