/*
 * Computes how an old and a new announcement list differ for a RecyclerView DiffUtil pass, taking
 * sizes from each list and matching entries by id. The constructor takes the new list before the
 * old one, and both the identity and the content checks compare only ids.
 */
package com.prilatec.learninghub.announcements

import androidx.recyclerview.widget.DiffUtil
import com.prilatec.learninghub.models.announcemement.Announcement
import java.util.ArrayList

class AnnouncementDiffUtilCallback(
    var newAnnouncements: ArrayList<Announcement>,
    var oldAnnouncement: ArrayList<Announcement>
    ) :
    DiffUtil.Callback() {

    override fun getOldListSize(): Int {
        return oldAnnouncement.size
    }

    override fun getNewListSize(): Int {
        return newAnnouncements.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldAnnouncement[oldItemPosition].id == newAnnouncements[newItemPosition].id
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldAnnouncement[oldItemPosition].id == newAnnouncements[newItemPosition].id
    }
}
