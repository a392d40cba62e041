/*
 * Gson response wrapper for profile edit details.
 */
package com.prilatec.learninghub.models.profile

import com.google.gson.annotations.SerializedName

/**
 * status is parsed as a Boolean, msg goes to message, and results fills results.
 */
class EditProfileDetailData(
    @SerializedName("status") var status: Boolean,
    @SerializedName("msg") var message: String,
    @SerializedName("results") var results: Result
)
