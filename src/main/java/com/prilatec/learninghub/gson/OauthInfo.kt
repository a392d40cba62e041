/*
 * Client credentials pair from the server, an id and a secret, held as plain strings.
 */
package com.prilatec.learninghub.gson

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class OauthInfo : Serializable {
    @Expose
    @SerializedName("id")
    var id: String? = ""

    @Expose
    @SerializedName("secret")
    var secret: String? = ""
}
