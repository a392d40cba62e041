/*
 * Shows an expandable list in which each group row is a course (a CurrentLearningUIMainModel) and
 * its children are credit key/value rows (CurrentLearningChildData), built on thoughtbot's
 * ExpandableRecyclerViewAdapter. The library calls the create methods to inflate group and child
 * rows and the bind methods to fill them. The group arrow icon follows the model's isExpanded
 * flag. Whenever a group opens, onGroupExpanded walks every flat row and collapses any other
 * expanded group, so opening one course closes the rest.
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
import com.prilatec.learninghub.models.profile.CurrentLearningChildData
import com.prilatec.learninghub.models.profile.CurrentLearningUIMainModel
import com.prilatec.learninghub.utils.Utils
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import com.thoughtbot.expandablerecyclerview.models.ExpandableListPosition
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder

class CurrentLearningAdapter(
    var context: Context,
    var list: List<CurrentLearningUIMainModel>
) : ExpandableRecyclerViewAdapter<CurrentLearningAdapter.CreditTranscriptListParentViewHolder, CurrentLearningAdapter.CreditTranscriptListChildViewHolder>(
    list
) {
    /**
     * Built once, when the adapter is constructed, from the context passed in.
     */
    var labelMap: HashMap<String, String> ? = Utils.getLabelMap(this.context)
    override fun onBindChildViewHolder(
        holder: CreditTranscriptListChildViewHolder?,
        flatPosition: Int,
        group: ExpandableGroup<*>?,
        childIndex: Int
    ) {
        // A null group or a group of any other type throws ClassCastException here, so the list
        // must hold only CurrentLearningUIMainModel groups.
        val model = group as CurrentLearningUIMainModel

        // childIndex is the position within this group's items, not the flat adapter position.
        // Each item must be a CurrentLearningChildData.
        val childData = model.items[childIndex] as CurrentLearningChildData
        // The holder is asserted non-null, so a null holder throws before any text is set.
        holder!!.itemView.findViewById<TextView>(R.id.txtLabel).text = childData.cLearningCreditKey
        holder.itemView.findViewById<TextView>(R.id.txtValue).text=childData.cLearningCreditValue

    }

    override fun onBindGroupViewHolder(
        holder: CreditTranscriptListParentViewHolder,
        flatPosition: Int,
        group: ExpandableGroup<*>?
    ) {
        val model = group as CurrentLearningUIMainModel


        val courseName = model.courseName
        holder.itemView.findViewById<TextView>(R.id.txtCourseName).text = courseName
        // Group rows never show the launch icon in this list.
        holder.itemView.findViewById<ImageView>(R.id.imgLaunchAsset).visibility = View.GONE
        // setPadding takes pixels, so the 40 px right inset looks different on screens of
        // different density.
        holder.itemView.findViewById<ImageView>(R.id.imgSessionDropDownState).setPadding(0, 0, 40, 0)
        // Both branches set a drawable, so a recycled row never keeps the arrow of the group it
        // showed before.
        if (model.isExpanded) {

            holder.itemView.findViewById<ImageView>(R.id.imgSessionDropDownState).setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_angle_down_up
                )
            )
        } else {

            holder.itemView.findViewById<ImageView>(R.id.imgSessionDropDownState).setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_angle_down
                )
            )
        }
    }

    override fun onCreateChildViewHolder(
        parent: ViewGroup?,
        viewType: Int
    ): CreditTranscriptListChildViewHolder {
        val inflater = LayoutInflater.from(context)
        // Passing false with the parent lets the layout params resolve against the RecyclerView
        // while leaving the attaching to the RecyclerView.
        val view =
            inflater.inflate(R.layout.single_profit_transcript_credit_detail_layout, parent, false)
        return CreditTranscriptListChildViewHolder(view)
    }

    override fun onCreateGroupViewHolder(
        parent: ViewGroup?,
        viewType: Int
    ): CreditTranscriptListParentViewHolder {
        val inflater = LayoutInflater.from(context)
        val view =
            inflater.inflate(R.layout.single_profile_transcript_credit_layout, parent, false)
        return CreditTranscriptListParentViewHolder(view)
    }

    /**
     * Here positionStart is the flat position of the first newly inserted child, so positionStart
     * - 1 is the group that was just opened.
     */
    override fun onGroupExpanded(positionStart: Int, itemCount: Int) {
        super.onGroupExpanded(positionStart, itemCount)
        // The loop runs from the last row down. Collapsing group i only removes rows after i, so
        // positions still to be visited stay valid. For example, with groups at 0 and 2 and
        // children at 1 and 3, expanding group 0 collapses group 2 and skips 0.
        for (i in getItemCount() - 1 downTo 0) {
            if (i != positionStart - 1) if (getItemViewType(i) == ExpandableListPosition.GROUP) //2 is the group view type
                if (isGroupExpanded(i)) {
                    toggleGroup(i)
                }
        }
    }

    class CreditTranscriptListParentViewHolder(itemView: View) : GroupViewHolder(itemView)
    class CreditTranscriptListChildViewHolder(itemView: View) : ChildViewHolder(itemView)
}
