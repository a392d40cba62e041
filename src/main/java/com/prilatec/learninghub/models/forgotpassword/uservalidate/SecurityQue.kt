/*
 * One security question from the user-validation reply, with its id, question text, key name and
 * translation, each a nullable String left null when its key is absent.
 */
package com.prilatec.learninghub.models.forgotpassword.uservalidate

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
