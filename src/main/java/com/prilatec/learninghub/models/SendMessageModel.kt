/*
 * Parcelable Gson model of a message with subject, body, deletion marker and status, all nullable.
 */
package com.prilatec.learninghub.models

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * isDeleted is an integer rather than a Boolean, and every field defaults to null, so an empty
 * instance can be built.
 */
@Parcelize
data class SendMessageModel (
        @SerializedName("subject")
        @Expose
        var subject: String? = null,
        @SerializedName("message")
        @Expose
        var message: String? = null,
        @SerializedName("is_deleted")
        @Expose
        var isDeleted: Int? = null,
        @SerializedName("status")
        @Expose
        var status: Boolean? = null
): Parcelable
