/*
 * Holds one ranking row parsed from JSON: position, user id, first and last name, picture and
 * points. Position and points are kept as String, so numeric use needs parsing first.
 */
package com.prilatec.learninghub.gson.leaderboard

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MyLeaderBoardsRanking {
    @Expose
    @SerializedName("sr_no")
    var srNo: String? = null

    @Expose
    @SerializedName("l_id")
    var lId: String? = null

    @Expose
    @SerializedName("l_fname")
    var lFname: String? = null

    @Expose
    @SerializedName("l_lname")
    var lLname: String? = null

    @Expose
    @SerializedName("profile_pic")
    var profilePic: String? = null

    @Expose
    @SerializedName("points")
    var points: String? = null
}
