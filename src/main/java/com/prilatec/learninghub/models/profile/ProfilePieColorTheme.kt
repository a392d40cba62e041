/*
 * Holds four colour strings, one for each progress state, parsed by Gson and made Parcelable by
 * @Parcelize from the constructor properties.
 */
package com.prilatec.learninghub.models.profile

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
class ProfilePieColorTheme(
		@field:SerializedName("not_started_color") var notStartedColor: String,
		@field:SerializedName("in_progress_color") var inProgressColor: String,
		@field:SerializedName("completed_color") var completedColor: String,
		@field:SerializedName("not_completed_color") var notCompletedColor: String) : Parcelable
