/*
 * Parcelable pair of optional strings read from the row and display_name keys.
 */
package com.prilatec.learninghub.models.reports

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class UserCourseRepotsList(
    @SerializedName("row")
    var row: String? = null,

    @SerializedName("display_name")
    var displayName: String? = null


) : Parcelable
