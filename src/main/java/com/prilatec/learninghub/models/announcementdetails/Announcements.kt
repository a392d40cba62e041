/*
 * Holds the full record of one announcement in a details response, each field filled by Gson from
 * its snake_case key; id is an Int here, while the list model keeps it as a String.
 */
package com.prilatec.learninghub.models.announcementdetails

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Announcements {

    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("title")
    @Expose
    var title: String? = null

    @SerializedName("description")
    @Expose
    var description: String? = null

    @SerializedName("from_date")
    @Expose
    var fromDate: String? = null

    @SerializedName("till_date")
    @Expose
    var tillDate: String? = null

    @SerializedName("file")
    @Expose
    var file: String? = null

    @SerializedName("actual_file_name")
    @Expose
    var actualFileName: String? = null

    /**
     * The deletion flag is kept as text, not a Boolean.
     */
    @SerializedName("is_deleted")
    @Expose
    var isDeleted: String? = null

    @SerializedName("created_by")
    @Expose
    var createdBy: String? = null

    @SerializedName("created_date")
    @Expose
    var createdDate: String? = null

    /**
     * Typed Any, so Gson stores whatever JSON value arrives, such as a string, number or map;
     * modifiedBy works the same way.
     */
    @SerializedName("modified_date")
    @Expose
    var modifiedDate: Any? = null

    @SerializedName("modified_by")
    @Expose
    var modifiedBy: Any? = null

}
