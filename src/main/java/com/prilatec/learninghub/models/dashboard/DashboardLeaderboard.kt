package com.prilatec.learninghub.models.dashboard

import android.os.Parcelable
import com.prilatec.learninghub.models.leaderboard.MyLeaderBoardsRanking
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * @description This class is used to get Each Dashboard LeaderBoard Ranking
 */
@Parcelize
class DashboardLeaderboard(
    @SerializedName("no_badge_for_me")
    var no_badge_for_me: Int = Integer.MAX_VALUE,
    @SerializedName("leaderboard_name")
    var leaderboardName: String = "",
    @SerializedName("description")
    var description: String = "",
    @SerializedName("leader_board")
    var myLeaderBoardsRanking: ArrayList<MyLeaderBoardsRanking>? = ArrayList(),

    @SerializedName("id")
    var id: Int? = 0
) : Parcelable
