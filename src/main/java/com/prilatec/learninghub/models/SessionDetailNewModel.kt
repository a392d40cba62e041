/*
 * Wraps session details for passing between screens, either as one model or as a map of models
 * keyed by string, with both starting null.
 */
package com.prilatec.learninghub.models

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class SessionDetailNewModel(
    @SerializedName("session_details")
    var sessionDetails: SessionDetailsModel? = null,

    @SerializedName("session_details_hashmap")
    var sessionDetailsHashMap: HashMap<String, SessionDetailsModel>? = null
) : Parcelable
