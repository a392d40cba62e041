/*
 * Gson fills one language entry from the settings response and leaves absent keys null.
 */
package com.prilatec.learninghub.models.getsettings

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**

This is model class for the language settings
 */
class Language {

    /**
     * This id is an Int, while the other settings option models use String ids.
     */
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("language_name")
    @Expose
    var languageName: String? = null

    @SerializedName("lang_code")
    @Expose
    var langCode: String? = null

}
