package com.prilatec.learninghub.models

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * One classroom session of a course's classroom_session_details list.
 */
@Parcelize
data class ClassroomSessionDetails(
    @Expose
    @SerializedName("id")
    var id: String? = null
) : Parcelable
