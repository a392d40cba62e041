/*
 * Gson target for a user lookup reply, holding the status, message, user id and the security
 * questions parsed as SecurityQue entries.
 */
package com.prilatec.learninghub.gson.forgotpassword.uservalidate

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class UserValidate : Serializable {
    @SerializedName("status")
    @Expose
    var status: Boolean? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    /**
     * Stays null, not an empty list, when the reply lacks this key.
     */
    @SerializedName("security_ques")
    @Expose
    var securityQues: List<SecurityQue>? = null

    @SerializedName("user_id")
    @Expose
    var userId: String? = null
}
