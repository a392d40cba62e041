/*
 * Carries a course users report's settings (status, title, categories, and the hidden and fixed
 * column strings), read by Gson and passed whole through a Parcel.
 */
package com.prilatec.learninghub.models.reports

import android.os.Parcelable

import com.prilatec.learninghub.gson.mycourse.AllCategory
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class CourseUsersCustomFields(
    @SerializedName("status")
    @Expose
    var status: Boolean? = false,

    @SerializedName("title")
    @Expose
    var title: String? = null,

    @SerializedName("all_categories")
    @Expose
    var allCategories: ArrayList<AllCategory>,

    @SerializedName("hide_column_list")
    @Expose
    var colPrefs: String? = null,

    @SerializedName("fixed_columns")
    @Expose
    var fixedColumns: String? = null): Parcelable
