/*
 * Parcelable data class holding a status flag and a rating from JSON, where status defaults to
 * false and courseRating to null, so a missing rating stays distinct from 0.
 */
package com.prilatec.learninghub.models.coursedetails

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class CourseRating(

    @Expose
    @SerializedName("status")
    var status: Boolean? = false,

    @Expose
    @SerializedName("course_rating")
    var courseRating: Int? = null

) : Parcelable
