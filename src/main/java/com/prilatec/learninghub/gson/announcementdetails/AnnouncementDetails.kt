/*
 * Gson-mapped wrapper whose only field holds a single announcement object read from the
 * announcements key.
 */
package com.prilatec.learninghub.gson.announcementdetails

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AnnouncementDetails {

    @Expose
    @SerializedName("announcements")
    var announcements: Announcements? = null

}
