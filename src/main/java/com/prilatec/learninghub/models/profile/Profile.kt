/*
 * Maps the user profile from JSON, with the photo URL, user name and country declared non-null.
 */
package com.prilatec.learninghub.models.profile

import com.google.gson.annotations.SerializedName

/**
 * State, city, branch, email and phone are nullable, so callers must handle their absence before
 * showing or editing them.
 */
class Profile(
    @SerializedName("profile_photo")
    var url: String,
    @SerializedName("user_name")
    var userName: String,
    @SerializedName("country")
    var country: String,
    @SerializedName("state")
    var state: String?,
    @SerializedName("city")
    var city: String?,
    @SerializedName("branch")
    var branch: String?,
    @SerializedName("user_email")
    var userEmail: String?,
    @SerializedName("phone")
    var phone: String?
)
