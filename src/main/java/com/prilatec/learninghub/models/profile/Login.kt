/*
 * Maps login profile fields whose JSON keys use an l_ prefix for name, city, state and branch,
 * plus a backpack email and picture.
 */
package com.prilatec.learninghub.models.profile

import com.google.gson.annotations.SerializedName

/**
 * securityQuestionId defaults to 6 and is nullable like city, state, branch and the email, while
 * userName and profilePicture are declared non-null.
 */
class Login(
    @SerializedName("mozilla_backpack_email")
    var mozillaEmail: String?,
    @SerializedName("security_question_id")
    var securityQuestionId: Int?= 6,
    @SerializedName("l_uname")
    var userName: String,
    @SerializedName("l_city")
    var city: String?,
    @SerializedName("l_state")
    var state: String?,
    @SerializedName("l_branch")
    var branch: String?,
    @SerializedName("profile_pic")
    var profilePicture: String
)
