/*
 * Holds one person's row in a ranking: position, ids, names, picture, points and rank, which Gson
 * reads and @Parcelize parcels.
 */
package com.prilatec.learninghub.models.leaderboard

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import kotlinx.android.parcel.RawValue

@Parcelize

class MyLeaderBoardsRanking(
    @SerializedName(value = "sr_no")

    var srNo: Int = 0,

    @SerializedName(value = "l_id")
    var lId: Int = 0,

    @SerializedName(value = "l_fname")
    var lFname: String = "",


    @SerializedName(value = "l_lname")
    var lLname: String = "",

    @SerializedName(value = "profile_pic")
    var profilePic: String = "",

    @SerializedName(value = "points")
    var points: @RawValue Any? = null,

    @SerializedName(value = "learder_board_id")
    var leaderBoardId: Int = 0,

    @SerializedName(value = "rank")
    var rank: Int = 0,

    //selected for seeAll position
    var addSeeAllView: Boolean = false
) : Parcelable
