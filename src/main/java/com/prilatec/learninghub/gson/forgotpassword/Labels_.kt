/*
 * Holds the display strings for the forgot-password screen, reached through ForgotPassword, Labels
 * and Original. Each field is one label text read by Gson and is null when its key is missing.
 */
package com.prilatec.learninghub.gson.forgotpassword

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Labels_ : Serializable {
    @SerializedName("reset_password")
    @Expose
    var resetPassword: String? = null

    /**
     * username_email_address and user_name_email_address are two distinct JSON keys that map to
     * separate fields, so each stays null unless its own key is sent.
     */
    @SerializedName("username_email_address")
    @Expose
    var usernameEmailAddress: String? = null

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

    /**
     * Label text only; this class does not perform the length check the text names.
     */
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
     * The only field here that starts empty rather than null, so a missing note_update_pass key
     * leaves it empty.
     */
    @SerializedName("note_update_pass")
    @Expose
    var noteUpdatePass: String? = ""

}
