/*
 * Holds one query-list entry as Gson reads it from JSON; each field is bound to its snake_case key
 * and stays null when that key is absent.
 */
package com.prilatec.learninghub.gson.querylist

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class QueryDetail {

    @SerializedName("title")
    @Expose
    var title: String? = null

    @SerializedName("course_name")
    @Expose
    var courseName: String? = null

    @SerializedName("session_name")
    @Expose
    var sessionName: String? = null

    /**
     * Raw text from created_at; no date parsing happens here.
     */
    @SerializedName("created_at")
    @Expose
    var createdAt: String? = null

    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("id")
    @Expose
    var id: String? = null
}
