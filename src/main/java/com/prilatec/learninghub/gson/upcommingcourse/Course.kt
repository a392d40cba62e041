/*
 * Holds one upcoming course as Gson reads it from JSON. Every field is nullable and stays null
 * when its key is absent, and Serializable lets the object be written with Java serialization.
 */
package com.prilatec.learninghub.gson.upcommingcourse

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Course : Serializable {
    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("type")
    @Expose
    var type: String? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("description")
    @Expose
    var description: String? = null

    @SerializedName("course_start_date")
    @Expose
    var courseStartDate: String? = null

    @SerializedName("classroom_session_id")
    @Expose
    var classroomSessionId: String? = null

    /**
     * Typed Any?, so Gson fills it with whatever JSON shape arrives, such as a string, a number or
     * a nested map.
     */
    @SerializedName("start_date")
    @Expose
    var startDate: Any? = null
}
