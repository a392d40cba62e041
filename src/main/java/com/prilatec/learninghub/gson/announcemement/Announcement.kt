/*
 * Gson-mapped, Serializable record of one announcement in a list. Every value is kept as a
 * nullable String exactly as the JSON gives it, including the id and the dates.
 */
package com.prilatec.learninghub.gson.announcemement

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Announcement : Serializable {

    @Expose
    @SerializedName("id")
    var id: String? = null
    @Expose
    @SerializedName("title")
    var title: String? = null
    @Expose
    @SerializedName("description")
    var description: String? = null
    /**
     * The dates stay raw strings, and nothing here parses them or checks from_date against
     * till_date.
     */
    @Expose
    @SerializedName("from_date")
    var fromDate: String? = null
    @Expose
    @SerializedName("till_date")
    var tillDate: String? = null
    @Expose
    @SerializedName("file")
    var file: String? = null
    @Expose
    @SerializedName("file_extension")
    var fileExtension: String? = null

}
