/*
 * Holds a parsed course users report: detail rows plus optional hidden-column and label strings,
 * each bound to a JSON key.
 */
package com.prilatec.learninghub.models.reports

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class CourseUsersReportList(
    @SerializedName("data")
    @Expose
    var data: ArrayList<CourseUsersDetailReportsList>,
    @SerializedName("hide_column_list")
    @Expose
    var hideColumnList: String? = null,
    @SerializedName("labels")
    @Expose
    var labels: String? = null
):Parcelable
