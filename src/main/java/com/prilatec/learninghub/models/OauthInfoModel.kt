/*
 * Gson-mapped, parcelable id and secret pair; @Expose keeps both fields when Gson is set to
 * include only exposed fields.
 */
package com.prilatec.learninghub.models

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class OauthInfoModel(
    @Expose
    @SerializedName("id")
    var id: String? = "",

    @Expose
    @SerializedName("secret")
    var secret: String? = ""
) : Parcelable
