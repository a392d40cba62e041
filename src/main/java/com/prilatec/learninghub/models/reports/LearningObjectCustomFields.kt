/*
 * Gson model for a learning-object report's settings: its status, title, categories, line
 * managers, column definitions and column-preference strings. @Parcelize makes it Parcelable so it
 * can be passed in an Android Bundle, and the Serializable LineManager entries go inside it
 * through Java serialization.
 */
package com.prilatec.learninghub.models.reports

import android.os.Parcelable
import com.prilatec.learninghub.models.myteam.SequenceDetails
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class LearningObjectCustomFields(

    @SerializedName("status")
    @Expose var status: Boolean? = false,

    @SerializedName("title")
    @Expose var title: String? = null,

    @SerializedName("all_categories")
    @Expose var allCategories: ArrayList<AllCatagory>? = null,

    @SerializedName("managers")
    @Expose var managers: ArrayList<LineManager>? = null,

    @SerializedName("columns")
    @Expose var sequenceDetails: ArrayList<SequenceDetails>? = null,

    @SerializedName("hide_column_list")
    @Expose var colPrefs: String? = null,

    @SerializedName("fixed_columns")
    @Expose var fixedColumns: String? = null,

    @SerializedName("external_certificate_allowed")
    @Expose var external_certificate_allowed: Int? = null,

    @SerializedName("allow_linemanager_to_archive_certificate")
    @Expose var allow_linemanager_to_archive_certificate: String? = null) : Parcelable
