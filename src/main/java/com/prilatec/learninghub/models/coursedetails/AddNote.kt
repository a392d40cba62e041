/*
 * Holds a success flag with the course id and note text read by Gson, and all three stay null when
 * their keys are absent, so a missing success reads as null rather than false.
 */
package com.prilatec.learninghub.models.coursedetails

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class AddNote : Serializable {

    @Expose
    @SerializedName("success")
    var success: Boolean? = null

    @Expose
    @SerializedName("course_id")
    var courseId: String? = null

    @Expose
    @SerializedName("note")
    var note: String? = null

}
