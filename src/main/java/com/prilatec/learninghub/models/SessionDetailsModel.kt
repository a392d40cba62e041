/*
 * Holds one training session's details, filled by Gson from JSON and passed between Android
 * components as a Parcelable, with dates, times and coordinates kept as raw strings.
 */
package com.prilatec.learninghub.models

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import kotlinx.android.parcel.RawValue

@Parcelize
data class SessionDetailsModel(

    @SerializedName("session_id")
    var sessionId: String?=null,

    @SerializedName("description")
    var description: String?=null,

    var name: String?=null,

    @SerializedName("l_fname")
    var instructorFirstName: String?=null,

    @SerializedName("l_lname")
    var instructorLastName: String? = null,

    @SerializedName("subscription_from_date")
    var subscriptionFromDate: String?=null,

    @SerializedName("subscription_to_date")
    var subscriptionToDate: String?=null,

    @SerializedName("subscription_cancellation_date")
    var cancellationDate: String?=null,

    @SerializedName("latitude")
    var lattitude: String?=null,

    @SerializedName("longitude")
    var longitude: String?=null,

    @SerializedName("timezone_name")
    var timeZone: String?=null,

    @SerializedName("address")
    var address: String?=null,

    @SerializedName("directions")
    var direction: String?=null,

    @SerializedName("suggested_accommodations")
    var accommodation: String?=null,

    @SerializedName("location_info")
    var locationInfo: String?=null,

    @SerializedName("classroom_name")
    var classroomName: String?=null,

    @SerializedName("instructor_id")
    var instructorId: @RawValue Any?=null,

    @SerializedName("instructor_name")
    var instructorName: String?=null,

    var location: String?=null,

    @SerializedName("tool_type")
    var toolType: Int?=null,

    @SerializedName("session_start_from")
    var sessionStartFrom: String?=null,

    @SerializedName("session_end_to")
    var sessionEndTo: String?=null,

    @SerializedName("time_before_start_learner")
    var timeBeforeStartLearner: Int?=null


) : Parcelable
