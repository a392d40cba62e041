/*
 * Contact response; status stays null if absent, and the nested AdminEmail is Serializable, so
 * Java serialization covers both.
 */
package com.prilatec.learninghub.gson.contactus

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ContactUs : Serializable{

    @SerializedName("status")
    @Expose
    var status: Boolean? = null

    @SerializedName("admin_email")
    @Expose
    var adminEmail: AdminEmail? = null

}
