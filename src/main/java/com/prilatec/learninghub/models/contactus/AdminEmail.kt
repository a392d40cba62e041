/*
 * Wraps the single address string that Gson reads from the l_mail key, nested inside ContactUs.
 */
package com.prilatec.learninghub.models.contactus

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class AdminEmail : Serializable {

    @Expose
    @SerializedName("l_mail")
    var lMail: String? = null

}
