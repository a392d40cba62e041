/*
 * Holds one transcript record, read from JSON by Gson and passed between Android components as a
 * Parcelable. Each property takes its value from the JSON key in its annotation. Several property
 * names differ from their keys, so renaming a property leaves parsing unchanged, but editing a key
 * string changes which JSON field is read.
 */
package com.prilatec.learninghub.models.myteam

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
class TranscriptArrayList(
        @SerializedName("id")
        var id: Int,
        @SerializedName("name")
        var name: String,
        @SerializedName("course_cat_id")
        var category: String,
        @SerializedName("average_score")
        var score: String,
        @SerializedName("type")
        var type: String,
        @SerializedName("lear_path_name")
        var learningPathName: String,
        @SerializedName("session_name")
        var sessionName: String,
        @SerializedName("credits")
        var credit: String,
        @SerializedName("average_code")
        var averageCode: String,
        @SerializedName("course_code")
        var code: String,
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
