/*
 * Holds one session-list reply: the course's session count, the sessions grouped into SessionModel
 * entries under course_wise_array1, and a count.
 */
package com.prilatec.learninghub.models

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
class SessionListResponseModel(
    @SerializedName("number_of_sessions_in_course") val noOfSessionsInCourse: Int,
    @SerializedName("course_wise_array1") val list: java.util.ArrayList<SessionModel>,
    @SerializedName("count") val count: Int
): Parcelable
