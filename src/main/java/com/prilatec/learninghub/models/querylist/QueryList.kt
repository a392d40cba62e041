/*
 * Wraps a list of QueryDetail entries with a total count, both filled by Gson from JSON.
 */
package com.prilatec.learninghub.models.querylist

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class QueryList{
    @Expose
    @SerializedName("query_details")
    var queryDetails: ArrayList<QueryDetail>? = null

    /**
     * Stays 0 when total_count is missing from the JSON.
     */
    @Expose
    @SerializedName("total_count")
    var totalCount: Int = 0
}
