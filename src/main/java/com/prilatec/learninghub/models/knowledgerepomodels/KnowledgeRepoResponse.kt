/*
 * Holds a knowledge repository response parsed by Gson, which maps each JSON key named in a
 * SerializedName annotation onto its field. It is Parcelable via Parcelize, so it can be passed in
 * a Bundle or Intent.
 */
package com.prilatec.learninghub.models.knowledgerepomodels

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class KnowledgeRepoResponse (
    @SerializedName("status")
    var status:Boolean?=null,

    @SerializedName("title")
    var title: String?=null,

    @SerializedName("access_ids")
    var accessIds: Array<String>?=null,

    var page: Int =-1,

    @SerializedName("file_types")
    var fileTypes:FileTypesModel?=null,

    @SerializedName("folder_id")
    var folderId:String="",

    @SerializedName("folder_name")
    var folderName:String="",

    @SerializedName("total_pages")
    var totalPages:Int=-1,

    @SerializedName("catalog_courses")
    var learningObjects: ArrayList<KnowledgeRepoModel> = arrayListOf(),

    @SerializedName("is_access_learning_obj")
    var isAccessLearningObjectsList: ArrayList<String> = arrayListOf(),
): Parcelable
