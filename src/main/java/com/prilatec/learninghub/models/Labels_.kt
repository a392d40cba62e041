/*
 * Holds label text parsed by Gson from the JSON keys named in @SerializedName, and passes it
 * between Android components as a Parcelable. Every field is a nullable String that defaults to
 * empty, so a key missing from the JSON leaves "" while an explicit JSON null still sets null.
 */
package com.prilatec.learninghub.models

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Labels_(
    @SerializedName("sign_in")
    @Expose
    var signIn: String? = "",
    @SerializedName("username_email_address")
    @Expose
    var usernameEmailAddress: String? = "",
    @SerializedName("user_name_email_address")
    @Expose
    var userNameEmailAddress: String? = "",
    @SerializedName("please_enter_valid_password")
    @Expose
    var pleaseEnterValidPassword: String? ="",
    @SerializedName("password_word")
    @Expose
    var passwordWord: String? ="",
    @SerializedName("password_required")
    @Expose
    var passwordRequired: String? ="",
    @SerializedName("invalid_login")
    @Expose
    var invalidLogin: String? ="",
    @SerializedName("invalid_email_login")
    @Expose
    var invalidEmailLogin: String? ="",
    @SerializedName("user_name_required")
    @Expose
    var userNameRequired: String? =  "",
    @SerializedName("user_name_or_email_required")
    @Expose
    var userNameOrEmailRequired: String? = "",
    @SerializedName("sign_in_with")
    @Expose
    var signInWith: String? = "",
    @SerializedName("user_disabled")
    @Expose
    var userDisabled: String? = "",
    @SerializedName("forgot_your_password")
    @Expose
    var forgotYourPassword: String? = "",
    @SerializedName("welcome_to_abara")
    @Expose
    var welcomeToApp: String? = "",
    @SerializedName("welcome_to_MyLearningHub")
    @Expose
    var welcomeToMyLearningHub: String? = ""
): Parcelable
