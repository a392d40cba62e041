/*
 * Wraps the query_details array, which Gson maps to QueryDetail items or leaves null.
 */
package com.prilatec.learninghub.gson.querylist

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class QueryList {

    @SerializedName("query_details")
    @Expose
    var queryDetails: List<QueryDetail>? = null
}
