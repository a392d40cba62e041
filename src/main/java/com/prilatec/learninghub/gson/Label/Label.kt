/*
 * Gson-mapped pair of a key_name and its translation; each field stays null when the JSON omits
 * it.
 */
package com.prilatec.learninghub.gson.Label

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Label {

    @Expose
    @SerializedName("key_name")
    var keyName: String? = null
    @Expose
    @SerializedName("translation")
    var translation: String? = null

}
