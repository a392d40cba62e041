package com.prilatec.learninghub.models.dashboard

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * One entry of the dashboard's banner_courses list, passed to a banner page under "course".
 */
@Parcelize
class BannerCourse(
    @SerializedName("course_details") var courseDetails: BannerCourseDetail = BannerCourseDetail(),
    @SerializedName("course_completion_percentage") var courseCompletionPercentage: String? = null,
    @SerializedName("lp_course_completion_percentage") var lpCourseCompletionPercentage: String? = null
) : Parcelable
