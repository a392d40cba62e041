/*
 * Gson model of a token endpoint reply, holding either an access and refresh token with type and
 * lifetime, or an error code and description; absent keys keep these defaults, while an explicit
 * JSON null sets null.
 */
package com.prilatec.learninghub.gson

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AccessToken {
    @Expose
    @SerializedName("access_token")
    var accessToken: String? = ""

    @Expose
    @SerializedName("status")
    var status: String? = ""

    @Expose
    @SerializedName("token_type")
    var tokenType: String? = ""

    /**
     * Parsed as a whole number; it stays 0 when the key is missing.
     */
    @Expose
    @SerializedName("expires_in")
    var expiresIn: Int? = 0

    @Expose
    @SerializedName("refresh_token")
    var refreshToken: String? = ""

    @Expose
    @SerializedName("error")
    var error: String? = ""

    @Expose
    @SerializedName("error_description")
    var errorDescription: String? = ""
}
