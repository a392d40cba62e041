/*
 * Wraps course_completion_status; with no @SerializedName, Gson matches the property name as
 * written.
 */
package com.prilatec.learninghub.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class AssignSessionCompletionDetailModel(
    var course_completion_status: Int? = null
) : Parcelable
