/*
 * Holds one string per content kind, which Gson fills from same-named JSON keys, except
 * embedVideo, which it reads from embed_video.
 */
package com.prilatec.learninghub.models.knowledgerepomodels

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize builds the Parcelable code from these constructor properties, each defaulting to an
 * empty string.
 */
@Parcelize
data class FileTypesModel(
    var video: String = "",
    var url: String = "",
    @SerializedName("embed_video") var embedVideo: String = "",
    var image: String = "",
    var document: String = "",
    var excel: String = "",
    var audio: String = "",
    var pdf: String = "",
    var ppt: String = "",
    var zip: String = ""
): Parcelable
