/*
 * Gson model pairing a nullable status flag with a Labels_ value, parcelable for passing between
 * Android components.
 */
package com.prilatec.learninghub.models

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class OriginalModel
(
    @SerializedName("status")
    @Expose
    var status: Boolean? = false,
    @SerializedName("labels")
    @Expose
    var labels: Labels_? = null

):Parcelable
