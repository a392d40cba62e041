/*
 * Gson maps a status flag and message into this Parcelable; since every parameter has a default,
 * Kotlin emits a no-argument constructor.
 */
package com.prilatec.learninghub.models.courserequest

import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class CourseApproveRejectDetail(

    @Expose
    @SerializedName("status")
    var status: Boolean? = false,

    @Expose
    @SerializedName("message")
    var message: String? = null,


    ) : Parcelable
