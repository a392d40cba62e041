/*
 * Carries the contact address under key l_mail; Serializable so it can travel inside ContactUs.
 */
package com.prilatec.learninghub.gson.contactus

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class AdminEmail : Serializable{

    @SerializedName("l_mail")
    @Expose
    var lMail: String? = null
}
