/*
 * Holds one integer flag per social-login provider, filled by Gson from the matching JSON keys.
 */
package com.prilatec.learninghub.models

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * All four are non-null Ints without defaults, so Kotlin callers must supply every value.
 */
@Parcelize
class SocialLogin(
    @SerializedName("gmail")
    var gmail: Int,
    @SerializedName("facebook")
    var facebook: Int,
    @SerializedName("linkedin")
    var linkedin: Int,
    @SerializedName("twitter")
    var twitter: Int
) : Parcelable
