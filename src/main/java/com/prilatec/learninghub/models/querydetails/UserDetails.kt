/*
 * Holds the name and profile picture of a comment's author.
 */
package com.prilatec.learninghub.models.querydetails

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Filled from AllComment's "user_details" object; every field is nullable.
 */
class UserDetails {
    @SerializedName("l_id")
    @Expose
    var lId: Int? = null

    @SerializedName("l_fname")
    @Expose
    var lFname: String? = null

    @SerializedName("l_lname")
    @Expose
    var lLname: String? = null

    @SerializedName("profile_pic")
    @Expose
    var profilePic: String? = null
}
