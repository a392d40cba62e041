/*
 * Holds one like on a comment, with the liker's names, picture and username, as Gson reads it from
 * JSON. It is Parcelable, so it can be put into a Bundle. Because every constructor parameter has
 * a default, the JVM class also gets a no-argument constructor.
 */
package com.prilatec.learninghub.models.discussionforum

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the parcel code from the primary constructor properties, so a new field
 * belongs in that constructor. The fields carry no Expose, so a Gson that requires it would skip
 * them.
 */
@Parcelize
class LikesCommentModel(
    @SerializedName("id")
    var id: Int? = null,

    @SerializedName("comment_id")
    var commentId: Int? = null,

    @SerializedName("user_id")
    var userId: Int? = null,

    @SerializedName("l_id")
    var lId: Int? = null,

    @SerializedName("like_date_time")
    var likeDateTime: String? = null,

    @SerializedName("profile_pic")
    var profilePic: String? = null,

    @SerializedName("l_fname")
    var lFname: String? = null,

    @SerializedName("l_lname")
    var lLname: String? = null,

    @SerializedName("profile_pic_url")
    var profilePicUrl: String? = null,

    @SerializedName("username")
    var userName: String? = null
) : Parcelable
