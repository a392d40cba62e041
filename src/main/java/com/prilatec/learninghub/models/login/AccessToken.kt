/*
 * Gson target for a token reply that may carry token fields or error fields; each starts as an
 * empty string or zero.
 */
package com.prilatec.learninghub.models.login

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AccessToken {

    @SerializedName("access_token")
    @Expose
    var accessToken: String? = ""

    @SerializedName("token_type")
    @Expose
    var tokenType: String? = ""

    @SerializedName("expires_in")
    @Expose
    var expiresIn : Int? = 0

    @SerializedName("refresh_token")
    @Expose
    var refreshToken: String? = ""

    /**
     * An explicit JSON null still overwrites these defaults, so callers need null checks.
     */
    @SerializedName("error")
    @Expose
    var error: String? = ""

    @SerializedName("error_description")
    @Expose
    var errorDescription: String? = ""

    @SerializedName("status")
    @Expose
    var status: String? = ""

}
