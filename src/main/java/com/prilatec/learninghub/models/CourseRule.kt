/*
 * Parcelable rule pairing a course with a prerequisite; Gson fills coursePreRequisites from the
 * JSON key "name".
 */
package com.prilatec.learninghub.models

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
class CourseRule(
        var type: String,
        var courseName: String,
        @SerializedName("name")
        var coursePreRequisites: String
) : Parcelable
