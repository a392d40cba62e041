/*
 * Gson-mapped model holding an exception value plus optional original and headers sub-models,
 * passed as Parcelable.
 */
package com.prilatec.learninghub.models

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import kotlinx.android.parcel.RawValue

@Parcelize
data class LabelsModel(
    @SerializedName("exception")
    @Expose(serialize =true,deserialize = true) var exception :@RawValue Any?="",
    @SerializedName("original")
    @Expose(serialize =true,deserialize = true)  var originalModel: OriginalModel?=null,
    @SerializedName("headers")
    @Expose(serialize =true,deserialize = true)  var headersModel: HeadersModel?=null
):Parcelable
