/*
 * Holds course catalog search filters as nullable strings, each mapped by Gson to its snake_case
 * JSON key. @Parcelize makes the class Parcelable, so the whole filter set can be passed between
 * Android components.
 */
package com.prilatec.learninghub.models.catalog

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Every property defaults to null, so a caller sets only the filters it needs. The last three are
 * val, so they can be set only through the constructor.
 */
@Parcelize
class SearchParams(

    @SerializedName("course_name")
    var courseName: String? = null,

    @SerializedName("course_start_from")
    var courseStartFrom: String? = null,

    @SerializedName("course_start_to")
    var courseStartTo: String? = null,

    @SerializedName("course_end_from")
    var courseEndFrom: String? = null,

    @SerializedName("course_end_to")
    var courseEndTo: String? = null,

    @SerializedName("duration_from")
    var durationFrom: String? = null,

    @SerializedName("duration_to")
    var durationTo: String? = null,

    @SerializedName("enrollment_type")
    var enrollmentType: String? = null,

    @SerializedName("certificate_available")
    var certificateAvailable: String? = null,

    @SerializedName("course_category_id")
    var courseCategoryId: String? = null,

    @SerializedName("and_or")
    var andOr: String? = null,

    @SerializedName("learning_type_catelog")
    var courseTypeId: String? = null,

    @SerializedName("sub_category_1")
    val subCategory1Id: String? = null,

    @SerializedName("sub_category_2")
    val subCategory2Id: String? = null,

    @SerializedName("course_avg_rating")
    val courseAvgRating: String? = null,

) : Parcelable
