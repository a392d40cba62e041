package com.prilatec.learninghub.models.getsettings

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**

This is model class for the landing page
 */
class LandingPage {

    /**
     * String, so numeric JSON ids are kept as their text.
     */
    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

}
