/*
 * Holds the splash-page content that Gson maps from JSON: its title, description, attached file
 * with extension, terms label and agreement value. Being Serializable lets it travel inside
 * SplashPage's parcel.
 */
package com.prilatec.learninghub.models.splashpage

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class SplashPageDetails: Serializable {

    @Expose
    @SerializedName("id")
    var id: String? = null

    @Expose
    @SerializedName("title")
    var title: String? = null

    @Expose
    @SerializedName("description")
    var description: String? = null

    @Expose
    @SerializedName("file")
    var file: String? = null

    /**
     * The agreement is kept as the raw string from the response, not as a Boolean.
     */
    @Expose
    @SerializedName("is_agreed")
    var isAgreed: String? = null

    @Expose
    @SerializedName("label_terms_conditions")
    var labelTermsConditions: String? = null

    @Expose
    @SerializedName("file_extension")
    var fileExtension: String? = null

}
