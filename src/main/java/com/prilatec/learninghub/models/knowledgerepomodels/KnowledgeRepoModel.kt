/*
 * Holds one knowledge-repository entry parsed from JSON, with Gson mapping the snake_case keys
 * named in the annotations onto these properties, and lets the entry pass between Android
 * components as a Parcelable.
 */
package com.prilatec.learninghub.models.knowledgerepomodels

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the parcel read and write code from the constructor properties; because
 * every parameter has a default, Kotlin also emits a no-argument constructor, so keys absent from
 * the JSON keep these values, such as -1 for the ints and null for url or the dates.
 */
@Parcelize
data class KnowledgeRepoModel(
        var id : String = "",
        @SerializedName("original_file_name")
        var originalFileName : String = "",
        @SerializedName("module_thumbnail")
        var moduleThumbnail : String = "",
        @SerializedName("kr_folder_id")
        var krFolderId : Int = -1,
        var file : String = "",
        @SerializedName("mod_type")
        var modType : String = "",
        var type : String = "",
        var url : String? = null,
        @SerializedName("embed_code")
        var embedCode : String = "",
        @SerializedName("created_by")
        var createdBy : Int = -1,
        var thumbnail : String = "",
        @SerializedName("start_date")
        var startDate : String? = null,
        @SerializedName("end_date")
        var endDate : String? = null,
        var name : String = "",
        var description : String = "",
        var keywords : String = "",
        @SerializedName("file_types")
        var fileTypes : String = "",
        @SerializedName("file_or_folder")
        var fileOrFolder : String = "",
        @SerializedName("status")
        var status : Int = -1,
        @SerializedName("thumbnail_link")
        var thumbnailLink: String? = null,
        @SerializedName("object_url")
        var objectUrl: String = ""
): Parcelable {
    /**
     * Replaces the generated data class text: string fields appear in single quotes, while Int and
     * nullable fields print bare, so an unset url shows as url=null.
     */
    override fun toString(): String {
        return "KnowledgeRepoModel(id='$id', originalFileName='$originalFileName', moduleThumbnail='$moduleThumbnail', krFolderId=$krFolderId, file='$file', modType='$modType', type='$type', url=$url, embedCode='$embedCode', createdBy=$createdBy, thumbnail='$thumbnail', startDate=$startDate, endDate=$endDate, name='$name', description='$description', keywords='$keywords', fileTypes='$fileTypes', fileOrFolder='$fileOrFolder', status=$status, thumbnailLink=$thumbnailLink)"
    }
}
