/*
 * Parcelable page of course report rows with an optional draw counter and raw hide_column_list and
 * labels strings.
 */
package com.prilatec.learninghub.models.reports

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Only data lacks a default, so it must always be supplied.
 */
@Parcelize
data class UserCourseReports(
    @SerializedName("draw")
    @Expose
    var draw: Int? = null,


    @SerializedName("data")
    @Expose
    var data: ArrayList<UserCourseRepotsList>,

    @SerializedName("hide_column_list")
    @Expose
    var hideColumnList: String? = null,

    @SerializedName("labels")
    @Expose
    var labels: String? = null

):Parcelable
