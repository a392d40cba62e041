/*
 * Shows announcements as swipeable rows, each with a title, an HTML-rendered description and an
 * icon chosen from the attached file's extension. Swipe state is handled by the
 * RecyclerSwipeAdapter item manager: every created row gets a listener that closes other rows when
 * one starts opening, and each bind ties the row to its position through mItemManger. Taps on the
 * row body and on the revealed delete area go to the AnnouncementAdapterClickListener, the delete
 * tap together with the bound position. clearSelections and closeItemAtPosition let the owner
 * close rows from outside.
 */
package com.prilatec.learninghub.adapters

import android.content.Context
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView

import com.daimajia.swipe.SwipeLayout
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter
import com.prilatec.learninghub.R
import com.prilatec.learninghub.models.announcemement.Announcement

import kotlinx.android.synthetic.main.layout_item_new_theme_annoucement.view.*

class AnnouncementAdapter(
        private var arrAnnouncements: ArrayList<Announcement>,
        private val brandColor: Int,
        private val announcementAdapterClickListener: AnnouncementAdapterClickListener
) : RecyclerSwipeAdapter<AnnouncementAdapter.ViewHolder>() {
    // Taken from the parent view in onCreateViewHolder.
    lateinit var context: Context

    private val swipeOpenStates = SparseBooleanArray()
    private var selectionsCleared = false

    interface AnnouncementAdapterClickListener {
        fun onAnnouncementSelected(announcement: Announcement)
        fun onDeleteAnnouncementClicked(announcement: Announcement, position: Int)
    }

    // Closes every open swipe row through the item manager and rebinds all rows so their views
    // show the closed state.
    fun clearSelections() {
        selectionsCleared = true
        swipeOpenStates.clear()
        mItemManger.closeAllItems()
        notifyDataSetChanged()
    }

    // Closes only the swipe row at this adapter position through the item manager; other rows keep
    // their state.
    fun closeItemAtPosition(position: Int) {
        mItemManger.closeItem(position)
    }

    override fun getItemCount(): Int {
        return arrAnnouncements.size
    }



    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val announcement = arrAnnouncements[position]
        holder.itemView.txtAnnoucementTitle.text = announcement.title
        // description must be non-null or the !! throws; its HTML is parsed into styled text in
        // legacy mode.
        holder.itemView.txtAnnoucementDescription.text = HtmlCompat.fromHtml(announcement.description!!, HtmlCompat.FROM_HTML_MODE_LEGACY)
        holder.itemView.imgDelete.background.setTint(brandColor)
        // The play overlay is hidden on every bind because rows are recycled; only the mp4 branch
        // turns it back on.
        holder.itemView.imgPlay.visibility = View.GONE
        var showDefaultPic = false
        if (announcement.file == null || announcement.file!!.isEmpty()) {
            showDefaultPic = true
        }
        val fileExtension = announcement.fileExtension
        // A missing or empty file name, or a gif extension, falls back to the generic announcement
        // icon with no padding.
        if (showDefaultPic || fileExtension == "gif") {
            holder.itemView.imgAnnouncement.setImageResource(R.drawable.ic_announcement)
            holder.itemView.imgAnnouncement.setPadding(0, 0, 0, 0)
        } else {
            // Matching is exact and case-sensitive. An extension not listed here gets the generic
            // announcement icon.
            when (fileExtension) {
                "pdf" -> {
                    // Document-type icons (pdf, mp3 and the Office formats) are inset by 20 pixels
                    // on each side, while picture and generic icons are drawn with no padding.
                    holder.itemView.imgAnnouncement.setImageResource(R.drawable.ic_pdf)
                    holder.itemView.imgAnnouncement.setPadding(20, 20, 20, 20)

                }
                "jpg", "png", "jpeg" -> {
                    holder.itemView.imgAnnouncement.setImageResource(R.drawable.ic_picture)
                    holder.itemView.imgAnnouncement.setPadding(0, 0, 0, 0)
                }
                "mp3" -> {
                    holder.itemView.imgAnnouncement.setImageResource(R.drawable.ic_audio)
                    holder.itemView.imgAnnouncement.setPadding(20, 20, 20, 20)
                }
                "doc", "docx" -> {
                    holder.itemView.imgAnnouncement.setImageResource(R.drawable.ic_word)
                    holder.itemView.imgAnnouncement.setPadding(20, 20, 20, 20)
                }
                "ppt", "pptx" -> {
                    holder.itemView.imgAnnouncement.setImageResource(R.drawable.ic_ppt)
                    holder.itemView.imgAnnouncement.setPadding(20, 20, 20, 20)
                }
                "xls","xlsx"->{
                    holder.itemView.imgAnnouncement.setImageResource(R.drawable.ic_excel)
                    holder.itemView.imgAnnouncement.setPadding(20, 20, 20, 20)
                }
                "mp4" -> {
                    // Video rows clear the image and show the play overlay in place of a type
                    // icon.
                    holder.itemView.imgPlay.visibility = View.VISIBLE
                    holder.itemView.imgAnnouncement.setImageResource(0)
                }
                else -> {
                    holder.itemView.imgAnnouncement.setImageResource(R.drawable.ic_announcement)
                    holder.itemView.imgAnnouncement.setPadding(0, 0, 0, 0)
                }
            }
        }
        holder.itemView.swipe.showMode = SwipeLayout.ShowMode.LayDown
        // Registers this row's swipe layout with the item manager under its position, so the open
        // or closed state follows the position rather than the recycled view.
        mItemManger.bindView(holder.itemView, position)

        holder.itemView.layoutAnnouncement.setOnClickListener {
            announcementAdapterClickListener.onAnnouncementSelected(announcement)
        }
        holder.itemView.layoutDeleteAnnoucement.setOnClickListener {
            // position is the value captured at bind time and is passed to the listener together
            // with the announcement.
            announcementAdapterClickListener.onDeleteAnnouncementClicked(announcement, position)
        }
    }

    override fun getSwipeLayoutResourceId(position: Int): Int {
        return R.id.swipe
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_item_new_theme_annoucement, parent, false)
        // The swipe listener is attached once per created view, not on every bind; only
        // onStartOpen does anything, closing every other row so that at most one stays open.
        view.swipe.addSwipeListener(object : SwipeLayout.SwipeListener {
            override fun onStartOpen(layout: SwipeLayout?) {
                mItemManger.closeAllExcept(layout)
            }

            override fun onOpen(layout: SwipeLayout?) {

            }

            override fun onStartClose(layout: SwipeLayout?) {

            }

            override fun onClose(layout: SwipeLayout?) {

            }

            override fun onUpdate(layout: SwipeLayout?, leftOffset: Int, topOffset: Int) {

            }

            override fun onHandRelease(layout: SwipeLayout?, xvel: Float, yvel: Float) {

            }
        })
        context = parent.context
        return ViewHolder(view)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
