/*
 * Holds the password rules from the server, meaning minimum length and the digit,
 * special-character and mixed-case requirements, each kept as a raw string.
 */
package com.prilatec.learninghub.models.profile

import com.google.gson.annotations.SerializedName

class PasswordPolicy(
    @SerializedName("password_minimum_length")
    var length: String,
    @SerializedName("password_digit")
    var atLeastOneDigit: String,
    @SerializedName("password_special_character")
    var atLeastOneSpecialChar: String,
    @SerializedName("password_upper_lower_case")
    var upperCaseLowerCase: String
)
