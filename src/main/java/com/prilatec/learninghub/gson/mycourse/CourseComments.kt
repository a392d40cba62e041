/*
 * Maps one course discussion comment from JSON by Gson key names and makes it Parcelable so it can
 * be passed between Android components. Alongside the text and author fields it carries its likes
 * and nested sub-comments as lists, plus like and comment totals read as given and never
 * recomputed from those lists.
 */
package com.prilatec.learninghub.gson.mycourse

import android.os.Parcelable
import com.prilatec.learninghub.models.discussionforum.CourseSubCommentModel
import com.prilatec.learninghub.models.discussionforum.LikesCommentModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
class CourseComments(

    @SerializedName("id")
    var id: Int? = null,

    @SerializedName("course_id")
    var courseId: Int? = null,

    @SerializedName("user_id")
    var userId: Int? = null,

    @SerializedName("comment_parent_id")
    var commentParentId: Int? = null,

    @SerializedName("comments")
    var comments: String? = null,

    @SerializedName("role_by")
    var roleBy: String? = "",

    @SerializedName("comment_date_time")
    var commentDateTime: String? = "",

    @SerializedName("l_role")
    var lRole: String? = null,

    @SerializedName("role_id")
    var roleId: Int? = null,

    @SerializedName("user_type")
    var userType: String? = null,

    @SerializedName("l_id")
    var lId: Int? = null,

    @SerializedName("profile_pic")
    var profilePic: String? = null,

    @SerializedName("l_fname")
    var lFname: String? = null,

    @SerializedName("l_lname")
    var lLname: String? = null,

    @SerializedName("is_edit_delete")
    var isEditDelete: Boolean? = null,

    @SerializedName("username")
    var userName: String? = null,

    @SerializedName("profile_pic_url")
    var profilePicUrl: String? = null,

    @SerializedName("total_likes")
    var totalLikes: Int? = null,

    @SerializedName("total_comments")
    var totalComments: Int? = null,

    @SerializedName("likes")
    var likes: List<LikesCommentModel>? = ArrayList(),

    @SerializedName("sub_comments")
    @Expose
    var courseSubComments: List<CourseSubCommentModel>? = ArrayList<CourseSubCommentModel>()

) : Parcelable
