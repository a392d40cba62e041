package com.prilatec.learninghub.models.reports

import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

import kotlinx.android.parcel.Parcelize

/**
 * A data class representing a list of user certificate reports.
 */
@Parcelize
data class NewUserCertificateReportList(
    /**
     * The draw count of the report.
     */
    @Expose
    @SerializedName("draw")
    var draw: Int? = null,

    /**
     * The total number of records.
     */
    @Expose
    @SerializedName("recordsTotal")
    var recordsTotal: Int? = null,

    /**
     * The total number of records filtered.
     */
    @Expose
    @SerializedName("recordsFiltered")
    var recordsFiltered: Int? = null,

    /**
     * The list of user certificate details in the report.
     */
    @Expose
    @SerializedName("data")
    var data: ArrayList<NewUserCertificateDetailsReportList>,

    /**
     * The list of columns to hide in the report.
     */
    @Expose
    @SerializedName("hide_column_list")
    var hide_column_list: String? = null,

    /**
     * The fixed columns in the report.
     */
    @Expose
    @SerializedName("fixed_columns")
    var fixed_columns: String? = null,

    /**
     * The labels for the report.
     */
    @Expose
    @SerializedName("labels")
    var labels: String? = null
) : Parcelable
