/*
 * Tells a RecyclerView list adapter how to compare announcements between updates; both item
 * identity and content equality are decided only by comparing the announcement ids.
 */
package com.prilatec.learninghub.announcements.diffutils

import androidx.recyclerview.widget.DiffUtil
import com.prilatec.learninghub.models.announcemement.Announcement

class AnnouncementDiffUtil : DiffUtil.ItemCallback<Announcement>(){
    override fun areItemsTheSame(oldItem: Announcement, newItem: Announcement): Boolean {
        return oldItem.id ?.let { id->
            id==newItem.id
        }!!
    }

    override fun areContentsTheSame(oldItem: Announcement, newItem: Announcement): Boolean {
        return  oldItem.id==newItem.id
    }
}
