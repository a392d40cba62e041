/*
 * Carries one session's schedule entry as Gson reads it from JSON, and passes it between Android
 * components as a Parcelable.
 */
package com.prilatec.learninghub.models

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * startDate and endDate are read from the time_from and time_to keys, and every value stays an
 * unparsed string.
 */
@Parcelize
class SessionDatesScheduleModel(
    @SerializedName("classroom_session_id")
    @Expose
    val sessionId: Int,

    @SerializedName("date")
    @Expose
    val sessionDate: String,

    @SerializedName("time_from")
    @Expose
    val startDate: String,

    @SerializedName("time_to")
    @Expose
    val endDate: String,

    @SerializedName("break_time_from")
    @Expose
    val startBreakTime: String,

    @SerializedName("break_time_to")
    @Expose
    val endBreakTime: String,
) : Parcelable
