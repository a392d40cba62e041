/*
 * Describes one downloadable item from the download-assets response. Gson reads it from JSON, and
 * it can be passed between Android components as Serializable or Parcelable.
 */
package com.prilatec.learninghub.gson.downloadassets

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Asset constructor() : Serializable, Parcelable {

    @SerializedName("link")
    @Expose
    var link: String? = null
    @SerializedName("name")
    @Expose
    var name: String? = null
    @SerializedName("type")
    @Expose
    var type: String? = null
    @SerializedName("module_type")
    @Expose
    var moduleType: String? = null

    /**
     * Non-null and starts empty. It stays empty when Gson builds the object through the
     * no-argument constructor and the JSON has no file_size key.
     */
    @SerializedName("file_size")
    @Expose
    var fileSize: String = ""

    @SerializedName("mandatory_optional")
    @Expose
    var mandatoryOptional: String? = null
    @SerializedName("module_id")
    @Expose
    var moduleId: String? = null
    @SerializedName("folder_id")
    @Expose
    var folderId: String? = null

    /**
     * Defaults to false when the key is absent, unlike is_downloaded, which is kept as a string.
     */
    @SerializedName("isDownloading")
    @Expose
    var isDownloading: Boolean = false

    @SerializedName("is_downloaded")
    @Expose
    var is_downloaded: String? = null

    constructor(parcel: Parcel) : this() {

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {

    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /* This field is required if you are parceling objects*/
        @JvmField
        val CREATOR = object : Parcelable.Creator<Asset> {

            override fun createFromParcel(parcel: Parcel): Asset {
                return Asset(parcel)
            }

            override fun newArray(size: Int): Array<Asset?> {
                return arrayOfNulls(size)
            }
        }
    }

}
