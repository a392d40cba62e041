/*
 * Result of a password save call, read by Gson: a status flag, a message and an Errors object
 * taken from the "errors" key. Unlike its neighbours, this class is not Serializable.
 */
package com.prilatec.learninghub.gson.updatepassword

import com.prilatec.learninghub.models.updatepassword.Errors
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SavePassword {
    @SerializedName("status")
    @Expose
    var status: Boolean? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("errors")
    @Expose
    var errors: Errors? = null
}
