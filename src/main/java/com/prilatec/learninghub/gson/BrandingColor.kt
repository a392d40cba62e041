/*
 * Branding settings: colours for header, text and three course kinds plus a logo, all kept as raw
 * strings without parsing.
 */
package com.prilatec.learninghub.gson

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class BrandingColor : Serializable {
    /**
     * The key spelling must match the server's JSON exactly, or Gson leaves this field at its
     * empty default.
     */
    @Expose
    @SerializedName("header_backgroung_color")
    var headerBackgroungColor: String? = ""

    @Expose
    @SerializedName("text_color")
    var textColor: String? = ""

    @Expose
    @SerializedName("logo")
    var logo: String? = ""

    @Expose
    @SerializedName("elearning_color")
    var elearningColor: String? = ""

    @Expose
    @SerializedName("classroom_color")
    var classroomColor: String? = ""

    @Expose
    @SerializedName("webinar_color")
    var webinarColor: String? = ""
}
