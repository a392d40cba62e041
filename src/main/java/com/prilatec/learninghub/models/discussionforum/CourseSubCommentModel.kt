/*
 * Describes a comment in a course discussion thread, mapped from snake_case JSON. It carries the
 * author's name and picture fields, an edit/delete flag, like and reply counts, and two nested
 * lists: likes, and replies under sub_commment. Parcelize lets the whole tree, nested lists
 * included, travel between Android components.
 */
package com.prilatec.learninghub.models.discussionforum

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Every property has a default, so Kotlin emits a no-argument constructor. The lists start as
 * empty ArrayLists, but an explicit JSON null still leaves them null.
 */
@Parcelize
class CourseSubCommentModel(
    @SerializedName("id")
    var id: Int? = null ,
    @SerializedName("course_id")
    var courseId: Int? = null ,
    @SerializedName("user_id")
    var userId: Int? = null ,
    @SerializedName("comment_parent_id")
    var commentParentId: Int? = null ,
    @SerializedName("comments")
    var comments: String? = null ,
    @SerializedName("role_by")
    var roleBy: String? = null ,
    @SerializedName("l_id")
    var lId: Int? = null,
    @SerializedName("comment_date_time")
    var commentDateTime: String? = null ,
    @SerializedName("profile_pic")
    var profilePic: String? = null ,
    @SerializedName("l_fname")
    var lFname: String? = null ,
    @SerializedName("l_lname")
    var lLname: String? = null ,
    @SerializedName("is_edit_delete")
    var isEditDelete: Boolean? = null ,
    @SerializedName("username")
    var userName: String? = null ,
    @SerializedName("profile_pic_url")
    var profilePicUrl: String? = null ,
    @SerializedName("total_likes")
    var totalLikes: Int? = null ,
    @SerializedName("total_comments")
    var totalComments: Int? = null ,
    @SerializedName("likes")
    @Expose
    var likes: List<LikesCommentModel>? = ArrayList(),
    @SerializedName("sub_commment")
    @Expose
    var courseSubComments: List<CourseSubSubCommentsModel>? = ArrayList(),
): Parcelable
