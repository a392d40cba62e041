/*
 * Carries a certificate string and two flags, limitless and status, each nullable so that a
 * missing JSON key leaves null.
 */
package com.prilatec.learninghub.gson.limitlesscertificate

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Response {
    @Expose
    @SerializedName("certificate")
    var certificate: String? = null

    @Expose
    @SerializedName("limitless")
    var limitless: Boolean? = null

    @Expose
    @SerializedName("status")
    var status: Boolean? = null
}
