/*
 * Holds one session's details as Gson reads them from JSON, with snake_case keys mapped to the
 * properties, and is Parcelable so Android components can pass it along.
 */
package com.prilatec.learninghub.models

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * location defaults to an empty string but is still allowed to be null.
 */
@Parcelize
data class SessionListDetailModel(
    @SerializedName("ses_id") val sessionId: String,
    @SerializedName("start_date") val startDate: String,
    @SerializedName("end_date") val endDate: String,
    val description: String,
    val name: String,
    @SerializedName("session_date") val sessionDate: String,
    val location: String? = "",
    @SerializedName("session_start_time") var sessionStartTime: String
): Parcelable
