/*
 * Top-level download response holding a status flag, the course folders and the flat asset list,
 * which stays empty rather than null when missing.
 */
package com.prilatec.learninghub.models.downloadassets

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

class DownloadAsset {
    @Expose
    @SerializedName("status")
    var status: Boolean? = null

    @Expose
    @SerializedName("all_folders")
    var allFolders: List<AllFolder>? = null

    @Expose
    @SerializedName("assets")
    var assets: List<Asset> = ArrayList()
}
