/*
 * Holds localized sign-in screen texts, filled by Gson from a JSON object under the keys named in
 * each @SerializedName. Gson builds it through the implicit no-argument constructor, so each
 * property starts at its initializer and is replaced only when its key appears in the JSON.
 */
package com.prilatec.learninghub.gson.changelabels

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Labels_ {

    @SerializedName("sign_in")
    @Expose
    var signIn: String? = null

    @SerializedName("username_email_address")
    @Expose
    var usernameEmailAddress: String? = null

    @SerializedName("please_enter_valid_password")
    @Expose
    var pleaseEnterValidPassword: String? = null

    @SerializedName("password_word")
    @Expose
    var passwordWord: String? = null

    @SerializedName("password_required")
    @Expose
    var passwordRequired: String? = null
    @SerializedName("invalid_login")
    @Expose
    var invalidLogin: String? = null
    @SerializedName("user_name_required")
    @Expose
    var userNameRequired: String? = null

    @SerializedName("user_name_or_email_required")
    @Expose
    var userNameOrEmailRequired: String? = null

    @SerializedName("invalid_email_login")
    @Expose
    var invalidEmailLogin: String? = null

    @SerializedName("user_name_email_address")
    @Expose
    var userNameEmailAddress: String? = null

    /**
     * From here on the defaults are empty strings rather than null, so a missing key leaves these
     * six non-null while the ten above stay null; the nullable types still let a JSON null
     * through.
     */
    @SerializedName("sign_in_with")
    @Expose
    var signInWith: String? = ""

    @SerializedName("user_disabled")
    @Expose
    var userDisabled: String? = ""

    @SerializedName("forgot_your_password")
    @Expose
    var forgotYourPassword: String? = ""

    @SerializedName("welcome_to_app")
    @Expose
    var welcomeToApp: String? = ""

    @SerializedName("internet_connection_needed_login_offline")
    @Expose
    var internetConnectionNeeded: String? = ""

    @SerializedName("ok")
    @Expose
    var ok: String? = ""


}
