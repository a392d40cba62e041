/*
 * Gson maps a JSON reply onto these nullable fields, nesting language, branding, OAuth, label and
 * social-login data as other model types. Parcelize lets the whole object move between Android
 * components.
 */
package com.prilatec.learninghub.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import android.os.Parcelable

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor that Gson can use.
 * A reply without "status" then leaves status false, and one without "all_languages" leaves
 * allLanguageModels null.
 */
@Parcelize
data class UrlValidator(
    @Expose
    @SerializedName("status")
    var status: Boolean? = false,
    @SerializedName("primary_key")
    @Expose
    var primaryKey: String? = "",
    @Expose
    @SerializedName("default_lang")
    var default_lang: String? = "",
    @Expose
    @SerializedName("all_languages")
    var allLanguageModels: List<AllLanguageModel>? = null,
    @Expose
    @SerializedName("default_language_array")
    var defaultLanguageModels: List<AllLanguageModel>? = null,
    @Expose
    @SerializedName("branding_color")
    var brandingColorModel: BrandingColorModel? = null,
    @Expose
    @SerializedName("oauth_info")
    var oauthInfoModel: List<OauthInfoModel>? = null,
    @Expose
    @SerializedName("labels")
    var labelsModel: LabelsModel? = null,
    @Expose
    @SerializedName("url")
    var url: String? = null,
    @Expose
    @SerializedName("social_login")
    var socialLogin: SocialLogin? = null

) : Parcelable
