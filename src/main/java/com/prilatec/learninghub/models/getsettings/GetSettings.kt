/*
 * Gson fills each field from the JSON key named in its annotation, and any key missing from the
 * response leaves the field null.
 */
package com.prilatec.learninghub.models.getsettings

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**

This is model class for the settings response
 */

class GetSettings {

    /**
     * Default keeps its selections as plain strings and an Int, not as the option objects the
     * lists below carry.
     */
    @SerializedName("default")
    @Expose
    var default: Default? = null

    @SerializedName("languages")
    @Expose
    var languages: List<Language>? = null

    @SerializedName("landing_pages")
    @Expose
    var landingPages: List<LandingPage>? = null

    @SerializedName("date_formats")
    @Expose
    var dateFormats: List<DateFormat>? = null

    @SerializedName("timezones")
    @Expose
    var timezones: List<Timezone>? = null

}
