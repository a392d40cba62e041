/*
 * Carries one module prerequisite that Gson maps from JSON keys, with optional webinar data nested
 * inside, and is Parcelable so it can pass between Android components in a Bundle.
 */
package com.prilatec.learninghub.models.coursedetails

import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class ModulesPreRule(

    @Expose
    @SerializedName("module_prequisite_id")
    var modulePrequisiteId: String? = null,

    @Expose
    @SerializedName("module_id")
    var moduleId: String? = null,

    @Expose
    @SerializedName("name")
    var name: String? = null,

    @SerializedName("webinar_response_data")
    var webinarResponseData: WebinarResponseData? = null

) : Parcelable
