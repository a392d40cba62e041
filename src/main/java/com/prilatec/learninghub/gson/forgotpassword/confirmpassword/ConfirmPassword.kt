/*
 * Carries the status flag and message that Gson reads from a password-confirmation reply; either
 * stays null if its key is absent.
 */
package com.prilatec.learninghub.gson.forgotpassword.confirmpassword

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
