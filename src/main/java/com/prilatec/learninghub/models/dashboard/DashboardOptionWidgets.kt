package com.prilatec.learninghub.models.dashboard

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * @description This class is used to get all dashboard widgets data which is in options
 */
@Parcelize
class DashboardOptionWidgets(
    @SerializedName("option")
    var option: String? = null,
    @SerializedName("is_correct")
    var is_correct: String? = null,
    @SerializedName("widget_name")
    var widget_name: String? = null
) : Parcelable
