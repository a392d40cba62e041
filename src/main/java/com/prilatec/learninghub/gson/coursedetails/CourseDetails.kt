/*
 * Full course response: Gson fills it from JSON, and @Parcelize lets it be passed between Android
 * components. Because every constructor parameter has a default, Kotlin emits a no-argument
 * constructor, so absent keys keep these defaults, such as empty lists.
 */
package com.prilatec.learninghub.gson.coursedetails

import com.prilatec.learninghub.models.coursedetails.ModulesDetail
import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

import android.os.Parcelable

/**
 * Parcelize writes each constructor property, and the Serializable nested classes go through Java
 * serialization. The key AddNote is capitalized, and Gson matches it exactly.
 */
@Parcelize
class CourseDetails(
    @SerializedName("title")
    var title: String? = null,
    @SerializedName("course_details")
    var courseDetails: CourseDetails_? = null,
    @SerializedName("status")
    var status: Boolean? = null,
    @SerializedName("certificate_valid")
    var certificateValid: Boolean? = false,
    @SerializedName("assign_course_details")
    var assignCourseDetails: AssignCourseDetails? = null,
    @SerializedName("modules_pre_rules")
    var modulesPreRules: List<ModulesPreRule>? = emptyList(),
    @SerializedName("all_folders")
    var allFolders: List<AllFolder>? = emptyList(),
    @SerializedName("folders")
    var folders: List<String>? = emptyList(),
    @SerializedName("modules_details")
    var modulesDetails: List<ModulesDetail>? = emptyList(),
    @SerializedName("folder_id")
    var folderId: String? = null,
    @SerializedName("message")
    var message: String? = null,
    @SerializedName("AddNote")
    var addNote: AddNote = AddNote()
) : Parcelable
