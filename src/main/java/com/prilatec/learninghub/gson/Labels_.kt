/*
 * Localised sign-in screen texts, each keyed by the server's label name; every field defaults to
 * an empty string, so a label the server omits shows as blank text rather than null.
 */
package com.prilatec.learninghub.gson

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Labels_ : Serializable {
    @Expose
    @SerializedName("sign_in")
    var signIn: String? = ""

    /**
     * This key and user_name_email_address differ only by an underscore; Gson fills each field
     * from its own exact spelling, so one may stay empty while the other is set.
     */
    @Expose
    @SerializedName("username_email_address")
    var usernameEmailAddress: String? = ""

    @Expose
    @SerializedName("user_name_email_address")
    var userNameEmailAddress: String? = ""

    @Expose
    @SerializedName("please_enter_valid_password")
    var pleaseEnterValidPassword: String? = ""

    @Expose
    @SerializedName("password_word")
    var passwordWord: String? = ""

    @Expose
    @SerializedName("password_required")
    var passwordRequired: String? = ""

    @Expose
    @SerializedName("invalid_login")
    var invalidLogin: String? = ""

    @Expose
    @SerializedName("invalid_email_login")
    var invalidEmailLogin: String? = ""

    @Expose
    @SerializedName("user_name_required")
    var userNameRequired: String? = ""

    /**
     * Separate from user_name_required, so the two messages can differ per language.
     */
    @Expose
    @SerializedName("user_name_or_email_required")
    var userNameOrEmailRequired: String? = ""

    @Expose
    @SerializedName("sign_in_with")
    var signInWith: String? = ""

    @Expose
    @SerializedName("user_disabled")
    var userDisabled: String? = ""

    @Expose
    @SerializedName("forgot_your_password")
    var forgotYourPassword: String? = ""
}
