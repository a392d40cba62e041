/*
 * Inner part of the forgot-password response, pairing a status flag with the Labels_ strings for
 * the screen.
 */
package com.prilatec.learninghub.gson.forgotpassword

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Original : Serializable {

    @SerializedName("status")
    @Expose
    var status: Boolean? = null

    @SerializedName("labels")
    @Expose
    var labels: Labels_? = null
}
