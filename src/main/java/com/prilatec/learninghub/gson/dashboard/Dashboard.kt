/*
 * Holds a dashboard response that Gson fills from JSON: a status flag, a logo string and a list of
 * widget names.
 */
package com.prilatec.learninghub.gson.dashboard

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Dashboard{

    @SerializedName("status")
    @Expose
    var status: Boolean? = null

    @SerializedName("dashboard_logo")
    @Expose
    var dashboardLogo: String? = null

    @SerializedName("dashboard_widgets")
    @Expose
    var dashboardWidgets: List<String>? = null

   }
