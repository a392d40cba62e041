/*
 * Gson-mapped response holding a status flag and a list of Label entries, both null if absent.
 */
package com.prilatec.learninghub.gson.Label

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Labels {

    @Expose
    @SerializedName("status")
    var status: Boolean? = null
    @Expose
    @SerializedName("labels")
    var labels: List<Label>? = null

}
