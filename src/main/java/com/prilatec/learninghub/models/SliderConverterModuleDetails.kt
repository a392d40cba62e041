/*
 * Gson and Parcelable holder of the image_count, silde_number_bar and progress_bar values, each an
 * optional string.
 */
package com.prilatec.learninghub.models

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class SliderConverterModuleDetails(
    @SerializedName("image_count")
    @Expose
    var imageCount: String? = null,

    @SerializedName("silde_number_bar")
    @Expose
    var sildeNumberBar: String? = null,

    @SerializedName("progress_bar")
    @Expose
    var progressBar: String? = null
) : Parcelable
