/*
 * Describes one leaderboard by id, name and description as parsed from JSON.
 */
package com.prilatec.learninghub.gson.leaderboard

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MyLeaderBoard {
    @Expose
    @SerializedName("id")
    var id: String? = null

    @Expose
    @SerializedName("leaderboard_name")
    var leaderboardName: String? = null

    @Expose
    @SerializedName("description")
    var description: String? = null

    var isSelected:Boolean=false
}
