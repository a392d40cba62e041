/*
 * Holds the data for a certificate report: a status flag, a title, category and manager lists,
 * column details and column preferences. Gson maps these from JSON keys, and the class is
 * Parcelable so it can be passed between Android components.
 */
package com.prilatec.learninghub.models.reports

import android.os.Parcelable
import com.prilatec.learninghub.gson.mycourse.AllCategory
import com.prilatec.learninghub.models.myteam.SequenceDetails
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class UsersCertificateCustomFields(
        @SerializedName("status")
        @Expose
        var status: Boolean? = false,
        @SerializedName("title")
        @Expose
        var title: String? = null,
        @SerializedName("all_categories")
        @Expose
        var allCategories: ArrayList<AllCategory>,
        @Expose
        @SerializedName("managers")
        var managers: ArrayList<LineManager>? = null,
        @Expose
        @SerializedName("columns")
        var sequenceDetails: ArrayList<SequenceDetails>? = null,
        @Expose
        @SerializedName("hide_column_list")
        var colPrefs: String? = null
) : Parcelable
