/*
 * One row of the user certificate detail report, with only row text and a display name.
 */
package com.prilatec.learninghub.models.reports

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Both fields are nullable and default to null.
 */
@Parcelize
data class UserCertificateDetailReportsList (
    @SerializedName("row")
    var row: String? = null,

    @SerializedName("display_name")
    var displayName: String? = null
): Parcelable
