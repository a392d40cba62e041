/*
 * Gson model of a query with subject, message, id, deletion flag and status; every field defaults
 * to null, so missing keys stay null.
 */
package com.prilatec.learninghub.gson

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AskQuery {
    @Expose
    @SerializedName("subject")
    var subject: String? = null

    @Expose
    @SerializedName("message")
    var message: String? = null

    @Expose
    @SerializedName("query_id")
    var queryId: Int? = null

    @Expose
    @SerializedName("is_deleted")
    var isDeleted: Int? = null

    @Expose
    @SerializedName("status")
    var status: Boolean? = null
}
