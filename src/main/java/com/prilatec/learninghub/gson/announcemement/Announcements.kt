/*
 * Gson-mapped, Serializable page of announcements: a status flag, a page number and the list of
 * Announcement items, each null if missing from the JSON.
 */
package com.prilatec.learninghub.gson.announcemement

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Announcements : Serializable {

    @Expose
    @SerializedName("status")
    var status: Boolean? = null
    @Expose
    @SerializedName("announcement_page")
    var announcementPage: Int? = null
    @Expose
    @SerializedName("announcements")
    var announcements: List<Announcement>? = null

}
