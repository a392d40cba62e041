/*
 * Groups session details under a month name, with an optional count kept as a string that defaults
 * to "0"; Parcelable for passing between components.
 */
package com.prilatec.learninghub.models

import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class SessionModel(
    @SerializedName("month_name") var monthName: String,
    @Expose @SerializedName("session_details") var sessionDetailList: ArrayList<SessionListDetailModel>,
    var count: String? = "0"
): Parcelable {

}
