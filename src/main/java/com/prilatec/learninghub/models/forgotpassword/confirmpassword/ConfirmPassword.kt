/*
 * Reply to a password confirmation, where status reports the outcome and message carries the text;
 * both stay null when absent.
 */
package com.prilatec.learninghub.models.forgotpassword.confirmpassword

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ConfirmPassword : Serializable {
    @SerializedName("status")
    @Expose
    var status: Boolean? = null

    @SerializedName("message")
    @Expose
    var message: String? = null
}
