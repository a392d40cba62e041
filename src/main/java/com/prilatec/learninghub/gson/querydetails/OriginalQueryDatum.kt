/*
 * One entry of the originalQueryData list in QueryDetails_, with the same keys as AllComment but
 * without thumb_image, user_details or file_size.
 */
package com.prilatec.learninghub.gson.querydetails

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class OriginalQueryDatum {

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
     * Here from_user and to_user are Int, so a JSON value that is not numeric makes Gson fail
     * while parsing.
     */
    @SerializedName("from_user")
    @Expose
    var fromUser: Int? = null

    @SerializedName("to_user")
    @Expose
    var toUser: Int? = null

    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("created_at")
    @Expose
    var createdAt: String? = null

    @SerializedName("updated_at")
    @Expose
    var updatedAt: String? = null

}
