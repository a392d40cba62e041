/*
 * Describes one board the user belongs to, with its own ranking list. That list uses the same
 * leader_board key as Leaderboard.
 */
package com.prilatec.learninghub.models.leaderboard

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * isSelected has no default, so Kotlin callers must pass it. noBadge reads the key as a String
 * here, while Leaderboard reads it as an Int.
 */
@Parcelize
class MyLeaderBoard(
    @SerializedName(value = "id")
    var id: String = "",

    @SerializedName(value = "leaderboard_name")
    var leaderboardName: String = "",

    @SerializedName(value = "description")
    var description: String = "",

    var isSelected: Boolean,

    @SerializedName("no_badge_for_me")
    var noBadge: String = "",

    @SerializedName("leader_board")
    var leaderboardlist: ArrayList<MyLeaderBoardsRanking> = ArrayList()
) : Parcelable
