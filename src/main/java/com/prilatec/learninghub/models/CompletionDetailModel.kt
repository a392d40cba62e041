/*
 * Gson and Parcelable holder of a completion's slide_bookmark, read as an optional string.
 */
package com.prilatec.learninghub.models

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class CompletionDetailModel(
    @SerializedName("slide_bookmark")
    @Expose
    var slideBookmark: String? = null
) : Parcelable
