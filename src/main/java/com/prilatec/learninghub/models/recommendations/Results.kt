/*
 * Holds a page number, a Catalog list, a course count and a course id, parsed by Gson and
 * Parcelable via @Parcelize.
 */
package com.prilatec.learninghub.models.recommendations

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
class Results(
        @SerializedName("page") var page: Int? = null,
        @SerializedName("catalog") var catalog: ArrayList<Catalog>? = ArrayList(),
        @SerializedName("courses_count") var courses_count: Int? = null,
        @SerializedName("courseId") var courseId: String? = null) : Parcelable
