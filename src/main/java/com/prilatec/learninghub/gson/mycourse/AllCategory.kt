/*
 * Describes one course category that Gson reads from JSON, and it can be written with Java
 * serialization.
 */
package com.prilatec.learninghub.gson.mycourse

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The isDeleted value is a string, not a boolean, and id falls back to 0.
 */
class AllCategory(
    @field:Expose
    @SerializedName("id")
    var id: Int? = 0,
    @field:Expose
    @SerializedName("category_name")
    var categoryName: String? = null,
    @field:Expose
    @SerializedName("is_deleted")
    var isDeleted: String? = null
) : Serializable
