package com.prilatec.learninghub.models.getsettings

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**

This is model class for default settings
It holds the default values for landing page, language, timezone, date format and widgets
 */

class Default {

    @SerializedName("time_zone")
    @Expose
    var timeZone: String? = null

    @SerializedName("date_format")
    @Expose
    var dateFormat: String? = null

    @SerializedName("landing_page")
    @Expose
    var landingPage: String? = null

    @SerializedName("learner_customize_dashboard")
    @Expose
    var learnerCustomizeDashboard: String? = null

    /**
     * The only numeric field here; a non-numeric value fails parsing of the whole object.
     */
    @SerializedName("l_lang")
    @Expose
    var lLang: Int? = null

    /**
     * Null, not an empty list, when the key is absent.
     */
    @SerializedName("dashboard_widgets")
    @Expose
    var dashboardWidgets: List<DashboardWidget>? = null

}
