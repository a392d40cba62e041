/*
 * Holds one page of team data that Gson fills from JSON: team identity fields, paging through
 * total_pages and page, two member lists, sequence details and a string map of status tokens.
 * @Parcelize generates the Parcelable code, so the whole object, lists and map included, can be
 * passed between Android components.
 */
package com.prilatec.learninghub.models.myteam

import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * Unlike the scalar fields, the lists and the map have no defaults, so every construction in
 * Kotlin must supply them.
 */
@Parcelize
data class MyTeamData(

    @SerializedName("status")
    @Expose
    var status: Boolean? = false,

    @SerializedName("title")
    @Expose
    var title: String? = null,

    @SerializedName("team_name")
    @Expose
    var teamName: String? = null,

    @SerializedName("manager_id")
    @Expose
    var managerId: String? = null,

    @SerializedName("profile_pic_url")
    @Expose
    var profilePicUrl: String? = null,

    @SerializedName("total_pages")
    @Expose
    var totalPages: Int? = 0,

    @SerializedName("page")
    @Expose
    var page: Int? = 0,


    @SerializedName("team_members")
    @Expose
    var teamMembers: ArrayList<TeamMembers>,

    @SerializedName("sequence_details")
    @Expose
    var sequenceDetails: ArrayList<SequenceDetails>,

    @SerializedName("my_team_members")
    @Expose
    var myTeamMembers: ArrayList<MyTeamMembers>,

    @SerializedName("status_tokens")
    @Expose
    val statusTokens: Map<String, String>,

    ) : Parcelable
