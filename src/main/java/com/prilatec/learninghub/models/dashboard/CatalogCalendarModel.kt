package com.prilatec.learninghub.models.dashboard

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * The catalog courses of the dashboard calendar.
 */
@Parcelize
data class CatalogCalendarModel(
    @Expose
    @SerializedName("courses")
    var catalogCourse: ArrayList<CatalogCoursesModel>? = null,

    @Expose
    @SerializedName("status")
    var status: Boolean? = null
) : Parcelable
