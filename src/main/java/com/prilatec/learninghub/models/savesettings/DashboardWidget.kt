/*
 * Gson model that pairs an option string with an integer is_correct value; SaveSettings holds a
 * list of these.
 */
package com.prilatec.learninghub.models.savesettings

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DashboardWidget {
    @SerializedName("option")
    @Expose
    var option: String? = null

    @SerializedName("is_correct")
    @Expose
    var isCorrect: Int? = null
}
