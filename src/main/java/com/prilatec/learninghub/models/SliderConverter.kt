/*
 * Carries module details, slider images and completion details read by Gson from one reply. Every
 * field is nullable; imageArray starts as an empty list when the constructor is not given one.
 */
package com.prilatec.learninghub.models

import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class SliderConverter(
    @SerializedName("module_details")
    @Expose
    var modulesDetails: SliderConverterModuleDetails? = null,

    @SerializedName("image_array")
    @Expose
    var imageArray: List<SliderImageModel>? = ArrayList(),

    @SerializedName("completion_details")
    @Expose
    var completion: CompletionDetailModel? = null
): Parcelable
