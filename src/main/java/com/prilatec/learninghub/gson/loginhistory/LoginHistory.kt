/*
 * Maps a login-history reply to a login string and a status flag, both nullable.
 */
package com.prilatec.learninghub.gson.loginhistory

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LoginHistory {
    @Expose
    @SerializedName("login")
    var login: String? = null

    @Expose
    @SerializedName("status")
    var status: Boolean? = null
}
