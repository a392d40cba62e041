/*
 * Describes one course or event entry that Gson maps from JSON. It is Parcelable through
 * @Parcelize, which generates the parcel code from the constructor properties.
 */
package com.prilatec.learninghub.models.upcommingcourse

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize
import kotlinx.android.parcel.RawValue

@Parcelize
class Course(
        @SerializedName("id") var id: String? = null,
        @SerializedName("type") var type: String? = null,
        @SerializedName("name") var name: String? = null,
        @SerializedName("description") var description: String? = null,
        @SerializedName("course_start_date") var courseStartDate: String? = null,
        @SerializedName("classroom_session_id") var classroomSessionId: String? = null,
        @SerializedName("start_date") var startDate: @RawValue Any? = null,
        @SerializedName("course_thum") var courseThum: String? = null,
        var addSeeAllView: Boolean = false,
) : Parcelable
