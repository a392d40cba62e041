/*
 * Shows a credit transcript as an expandable list: each group is a TranscriptCreditUIMainModel
 * shown as a course heading, and its children are TranscriptChildData rows of label and value. The
 * thoughtbot ExpandableRecyclerViewAdapter keeps the flat positions and the expansion state. The
 * group binder picks the arrow icon from the model's isExpanded. After each expansion,
 * onGroupExpanded collapses every other open group, so only one course is open at a time.
 */
package com.prilatec.learninghub.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.prilatec.learninghub.R
import com.prilatec.learninghub.models.profile.TranscriptChildData
import com.prilatec.learninghub.models.profile.TranscriptCreditUIMainModel
import com.prilatec.learninghub.utils.Utils
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import com.thoughtbot.expandablerecyclerview.models.ExpandableListPosition
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder

class CreditTranscriptAdapter(
    context: Context,
    list: List<TranscriptCreditUIMainModel>
) :
    ExpandableRecyclerViewAdapter<CreditTranscriptAdapter.CreditTranscriptListParentViewHolder, CreditTranscriptAdapter.CreditTranscriptListChildViewHolder>(
        list
    ) {

    var context: Context = context
    var list: List<TranscriptCreditUIMainModel> = list
    var labelMap: HashMap<String, String>? = null

    init {
        labelMap = Utils.getLabelMap(context)
    }

    override fun onCreateChildViewHolder(parent: ViewGroup?, viewType: Int): CreditTranscriptListChildViewHolder {
        val childView = LayoutInflater.from(context).inflate(R.layout.single_profit_transcript_credit_detail_layout, parent, false)
        return  CreditTranscriptListChildViewHolder(childView)
    }

    override fun onBindChildViewHolder(
        holder: CreditTranscriptListChildViewHolder?,
        flatPosition: Int,
        group: ExpandableGroup<*>?,
        childIndex: Int
    ) {
        // Both casts assume every group is a TranscriptCreditUIMainModel whose items are
        // TranscriptChildData; any other type throws ClassCastException.
        val childItem = (group as TranscriptCreditUIMainModel).items[childIndex] as TranscriptChildData
        holder!!.itemView.findViewById<TextView>(R.id.txtLabel).text = childItem.transcriptCreditKey
        holder.itemView.findViewById<TextView>(R.id.txtValue).text = childItem.transcriptCreditValue
    }

    override fun onCreateGroupViewHolder(parent: ViewGroup?, viewType: Int): CreditTranscriptListParentViewHolder {
        var parentView = LayoutInflater.from(context).inflate(R.layout.single_profile_transcript_credit_layout, parent, false)
        return CreditTranscriptListParentViewHolder(parentView)
    }

    override fun onBindGroupViewHolder(
        holder: CreditTranscriptListParentViewHolder,
        flatPosition: Int,
        group: ExpandableGroup<*>?
    ) {
        val parentItem = group as TranscriptCreditUIMainModel
        holder.itemView.findViewById<TextView>(R.id.txtCourseName).text = parentItem.courseName
        // The launch icon is always hidden, and setPadding adds 40 pixels on the right of the
        // arrow.
        holder.itemView.findViewById<ImageView>(R.id.imgLaunchAsset).visibility = View.GONE
        holder.itemView.findViewById<ImageView>(R.id.imgSessionDropDownState).setPadding(0,0,40,0)

        // The arrow follows the model's own isExpanded value, so a group shows the up-down arrow
        // while open and the down arrow while closed.
        if (parentItem.isExpanded) {
            holder.itemView.findViewById<ImageView>(R.id.imgSessionDropDownState).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_angle_down_up))
        } else {
            holder.itemView.findViewById<ImageView>(R.id.imgSessionDropDownState).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_angle_down))
        }

    }

    /**
     * The just-expanded group sits at flat index positionStart - 1, because its children start
     * right after it. The loop walks backwards so that collapsing a group, which removes its
     * children, does not shift the indices still to visit. For example, with A at 0, its children
     * at 1 and 2, and B at 3, opening B gives positionStart 4, and the loop collapses A at 0 while
     * leaving B at 3 open.
     */
    override fun onGroupExpanded(positionStart: Int, itemCount: Int) {
        super.onGroupExpanded(positionStart, itemCount)

        //collapse any expanded - just keep single session expanded at a time
        for (i in getItemCount() - 1 downTo  0) {
            if (i != positionStart - 1 && getItemViewType(i) == ExpandableListPosition.GROUP && isGroupExpanded(i)) {
                toggleGroup(i)
            }
        }

    }


    /**
     * Neither holder keeps view references, so the binders look views up with findViewById each
     * time.
     */
    class CreditTranscriptListParentViewHolder(itemView: View) : GroupViewHolder(itemView) {
    }

    class CreditTranscriptListChildViewHolder(itemView: View) : ChildViewHolder(itemView) {
    }

}
