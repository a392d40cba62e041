/*
 * Wraps the Labels object read from the JSON key "labels".
 */
package com.prilatec.learninghub.models.forgotpassword

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize writes labels through its Serializable path.
 */
@Parcelize
data class ForgotPassword
    (
    @field:Expose
    @field:SerializedName("labels")
    var labels: Labels? = null
) : Parcelable
