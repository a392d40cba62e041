/*
 * Describes one downloadable asset as Gson reads it from JSON, and can be sent as either
 * Serializable or Parcelable. A round trip through a Parcel returns an Asset with every field at
 * its default: null strings, false, and an empty fileSize.
 */
package com.prilatec.learninghub.models.downloadassets

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Asset() : Serializable, Parcelable {
    @Expose
    @SerializedName("link")
    var link: String? = null

    @Expose
    @SerializedName("name")
    var name: String? = null

    @Expose
    @SerializedName("type")
    var type: String? = null

    @Expose
    @SerializedName("module_type")
    var moduleType: String? = null

    @Expose
    @SerializedName("mandatory_optional")
    var mandatoryOptional: String? = null

    @Expose
    @SerializedName("module_thumbnail")
    var moduleThumbnail: String? = null

    @Expose
    @SerializedName("module_id")
    var moduleId: String? = null

    @Expose
    @SerializedName("folder_id")
    var folderId: String? = null

    /**
     * The class has a no-argument constructor, so Gson keeps this false default when the JSON
     * lacks the key.
     */
    @Expose
    @SerializedName("isDownloading")
    var isDownloading = false

    @Expose
    @SerializedName("is_downloaded")
    var is_downloaded: String? = null

    /**
     * Defaults to an empty string rather than null, so callers can read it without a null check.
     */
    @Expose
    @SerializedName("file_size")
    var fileSize: String = ""


    // No state is read from the parcel; a fresh empty asset is created.
    constructor(source: Parcel) : this() {

    }

    // No state is written to the parcel.
    override fun writeToParcel(dest: Parcel, flags: Int) {

    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Asset> = object : Parcelable.Creator<Asset> {
            override fun createFromParcel(source: Parcel): Asset {
                return Asset(source)
            }

            // Returns an array of the requested size, filled with nulls.
            override fun newArray(size: Int): Array<Asset?> {
                return arrayOfNulls(size)
            }
        }
    }

}
