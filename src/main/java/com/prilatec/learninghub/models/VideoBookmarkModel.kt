/*
 * Parcelable Gson model of a bookmark response; every parameter has a default, so a no-arg
 * constructor exists and status starts false.
 */
package com.prilatec.learninghub.models

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class VideoBookmarkModel(
    @Expose
    @SerializedName("status")
    var status: Boolean?= false,

    @Expose
    @SerializedName("module")
    var module: Module? = null)
    : Parcelable
