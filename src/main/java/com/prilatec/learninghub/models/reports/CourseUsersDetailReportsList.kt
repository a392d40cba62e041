/*
 * A parcelable course report row that Gson fills from "row" and "display_name", with either field
 * left null when its key is missing.
 */
package com.prilatec.learninghub.models.reports

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class CourseUsersDetailReportsList(
        @SerializedName("row")
        var row: String? = null,

        @SerializedName("display_name")
        var displayName: String? = null): Parcelable
