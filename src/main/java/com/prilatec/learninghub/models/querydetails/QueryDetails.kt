/*
 * Top-level response for one query, holding its details, its comments and a status flag.
 */
package com.prilatec.learninghub.models.querydetails

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Each part stays null if its key is absent.
 */
class QueryDetails {
    @SerializedName("query_details")
    @Expose
    var queryDetails: QueryDetails_? = null

    @SerializedName("all_comments")
    @Expose
    var allComments: List<AllComment>? = null

    @SerializedName("status")
    @Expose
    var status: Boolean? = null
}
