/*
 * Reply to a security-answer check, giving the user name, user id, status and message that the
 * next reset step needs.
 */
package com.prilatec.learninghub.models.forgotpassword.securityvalidate

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class SecurityQueValidate : Serializable {

    @SerializedName("l_uname")
    @Expose
    var lUname: String? = null

    @SerializedName("user_id")
    @Expose
    var userId: String? = null

    /**
     * Typed Any, so Gson picks the runtime type from the JSON: a string stays a String, a number
     * becomes a Double and an object becomes a map.
     */
    @SerializedName("verification_code")
    @Expose
    var verificationCode: Any? = null

    @SerializedName("status")
    @Expose
    var status: Boolean? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("note_update_pass")
    @Expose
    var noteUpdatePass: String? = ""
}
