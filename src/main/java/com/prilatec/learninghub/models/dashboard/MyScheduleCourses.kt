package com.prilatec.learninghub.models.dashboard

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * One course shown on a dashboard calendar day.
 */
@Parcelize
data class MyScheduleCourses(
    @Expose
    @SerializedName("start")
    var start: String? = null,

    @Expose
    @SerializedName("end")
    var end: String? = null,

    @Expose
    @SerializedName("start_date")
    var startDate: String? = null,

    @Expose
    @SerializedName("end_date")
    var endDate: String? = null,

    @Expose
    @SerializedName("title")
    var title: String? = null,

    @Expose
    @SerializedName("type")
    var type: String? = null
) : Parcelable
