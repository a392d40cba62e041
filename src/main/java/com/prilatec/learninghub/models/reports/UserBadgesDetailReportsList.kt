/*
 * One row of the user badges detail report, with its row text, display name and badge icon.
 */
package com.prilatec.learninghub.models.reports

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * These fields have no Expose annotation, unlike the other models here.
 */
@Parcelize
data class UserBadgesDetailReportsList (
    @SerializedName("row")
    var row: String? = null,

    @SerializedName("display_name")
    var displayName: String? = null,

    @SerializedName("badge_icon")
    var badge_icon: String? = null
): Parcelable
