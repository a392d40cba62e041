/*
 * Gson model for the whole catalog-details response: status and message, folder names and folder
 * records, course and module details, plus title, page and session fields. Gson builds it through
 * the no-arg constructor, so keys missing from the JSON keep these initial values.
 */
package com.prilatec.learninghub.gson.catalogdetails

import com.prilatec.learninghub.models.catalogdetails.CourseDetails
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class CatalogDetails : Serializable {
    @SerializedName("course_id")
    @Expose
    var courseId: String? = null
    @SerializedName("message")
    @Expose
    var message: String? = null
    @SerializedName("status")
    @Expose
    var status: Boolean = false
    @SerializedName("folders")
    @Expose
    var folders: List<String>? = null
    @SerializedName("all_folders")
    @Expose
    var allFolders: List<AllFolder>? = null
    @SerializedName("course_details")
    @Expose
    var courseDetails: CourseDetails? = null
    @SerializedName("course_wise_array")
    @Expose
    var courseWiseArray: List<Any>? = null
    @SerializedName("module_details")
    @Expose
    var moduleDetails: List<ModuleDetail>? = null
    @SerializedName("asset_title")
    @Expose
    var assetTitle: String? = null
    @SerializedName("number_of_sessions_in_course")
    @Expose
    var numberOfSessionsInCourse: Int? = null
    @SerializedName("title")
    @Expose
    var title: String? = null
    @SerializedName("page")
    @Expose
    var page: Any? = null
    @SerializedName("folder_id")
    @Expose
    var folderId: String? = null
    @SerializedName("session_id")
    @Expose
    var sessionId: Any? = null
}
