/*
 * Pairs a status flag with the list of request detail records Gson reads from JSON, and is
 * Parcelable so the whole set can pass between Android components.
 */
package com.prilatec.learninghub.models.courserequest

import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

import kotlinx.android.parcel.Parcelize

@Parcelize
data class CourseRequest(
    @Expose
    @SerializedName("status")
    var status: Boolean? = false,

    @Expose
    @SerializedName("request_details")
    var requestDetails: ArrayList<CourseRequestDetails>,


    ) : Parcelable
