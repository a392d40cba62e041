/*
 * Carries a team's progress counts per course state, kept as strings, mapped by Gson and
 * Parcelable.
 */
package com.prilatec.learninghub.models.dashboard

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Because every parameter has a default, a no-arg constructor exists and Gson keeps "0" for
 * missing keys, while an explicit JSON null still sets null.
 */
@Parcelize
data class TeamProgrss(

        @SerializedName("not_started")
        @Expose
        var notStarted: String? = "0",

        @SerializedName("in_progress")
        @Expose
        var inProgress: String? = "0",

        @SerializedName("completed")
        @Expose
        var completed: String? = "0",

        @SerializedName("not_completed")
        @Expose
        var notCompleted:String?="0"
):Parcelable
