/*
 * Holds the limitless flag, certificate string and status flag; each stays null when its JSON key
 * is absent.
 */
package com.prilatec.learninghub.models.limitlesscertificate

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Response {
    @SerializedName("limitless")
    @Expose
    var limitless: Boolean? = null

    @SerializedName("certificate")
    @Expose
    var certificate: String? = null

    @SerializedName("status")
    @Expose
    var status: Boolean? = null

}
