/*
 * Gson model of a user's settings: time zone, date format, landing page, language and dashboard
 * choices. Each field stays null when its JSON key is absent, and dashboardWidgets holds nested
 * DashboardWidget entries.
 */
package com.prilatec.learninghub.models.savesettings

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SaveSettings {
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

    @SerializedName("l_lang")
    @Expose
    var lLang: String? = null

    @SerializedName("dashboard_widgets")
    @Expose
    var dashboardWidgets: List<DashboardWidget>? = null
}
