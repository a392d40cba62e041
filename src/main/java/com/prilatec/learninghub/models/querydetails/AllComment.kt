/*
 * Holds one comment on a query, parsed by Gson, with its author details nested in UserDetails.
 */
package com.prilatec.learninghub.models.querydetails

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AllComment {
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("query_id")
    @Expose
    var queryId: Int? = null

    @SerializedName("description")
    @Expose
    var description: String? = null

    /**
     * Attachment data for the comment is held in fileName, fileSize, strFileSize and thumbImage.
     */
    @SerializedName("file_name")
    @Expose
    var fileName: String? = null

    /**
     * Here fromUser and toUser are strings, while OriginalQueryDatum types them as Int.
     */
    @SerializedName("from_user")
    @Expose
    var fromUser: String? = null

    @SerializedName("to_user")
    @Expose
    var toUser: String? = null

    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("created_at")
    @Expose
    var createdAt: String? = null

    @SerializedName("updated_at")
    @Expose
    var updatedAt: String? = null

    @SerializedName("thumb_image")
    @Expose
    var thumbImage: String? = null

    @SerializedName("user_details")
    @Expose
    var userDetails: UserDetails? = null

    /**
     * The no-arg constructor sets fileSize to 0, so a missing key leaves it at 0.
     */
    @SerializedName("file_size")
    @Expose
    var fileSize: Int = 0

    @SerializedName("file_size_str")
    @Expose
    var strFileSize: String? = null

    @SerializedName("bitmap")
    @Expose
    var bitmap: String? = null

    @SerializedName("local_path")
    @Expose
    var localPath: String? = null

    /**
     * False unless the JSON supplies the flag.
     */
    @SerializedName("is_downloading")
    @Expose
    var isDownloading: Boolean = false
}
