/*
 * Describes one team record that Gson reads from JSON, with each property mapped to a snake_case
 * key, and makes it Parcelable so it can be put into a Bundle or an Intent extra.
 */
package com.prilatec.learninghub.models.myteam

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize writes every constructor property into the Parcel, including the userDetails HashMap
 * of string pairs.
 */
@Parcelize
data class MyTeamDetail(
    @SerializedName("team_name")
    @Expose
    var teamName: Boolean? = false,

    @SerializedName("title")
    @Expose
    var title: String? = null,

    @SerializedName("show_session_name")
    @Expose
    var showSessionName: Int? = 0,

    @SerializedName("setup_course_credits")
    @Expose
    var setupCourseCredits: String? = null,

    @SerializedName("user_id")
    @Expose
    var userId: String? = null,

    @SerializedName("status")
    @Expose
    var status: Boolean? = false,

    @SerializedName("manager_id")
    @Expose
    var managerId: Int? = 0,

    @SerializedName("external_certificate_allow")
    @Expose
    var externalCertificateAllow: Int? = 0,

    @SerializedName("user_details")
    @Expose
    val userDetails: HashMap<String, String>
) : Parcelable
