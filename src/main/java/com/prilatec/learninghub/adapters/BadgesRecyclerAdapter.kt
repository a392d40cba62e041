/*
 * Shows badges as rows with a name, points and an image loaded by Glide, plus a see-all tile for
 * any entry that has addSeeAllView set. getItemViewType maps that flag to one of two view types,
 * and onCreateViewHolder inflates the matching layout. onBindViewHolder then either fills a badge
 * row or wires the tile to open MyPassportActivity.
 */
package com.prilatec.learninghub.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.prilatec.learninghub.R
import com.prilatec.learninghub.models.mybadges.Badge
import com.prilatec.learninghub.passport.views.MyPassportActivity

import kotlinx.android.synthetic.main.layout_item_new_theme_badges.view.*

class BadgesRecyclerAdapter(
        private val brandColor: Int,
        private val arrBadges: ArrayList<Badge>,
        private val baseBadgeUrl: String? = null) :
        RecyclerView.Adapter<BadgesRecyclerAdapter.ViewHolder>() {

    // Set from the parent in onCreateViewHolder, which runs before any bind, and used both for
    // Glide and for starting the activity.
    lateinit var context: Context

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int {
        return arrBadges.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (arrBadges[position].addSeeAllView) {
            VIEW_TYPE_SEE_ALL
        } else {
            VIEW_TYPE_BADGE
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val badge = arrBadges[position]
        if (!badge.addSeeAllView) {
            holder.itemView.txtBadgeItem.text = badge.name
            holder.itemView.txtBadgesPoints.text = badge.points
            // Image source: a non-empty logo is loaded as given, an empty logo loads the
            // ic_close_drawer drawable, and a null logo loads baseBadgeUrl followed by icon.
            if (badge.logo != null) Glide.with(context).load(
                    if (badge.logo?.isEmpty() == false) badge.logo
                    else R.drawable.ic_close_drawer
            ).into(holder.itemView.imgBadges) else Glide.with(context).load(baseBadgeUrl + badge.icon).into(holder.itemView.imgBadges)
        } else {
            // Tapping the tile starts MyPassportActivity with From set to Profile and TAB set to
            // true.
            holder.itemView.setOnClickListener { v->

                val intent=Intent(context,MyPassportActivity::class.java)
                intent.apply {
                    putExtra("From","Profile")
                    putExtra("TAB",true)
                }
                context.startActivity(intent)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        context = parent.context
        return if (viewType == VIEW_TYPE_SEE_ALL) {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.see_all_layout, parent, false)
            ViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_item_new_theme_badges, parent, false)
            ViewHolder(view)
        }
    }

    companion object {
        /**
         * Any two distinct values work here, since they only pass from getItemViewType to
         * onCreateViewHolder.
         */
        private const val VIEW_TYPE_SEE_ALL = 11
        private const val VIEW_TYPE_BADGE = 12
    }
}
