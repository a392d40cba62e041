/*
 * Holds one transcript record as read from JSON by Gson, with each field bound to its key through
 * @SerializedName. Credits, score, dates and the category id are all kept as strings, so any
 * arithmetic or date handling has to parse them first.
 */
package com.prilatec.learninghub.models.profile

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
class TranscriptCreditModel(

    @SerializedName("id")
    var id: Int,

    @SerializedName("learning_path_id")
    var learningPathId: String,

    @SerializedName("name")
    var name: String,

    @SerializedName("session_name")
    var sessionName: String,

    @SerializedName("credits")
    var credit: String,

    @SerializedName("average_score")
    var score: String,

    @SerializedName("course_code")
    var code: String,

    @SerializedName("course_cat_id")
    var category: String,

    @SerializedName("type")
    var type: String,

    @SerializedName("assign_date")
    var assignDate: String,

    @SerializedName("first_access_date")
    var firstAccessDate: String,

    @SerializedName("last_access_date")
    var lastAccessDate: String,

    @SerializedName("completion_date")
    var completionDate: String,

    @SerializedName("status")
    var status: String,

    @SerializedName("lear_path_name")
    var learningPathName: String,

    @SerializedName("course_id")
    var courseId: Int
) : Parcelable
