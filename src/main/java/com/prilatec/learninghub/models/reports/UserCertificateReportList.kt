/*
 * Parcelable report payload mapped by Gson: a required list of detail rows, plus optional
 * hide_column_list and labels strings kept as raw text.
 */
package com.prilatec.learninghub.models.reports

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * data has no default, so callers must always pass a list.
 */
@Parcelize
data class UserCertificateReportList (
    @SerializedName("data")
    @Expose
    var data: ArrayList<UserCertificateDetailReportsList>,

    @SerializedName("hide_column_list")
    @Expose
    var hideColumnList: String? = null,

    @SerializedName("labels")
    @Expose
    var labels: String? = null



):Parcelable
