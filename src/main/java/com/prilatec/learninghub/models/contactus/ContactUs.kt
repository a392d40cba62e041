/*
 * Pairs a status flag with a nested AdminEmail object, both null until Gson fills them from the
 * status and admin_email keys.
 */
package com.prilatec.learninghub.models.contactus

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ContactUs : Serializable {

    @Expose
    @SerializedName("status")
    var status: Boolean? = null

    @Expose
    @SerializedName("admin_email")
    var adminEmail: AdminEmail? = null
}
