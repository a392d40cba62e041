/*
 * Describes one category entry read by Gson and made Parcelable through @Parcelize, which writes
 * every constructor property to the Parcel.
 */
package com.prilatec.learninghub.models.recommendations

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
class All_Cataloies(
        @SerializedName("id") var id: Int? = null,
        @SerializedName("category_name") var category_name: String? = null,
        @SerializedName("parent_id") var parent_id: String? = null,
        @SerializedName("sub_category1_id") var sub_category1_id: String? = null,
        @SerializedName("sa_cat_id") var sa_cat_id: Int? = null,
        @SerializedName("is_deleted") var is_deleted: Int? = null) : Parcelable
