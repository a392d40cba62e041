package com.prilatec.learninghub.models.reports

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * A data class representing details of a user's new certificate report.
 */
@Parcelize
data class NewUserCertificateDetailsReportList(
    /**
     * The row data for the certificate report.
     */
    @SerializedName("row")
    var row: String? = null,

    /**
     * The display name associated with the certificate report.
     */
    @SerializedName("display_name")
    var display_name: String? = null
) : Parcelable
