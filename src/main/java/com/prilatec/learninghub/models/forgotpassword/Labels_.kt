/*
 * Holds the localized text shown on the forgot-password and reset-password screens, filled by Gson
 * from a JSON labels object using the key named in each @SerializedName. Every field is a nullable
 * String that stays null when its key is missing, except noteUpdatePass. Serializable lets the
 * whole object be passed inside an Intent or Bundle.
 */
package com.prilatec.learninghub.models.forgotpassword

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Labels_ : Serializable {
    @SerializedName("reset_password")
    @Expose
    var resetPassword: String? = null

    @SerializedName("username_email_address")
    @Expose
    var usernameEmailAddress: String? = null

    /**
     * Bound to a different JSON key from usernameEmailAddress, so each of the two spellings keeps
     * its own value.
     */
    @SerializedName("user_name_email_address")
    @Expose
    var userNameEmailAddress: String? = null

    @SerializedName("submit")
    @Expose
    var submit: String? = null

    @SerializedName("cancel")
    @Expose
    var cancel: String? = null

    @SerializedName("answer")
    @Expose
    var answer: String? = null

    @SerializedName("security_question_answer")
    @Expose
    var securityQuestionAnswer: String? = null

    @SerializedName("password_word")
    @Expose
    var passwordWord: String? = null

    @SerializedName("re_enter_password")
    @Expose
    var reEnterPassword: String? = null

    @SerializedName("new_password_required")
    @Expose
    var newPasswordRequired: String? = null

    @SerializedName("enter_atleast_5chars")
    @Expose
    var enterAtleast5chars: String? = null

    @SerializedName("new_password_retype")
    @Expose
    var newPasswordRetype: String? = null

    @SerializedName("match_password")
    @Expose
    var matchPassword: String? = null

    @SerializedName("space_not_allowed")
    @Expose
    var spaceNotAllowed: String? = null

    @SerializedName("please_enter_valid_password")
    @Expose
    var pleaseEnterValidPassword: String? = null

    @SerializedName("user_name_or_email_required")
    @Expose
    var userNameOrEmailRequired: String? = null

    @SerializedName("user_name_required")
    @Expose
    var userNameRequired: String? = null

    /**
     * Starts as an empty string because Gson runs the no-arg constructor first, so a missing key
     * keeps the empty string while an explicit JSON null still sets null.
     */
    @SerializedName("note_update_pass")
    @Expose
    var noteUpdatePass: String? = ""
}
