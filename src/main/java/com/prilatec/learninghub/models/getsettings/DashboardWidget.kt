package com.prilatec.learninghub.models.getsettings

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Model class for a dashboard widget entry of the settings response.
 */
class DashboardWidget {

    /**
     * Typed Int, so a JSON boolean here makes Gson reject the whole settings response.
     */
    @SerializedName("is_correct")
    @Expose
    var isCorrect: Int? = null

    @SerializedName("option")
    @Expose
    var option: String? = null

    @SerializedName("widget_name")
    @Expose
    var widget_name: String? = null

}
