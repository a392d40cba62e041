/*
 * Carries one user query: its subject and message, the query_id, an is_deleted flag held as an Int
 * and a Boolean status, each bound by Gson to its JSON key.
 */
package com.prilatec.learninghub.models

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class AskQueryModel(
    @SerializedName("subject")
    @Expose
    var subject: String? = null,
    @SerializedName("message")
    @Expose
    var message: String? = null,
    @SerializedName("query_id")
    @Expose
    var queryId: Int? = null,
    @SerializedName("is_deleted")
    @Expose
    var isDeleted: Int? = null,
    @SerializedName("status")
    @Expose
    var status: Boolean? = null
) : Parcelable
