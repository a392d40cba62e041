/*
 * Holds a progress summary. Gson fills it from the JSON keys named in @SerializedName, and
 * @Parcelize lets Android pass it in a Bundle or Intent.
 */
package com.prilatec.learninghub.models.myprogress

import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * The four counts are strings that default to "0", so any arithmetic on them needs a parse first.
 */
@Parcelize
data class MyProgress(

    @SerializedName("status")
    @Expose
    var status: Boolean? = false,

    @SerializedName("not_started")
    @Expose
    var notStarted: String? = "0",

    @SerializedName("in_progress")
    @Expose
    var inProgress: String? = "0",

    @SerializedName("completed")
    @Expose
    var completed: String? = "0",

    @SerializedName("not_completed")
    @Expose
    var notCompleted: String? = "0",

    ) : Parcelable
