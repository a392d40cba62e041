package com.prilatec.learninghub.models.recommendations

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * A recommended catalog item; type "0" to "3" tells the kind of course.
 */
@Parcelize
data class Catalog(
    @Expose
    @SerializedName("id")
    var id: String? = null,

    @Expose
    @SerializedName("name")
    var name: String? = null,

    @Expose
    @SerializedName("type")
    var type: String? = null,

    @Expose
    @SerializedName("course_thum")
    var course_thum: String? = null,

    @Expose
    @SerializedName("views")
    var views: String? = null
) : Parcelable
