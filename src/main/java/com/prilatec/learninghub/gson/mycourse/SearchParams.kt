/*
 * Carries the filter values attached to a course list, one string per criterion, with begin,
 * completion and end dates each given as a from/to pair.
 */
package com.prilatec.learninghub.gson.mycourse

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Serializable because MyCourse holds it, and serializing MyCourse needs its fields serializable
 * too. Every setter is private, so only Gson's reflective writes fill these properties and Kotlin
 * callers can only read them.
 */
class SearchParams : Serializable {

    @SerializedName("my_course_name")
    @Expose
    var myCourseName: String? = null
        private set

    @SerializedName("course_begin_from")
    @Expose
    var courseBeginFrom: String? = null
        private set

    @SerializedName("course_begin_to")
    @Expose
    var courseBeginTo: String? = null
        private set

    @SerializedName("course_completion_from")
    @Expose
    var courseCompletionFrom: String? = null
        private set

    @SerializedName("course_completion_to")
    @Expose
    var courseCompletionTo: String? = null
        private set

    @SerializedName("end_date_from")
    @Expose
    var endDateFrom: String? = null
        private set

    @SerializedName("end_date_to")
    @Expose
    var endDateTo: String? = null
        private set

    @SerializedName("course_status")
    @Expose
    var courseStatus: String? = null
        private set

    @SerializedName("course_category")
    @Expose
    var courseCategory: String? = null
        private set

    @SerializedName("and_or1")
    @Expose
    var andOr1: String? = null
        private set
}
