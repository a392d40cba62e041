/*
 * Holds the badge list response: total points, a status flag, a count and the Badge items, each
 * nullable.
 */
package com.prilatec.learninghub.models.mybadges

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MyBadges {
    @SerializedName("total_point")
    @Expose
    var totalPoint: String? = null

    /**
     * status starts false until the JSON sets it.
     */
    @SerializedName("status")
    @Expose
    var status: Boolean? = false

    @SerializedName("total_count")
    @Expose
    var totalCount: Int? = null

    @SerializedName("badges")
    @Expose
    var badges: ArrayList<Badge>? = null
}
