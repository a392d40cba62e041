/*
 * Wraps a certificate list response: the Certificate items plus session-name and status flags,
 * each read by Gson from its own key.
 */
package com.prilatec.learninghub.models.certificate

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Certificates {

    @SerializedName("show_session_name")
    @Expose
    var showSessionName: Int? = null

    @SerializedName("mozilla_backpack")
    @Expose
    var mozillaBackpack: String? = null

    @SerializedName("certificate")
    @Expose
    var certificate: List<Certificate>? = null

    /**
     * Starts as false, so a missing "status" key reads as false rather than null.
     */
    @SerializedName("status")
    @Expose
    var status: Boolean? = false
}
