/*
 * One language entry with id, display name and code, Serializable so that UrlValidator lists of it
 * can be serialized whole.
 */
package com.prilatec.learninghub.gson

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class AllLanguage : Serializable {
    @Expose
    @SerializedName("id")
    var id: String? = ""

    @Expose
    @SerializedName("language_name")
    var languageName: String? = ""

    @Expose
    @SerializedName("lang_code")
    var langCode: String? = ""
}
