/*
 * Parcelable holder for branding values read from JSON by Gson, each property bound to its
 * snake_case key through @SerializedName.
 */
package com.prilatec.learninghub.models

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class BrandingColorModel(
        @SerializedName("header_backgroung_color")
        @Expose
        var headerBackgroungColor: String? = "",

        @SerializedName("mobile_login_background_image")
        @Expose
        var mobileLoginBackgroundImage: String? = "",

        @SerializedName("text_color")
        @Expose
        var textColor: String? = "",

        @SerializedName("logo")
        @Expose
        var logo: String? = "",

        @SerializedName("elearning_color")
        @Expose
        var elearningColor: String? = "",

        @SerializedName("classroom_color")
        @Expose
        var classroomColor: String? = "",

        @SerializedName("webinar_color")
        @Expose
        var webinarColor: String? = "",

        @SerializedName("learning_path_color")
        var learningPathColor: String? = "#dbeef3"

) : Parcelable
