/*
 * Holds a parsed report: the row list under "data" plus optional hide-column and label strings,
 * parcelable between screens.
 */
package com.prilatec.learninghub.models.reports

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * data has no default, so Gson may leave it null when the key is missing.
 */
@Parcelize
data class LearningoBjectReportList(
    @Expose @SerializedName("data") var data: java.util.ArrayList<LearningobjectDetailReportsList>,
    @Expose @SerializedName("hide_column_list") var hideColumnList: String? = null,
    @Expose @SerializedName("labels") var labels: String? = null
) : Parcelable
