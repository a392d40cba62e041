/*
 * Holds display strings that Gson reads from JSON, binding each property to its JSON key through
 * @SerializedName, and is passed between Android components as a Parcelable. Every constructor
 * parameter has a default, so Kotlin also emits a no-argument constructor, and Gson can use it to
 * keep those defaults for keys the JSON leaves out.
 */
package com.prilatec.learninghub.models.changelabels

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
class Labels_(

    @SerializedName("sign_in")
    var signIn: String? = null,

    @SerializedName("username_email_address")
    var usernameEmailAddress: String? = null,

    @SerializedName("please_enter_valid_password")
    var pleaseEnterValidPassword: String? = null,

    @SerializedName("password_word")
    var passwordWord: String? = null,

    @SerializedName("password_required")
    var passwordRequired: String? = null,

    @SerializedName("invalid_login")
    var invalidLogin: String? = null,

    @SerializedName("user_name_required")
    var userNameRequired: String? = null,

    @SerializedName("user_name_or_email_required")
    var userNameOrEmailRequired: String? = null,

    @SerializedName("invalid_email_login")
    var invalidEmailLogin: String? = null,

    @SerializedName("user_name_email_address")
    var userNameEmailAddress: String? = null,

    @SerializedName("sign_in_with")
    var signInWith: String? = "",

    @SerializedName("user_disabled")
    var userDisabled: String? = "",

    @SerializedName("forgot_your_password")
    var forgotYourPassword: String? = "",

    @SerializedName("welcome_to_abara")
    var welcomeToApp: String? = "",

    @SerializedName("internet_connection_needed_login_offline")
    var internetConnectionNeeded: String? = "",

    @SerializedName("ok")
    var ok: String? = "",

    @SerializedName("sso_login_server_error")
    var ssoError: String? = "",

    @SerializedName("welcome_to_MyLearningHub")
    var welcomeToMyLearningHub: String? = ""

) : Parcelable
