/*
 * Gson target for a launch-asset reply: a success flag plus the link, name, type and module type
 * of the asset; each field stays null when its key is absent.
 */
package com.prilatec.learninghub.gson.lauchassests

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class LaunchAssets : Serializable {
    @SerializedName("success")
    @Expose
    var success: Boolean? = null

    @SerializedName("link")
    @Expose
    var link: String? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("type")
    @Expose
    var type: String? = null

    @SerializedName("module_type")
    @Expose
    var moduleType: String? = null
}
