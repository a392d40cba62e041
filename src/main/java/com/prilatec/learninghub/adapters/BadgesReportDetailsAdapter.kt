/*
 * Shows an expandable list where each group row is a CourseRequestUIMainModels item and each child
 * row is a CourseRequestChildData key/value pair, built on the thoughtbot
 * ExpandableRecyclerViewAdapter. Group rows hide their checkbox and launch icon, show courseName,
 * and load the group's icon with Glide only when type is "badges". The arrow image follows each
 * group's isExpanded flag. Expanding one group collapses every other expanded group, so at most
 * one stays open after an expand.
 */
package com.prilatec.learninghub.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.prilatec.learninghub.R
import com.prilatec.learninghub.models.courserequest.CourseRequestChildData
import com.prilatec.learninghub.models.courserequest.CourseRequestUIMainModels
import com.prilatec.learninghub.utils.GlideImageHelper
import com.prilatec.learninghub.utils.Utils
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import com.thoughtbot.expandablerecyclerview.models.ExpandableListPosition
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder

import java.util.ArrayList

/**
 * type decides whether group rows show the badge icon. badge goes straight to the base adapter as
 * its group list, and every group must be a CourseRequestUIMainModels because both bind methods
 * cast to it.
 */
class BadgesReportDetailsAdapter(
    var context: Context,
    var type: String,
    badge: List<CourseRequestUIMainModels>
) :
    ExpandableRecyclerViewAdapter<BadgesReportDetailsAdapter.CourseRequestParentViewHolder, BadgesReportDetailsAdapter.BadgesRequestChildViewHolder>(
        badge
    ), PopupMenu.OnMenuItemClickListener {
    var requestList: ArrayList<String>? = null
    /**
     * Built once from context when the adapter is constructed.
     */
    var labelMap = Utils.getLabelMap(context)

    override fun onCreateGroupViewHolder(parent: ViewGroup?, viewType: Int): CourseRequestParentViewHolder {
        val v = LayoutInflater.from(context)
            .inflate(R.layout.course_request_parent_layout, parent, false)
        return CourseRequestParentViewHolder(v)
    }

    override fun onCreateChildViewHolder(parent: ViewGroup?, viewType: Int): BadgesRequestChildViewHolder {
        val v = LayoutInflater.from(context)
            .inflate(R.layout.course_request_child_layout, parent, false)
        return BadgesRequestChildViewHolder(v)
    }

    override fun onBindChildViewHolder(
        holder: BadgesRequestChildViewHolder?,
        flatPosition: Int,
        group: ExpandableGroup<*>?,
        childIndex: Int
    ) {
        // childIndex indexes the group's own items list, not the flat adapter position. A group or
        // item of another type throws ClassCastException.
        val courseRequestChildData =
            (group as CourseRequestUIMainModels).items[childIndex] as CourseRequestChildData
        // holder is asserted non-null with !!. The padding is in raw pixels, so the indent's
        // visible size varies with screen density.
        holder!!.itemView.findViewById<TextView>(R.id.txtLabel).setPadding(40, 0, 0, 0)
        holder.itemView.findViewById<TextView>(R.id.txtLabel).text = courseRequestChildData.cLearningCreditKey
        holder.itemView.findViewById<TextView>(R.id.txtValue).text = courseRequestChildData.cLearningCreditValue
    }

    override fun onBindGroupViewHolder(
        holder: CourseRequestParentViewHolder,
        flatPosition: Int,
        group: ExpandableGroup<*>?
    ) {
        val groupItem = group as CourseRequestUIMainModels
        val title = groupItem.courseName
        Log.e("TITLE", title)
        val badgeIcon = groupItem.userBadgesIconList
        Log.e("bADGE iCON", badgeIcon)
        val request_id = groupItem.id
        Log.e("request_id again", request_id.toString())
        holder.itemView.findViewById<TextView>(R.id.txtCourseName).text = title
        holder.itemView.findViewById<AppCompatCheckBox>(R.id.chkBoxCourse).visibility =
            View.GONE // Hide chkbox
        holder.itemView.findViewById<ImageView>(R.id.imgLaunchAsset).visibility = View.GONE
        // Both branches set imgIcon's visibility because holders are recycled, and a row must not
        // keep an icon left visible by an earlier bind. The comparison is exact and
        // case-sensitive.
        if (type == "badges") {
            holder.itemView.findViewById<ImageView>(R.id.imgIcon).visibility =
                View.VISIBLE // Gamification Badge Icon
            // The default request options are built from the chat_user drawable, passed for both
            // arguments, and the image fades in once loaded.
            Glide
                .with(context)
                .applyDefaultRequestOptions(
                    GlideImageHelper.getInstance()
                        .getDefaultRequestOptions(R.drawable.chat_user, R.drawable.chat_user)
                )
                .load(badgeIcon)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.itemView.findViewById<ImageView>(R.id.imgIcon))
        } else holder.itemView.findViewById<ImageView>(R.id.imgIcon).visibility = View.GONE
        holder.itemView.findViewById<TextView>(R.id.txtCourseName).setPadding(40, 0, 0, 0)
        holder.itemView.findViewById<ImageView>(R.id.imgSessionDropDownState).setPadding(0, 0, 40, 0)
        // The arrow is set only here, so it reflects isExpanded as of this row's last bind.
        val isExpanded = groupItem.isExpanded
        holder.itemView.findViewById<ImageView>(R.id.imgSessionDropDownState).setImageDrawable(
            if (isExpanded) ContextCompat.getDrawable(context, R.drawable.ic_angle_down_up) else ContextCompat.getDrawable(
                context,
                R.drawable.ic_angle_down
            )
        )
    }

    /**
     * positionStart is the flat position of the expanded group's first child, so positionStart - 1
     * is that group's own row, and the loop skips it. Example: group A sits at 0 and is expanded,
     * with children at 1 and 2, and group B sits at 3. Expanding B gives positionStart 4, so the
     * loop skips 3 and collapses A at 0.
     */
    override fun onGroupExpanded(positionStart: Int, itemCount: Int) {
        super.onGroupExpanded(positionStart, itemCount)
        // Walks downward from the last flat position. Collapsing a group removes only the rows
        // after it, so the positions still to be visited stay valid.
        for (i in this.itemCount - 1 downTo 0) {
            if (i != positionStart - 1 && getItemViewType(i) == ExpandableListPosition.GROUP) {
                if (isGroupExpanded(i)) {
                    toggleGroup(i)
                }
            }
        }
    }

    /**
     * Always returns false, so this adapter consumes no popup menu click.
     */
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        return false
    }

    class CourseRequestParentViewHolder(itemView: View) : GroupViewHolder(itemView)

    class BadgesRequestChildViewHolder(itemView: View) : ChildViewHolder(itemView)
}
