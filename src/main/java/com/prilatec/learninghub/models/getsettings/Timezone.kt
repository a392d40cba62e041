package com.prilatec.learninghub.models.getsettings

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**

This is model class for the timezone settings
 */
class Timezone {
    /**
     * Both fields stay null when absent; no default is supplied.
     */
    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("timezone")
    @Expose
    var timezone: String? = null
}
