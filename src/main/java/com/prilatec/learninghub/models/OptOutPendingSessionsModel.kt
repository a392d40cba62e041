/*
 * Parcelable Gson model of one session record linking a user and course; all parameters have
 * defaults, so keys missing from the JSON keep null.
 */
package com.prilatec.learninghub.models

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class OptOutPendingSessionsModel(
    var id: Int? = null,

    @SerializedName("user_id")
    var userId: Int? = null,

    @SerializedName("course_id")
    var courseId: Int? = null,

    @SerializedName("classroom_session_id")
    var classroomSessionId: Int? = null,

    @SerializedName("name")
    var name: String? = null,

    @SerializedName("course_completion_status")
    var courseCompletionStatus: Int? = null,

    @SerializedName("status")
    var status: String? = null,

    var isEnabled: Boolean = false
) : Parcelable
