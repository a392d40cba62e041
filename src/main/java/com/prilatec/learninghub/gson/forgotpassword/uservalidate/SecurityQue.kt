/*
 * One security question as Gson reads it from a user-validation reply, with its id, text, key name
 * and translation; each stays null when its key is missing.
 */
package com.prilatec.learninghub.gson.forgotpassword.uservalidate

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class SecurityQue : Serializable {
    @SerializedName("id")
    @Expose
    var id: String? = null
    @SerializedName("security_question")
    @Expose
    var securityQuestion: String? = null

    @SerializedName("key_name")
    @Expose
    var keyName: String? = null

    @SerializedName("translation")
    @Expose
    var translation: String? = null
}
