/*
 * Gson target for the security-answer check reply. It carries the status, the message, user
 * identifiers and a verification code for the next password step.
 */
package com.prilatec.learninghub.gson.forgotpassword.securityvalidate

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class SecurityQueValidate : Serializable {
    @SerializedName("status")
    @Expose
    var status: Boolean? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("note_update_pass")
    @Expose
    var noteUpdatePass: String? = ""

    @SerializedName("user_id")
    @Expose
    var userId: String? = null

    @SerializedName("l_uname")
    @Expose
    var lUname: String? = null

    /**
     * Typed Any, so Gson picks the runtime type from the JSON: a number becomes a Double, an
     * object a map, a string a String.
     */
    @SerializedName("verification_code")
    @Expose
    var verificationCode: Any? = null
}
