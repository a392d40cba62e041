/*
 * Parcelable model of a portal response: status, URL, SSO and learner-login flags,
 * screen-recording setting and login background image.
 */
package com.prilatec.learninghub.models

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * status and url map to same-named JSON keys, and blockScreenRecordingApp holds its flag as text.
 */
@Parcelize
class PortalUrl(
    var status: String,
    var url: String,

    @SerializedName("sso_enabled")
    var ssoEnabled: Boolean = false,
    @SerializedName("app_available_for_learners")
    var isLoginAllowed: Boolean = false,
    @SerializedName("block_screen_recording_app")
    var blockScreenRecordingApp: String? = "false",

    @SerializedName("login_background_image")
    var logoBackgroundImage: String?
):Parcelable
