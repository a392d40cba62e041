/*
 * Minimal course reference nested in QueryDetails_, holding only a numeric id and the course name.
 */
package com.prilatec.learninghub.gson.querydetails

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Course {

    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("course_name")
    @Expose
    var courseName: String? = null

}
