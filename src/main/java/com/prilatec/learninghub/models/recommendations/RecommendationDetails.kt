/*
 * Models the recommendation response: status and message strings plus a nested Results, parsed by
 * Gson and Parcelable so the whole tree can go into a Parcel.
 */
package com.prilatec.learninghub.models.recommendations

import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * As a data class it also gets equals, hashCode and copy over these four properties.
 */
@Parcelize
data class RecommendationDetails(
    @Expose @SerializedName("status") var status: String? = null,
    @Expose @SerializedName("msg") var msg: String? = null,
    @Expose @SerializedName("msg_label") var msg_label: String? = null,
    @Expose @SerializedName("results") var results: Results? = null
) : Parcelable
