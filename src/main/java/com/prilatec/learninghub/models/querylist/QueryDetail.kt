/*
 * Holds one query entry read from JSON by Gson, with each key mapped through @SerializedName to a
 * nullable String that stays null when the key is absent.
 */
package com.prilatec.learninghub.models.querylist

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class QueryDetail {
    @Expose
    @SerializedName("title")
    var title: String? = null

    @Expose
    @SerializedName("course_name")
    var courseName: String? = null

    @Expose
    @SerializedName("session_name")
    var sessionName: String? = null

    @Expose
    @SerializedName("created_at")
    var createdAt: String? = null

    @Expose
    @SerializedName("status")
    var status: String? = null

    /**
     * The id is kept as a String, so Gson reads a numeric JSON id as text.
     */
    @Expose
    @SerializedName("id")
    var id: String? = null

}
