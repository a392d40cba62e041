/*
 * Maps a leaderboard reply from JSON through Gson annotations into a status flag, a badge count
 * and two nullable lists.
 */
package com.prilatec.learninghub.gson.leaderboard

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Leaderboard {
    @Expose
    @SerializedName("status")
    var status: Boolean? = null

    /**
     * Defaults to Integer.MAX_VALUE, not 0, so that value stays when the key is absent.
     */
    @Expose
    @SerializedName("no_badge_for_me")
    var no_badge_for_me: Int = Integer.MAX_VALUE

    @Expose
    @SerializedName("my_leader_boards")
    var myLeaderBoards: List<MyLeaderBoard>? = null

    @Expose
    @SerializedName("my_leader_boards_ranking")
    var myLeaderBoardsRanking: List<MyLeaderBoardsRanking>? = null
}
