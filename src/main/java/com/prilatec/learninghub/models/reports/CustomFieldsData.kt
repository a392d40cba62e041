/*
 * Holds a report's custom-field settings parsed by Gson: a status flag, a title, manager entries
 * from "l_manager", column definitions from "columns", and a string of hidden columns.
 */
package com.prilatec.learninghub.models.reports

import android.os.Parcelable
import com.prilatec.learninghub.models.myteam.SequenceDetails
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class CustomFieldsData(
        @Expose
        @SerializedName("status")
        var status: Boolean? = false,

        @Expose
        @SerializedName("title")
        var title: String? = null,

        @Expose
        @SerializedName("l_manager")
        var manager: ArrayList<Manager>? = null,

        @Expose
        @SerializedName("columns")
        var sequenceDetails: ArrayList<SequenceDetails>? = null,

        @Expose
        @SerializedName("hide_column_list")
        var colPrefs: String? = null
):Parcelable
