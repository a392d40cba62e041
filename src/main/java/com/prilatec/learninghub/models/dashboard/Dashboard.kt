package com.prilatec.learninghub.models.dashboard

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * @description This class is used to get the response of dashboard Data
 */
class Dashboard {
    @Expose
    @SerializedName("status")
    var status: Boolean? = null

    @Expose
    @SerializedName("dashboard_logo")
    var dashboardLogo: String? = null

    @Expose
    @SerializedName("dashboard_widgets")
    var dashboardWidgets: List<String>? = null

    var dashboardWidgetTitle: String? = null
}
