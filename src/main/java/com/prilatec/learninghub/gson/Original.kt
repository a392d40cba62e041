/*
 * Holds the label texts and a status flag; status stays false when the key is missing.
 */
package com.prilatec.learninghub.gson

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Original : Serializable {
    @Expose
    @SerializedName("labels")
    var labels: Labels_? = null

    @Expose
    @SerializedName("status")
    var status: Boolean? = false
}
