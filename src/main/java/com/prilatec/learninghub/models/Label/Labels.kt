/*
 * Same "status"/"labels" response, but "labels" parses as a list whose entries may each be null.
 */
package com.prilatec.learninghub.models.Label

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Labels {
    @Expose
    @SerializedName("status")
    var status: Boolean? = null

    @Expose
    @SerializedName("labels")
    var labels: List<Label?>? = null
}
