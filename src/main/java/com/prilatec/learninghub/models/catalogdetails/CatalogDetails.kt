package com.prilatec.learninghub.models.catalogdetails

import android.os.Parcelable
import com.prilatec.learninghub.models.mycourse.Course
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Every constructor property is written to the parcel, so nested types must be parcelable too.
 * Every property has a default, so there is a no-arg constructor and Gson keeps
 * these defaults when a key is absent.
 */
@Parcelize
data class CatalogDetails(
    @SerializedName("course_id")
    var courseId: String? = null,
    @SerializedName("message")
    var message: String? = null,
    @SerializedName("status")
    var status: Boolean = false,
    @SerializedName("folders")
    var folders: List<String>? = null,
    @SerializedName("all_folders")
    var allFolders: List<AllFolder>? = null,
    @SerializedName("course_details")
    var courseDetails: CourseDetails? = null,
    @SerializedName("module_details")
    var moduleDetails: List<ModuleDetail>? = null,
    @SerializedName("asset_title")
    var assetTitle: String? = null,
    @SerializedName("number_of_sessions_in_course")
    var numberOfSessionsInCourse: Int? = null,
    @SerializedName("title")
    var title: String? = null,
    @SerializedName("folder_id")
    var folderId: String? = null,
    @SerializedName("learning_path_course_details")
    var learningPathCourseList: ArrayList<Course> = ArrayList(),
    @SerializedName("share_deep_linking")
    var shareDeepLinking: String? = null,
    @SerializedName("want_to_share_course_with_team_members")
    var wantToShareCourse:String? = null
) : Parcelable
