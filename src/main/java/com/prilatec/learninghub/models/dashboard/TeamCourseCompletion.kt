/*
 * Holds one team member's course completion record, filled by Gson from the JSON keys named in
 * each @SerializedName and made Parcelable through @Parcelize so it can be passed between Android
 * components.
 */
package com.prilatec.learninghub.models.dashboard

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Every field is nullable and defaults to null, so callers must handle absent values; percentage
 * arrives as a String while the counts are Int, so it needs parsing before any arithmetic.
 */
@Parcelize
class TeamCourseCompletion(
        @SerializedName("l_mail")
        var lMail: String? = null,

        @SerializedName("l_fname")
        var lFname: String? = null,

        @SerializedName("l_lname")
        var lLname: String? = null,

        @SerializedName("profile_pic")
        var profilePic: String?=null,

        @SerializedName("l_id")
        var lId: String? = null,

        @SerializedName("l_manager")
        var lManager: Int? = null,

        @SerializedName("no_of_completions")
        var noOfCompletions: Int? = null,

        @SerializedName("no_of_courses")
        var noOfCourses: Int? = null,

        @SerializedName("percentage")
        var percentage: String? = null

):Parcelable
