/*
 * Holds the custom fields of a user badges report: a status flag, a title, column definitions,
 * line managers and two column setting strings. Gson fills the fields from the JSON keys named in
 * SerializedName, and Parcelize lets the object be passed between Android components. Some
 * property names differ from their keys: "columns" fills sequenceDetails and "hide_column_list"
 * fills colPrefs.
 */
package com.prilatec.learninghub.models.reports

import android.os.Parcelable
import com.prilatec.learninghub.models.myteam.SequenceDetails
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize builds the parcel code from the constructor properties, so the nested SequenceDetails
 * and LineManager lists must be parcelable too.
 */
@Parcelize
data class UserBadgesCustomFields (
    @Expose
    @SerializedName("status")
    var status: Boolean? = false,

    @Expose
    @SerializedName("title")
    var title: String? = null,

    @Expose
    @SerializedName("columns")
    var sequenceDetails: ArrayList<SequenceDetails>? = null,

    @Expose
    @SerializedName("managers")
    var managers: ArrayList<LineManager>? = null,

    @Expose
    @SerializedName("hide_column_list")
    var colPrefs: String? = null,

    @Expose
    @SerializedName("fixed_columns")
    var fixedColumns: String? = null
): Parcelable
