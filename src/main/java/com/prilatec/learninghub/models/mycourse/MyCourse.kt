/*
 * Parcelable course listing response that bundles the applied filter values in SearchParams, every
 * category, the Course list, a status and the total course count.
 */
package com.prilatec.learninghub.models.mycourse

import android.os.Parcelable
import com.prilatec.learninghub.models.catalog.AllCategory
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * totalCount falls back to 20 only when the class is built from Kotlin without that argument.
 */
@Parcelize
class MyCourse (@SerializedName("is_filter") val isFilter: String? = null,
                @SerializedName("search_params") val searchParams: SearchParams,
                @SerializedName("all_categories") val allCategories: List<AllCategory>,
                @SerializedName("courses") var courses: ArrayList<Course>,
                @SerializedName("status") var status: Boolean? = null,
                @SerializedName("courses_count") var  totalCount: Int? = 20) : Parcelable {
}
