/*
 * Gson-mapped catalog response that combines the course list, the search filters behind it and
 * every category; absent keys leave fields null.
 */
package com.prilatec.learninghub.gson.catalog

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Catalog {

    @Expose
    @SerializedName("status")
    var status: Boolean? = null
    @Expose
    @SerializedName("catalog_courses")
    var catalogCourses: List<CatalogCourse>? = null
    @Expose
    @SerializedName("title")
    var title: String? = null
    @Expose
    @SerializedName("search_params")
    var searchParams: SearchParams? = null
    @Expose
    @SerializedName("all_categories")
    var allCategories: List<AllCategory>? = null
    /**
     * This field starts as an empty string and keeps it when the JSON has no is_filter key.
     */
    @Expose
    @SerializedName("is_filter")
    var isFilter: String? = ""

}
