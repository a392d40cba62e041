/*
 * Parcelable wrapper that pairs a status flag with the nested report settings.
 */
package com.prilatec.learninghub.models.reports

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Every parameter has a default, so status starts as false and reports as null.
 */
@Parcelize
data class UserCourseReportFields(

    @SerializedName("status")
    @Expose
    var status: Boolean? =false,

    @SerializedName("reports")
    @Expose
    var reports: UserCourseFieldsReports? = null
) : Parcelable
