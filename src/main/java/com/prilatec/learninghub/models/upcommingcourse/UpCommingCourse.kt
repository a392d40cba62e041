/*
 * Wraps a course-list response: a status flag plus two lists of Course, one read-only and one
 * mutable.
 */
package com.prilatec.learninghub.models.upcommingcourse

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

    /**
     * Read from my_all_events and kept mutable so callers can change the list after parsing.
     */
    @SerializedName("my_all_events")
    @Expose
    var allCourses: MutableList<Course>? = null

}
