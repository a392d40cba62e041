package com.prilatec.learninghub.models.reports

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * A class representing a list of reports.
 */
@Parcelize
class ReportsList(
    /**
     * The status of the report list.
     */
    @SerializedName("status")
    var status: String? = null,

    /**
     * The results of the report list as a map of key-value pairs.
     */
    @SerializedName("reports")
    var results: Map<String, String>? = null
) : Parcelable
