/*
 * Gson target for a status flag and message; a missing key leaves false or empty text.
 */
package com.prilatec.learninghub.gson.condition

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Condition {
    @SerializedName("status")
    @Expose
    var status: Boolean? = false

    @SerializedName("message")
    @Expose
    var message: String? = ""
}
