/*
 * Gson target whose only field holds the nested object under the "response" key.
 */
package com.prilatec.learninghub.models.limitlesscertificate

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LimitlessCertificate {
    @SerializedName("response")
    @Expose
    var response: Response? = null

}
