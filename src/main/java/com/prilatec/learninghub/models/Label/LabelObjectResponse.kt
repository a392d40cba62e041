/*
 * Gson response holding a status flag and a single Label object under "labels", unlike the list
 * form.
 */
package com.prilatec.learninghub.models.Label

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LabelObjectResponse {
    @Expose
    @SerializedName("status")
    var status: Boolean? = null

    @Expose
    @SerializedName("labels")
    var labels: Label? = null
}
