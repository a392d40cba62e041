/*
 * Describes one security question for Gson mapping. Every field starts as an empty string.
 */
package com.prilatec.learninghub.models.updatepassword

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class SecurityQue : Serializable {

    /**
     * The empty default stays when the key is absent from the JSON, but an explicit JSON null
     * still sets null.
     */
    @SerializedName("id")
    @Expose
    var id: String? = ""

    @SerializedName("security_question")
    @Expose
    var securityQuestion: String? = ""

    @SerializedName("key_name")
    @Expose
    var keyName: String? = ""

    @SerializedName("translation")
    @Expose
    var translation: String? = ""

}
