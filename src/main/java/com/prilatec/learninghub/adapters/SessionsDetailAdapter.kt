/*
 * Drives an expandable two-level list on top of the thoughtbot ExpandableRecyclerViewAdapter: each
 * group is a SessionDetailUIModel showing a session title and an arrow, and its children are
 * SessionDetailScheduleDatesUIModel entries showing one labelled schedule time with an icon. The
 * library maps flat positions to group and child indexes and calls the group or child bind method
 * for each row. When a group opens, onGroupExpanded walks the flat rows and collapses any other
 * open group, so the user sees at most one expanded session at a time.
 */
package com.prilatec.learninghub.adapters

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.prilatec.learninghub.R
import com.prilatec.learninghub.models.SessionDetailScheduleDatesUIModel
import com.prilatec.learninghub.models.SessionDetailUIModel
import com.prilatec.learninghub.utils.Utils
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import com.thoughtbot.expandablerecyclerview.models.ExpandableListPosition
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder

class SessionsDetailAdapter(context: Context,
                            list: ArrayList<SessionDetailUIModel>) :
    ExpandableRecyclerViewAdapter<SessionsDetailAdapter.SessionListParentViewHolder, SessionsDetailAdapter.ScheduleListChildViewHolder>(list) {
/**
 * Used for inflating both row layouts and for loading drawables, rather than the parent view's
 * context.
 */
var context: Context = context
    var list: ArrayList<SessionDetailUIModel> = list

    class ScheduleListChildViewHolder(itemView: View) :
        ChildViewHolder(itemView)

    class SessionListParentViewHolder(itemView: View) :
        GroupViewHolder(itemView)


    override fun onCreateGroupViewHolder(parent: ViewGroup?, viewType: Int): SessionListParentViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.single_session_detail_list_item, parent, false)
        return SessionListParentViewHolder(view)
    }

    override fun onGroupExpanded(positionStart: Int, itemCount: Int) {
        super.onGroupExpanded(positionStart, itemCount)
        // Collapse every other expanded group so only one stays open
        for (i: Int in this.itemCount-1 downTo 0) {
            // positionStart is the first child row, so positionStart-1 is the header of the group
            // just opened and is skipped; e.g. a group at flat row 2 expands with children
            // starting at 3, and row 2 stays open.
            if (i != positionStart-1 && getItemViewType(i) == ExpandableListPosition.GROUP && isGroupExpanded(i)) {
                toggleGroup(i)
            }
        }
    }


    override fun onCreateChildViewHolder(parent: ViewGroup?, viewType: Int): ScheduleListChildViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.single_session_detail_schedule_item, parent, false)
        return ScheduleListChildViewHolder(view)
    }

    override fun onBindChildViewHolder(holder: ScheduleListChildViewHolder?, flatPosition: Int, group: ExpandableGroup<*>?, childIndex: Int) {

        // Assumes every child of a group is a SessionDetailScheduleDatesUIModel; any other type
        // fails the cast.
        val scheduleModel = (group as SessionDetailUIModel).items.get(childIndex) as SessionDetailScheduleDatesUIModel
        val spannable = SpannableStringBuilder(scheduleModel.scheduleType+" : "+scheduleModel.scheduleTime)
        // Bolds from just after the first colon to the end; for "Start : 09:00" the first colon is
        // at index 6, so " 09:00" from index 7 is bold.
        spannable.setSpan(StyleSpan(Typeface.BOLD), spannable.indexOf(":") + 1, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val labelMap = Utils.getLabelMap(context)
        val txtDate: TextView = holder!!.itemView.findViewById(R.id.txtScheduleTime)
        txtDate.text = spannable
        // The type is compared against localized labels from the label map; a type matching none
        // of the four leaves the ImageView as it already is.
        when(scheduleModel.scheduleType) {
            labelMap["start_time"],
            labelMap["end_time"] -> {
                val imageView: ImageView = holder.itemView.findViewById(R.id.imageView)
                imageView.setImageResource(R.drawable.ic_clock)
            }
            labelMap["break_from"],
            labelMap["break_to"] -> {
                val imageView: ImageView = holder.itemView.findViewById(R.id.imageView)
                imageView.setImageResource(R.drawable.ic_coffee)
            }
        }

    }

    override fun onBindGroupViewHolder(holder: SessionListParentViewHolder?, flatPosition: Int, group: ExpandableGroup<*>?) {

        val sessionDetailUIModelObj = group as SessionDetailUIModel
        val txtSessionName: TextView = holder!!.itemView.findViewById(R.id.txtSessionName)
        var sessionTitleStr = sessionDetailUIModelObj.sessionTitle
        txtSessionName.text = sessionTitleStr
        // The arrow follows the model's own isExpanded flag, not the adapter's expanded state.
        if (sessionDetailUIModelObj.isExpanded) {
            val imgSessionDropDownState: ImageView = holder.itemView.findViewById(R.id.imgSessionDropDownState)
            imgSessionDropDownState.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_angle_down_up))
        } else {
            val imgSessionDropDownState: ImageView = holder.itemView.findViewById(R.id.imgSessionDropDownState)
            imgSessionDropDownState.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_angle_down))
        }
    }
}
