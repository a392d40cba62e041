/*
 * Holds the comment that Gson reads from a JSON response, with the same keys as
 * GetCommentLikeUsersModel. Every property is nullable and defaults to null, so absent keys stay
 * null. Serializable allows the object to travel inside an Intent or Bundle.
 */
package com.prilatec.learninghub.models.discussionforum

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class GetLastCommentModel : Serializable {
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

    /**
     * role_id and l_id are typed Int here, so Gson fails the parse if either key holds text it
     * cannot read as a number, such as "abc".
     */
    @SerializedName("role_id")
    @Expose
    var roleId: Int? = null

    @SerializedName("l_role")
    @Expose
    var lRole: String? = null

    @SerializedName("l_id")
    @Expose
    var lId: Int? = null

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
