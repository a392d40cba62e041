/*
 * Maps the color strings for the four progress pie slices from JSON and is Parcelable.
 */
package com.prilatec.learninghub.models.dashboard

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * The fields are typed non-null, yet Gson assigns them reflectively, so a missing key can still
 * leave null inside them.
 */
@Parcelize
class ThemeSettings(
        @SerializedName("pie_not_started")
        var notStartedColor:String,

        @SerializedName("pie_in_progress")
        var inProgressColor:String,

        @SerializedName("pie_completed")
        var completedColor:String,

        @SerializedName("pie_not_completed")
        var notCompletedColor:String
):Parcelable
