/*
 * Profile data nested in AllComment.userDetails, mapping the l_id, l_fname, l_lname and
 * profile_pic keys; each field stays null when its key is missing.
 */
package com.prilatec.learninghub.gson.querydetails

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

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
