/*
 * Middle layer of the forgot-password response. The exception field is typed Any so Gson accepts
 * any JSON shape there, while original holds the labels.
 */
package com.prilatec.learninghub.gson.forgotpassword

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Labels : Serializable {
    @SerializedName("exception")
    @Expose
    var exception: Any? = null

    @SerializedName("original")
    @Expose
    var original: Original? = null

    @SerializedName("headers")
    @Expose
    var headers: Headers? = null
}
