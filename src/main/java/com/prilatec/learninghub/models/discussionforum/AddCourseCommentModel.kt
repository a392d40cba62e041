/*
 * Holds the server's reply after a course comment is added: the new ids, a status flag and a list
 * of parent-comment records.
 */
package com.prilatec.learninghub.models.discussionforum

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize builds the Parcel read and write code from these four constructor properties.
 */
@Parcelize
data class AddCourseCommentModel(
    @SerializedName("get_last_parent_comment")
    var getLastParentComment: List<GetLastParentCommentModel>,
    @SerializedName("last_insert_id")
    @Expose
    var lastInsertId: String? = null,
    @SerializedName("commentID")
    @Expose
    var commentId: Int? = null,
    @SerializedName("status")
    @Expose
    var status: Boolean? = null,
) : Parcelable
