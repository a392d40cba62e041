/*
 * Shows course requests as an expandable list: each group row has a course name, a selection
 * checkbox, an expand arrow and a launch icon, and each child row shows one label and value pair
 * from the group's items. Checkbox clicks keep checkedIds in step and tell menuListener through
 * onSelectCourse or onUnSelectCourse. A tap on the launch icon, which is visible only when
 * optionSelected equals "pending", hands the group and the icon view to onMenuClick. Expanding a
 * group collapses any other open group, and labelMap is filled by the init block.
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
import com.prilatec.learninghub.R
import com.prilatec.learninghub.listeners.OnCourseRequestMenuClick
import com.prilatec.learninghub.models.courserequest.CourseRequestChildData
import com.prilatec.learninghub.models.courserequest.CourseRequestUIMainModel
import com.prilatec.learninghub.utils.Utils
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import com.thoughtbot.expandablerecyclerview.models.ExpandableListPosition
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder

class CourseRequestAdapter(
    var context: Context,
    var optionSelected: String,
    var list: List<CourseRequestUIMainModel>,
    var isAllChecked: Boolean,
    var menuListener: OnCourseRequestMenuClick
) : ExpandableRecyclerViewAdapter<CourseRequestAdapter.CourseRequestParentViewHolder, CourseRequestAdapter.CourseRequestChildViewHolder>(
    list
), PopupMenu.OnMenuItemClickListener {
    var requestList: ArrayList<String>? = null
    /**
     * String forms of the ids of groups the user has checked, kept in the adapter rather than in
     * the views so a recycled row rebinds with the right state.
     */
    private val checkedIds = HashSet<String>()
    var labelMap = HashMap<String, String>()
    override fun onBindChildViewHolder(
        holder: CourseRequestChildViewHolder?,
        flatPosition: Int, group: ExpandableGroup<*>?, childIndex: Int
    ) {

        // childIndex indexes the group's own items list, and the cast requires every item there to
        // be a CourseRequestChildData.
        val courseRequest =
            (group as CourseRequestUIMainModel).items[childIndex] as CourseRequestChildData

        holder!!.itemView.findViewById<TextView>(R.id.txtLabel).text =
            courseRequest.cLearningCreditKey
        holder.itemView.findViewById<TextView>(R.id.txtValue).text =
            courseRequest.cLearningCreditValue
    }

    override fun onBindGroupViewHolder(
        holder: CourseRequestParentViewHolder,
        flatPosition: Int, group: ExpandableGroup<*>?
    ) {
        val expandableGroup = group as CourseRequestUIMainModel
        val courseName = expandableGroup.courseName

        val requestId = expandableGroup.id
        Log.e("request_id again", requestId.toString())
        holder.itemView.findViewById<TextView>(R.id.txtCourseName).text = courseName

        // When isAllChecked is set, this forces every group's box on. When it is false, the box
        // shows whether the user selected this group.
        holder.itemView.findViewById<AppCompatCheckBox>(R.id.chkBoxCourse).isChecked =
            isAllChecked || checkedIds.contains(requestId.toString())


        // The listener is replaced on every bind, so it captures the requestId of the group now
        // shown in this recycled row. A checkbox has already toggled when its click listener runs,
        // so isChecked here is the new state.
        holder.itemView.findViewById<AppCompatCheckBox>(R.id.chkBoxCourse)
            .setOnClickListener { v ->
                if (holder.itemView.findViewById<AppCompatCheckBox>(R.id.chkBoxCourse).isChecked) {
                    checkedIds.add(requestId.toString())
                    menuListener.onSelectCourse(requestId.toString())
                } else {
                    checkedIds.remove(requestId.toString())
                    menuListener.onUnSelectCourse(requestId.toString())
                }
            }

        if (optionSelected == "pending")
            holder.itemView.findViewById<ImageView>(R.id.imgLaunchAsset).visibility =
                View.VISIBLE
        else
            holder.itemView.findViewById<ImageView>(R.id.imgLaunchAsset).visibility =
                View.GONE

        holder.itemView.findViewById<ImageView>(R.id.imgIcon).visibility = View.GONE

        holder.itemView.findViewById<ImageView>(R.id.imgSessionDropDownState)
            .setPadding(0, 0, 40, 0)

        // The arrow follows the group model's isExpanded flag: the up-facing icon when open, the
        // down icon when closed.
        if (expandableGroup.isExpanded)
            holder.itemView.findViewById<ImageView>(R.id.imgSessionDropDownState)
                .setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_angle_down_up
                    )
                )
        else
            holder.itemView.findViewById<ImageView>(R.id.imgSessionDropDownState)
                .setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_angle_down
                    )
                )

        // Also set again on each bind, so onMenuClick gets the current group, with the icon view
        // passed along for the listener to use.
        holder.itemView.findViewById<ImageView>(R.id.imgLaunchAsset)
            ?.setOnClickListener { v ->
                menuListener.onMenuClick(
                    group,
                    holder.itemView.findViewById<ImageView>(R.id.imgLaunchAsset)
                )
            }
    }

    override fun onCreateChildViewHolder(
        parent: ViewGroup?,
        viewType: Int
    ): CourseRequestChildViewHolder {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(
            R.layout.course_request_child_layout,
            parent, false
        )

        return CourseRequestChildViewHolder(view)

    }

    override fun onCreateGroupViewHolder(
        parent: ViewGroup?,
        viewType: Int
    ): CourseRequestParentViewHolder {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(
            R.layout.course_request_parent_layout,
            parent, false
        )
        return CourseRequestParentViewHolder(view)
    }

    // Collapses every other expanded group so only one stays open.
    override fun onGroupExpanded(positionStart: Int, itemCount: Int) {
        // The superclass call runs first, so the new children are already in the flat list before
        // the scan. positionStart is the flat position of the first inserted child, so
        // positionStart - 1 is the group just expanded, which the scan skips.
        super.onGroupExpanded(positionStart, itemCount)
        // Walks from the end down because collapsing a group removes its children and shifts only
        // later positions, so lower indices stay valid. Example: group A open at 0 with children
        // at 1 and 2, and group B at 3; expanding B inserts children at 4 and 5 with positionStart
        // 4, the scan skips 3 and toggles A at 0 closed.
        for (i in getItemCount() - 1 downTo 0) {
            if (i != positionStart - 1 && getItemViewType(i) == ExpandableListPosition.GROUP && isGroupExpanded(
                    i
                )
            ) {
                toggleGroup(i)
            }
        }

    }


    class CourseRequestParentViewHolder(view: View) : GroupViewHolder(view) {

    }

    class CourseRequestChildViewHolder(view: View) : ChildViewHolder(view) {

    }

    init {
        // Runs after the property initializers above, so the empty labelMap is replaced with the
        // map for this context.
        labelMap = Utils.getLabelMap(context)
    }

    override fun onMenuItemClick(item: MenuItem?): Boolean {
        return false
    }
}
