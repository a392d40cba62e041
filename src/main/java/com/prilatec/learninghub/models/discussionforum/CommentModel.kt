/*
 * Describes one course discussion comment read from snake_case JSON keys, with every field
 * nullable so that absent keys stay null.
 */
package com.prilatec.learninghub.models.discussionforum

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * This is a plain class rather than a data class, so two instances are equal only when they are
 * the same object.
 */
@Parcelize
class CommentModel (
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
    @SerializedName("comment_date_time")
    var commentDateTime: String? = null ,
): Parcelable
