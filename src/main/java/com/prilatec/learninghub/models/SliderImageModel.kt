/*
 * Carries one slider image link read from the JSON key "link", parcelable for passing between
 * Android components.
 */
package com.prilatec.learninghub.models

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
class SliderImageModel(
    @SerializedName("link")
    var link: String? = null
) : Parcelable
