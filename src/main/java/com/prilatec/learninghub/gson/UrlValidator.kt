/*
 * Reply to a URL check, bundling status, a key, the default and available languages, branding,
 * credentials and label texts; every nested type is Serializable so the whole tree can be
 * serialized together.
 */
package com.prilatec.learninghub.gson

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class UrlValidator : Serializable {
    @Expose
    @SerializedName("status")
    var status: Boolean? = false

    @Expose
    @SerializedName("primary_key")
    var primaryKey: String? = ""

    /**
     * Named in snake case, unlike its neighbours; the SerializedName, not the property name,
     * decides which key fills it.
     */
    @Expose
    @SerializedName("default_lang")
    var default_lang: String? = ""

    @Expose
    @SerializedName("all_languages")
    var allLanguages: List<AllLanguage>? = null

    @Expose
    @SerializedName("default_language_array")
    var defaultLanguages: List<AllLanguage>? = null

    @Expose
    @SerializedName("branding_color")
    var brandingColor: BrandingColor? = null

    @Expose
    @SerializedName("oauth_info")
    var oauthInfo: List<OauthInfo>? = null

    @Expose
    @SerializedName("labels")
    var labels: Labels? = null
}
