/*
 * Enrollment details for an assigned course; all fields stay null until their JSON keys appear.
 */
package com.prilatec.learninghub.gson.coursedetails

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class AssignCourseDetails : Serializable{

    @SerializedName("id")
    @Expose
    var id: String? = null
    /**
     * Typed Any, so Gson keeps the raw JSON type: a string stays a String, a number becomes a
     * Double, null stays null.
     */
    @SerializedName("course_start_date")
    @Expose
    var courseStartDate: Any? = null
    @SerializedName("course_end_date")
    @Expose
    var courseEndDate: Any? = null
    @SerializedName("course_duration")
    @Expose
    var courseDuration: String? = null
    @SerializedName("classroom_session_id")
    @Expose
    var classroomSessionId: String? = null
    @SerializedName("is_unenroll")
    @Expose
    var isUnenroll: String? = null

}
