/*
 * Holds one text string, the enter_valid_email message, as Gson reads it.
 */
package com.prilatec.learninghub.models.profile

import com.google.gson.annotations.SerializedName

class LanguageArrayResultProfile(
    @SerializedName("enter_valid_email")
    var validEmailError:String,
)
