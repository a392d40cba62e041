/*
 * Gson-mapped, Serializable catalog category. The id, name, sa_cat_id and is_deleted values are
 * all nullable Strings taken as-is from the JSON.
 */
package com.prilatec.learninghub.gson.catalog

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class AllCategory : Serializable{

    @Expose
    @SerializedName("id")
    var id: String? = null
    @Expose
    @SerializedName("category_name")
    var categoryName: String? = null
    @Expose
    @SerializedName("sa_cat_id")
    var saCatId: String? = null
    @Expose
    @SerializedName("is_deleted")
    var isDeleted: String? = null

}
