/*
 * Gson response wrapper holding a status flag, a list of Email objects and a total count.
 */
package com.prilatec.learninghub.models.sentbox

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SentBox {
    @SerializedName("status")
    @Expose
    var status: Boolean? = null

    @SerializedName("emails")
    @Expose
    var emails: ArrayList<Email>? = null

    /**
     * totalCount starts at 20 and keeps that value when "total_emails" is absent from the JSON.
     */
    @SerializedName("total_emails")
    var totalCount = 20
}
