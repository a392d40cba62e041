/*
 * Holds a course's id and name, nested in a query.
 */
package com.prilatec.learninghub.models.querydetails

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable and stays null when its key is absent.
 */
class Course {
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("course_name")
    @Expose
    var courseName: String? = null
}
