/*
 * Holds one comment record, with its author's name, picture and role, as Gson fills it from a JSON
 * response; Serializable lets the object be passed whole, for example in an Intent or Bundle. Each
 * property is nullable and starts as null, so a key missing from the JSON leaves that field null.
 */
package com.prilatec.learninghub.models.discussionforum

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Gson maps each field by its SerializedName key; Expose only matters when Gson is built to skip
 * fields that lack it.
 */
class GetCommentLikeUsersModel : Serializable {
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("course_id")
    @Expose
    var courseId: Int? = null

    @SerializedName("user_id")
    @Expose
    var userId: Int? = null

    @SerializedName("comment_parent_id")
    @Expose
    var commentParentId: Int? = null

    @SerializedName("comments")
    @Expose
    var comments: String? = null

    @SerializedName("comment_date_time")
    @Expose
    var commentDateTime: String? = null

    @SerializedName("role_by")
    @Expose
    var roleBy: String? = null

    @SerializedName("l_role")
    @Expose
    var lRole: String? = null

    /**
     * Here role_id and l_id are read as String, while GetLastCommentModel reads the same keys as
     * Int, so the type chosen decides how Gson converts each value.
     */
    @SerializedName("role_id")
    @Expose
    var roleId: String? = null

    @SerializedName("l_id")
    @Expose
    var lId: String? = null

    @SerializedName("profile_pic")
    @Expose
    var profilePic: String? = null

    @SerializedName("l_fname")
    @Expose
    var lFname: String? = null

    @SerializedName("l_lname")
    @Expose
    var lLname: String? = null
}
