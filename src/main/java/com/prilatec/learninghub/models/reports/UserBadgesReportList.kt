/*
 * Wraps a badges report response: the detail rows under "data", plus the hidden column list and
 * labels as strings.
 */
package com.prilatec.learninghub.models.reports

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * data has no default, so it must be supplied when the object is built in code, while the other
 * two fields default to null.
 */
@Parcelize
data class UserBadgesReportList (
    @Expose
    @SerializedName("data")
    var data: ArrayList<UserBadgesDetailReportsList>,

    @Expose
    @SerializedName("hide_column_list")
    var hideColumnList: String? = null,

    @Expose
    @SerializedName("labels")
    var labels: String? = null

): Parcelable
