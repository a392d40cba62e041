/*
 * Gson model for the update-password reply, holding two strings, a status flag and a list of
 * SecurityQue. showChangePasswordModel holds its value as text rather than as a Boolean.
 */
package com.prilatec.learninghub.gson.updatepassword

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class UpdatePassword : Serializable {
    @SerializedName("show_change_password_model")
    @Expose
    var showChangePasswordModel: String? = null

    @SerializedName("note_update_pass")
    @Expose
    var noteUpdatePass: String? = null

    @SerializedName("security_ques")
    @Expose
    var securityQues: List<SecurityQue>? = null

    @SerializedName("status")
    @Expose
    var status: Boolean? = null
}
