/*
 * Root of the forgot-password response. Its labels field opens the nested Labels, Original and
 * Labels_ chain.
 */
package com.prilatec.learninghub.gson.forgotpassword

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ForgotPassword : Serializable {
    @SerializedName("labels")
    @Expose
    var labels: Labels? = null
}
