/*
 * Reply to the user name or email check, with status, message, the user's security questions and
 * id. Every parameter has a default, so Gson can use the no-arg constructor Kotlin generates.
 */
package com.prilatec.learninghub.models.forgotpassword.uservalidate

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
class UserValidate(

    @SerializedName("status")
    var status: Boolean? = null,

    @SerializedName("message")
    var message: String? = null,

    @SerializedName("security_ques")
    var securityQues: List<com.prilatec.learninghub.models.forgotpassword.uservalidate.SecurityQue>? = null,

    @SerializedName("user_id")
    var userId: String? = null,


    ) : Parcelable
