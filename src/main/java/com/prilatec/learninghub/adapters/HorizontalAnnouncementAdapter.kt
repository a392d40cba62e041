/*
 * Renders a horizontal strip of announcements with two kinds of row, regular announcement cards
 * and a see-all tile, told apart by each item's addSeeAllView flag. getItemViewType maps that flag
 * to 10 or 11, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills cards
 * with a title, an HTML description and an icon chosen from the attached file's extension. Taps on
 * either kind go to the one HorizontalAnnouncementAdapterClickListener passed in by the owner,
 * which receives the tapped Announcement.
 */
package com.prilatec.learninghub.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.prilatec.learninghub.R
import com.prilatec.learninghub.components.RoundRectCornerImageView
import com.prilatec.learninghub.models.announcemement.Announcement
import com.prilatec.learninghub.utils.getBrandColor
import java.util.ArrayList

class HorizontalAnnouncementAdapter(
    var context: Context,
    private var arrAnnouncements: ArrayList<Announcement>,
    private val announcementAdapterClickListener:HorizontalAnnouncementAdapterClickListener
) :
    RecyclerView.Adapter<HorizontalAnnouncementAdapter.ViewHolder>() {


    /**
     * Binds the see-all tile. Its image background is tinted with getBrandColor(), and a tap hands
     * the placeholder announcement itself to the listener, which can recognise it because
     * addSeeAllView is true.
     */
    private fun bindSeeAllView(holder: ViewHolder, announcement: Announcement) {
        holder.itemView.findViewById<ImageView>(R.id.imgSeeAll).background.setTint(getBrandColor())
        holder.itemView.setOnClickListener {
            announcementAdapterClickListener.onAnnouncementSelected(announcement)
        }
    }

    override fun getItemCount(): Int {
        return arrAnnouncements.size
    }

    override fun getItemViewType(position: Int): Int {
        // Type 11 marks a see-all item and 10 a regular card. onCreateViewHolder treats every
        // value other than 10 as see-all, so the two methods must agree on these numbers. For
        // example, a list whose last item has addSeeAllView true yields 10, 10, 11.
        return if (arrAnnouncements[position].addSeeAllView) 11 else 10
    }

    @SuppressLint("SwitchIntDef")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val announcement = arrAnnouncements[position]
        if (!announcement.addSeeAllView) {
            // The play overlay is hidden first because holders are recycled; only the mp4 branch
            // turns it back on.
            holder.itemView.findViewById<ImageView>(R.id.imgPlay).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.tvAnnounceTitle).text = announcement.title
            holder.itemView.findViewById<TextView>(R.id.tvAnnounceDetails).text =
                HtmlCompat.fromHtml(announcement.description!!, HtmlCompat.FROM_HTML_MODE_LEGACY)

            holder.itemView.setOnClickListener {
                announcementAdapterClickListener.onAnnouncementSelected(arrAnnouncements[position])
            }

            // With no file, or an empty file string, the card shows the generic announcement icon
            // with zero padding and returns before the extension lookup.
            if (announcement.file == null || announcement.file!!.isEmpty()) {
                holder.itemView.findViewById<RoundRectCornerImageView>(R.id.imgAnnouncement).setImageResource(R.drawable.ic_announcement)
                holder.itemView.findViewById<RoundRectCornerImageView>(R.id.imgAnnouncement).setPadding(0, 0, 0, 0)
                return
            }

            // A null or unlisted extension gets the generic announcement icon without padding.
            when (announcement.fileExtension) {
                "jpg", "png", "jpeg" -> {
                    holder.itemView.findViewById<RoundRectCornerImageView>(R.id.imgAnnouncement).setImageResource(R.drawable.ic_picture)
                    holder.itemView.findViewById<RoundRectCornerImageView>(R.id.imgAnnouncement).setPadding(0, 0, 0, 0)
                }
                "gif" -> {
                    holder.itemView.findViewById<RoundRectCornerImageView>(R.id.imgAnnouncement).setImageResource(R.drawable.ic_announcement)
                    holder.itemView.findViewById<RoundRectCornerImageView>(R.id.imgAnnouncement).setPadding(0, 0, 0, 0)
                }
                "mp3", "pdf", "ppt", "pptx", "doc", "docx", "xls", "xlsx" -> {
                    // Only the eight listed extensions reach this inner when, so its else branch
                    // is reached by xls and xlsx alone.
                    val drawable = when (announcement.fileExtension) {
                        "mp3" -> R.drawable.ic_audio
                        "pdf" -> R.drawable.ic_pdf
                        "ppt", "pptx" -> R.drawable.ic_ppt
                        "doc", "docx" -> R.drawable.ic_word
                        else -> R.drawable.ic_excel
                    }
                    holder.itemView.findViewById<RoundRectCornerImageView>(R.id.imgAnnouncement).setImageResource(drawable)
                    // Audio and document icons are inset by 20 pixels on every side, while the
                    // picture and generic icons get zero padding.
                    holder.itemView.findViewById<RoundRectCornerImageView>(R.id.imgAnnouncement).setPadding(20, 20, 20, 20)
                }
                "mp4" -> {
                    holder.itemView.findViewById<ImageView>(R.id.imgPlay).visibility = View.VISIBLE
                    // Resource id 0 clears the image, leaving the play overlay over an empty frame
                    // for video files.
                    holder.itemView.findViewById<RoundRectCornerImageView>(R.id.imgAnnouncement).setImageResource(0)
                }
                else -> {
                    holder.itemView.findViewById<RoundRectCornerImageView>(R.id.imgAnnouncement).setImageResource(R.drawable.ic_announcement)
                    holder.itemView.findViewById<RoundRectCornerImageView>(R.id.imgAnnouncement).setPadding(0, 0, 0, 0)
                }
            }

        } else {
            bindSeeAllView(holder, announcement)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Only view type 10 gets the card layout; any other type, in practice 11, gets
        // see_all_layout.
        return if (viewType == 10) {
            ViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.row_announcement_horizontal, parent, false)
            )
        } else {
            ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.see_all_layout, parent, false)
            )
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Implemented by the owner of the strip and called with the tapped Announcement, both for
     * regular cards and for the see-all tile.
     */
    interface HorizontalAnnouncementAdapterClickListener {
        fun onAnnouncementSelected(announcement: Announcement)
    }
}
