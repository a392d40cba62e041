/*
 * Top-level download-assets response: a status flag, the folders and the assets. The assets list
 * starts empty rather than null.
 */
package com.prilatec.learninghub.gson.downloadassets

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DownloadAsset {

    @SerializedName("status")
    @Expose
    var status: Boolean? = null

    @SerializedName("all_folders")
    @Expose
    var allFolders: List<AllFolder>? = null

    @SerializedName("assets")
    @Expose
    var assets: List<Asset> = arrayListOf()


}
