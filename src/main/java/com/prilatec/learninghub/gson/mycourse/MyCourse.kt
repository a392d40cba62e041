/*
 * Holds a course-list response deserialized by Gson: the courses, a status flag, the category list
 * and the filter values tied to the list.
 */
package com.prilatec.learninghub.gson.mycourse

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class MyCourse : Serializable {

    @SerializedName("courses")
    @Expose
    var courses: List<Course>? = null

    @SerializedName("status")
    @Expose
    var status: Boolean? = null

    /**
     * Private setters leave isFilter and allCategories writable only through Gson's reflection.
     */
    @SerializedName("is_filter")
    @Expose
    var isFilter: String? = null
        private set

    @SerializedName("all_categories")
    @Expose
    var allCategories: List<AllCategory>? = null
        private set

    @SerializedName("search_params")
    @Expose
    val searchParams: SearchParams? = SearchParams()

}
