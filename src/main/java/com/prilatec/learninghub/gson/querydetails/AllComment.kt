/*
 * One comment in a query's comment list, mapped by Gson from snake_case JSON keys, with the
 * related user's profile nested in userDetails.
 */
package com.prilatec.learninghub.gson.querydetails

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

    @SerializedName("file_name")
    @Expose
    var fileName: String? = null

    /**
     * The user fields are strings here, while OriginalQueryDatum maps the same keys to Int.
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
     * This is a non-null Int, so a missing file_size leaves it at 0, and 0 can also mean the size
     * was absent.
     */
    @SerializedName("file_size")
    @Expose
    var fileSize: Int = 0

}
