/*
 * Holds the display strings for the password-reset flow, which Gson fills from a JSON object keyed
 * by each SerializedName value. The @field: target puts the Gson annotations on the backing
 * fields, where Gson reads them. Each property is an optional String, so callers must handle null
 * for any absent label. Parcelize and Serializable let a filled instance be passed inside an
 * Intent or Bundle.
 */
package com.prilatec.learninghub.models.forgotpassword

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import kotlinx.android.parcel.Parcelize

/**
 * Because every constructor parameter has a default, Kotlin also emits a no-argument constructor,
 * so keys missing from the JSON keep their defaults: null, except noteUpdatePass, which stays an
 * empty string. Expose only matters if Gson excludes fields without it.
 */
@Parcelize
data class ForgotPassLabelModel(

    @field:Expose
    @field:SerializedName("reset_password")
    var resetPassword: String? = null,


    @field:Expose
    @field:SerializedName("username_email_address")
    var usernameEmailAddress: String? = null,


    @field:Expose
    @field:SerializedName("user_name_email_address")
    var userNameEmailAddress: String? = null,


    @field:Expose
    @field:SerializedName("submit")
    var submit: String? = null,


    @field:Expose
    @field:SerializedName("cancel")
    var cancel: String? = null,


    @field:Expose
    @field:SerializedName("answer")
    var answer: String? = null,


    @field:Expose
    @field:SerializedName("security_question_answer")
    var securityQuestionAnswer: String? = null,


    @field:Expose
    @field:SerializedName("password_word")
    var passwordWord: String? = null,


    @field:Expose
    @field:SerializedName("re_enter_password")
    var reEnterPassword: String? = null,


    @field:Expose
    @field:SerializedName("new_password_required")
    var newPasswordRequired: String? = null,


    @field:Expose
    @field:SerializedName("enter_atleast_5chars")
    var enterAtleast5chars: String? = null,


    @field:Expose
    @field:SerializedName("new_password_retype")
    var newPasswordRetype: String? = null,


    @field:Expose
    @field:SerializedName("match_password")
    var matchPassword: String? = null,

    @field:Expose
    @field:SerializedName("space_not_allowed")
    var spaceNotAllowed: String? = null,


    @field:Expose
    @field:SerializedName("please_enter_valid_password")
    var pleaseEnterValidPassword: String? = null,


    @field:Expose
    @field:SerializedName("user_name_or_email_required")
    var userNameOrEmailRequired: String? = null,


    @field:Expose
    @field:SerializedName("user_name_required")
    var userNameRequired: String? = null,

    @field:Expose
    @field:SerializedName("note_update_pass")
    var noteUpdatePass: String? = ""
) : Parcelable, Serializable
