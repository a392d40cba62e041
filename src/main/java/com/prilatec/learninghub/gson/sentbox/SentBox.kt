/*
 * Top-level sentbox response: a status flag plus the emails list, with each element parsed as an
 * Email.
 */
package com.prilatec.learninghub.gson.sentbox

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SentBox {

    @SerializedName("status")
    @Expose
    var status: Boolean? = null

    @SerializedName("emails")
    @Expose
    var emails: List<Email>? = null

}
