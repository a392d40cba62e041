/*
 * Holds the save-password response: the status, a message and an Errors object.
 */
package com.prilatec.learninghub.models.updatepassword

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SavePassword {

    @SerializedName("status")
    @Expose
    var status: Boolean? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("errors")
    @Expose
    var errors: Errors? = null

}
