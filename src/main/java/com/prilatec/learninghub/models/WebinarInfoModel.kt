/*
 * Parcelable bundle of webinar join details, all nullable; without @SerializedName, Gson would
 * match these exact property names.
 */
package com.prilatec.learninghub.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class WebinarInfoModel(
        var conferenceCallInfo: String? = null,
        var meetingId: Int? = null,
        var uniqueMeetingId: Int? = null,
        var joinURL: String? = null,
        var maxParticipants : Int? = null
)
    : Parcelable {}
