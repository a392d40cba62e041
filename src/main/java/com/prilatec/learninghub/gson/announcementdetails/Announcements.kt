/*
 * Gson-mapped single announcement with its file and audit fields; absent keys leave the matching
 * field null.
 */
package com.prilatec.learninghub.gson.announcementdetails

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Announcements {

    /**
     * The id is read as an Int, while the list item Announcement reads id as a String. A JSON id
     * that is not numeric makes parsing fail.
     */
    @Expose
    @SerializedName("id")
    var id: Int? = null
    @Expose
    @SerializedName("title")
    var title: String? = null
    @Expose
    @SerializedName("description")
    var description: String? = null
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
    @SerializedName("actual_file_name")
    var actualFileName: String? = null
    /**
     * is_deleted is a raw String, and nothing here filters out deleted entries.
     */
    @Expose
    @SerializedName("is_deleted")
    var isDeleted: String? = null
    @Expose
    @SerializedName("created_by")
    var createdBy: String? = null
    @Expose
    @SerializedName("created_date")
    var createdDate: String? = null
    /**
     * Both modified fields are typed Any, so Gson accepts whatever JSON value arrives, such as
     * null, a string or a number. Callers must check the runtime type before using them.
     */
    @Expose
    @SerializedName("modified_date")
    var modifiedDate: Any? = null
    @Expose
    @SerializedName("modified_by")
    var modifiedBy: Any? = null

}
