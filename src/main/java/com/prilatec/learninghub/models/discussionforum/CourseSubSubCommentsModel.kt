/*
 * Holds one comment record from the discussion forum as Gson parses it from JSON, and
 * @SerializedName maps each snake_case key onto a camelCase property. Every property is nullable
 * and defaults to null, so a key missing from the response simply leaves its property null.
 * @Parcelize generates the Parcelable code, so an instance can be put in an Intent or Bundle.
 */
package com.prilatec.learninghub.models.discussionforum

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * Because every parameter has a default, the JVM class also gets a no-argument constructor. As a
 * plain class rather than a data class, it compares by identity.
 */
@Parcelize
class CourseSubSubCommentsModel
    (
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
    var roleBy: String? = null,
    @SerializedName("l_id")
    var lId: Int? = null,
    @SerializedName("comment_date_time")
    var commentDateTime: String? = null,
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
    var totalLikes: Int? = null
) : Parcelable
