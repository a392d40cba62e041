/*
 * Holds a comment record read by Gson from a JSON response. No field stores a count, so any total
 * has to come from the records the caller receives. All fields are nullable and start as null, and
 * Serializable allows passing the object between screens.
 */
package com.prilatec.learninghub.models.discussionforum

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class GetTotalCommentCount : Serializable {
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
     * This model mixes types: role_id is read as String and l_id as Int, so a non-numeric l_id
     * makes Gson fail the parse.
     */
    @SerializedName("role_id")
    @Expose
    var roleId: String? = null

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
