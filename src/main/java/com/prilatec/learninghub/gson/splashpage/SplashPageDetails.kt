/*
 * Holds the splash content fields parsed by Gson and is Serializable so it can travel inside
 * SplashPage.
 */
package com.prilatec.learninghub.gson.splashpage

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class SplashPageDetails:Serializable {

    @SerializedName("id")
    @Expose
    var id: String? = null
    @SerializedName("title")
    @Expose
    var title: String? = null
    @SerializedName("description")
    @Expose
    var description: String? = null
    @SerializedName("file")
    @Expose
    var file: String? = null
    /**
     * Kept as a String rather than a Boolean, so callers must compare its text.
     */
    @SerializedName("is_agreed")
    @Expose
    var isAgreed: String? = null
    @SerializedName("label_terms_conditions")
    @Expose
    var labelTermsConditions: String? = null
    /**
     * Extension text from file_extension, held apart from the file value itself.
     */
    @SerializedName("file_extension")
    @Expose
    var fileExtension: String? = null

}
