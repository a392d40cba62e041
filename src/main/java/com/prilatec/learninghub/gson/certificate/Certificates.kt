/*
 * Wraps a certificate response: Gson fills certificate with Certificate objects and sets the flags
 * beside it.
 */
package com.prilatec.learninghub.gson.certificate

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
     * Stays false when the key is absent, but a JSON null sets it to null.
     */
    @SerializedName("status")
    @Expose
    var status: Boolean? = false

}
