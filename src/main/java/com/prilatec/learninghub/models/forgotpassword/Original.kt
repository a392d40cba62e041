/*
 * Top-level reply with a status flag and a labels object, made Parcelable by @Parcelize and also
 * Serializable for passing between screens.
 */
package com.prilatec.learninghub.models.forgotpassword

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class Original(

    @SerializedName("status")
    var status: Boolean? = null,

    @SerializedName("labels")
    var labels: ForgotPassLabelModel? = null,

    ) : Parcelable, Serializable
