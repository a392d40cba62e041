package com.prilatec.learninghub.models.dashboard

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * @description This class is used to get All Dashboard Calendar Schedule data
 */
@Parcelize
data class MyScheduleCalendarModel(
    @Expose
    @SerializedName("courses")
    var courses: ArrayList<MyScheduleCourses>,

    @Expose
    @SerializedName("status")
    var status: Boolean? = null
) : Parcelable
