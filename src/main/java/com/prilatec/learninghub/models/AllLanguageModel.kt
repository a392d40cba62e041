/*
 * Holds one language entry read by Gson from the keys id, language_name and lang_code; @Parcelize
 * makes it passable through an Intent or Bundle.
 */
package com.prilatec.learninghub.models

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class AllLanguageModel(
    @SerializedName("id")
    @Expose
    var id: String? = "",
    @SerializedName("language_name")
    @Expose
    var languageName: String? = "",
    @SerializedName("lang_code")
    @Expose
    var langCode: String? = ""
) : Parcelable
