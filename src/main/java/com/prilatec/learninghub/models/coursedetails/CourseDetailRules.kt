/*
 * Parcelable data class pairing an id with a course id, where equals and hashCode compare both and
 * each defaults to 0.
 */
package com.prilatec.learninghub.models.coursedetails

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class CourseDetailRules(

    @SerializedName("id")
    var id: Int? = 0,

    @SerializedName("course_id")
    var courseId: Int? = 0

) : Parcelable
