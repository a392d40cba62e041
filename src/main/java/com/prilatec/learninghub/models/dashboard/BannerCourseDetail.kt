package com.prilatec.learninghub.models.dashboard

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * The course shown on one dashboard banner. courseId is the enrolled course id, id the catalog one.
 */
@Parcelize
class BannerCourseDetail(
    @SerializedName("id") var id: String? = null,
    @SerializedName("course_id") var courseId: String? = null,
    @SerializedName("name") var name: String? = null,
    @SerializedName("description") var description: String? = null,
    @SerializedName("type") var type: String? = null,
    @SerializedName("status") var status: String? = null,
    @SerializedName("course_thumbnail") var courseThumbnail: String? = null,
    @SerializedName("first_access_date") var firstAccessDate: String? = null,
    @SerializedName("last_access_date") var lastAccessDate: String? = null,
    @SerializedName("completion_date") var completionDate: String? = null
) : Parcelable
