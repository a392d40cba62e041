/*
 * Describes one report category that Gson fills from JSON and that can be passed between Android
 * components as Serializable.
 */
package com.prilatec.learninghub.models.reports

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class AllCatagory : Serializable {
    @SerializedName("category_name")
    @Expose
    var categoryName: String? = null

    @SerializedName("parent_id")
    @Expose
    var parentId: String? = null

    @SerializedName("sub_category1_id")
    @Expose
    var subCategory1Id: String? = null

    @SerializedName("sa_cat_id")
    @Expose
    var saCatId: Int? = null

    @SerializedName("is_deleted")
    @Expose
    var is_deleted: String? = null

    /**
     * Starts at 0 rather than null, so a missing "id" key reads as 0.
     */
    @SerializedName("id")
    @Expose
    var id: Int? = 0

}
