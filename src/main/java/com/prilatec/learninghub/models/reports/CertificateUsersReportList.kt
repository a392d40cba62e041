/*
 * Wraps a certificate users report: Gson fills the row list from "data" plus the hidden-column and
 * label strings, and @Parcelize lets the whole object, rows included, travel in a Parcel.
 */
package com.prilatec.learninghub.models.reports

import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class CertificateUsersReportList(
    @SerializedName("data")
    @Expose
    var data: ArrayList<CertificateUsersDetailReportsList>,

    @SerializedName("hide_column_list")
    @Expose
    var hideColumnList: String? = null,

    @SerializedName("labels")
    @Expose
    var labels: String? = null): Parcelable
