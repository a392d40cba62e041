/*
 * One report row: the raw row text and its display name, both nullable, parcelable for Bundle
 * transport.
 */
package com.prilatec.learninghub.models.reports

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class LearningobjectDetailReportsList(
    @SerializedName("row") var row: String? = null,
    @SerializedName("display_name") var displayName: String? = null
) : Parcelable
