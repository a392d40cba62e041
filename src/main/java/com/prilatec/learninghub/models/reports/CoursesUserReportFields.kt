/*
 * Holds the setup for a course users report: a category list, column preference strings, page,
 * credits setup, a session-name flag, status and title, each read from its JSON key by Gson.
 */
package com.prilatec.learninghub.models.reports

import android.os.Parcelable
import com.prilatec.learninghub.gson.mycourse.AllCategory
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class CoursesUserReportFields(
         @SerializedName("all_categories")
         @Expose
         var allCategories: ArrayList<AllCategory>,
         @SerializedName("column_prefs")
         @Expose
         var columnPrefs: String,
         @SerializedName("fixed_columns")
         @Expose
         var fixedColumns: String,
         @SerializedName("hide_column_list")
         @Expose
         var hideColumnList: String,
         @SerializedName("page")
         @Expose
         var page: String,
         @SerializedName("setup_credits")
         @Expose
         var setupCredits: String,
         @SerializedName("show_session_name")
         @Expose
         var showSessionName: Int,
         @SerializedName("status")
         @Expose
         var status: Boolean,
         @SerializedName("title")
         @Expose
         var title: String
    ) :Parcelable
