/*
 * Models the whole catalog response that Gson fills: the course list, the category list, search
 * parameters, and paging and feature flags.
 */
package com.prilatec.learninghub.models.catalog

import com.google.gson.annotations.SerializedName

class Catalog {
    @SerializedName("status")
    var status: Boolean? = null

    @SerializedName("catalog_courses")
    var catalogCourses: ArrayList<CatalogCourse>? = null

    @SerializedName("title")
    var title: String? = null

    @SerializedName("search_params")
    var searchParams: SearchParams? = null

    @SerializedName("all_categories")
    var allCategories: ArrayList<AllCategory>? = null

    @SerializedName("is_filter")
    var isFilter: String? = ""

    /**
     * Gson uses the no-argument constructor, so when the count key is missing the value stays 20.
     */
    @SerializedName("catalog_courses_count")
    var totalCount = 20

    @SerializedName("ecommerce")
    var ecommerce: String = ""
}
