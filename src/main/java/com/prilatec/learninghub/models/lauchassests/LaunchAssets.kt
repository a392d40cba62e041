/*
 * Holds a launch-asset reply that Gson fills from JSON keys. Every field is nullable and starts
 * null, so a missing key stays null.
 */
package com.prilatec.learninghub.models.lauchassests

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize

data class LaunchAssets(
    @SerializedName("success")
    var success: Boolean? = null,
    @SerializedName("link")
    var link: String? = null,
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("type")
    var type: String? = null,
    @SerializedName("module_type")
    var moduleType: String? = null
) : Parcelable
