/*
 * Wraps the single status flag in a comment-delete response, parsed by Gson and made Parcelable by
 * @Parcelize.
 */
package com.prilatec.learninghub.models.discussionforum

import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class DeleteCourseCommentModel
    (
    @Expose
    @SerializedName("status")
    var status: Boolean? = null
) : Parcelable
