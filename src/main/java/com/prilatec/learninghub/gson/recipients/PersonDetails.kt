/*
 * Carries a person's last name, first name and mail from JSON; being Serializable lets instances
 * go through Java serialization.
 */
package com.prilatec.learninghub.gson.recipients

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class PersonDetails : Serializable {

    @SerializedName("l_lname")
    @Expose
    var lLname: String? = null
    @SerializedName("l_fname")
    @Expose
    var lFname: String? = null
    @SerializedName("l_mail")
    @Expose
    var lMail: String? = null

}
