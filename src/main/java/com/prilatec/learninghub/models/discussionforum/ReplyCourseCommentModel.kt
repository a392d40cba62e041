/*
 * Holds the server's reply to posting a course comment: Gson maps each JSON key to a property
 * through @SerializedName, and @Parcelize generates the Parcelable code so the model can pass
 * between Android components.
 */
package com.prilatec.learninghub.models.discussionforum

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import android.os.Parcelable

@Parcelize
data class ReplyCourseCommentModel(
    @SerializedName("get_last_comment")
    var getLastComment: List<GetLastCommentModel>,

    @SerializedName("get_total_comment_count")
    var getTotalCommentCount: List<GetTotalCommentCount>,

    @Expose
    @SerializedName("last_insert_id")
    var lastInsertId: String? = null,

    @Expose
    @SerializedName("commentID")
    var commentId: Int? = null,

    @Expose
    @SerializedName("status")
    var status: Boolean? = null
) : Parcelable
