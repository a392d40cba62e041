/*
 * Holds one category record from the catalog response, with every field a nullable string read by
 * Gson.
 */
package com.prilatec.learninghub.models.catalog

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * The Parcelize plugin generates the Parcel writing and reading for all six constructor
 * properties.
 */
@Parcelize
class AllCategory(
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("category_name")
    var categoryName: String? = null,
    @SerializedName("sa_cat_id")
    var saCatId: String? = null,
    @SerializedName("is_deleted")
    var isDeleted: String? = null,
    @SerializedName("parent_id")
    var parentId: String? = null,
    @SerializedName("sub_category1_id")
    var subCategoryId: String? = null
) : Parcelable
