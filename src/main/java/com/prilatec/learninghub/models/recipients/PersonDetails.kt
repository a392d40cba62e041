/*
 * Holds a person's name parts and mail as nullable Strings read by Gson, and implements
 * Serializable so instances can be written with Java serialization.
 */
package com.prilatec.learninghub.models.recipients

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class PersonDetails : Serializable {
    @Expose
    @SerializedName("l_fname")
    var lFname: String? = null

    @Expose
    @SerializedName("l_lname")
    var lLname: String? = null

    @Expose
    @SerializedName("l_mail")
    var lMail: String? = null
}
