/*
 * Records one attendance mark keyed by timer_id.
 */
package com.prilatec.learninghub.models

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * isPresent is a String that defaults to "0", not a Boolean or number.
 */
@Parcelize
data class AttendanceDataModel(
    @SerializedName("timer_id")
    @Expose
    var timerId: String? = "",
    @SerializedName("is_present")
    @Expose
    var isPresent: String? = "0"
): Parcelable
