/*
 * Wraps the JSON "response" object, which maps to Response in this package.
 */
package com.prilatec.learninghub.gson.limitlesscertificate

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LimitlessCertificate {
    @Expose
    @SerializedName("response")
    var response: Response? = null
}
