package com.prilatec.learninghub.models.getsettings

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**

This is model class for the date format
 */
class DateFormat {

    /**
     * Kept as String; Gson also stores a numeric JSON id as its text.
     */
    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

}
