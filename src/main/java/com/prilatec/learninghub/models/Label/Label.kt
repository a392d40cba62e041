/*
 * Gson model of one label: the "key_name" key and its "translation" text, each null if absent.
 */
package com.prilatec.learninghub.models.Label

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Label {

    @SerializedName("key_name")
    @Expose
    var keyName: String? = null

    @SerializedName("translation")
    @Expose
    var translation: String? = null

}
