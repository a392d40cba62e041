/*
 * Wraps one response's list of team completion records together with its status flag, Parcelable
 * like its elements.
 */
package com.prilatec.learninghub.models.dashboard

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.ArrayList
import kotlinx.android.parcel.Parcelize

/**
 * Both fields default to null, so an absent list stays null rather than empty.
 */
@Parcelize
class TeamCourseCompletionStatus(
        @SerializedName("team_course_completion")
        var teamCourseCompletion: ArrayList<TeamCourseCompletion>?=null,

        @SerializedName("status")
        var status: Boolean? = null
):Parcelable
