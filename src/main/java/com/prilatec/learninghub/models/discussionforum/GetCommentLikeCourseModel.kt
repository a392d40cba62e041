/*
 * Holds a comment's like details from a JSON response: the list of liking users along with totals
 * and identifiers. Missing keys stay null.
 */
package com.prilatec.learninghub.models.discussionforum

import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * getCommentLikeUsers is the only parameter without a default value, so anyone who constructs this
 * class must supply the list. The property named Classes takes the JSON key "class".
 */
@Parcelize
data class GetCommentLikeCourseModel
    (
    @SerializedName("getCommentLikeUsers")
    var getCommentLikeUsers: List<GetCommentLikeUsersModel>,
    @Expose
    @SerializedName("total_likes")
    var totalLikes: Int? = null,
    @Expose
    @SerializedName("commentid")
    var commentId: String? = null,
    @Expose
    @SerializedName("course_id")
    var courseId: String? = null,
    @Expose
    @SerializedName("class")
    var Classes: String? = null,
    @Expose
    @SerializedName("status")
    var status: Boolean? = null

) : Parcelable
