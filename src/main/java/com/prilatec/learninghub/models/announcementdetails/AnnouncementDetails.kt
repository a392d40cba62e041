/*
 * Wraps the single announcement record found under the JSON key announcements.
 */
package com.prilatec.learninghub.models.announcementdetails

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AnnouncementDetails {

    @SerializedName("announcements")
    @Expose
    var announcements: Announcements? = null

}
