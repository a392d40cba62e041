/*
 * Parcelable record of one learning item read from JSON by Gson, covering course and learning path
 * identifiers, credits, score, type, status and dates, all under snake_case keys.
 */
package com.prilatec.learninghub.models

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * No parameter has a default, so there is no no-arg constructor: Gson builds instances without
 * running it, and a key absent from the JSON leaves that property null despite its non-null type.
 */
@Parcelize
class CurrentLearningModel(
        @SerializedName("id")
        var id: Int,

        @SerializedName("learning_path_id")
        var LearningPathId: String,

        @SerializedName("name")
        var name: String,

        @SerializedName("session_name")
        var sessionName: String,

        @SerializedName("course_id")
        var courseId: Int,

        @SerializedName("credits")
        var credit: String,

        @SerializedName("course_code")
        var code: String,

        @SerializedName("course_cat_id")
        var category: String,

        @SerializedName("average_score")
        var score: String,

        @SerializedName("type")
        var type: String,

        @SerializedName("lear_path_name")
        var learningPathName: String,

        @SerializedName("assign_date")
        var assignDate: String,

        @SerializedName("first_access_date")
        var firstAccessDate: String,

        @SerializedName("last_access_date")
        var lastAccessDate: String,

        @SerializedName("completion_date")
        var completionDate: String,

        @SerializedName("status")
        var status: String
) : Parcelable
