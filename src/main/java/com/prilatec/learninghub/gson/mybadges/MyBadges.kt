/*
 * Wraps a badge list response: Gson fills the list with Badge objects, next to the point and count
 * totals and a status flag.
 */
package com.prilatec.learninghub.gson.mybadges

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The status defaults to false, so a response that lacks that key reads as unsuccessful.
 */
class MyBadges(
    @field:Expose
    @SerializedName("badges")
    var badges: List<Badge>? = null,

    @field:Expose
    @SerializedName("total_point")
    var totalPoint: String? = null,

    @field:Expose
    @SerializedName("total_count")
    var totalCount: Int? = null,

    @field:Expose
    @SerializedName("status")
    var status: Boolean? = false
)
