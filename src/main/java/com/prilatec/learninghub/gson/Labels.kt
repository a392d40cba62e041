/*
 * Wraps the label payload, with the label texts inside original.
 */
package com.prilatec.learninghub.gson

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Labels : Serializable {
    @Expose
    @SerializedName("original")
    var original: Original? = null

    @Expose
    @SerializedName("headers")
    var headers: Headers? = null

    /**
     * Typed Any, so Gson keeps whatever JSON shape arrives as maps, lists, strings, numbers or
     * booleans.
     */
    @Expose
    @SerializedName("exception")
    var exception: Any? = ""
}
