/*
 * Maps a JSON object with exception, original and headers keys.
 */
package com.prilatec.learninghub.models.forgotpassword

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Labels : Serializable {
    /**
     * Untyped, so Gson stores any JSON shape here, such as a number as Double.
     */
    @Expose
    @SerializedName("exception")
    var exception: Any? = null

    @Expose
    @SerializedName("original")
    var original: Original? = null

    @Expose
    @SerializedName("headers")
    var headers: Headers? = null

}
