/*
 * Holds course assignment details parsed by Gson, mostly as nullable strings, with the start and
 * end fields left untyped.
 */
package com.prilatec.learninghub.models.coursedetails

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class AssignCourseDetails : Serializable {

    @Expose
    @SerializedName("id")
    var id: String? = null

    /**
     * Typed as Any?, so Gson picks the runtime type from the JSON: a string arrives as String, a
     * number as Double and null stays null, and readers must check the type before use.
     */
    @Expose
    @SerializedName("course_start_date")
    var courseStartDate: Any? = null

    @Expose
    @SerializedName("course_end_date")
    var courseEndDate: Any? = null

    @Expose
    @SerializedName("course_duration")
    var courseDuration: String? = null

    @Expose
    @SerializedName("classroom_session_id")
    var classroomSessionId: String? = null

    @Expose
    @SerializedName("is_unenroll")
    var isUnenroll: String? = null

}
