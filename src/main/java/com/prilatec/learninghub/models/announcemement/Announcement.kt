/*
 * Holds one announcement that Gson fills from the named JSON keys and that is passed between
 * Android components as a Parcelable. Equality and hashing use only the id; addSeeAllView has no
 * JSON key.
 */
package com.prilatec.learninghub.models.announcemement

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
class Announcement(
    @SerializedName("id") var id: String? = null,
    @SerializedName("title") var title: String? = null,
    @SerializedName("description") var description: String? = null,
    @SerializedName("title_for_dashboard") var title_for_dashboard: String? = null,
    @SerializedName("from_date") var fromDate: String? = null,
    @SerializedName("till_date") var tillDate: String? = null,
    @SerializedName("file") var file: String? = null,
    @SerializedName("file_extension") var fileExtension: String? = null,
    var addSeeAllView: Boolean = false
) : Parcelable {

    /**
     * Ids alone decide equality, even when other fields differ, and two announcements with null
     * ids count as equal.
     */
    override fun equals(other: Any?): Boolean {
        return other is Announcement && this.id == other.id
    }

    override fun hashCode(): Int {
        // A null id hashes to 0, in line with equals treating null ids alike.
        return id?.hashCode() ?: 0
    }
}
