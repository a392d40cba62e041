/*
 * Holds one badge entry that Gson reads from JSON, with each property bound to the snake_case key
 * named in its annotation.
 */
package com.prilatec.learninghub.gson.mybadges

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Points arrive as a string, so callers must parse them before doing any arithmetic.
 */
class Badge(
    @field:Expose
    @SerializedName("logo")
    var logo: String? = null,
    @field:Expose
    @SerializedName("badge_id")
    var badgeId: Int? = null,
    @field:Expose
    @SerializedName("name")
    var name: String? = null,
    @field:Expose
    @SerializedName("points")
    var points: String? = null
)
