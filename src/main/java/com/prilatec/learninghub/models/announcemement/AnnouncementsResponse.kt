/*
 * Holds one page of announcements from a list response, with a status flag, the page number and a
 * total count; totalCount starts at 20 when the constructor default is used.
 */
package com.prilatec.learninghub.models.announcemement

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
class AnnouncementsResponse(
    @SerializedName("status") var status: Boolean? = null,
    @SerializedName("announcement_page") var announcementPage: Int? = null,
    @SerializedName("announcements") var announcements: ArrayList<Announcement>? = null,
    @SerializedName("total_announcements") var totalCount: Int? = 20
) : Parcelable
