/*
 * Gson-mapped report settings that are Serializable rather than Parcelable, holding a title,
 * column definitions, categories, managers and several raw string or flag fields.
 */
package com.prilatec.learninghub.models.reports

import com.prilatec.learninghub.models.myteam.SequenceDetails
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class UserCourseFieldsReports : Serializable {
    @SerializedName("title")
    @Expose
    var title: String? = null


    /**
     * The JSON key columns is read into sequenceDetails, so look for it under the Kotlin name.
     */
    @SerializedName("columns")
    @Expose
    var sequenceDetails: ArrayList<SequenceDetails>? = null

    @SerializedName("all_categories")
    @Expose
    var allCategories: ArrayList<AllCatagory>? = null

    @SerializedName("managers")
    @Expose
    var managers : ArrayList<LineManager>? = null

    /**
     * Each property starts as null and keeps null when its JSON key is absent.
     */
    @SerializedName("column_prefs")
    @Expose
    var colPrefs: String? = null

    @SerializedName("hide_column_list")
    @Expose
    var hideColumnList: String? = null


    @SerializedName("fixed_columns")
    @Expose
    var fixedColumns: String? = null

    /**
     * This flag is an Int, while the next one is a String, so compare each by its own type.
     */
    @SerializedName("external_certificate_allowed")
    @Expose
    var external_certificate_allowed: Int? = null

    @SerializedName("allow_linemanager_to_archive_certificate")
    @Expose
    var allow_linemanager_to_archive_certificate: String? = null

}
