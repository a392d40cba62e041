package com.prilatec.learninghub.models.inbox

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**

This Class holds the emails of the inbox and their total count
 */
class Inbox : Serializable {
    @SerializedName("emails")
    @Expose
    var emails: ArrayList<Email>? = null
    /**
     * Starts at 0 when the key is absent, but becomes null for an explicit JSON null.
     */
    @SerializedName("total_emails")
    @Expose
    var totalEmail: Int? = 0
}
