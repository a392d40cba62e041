/*
 * Shows sessions as an expandable list: each session row carries its title and an open/closed
 * arrow, and it expands into rows for its schedule entries. The thoughtbot base adapter creates
 * holders from two layouts and calls the group and child binders with the SessionDetailUIModel
 * that owns each row. A child row is looked up in that group's items by index. Expanding a group
 * collapses every other expanded group, so only one session stays open after an expansion.
 */
package com.prilatec.learninghub.adapters

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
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

class TranscriptCertificateCreditAdapter(var context: Context, var list: ArrayList<SessionDetailUIModel>) : ExpandableRecyclerViewAdapter<TranscriptCertificateCreditAdapter.ParentTranscriptViewHolder, TranscriptCertificateCreditAdapter.ChildTranscriptViewHolder>(list) {

    /**
     * The group is cast to SessionDetailUIModel and the child item to
     * SessionDetailScheduleDatesUIModel, so any other type in the list throws ClassCastException
     * here.
     */
    override fun onBindChildViewHolder(holder: ChildTranscriptViewHolder?, flatPosition: Int, group: ExpandableGroup<*>?, childIndex: Int) {
        val attendance : SessionDetailUIModel = group as SessionDetailUIModel

        val childList  = attendance.items
        val childItem  = childList[childIndex] as SessionDetailScheduleDatesUIModel

        val schedule = childItem.scheduleType + " : " + childItem.scheduleTime

        // the part after the colon is shown in bold
        val builder = SpannableStringBuilder(schedule)
        // The span starts one past the first colon. For "Start : 09:30" that colon is at index 6,
        // so characters 7 to the end (" 09:30") turn bold. A colon inside the type itself would
        // move the start earlier.
        builder.setSpan(
            StyleSpan(Typeface.BOLD),
            builder.indexOf(":") + 1, builder.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        val labelMap = Utils.getLabelMap(context)
        val txtScheduleTime: TextView = holder!!.itemView.findViewById(R.id.txtScheduleTime)
        txtScheduleTime.text = builder
        // The icon is chosen by comparing the type with the localized labels from
        // Utils.getLabelMap, so scheduleType must hold that label text. Start and end times get
        // the clock, break from and to get the coffee cup, and any other type leaves the icon
        // unchanged.
        when {
            childItem.scheduleType == labelMap["start_time"] ||
            childItem.scheduleType == labelMap["end_time" ]->  {
                holder.itemView.findViewById<ImageView>(R.id.imageView).setImageResource(R.drawable.ic_clock)
            }
            childItem.scheduleType == labelMap["break_from"] ||
            childItem.scheduleType == labelMap["break_to"] -> {
                holder.itemView.findViewById<ImageView>(R.id.imageView).setImageResource(R.drawable.ic_coffee)
            }
        }
    }

    override fun onBindGroupViewHolder(holder: ParentTranscriptViewHolder?, flatPosition: Int, group: ExpandableGroup<*>?) {
        val sessionAttendance : SessionDetailUIModel = group as SessionDetailUIModel
        val sessionName = sessionAttendance.sessionTitle

        val txtSessionName : TextView = holder!!.itemView.findViewById(R.id.txtSessionName)
        txtSessionName .text = sessionName

        val isExpanded = sessionAttendance.isExpanded
        // The arrow follows the model's isExpanded flag, not the adapter's own isGroupExpanded
        // state.
        if(isExpanded){
            holder.itemView.findViewById<ImageView>(R.id.imgSessionDropDownState).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_angle_down_up))
        }else{
            holder.itemView.findViewById<ImageView>(R.id.imgSessionDropDownState).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_angle_down))
        }

    }

    override fun onCreateChildViewHolder(parent: ViewGroup?, childViewType: Int): ChildTranscriptViewHolder {
        val layout = LayoutInflater.from(context).inflate(R.layout.transcript_child_layout, parent, false)
        return ChildTranscriptViewHolder(layout)
    }

    override fun onCreateGroupViewHolder(parent: ViewGroup?, viewType: Int): ParentTranscriptViewHolder {
        val layout = LayoutInflater.from(context).inflate(R.layout.transcript_parent_layout, parent, false)
        return ParentTranscriptViewHolder(layout)
    }

    /**
     * Neither holder keeps view references; each bind looks its views up with findViewById.
     */
    class ParentTranscriptViewHolder( itemView : View) : GroupViewHolder(itemView) {}


    class ChildTranscriptViewHolder( itemView : View) : ChildViewHolder(itemView) {}

    //--------collapse other group expandable item when any group item click--------//
    override fun onGroupExpanded(positionStart: Int, itemCount: Int) {
        super.onGroupExpanded(positionStart, itemCount)
        // positionStart is the first child row, so positionStart - 1 is the group just opened and
        // is skipped. Walking from the last flat position down means that collapsing a group,
        // which removes the rows after it, never shifts a position that is still to be visited.
        for (i in getItemCount() - 1 downTo 0) {
            if (i != positionStart - 1 && getItemViewType(i) == ExpandableListPosition.GROUP && isGroupExpanded(i)) {
                toggleGroup(i)
            }
        }
    }


}
