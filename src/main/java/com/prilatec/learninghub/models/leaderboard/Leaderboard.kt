/*
 * Models a leaderboard reply read by Gson: a status flag, a badge number, the user's boards and a
 * ranking list, each under its JSON key.
 */
package com.prilatec.learninghub.models.leaderboard

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor, and
 * no_badge_for_me starts at Int.MAX_VALUE.
 */
@Parcelize
class Leaderboard(
    @SerializedName(value = "status")
    var status: Boolean? = false,

    @SerializedName(value = "no_badge_for_me")
    var no_badge_for_me: Int = Int.MAX_VALUE,

    @SerializedName(value = "my_leader_boards")
    var myLeaderBoards: ArrayList<MyLeaderBoard>? = ArrayList(),

    @SerializedName(value = "leader_board")
    var myLeaderBoardsRanking: ArrayList<MyLeaderBoardsRanking>? = ArrayList(),

    @SerializedName(value = "id")
    var id: Int? = 0

) : Parcelable {

}
