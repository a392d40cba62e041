/*
 * Version strings for two platforms plus a status flag, all null until Gson reads their keys.
 */
package com.prilatec.learninghub.gson

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Versions {
    @Expose
    @SerializedName("android")
    var android: String? = null

    @Expose
    @SerializedName("ios")
    var ios: String? = null

    @Expose
    @SerializedName("status")
    var status: Boolean? = null
}
