/*
 * Wraps the emails array of an inbox reply; null if the array is absent.
 */
package com.prilatec.learninghub.gson.inbox

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Inbox : Serializable {
    @SerializedName("emails")
    @Expose
    var emails: List<Email>? = null

}
