/*
 * Top-level response for one query, holding the query itself, its comment list and a status flag;
 * each field stays null when its key is absent.
 */
package com.prilatec.learninghub.gson.querydetails

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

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
