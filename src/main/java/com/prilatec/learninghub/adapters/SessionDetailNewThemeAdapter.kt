/*
 * Shows sessions as an expandable list in which each group row holds one session's title with a
 * drop-down arrow, and each child row holds one schedule entry split into start, end and break
 * times. Expanding a group collapses every other expanded group, so only the newly opened one
 * stays open.
 */
package com.prilatec.learninghub.adapters

import android.content.Context
import android.text.SpannableStringBuilder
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

/**
 * Both view holders are inflated with this adapter's context rather than the parent view's.
 */
class SessionDetailNewThemeAdapter(var context: Context,var list: ArrayList<SessionDetailUIModel> ) :
    ExpandableRecyclerViewAdapter<SessionDetailNewThemeAdapter.SessionListParentViewHolder,SessionDetailNewThemeAdapter.ScheduleListChildViewHolder>(list)  {
    override fun onCreateGroupViewHolder(parent: ViewGroup?, viewType: Int): SessionListParentViewHolder {
        val rowItem =
            LayoutInflater.from(context).inflate(R.layout.single_session_detail_list_item, parent, false)
        return SessionListParentViewHolder(rowItem)
    }

    override fun onCreateChildViewHolder(parent: ViewGroup?, viewType: Int): ScheduleListChildViewHolder {
        val rowItem =
            LayoutInflater.from(context).inflate(R.layout.single_session_detail_schedule_item_new_theme, parent, false)
        return ScheduleListChildViewHolder(rowItem)
    }

    override fun onBindChildViewHolder(holder: ScheduleListChildViewHolder?, flatPosition: Int, group: ExpandableGroup<*>?, childIndex: Int) {
         val item = group as SessionDetailUIModel
        val scheduleItem = item.getItems()[childIndex] as SessionDetailScheduleDatesUIModel

        val scheduleTime = SpannableStringBuilder(scheduleItem.scheduleTime)
        // The first four comma-separated parts fill start, end, break-from and break-to in that
        // order, as in "09:00,17:00,12:00,13:00". Fewer than four parts throws an index error at
        // the first missing one, and any extra parts are ignored.
        val  valueArr = scheduleTime.split(",").toTypedArray()
        Utils.getLabelMap(context)
            holder!!.itemView.findViewById<TextView>(R.id.txtStart).text =  valueArr.get(0)
        holder.itemView.findViewById<TextView>(R.id.txtEnd).text =  valueArr.get(1)
        holder.itemView.findViewById<TextView>(R.id.txtBreakFrom).text =  valueArr.get(2)
        holder.itemView.findViewById<TextView>(R.id.txtBreakTo).text =  valueArr.get(3)
    }

    override fun onBindGroupViewHolder(holder: SessionListParentViewHolder?, flatPosition: Int, group: ExpandableGroup<*>?) {
        val session = group as SessionDetailUIModel
        val sessionTitle = session.sessionTitle
        holder!!.itemView.findViewById<TextView>(R.id.txtSessionName).text = sessionTitle
        // The arrow follows the model's expanded flag: ic_angle_down_up when open and
        // ic_angle_down when closed.
        val expand = session.isExpanded
        if (expand){
            holder.itemView.findViewById<ImageView>(R.id.imgSessionDropDownState).setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_angle_down_up))
        }else{
            holder.itemView.findViewById<ImageView>(R.id.imgSessionDropDownState).setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_angle_down))
        }
    }

    override fun onGroupExpanded(positionStart: Int, itemCount: Int) {
        super.onGroupExpanded(positionStart, itemCount)
        // Collapse any expanded groups
        for (i in this.itemCount - 1 downTo 0) {
            if (i != positionStart - 1) {
                val viewTypeItem = getItemViewType(i)
                // Group rows are recognised by the base adapter's GROUP view type.
                if (viewTypeItem == ExpandableListPosition.GROUP){
                    // Collapse
                    val isExpand = isGroupExpanded(i)
                    if (isExpand){
                        toggleGroup(i)
                    }
                }
            }
        }
    }


    class ScheduleListChildViewHolder(itemView: View) : ChildViewHolder(itemView){

    }



    class SessionListParentViewHolder(itemView: View) : GroupViewHolder(itemView)
}
