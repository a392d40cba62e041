/*
 * Holds one row of a courses-per-user report, read from JSON whose keys are the numbers "1" to
 * "14", not field names. Gson maps each numbered key onto the matching property. Enrolment and
 * status counts also arrive as strings.
 */
package com.prilatec.learninghub.models.reports

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class CoursesUserReportList(
        @field:SerializedName("1")
        var courseName: String? = null,
        @field:SerializedName("2")
        var sessionName: String? = null,
        @field:SerializedName("3")
        var courseCode: String? = null,
        @field:SerializedName("4")
        var courseCategory: String? = null,
        @field:SerializedName("5")
        var courseType: String? = null,
        @field:SerializedName("6")
        var startDate: String? = null,
        @field:SerializedName("7")
        var endDate: String? = null,
        @field:SerializedName("8")
        var duration: String? = null,
        @field:SerializedName("9")
        var credits: String? = null,
        @field:SerializedName("10")
        var totalUsersEnrolled: String? = null,
        @field:SerializedName("11")
        var notStarted: String? = null,
        @field:SerializedName("12")
        var inProgress: String? = null,
        @field:SerializedName("13")
        var completed: String? = null,
        @field:SerializedName("14")
        var notCompleted: String? = null
):Parcelable
