/*
 * Holds the course filter as Gson-mapped, Parcelable strings: the name text, from/to ranges for
 * begin, completion and end dates, status, learning type, category, the and_or1 value, two
 * sub-category ids and the average rating. Every field is nullable and defaults to null, so an
 * unset filter stays null, and the dates stay unparsed strings.
 */
package com.prilatec.learninghub.models.mycourse

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * courseType reads the learning_type key, and the sub-category ids read sub_category_1 and
 * sub_category_2, so renaming properties does not change the JSON keys.
 */
@Parcelize
class SearchParams (@SerializedName("my_course_name") val myCourseName: String? = null,
                    @SerializedName("course_begin_from") val courseBeginFrom: String? = null,
                    @SerializedName("course_begin_to") val courseBeginTo: String? = null,
                    @SerializedName("course_completion_from") val courseCompletionFrom: String? = null,
                    @SerializedName("course_completion_to") val courseCompletionTo: String? = null,
                    @SerializedName("end_date_from") val endDateFrom: String? = null,
                    @SerializedName("end_date_to") val endDateTo: String? = null,
                    @SerializedName("course_status") val courseStatus: String? = null,
                    @SerializedName("learning_type") val courseType: String? = null,
                    @SerializedName("course_category") val courseCategory: String? = null,
                    @SerializedName("and_or1") val andOr1: String? = null,
                    @SerializedName("sub_category_1") val subCategory1Id: String? = null,
                    @SerializedName("sub_category_2") val subCategory2Id: String? = null,
                    @SerializedName("course_avg_rating") val courseAvgRating: String? = null) : Parcelable {
}
