/*
 * Serializable Gson model of one team member's id, names, mail, role, profile picture and user
 * type. Every field is an optional string named by its JSON key, so a missing key leaves it null.
 */
package com.prilatec.learninghub.models.myteam

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class InfoTeamMembers : Serializable {
    @SerializedName("l_id")
    @Expose
    var lId: String? = null

    @SerializedName("l_fname")
    @Expose
    var lFname: String? = null

    @SerializedName("l_lname")
    @Expose
    var lLname: String? = null

    @SerializedName("l_mail")
    @Expose
    var lMail: String? = null

    @SerializedName("l_role")
    @Expose
    var lRole: String? = null

    @SerializedName("profile_pic")
    @Expose
    var profilePic: String? = null

    @SerializedName("user_type")
    @Expose
    var userType: String? = null
}
