/*
 * Shows course-request data as an expandable list built on the thoughtbot
 * ExpandableRecyclerViewAdapter. Each CourseRequestUIMainModel is a group row with the course name
 * and an up or down arrow, and its CourseRequestChildData items become indented key and value
 * rows. The library maps flat row positions to groups and children and keeps track of which groups
 * are open. When a group opens, onGroupExpanded walks the rows and collapses every other open
 * group.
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
import com.prilatec.learninghub.models.courserequest.CourseRequestChildData
import com.prilatec.learninghub.models.courserequest.CourseRequestUIMainModel
import com.prilatec.learninghub.utils.Utils
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import com.thoughtbot.expandablerecyclerview.models.ExpandableListPosition
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder

class ReportDetailListAdapter(
    var context: Context, var type: String,
    var list: List<CourseRequestUIMainModel>
) : ExpandableRecyclerViewAdapter<ReportDetailListAdapter.CourseRequestParentViewHolder,
        ReportDetailListAdapter.CourseRequestChildViewHolder>(list),
    PopupMenu.OnMenuItemClickListener {

    var requestList: ArrayList<String>? = null
    var labelMap = Utils.getLabelMap(context)

    override fun onCreateGroupViewHolder(parent: ViewGroup?, viewType: Int): CourseRequestParentViewHolder {
        val parentView = LayoutInflater.from(context)
            .inflate(R.layout.course_request_parent_layout, parent, false)
        return CourseRequestParentViewHolder(parentView)
    }

    override fun onCreateChildViewHolder(parent: ViewGroup?, viewType: Int): CourseRequestChildViewHolder {
        val childView = LayoutInflater.from(context)
            .inflate(R.layout.course_request_child_layout, parent, false)
        return CourseRequestChildViewHolder(childView)
    }

    override fun onBindChildViewHolder(
        holder: CourseRequestChildViewHolder?,
        flatPosition: Int,
        group: ExpandableGroup<*>?,
        childIndex: Int
    ) {
        // Both casts assume each group is a CourseRequestUIMainModel whose items are
        // CourseRequestChildData; any other type throws ClassCastException during the bind.
        val item: CourseRequestChildData = (group as CourseRequestUIMainModel).items[childIndex] as CourseRequestChildData
        // setPadding takes pixels, so the 40 px indent looks narrower on denser screens.
        holder!!.itemView.findViewById<TextView>(R.id.txtLabel).setPadding(40, 0, 0, 0)
        holder.itemView.findViewById<TextView>(R.id.txtLabel).text = item.cLearningCreditKey
        holder.itemView.findViewById<TextView>(R.id.txtValue).text = item.cLearningCreditValue

    }

    override fun onBindGroupViewHolder(
        holder: CourseRequestParentViewHolder,
        flatPosition: Int,
        group: ExpandableGroup<*>?
    ) {
        val courseRequestUIMainModel = group as CourseRequestUIMainModel
        val courseName: String? = courseRequestUIMainModel.courseName
        val courseId = courseRequestUIMainModel.id
        Log.e("request_id again", courseId.toString())
        holder.itemView.findViewById<TextView>(R.id.txtCourseName).text = courseName
        holder.itemView.findViewById<AppCompatCheckBox>(R.id.chkBoxCourse).visibility = View.GONE
        holder.itemView.findViewById<ImageView>(R.id.imgLaunchAsset).visibility = View.GONE
        // The icon stays visible only for the "badges" report type.
        if (this.type != "badges") {
            holder.itemView.findViewById<ImageView>(R.id.imgIcon).visibility = View.GONE
        }
        holder.itemView.findViewById<TextView>(R.id.txtCourseName).setPadding(40, 0, 0, 0)
        holder.itemView.findViewById<ImageView>(R.id.imgSessionDropDownState)
            .setPadding(0, 0, 40, 0)
        // The arrow is chosen from the model's isExpanded flag each time the row is bound.
        holder.itemView.findViewById<ImageView>(R.id.imgSessionDropDownState).setImageDrawable(
            ContextCompat.getDrawable(
                this@ReportDetailListAdapter.context,
                if (courseRequestUIMainModel.isExpanded)
                    R.drawable.ic_angle_down_up
                else
                    R.drawable.ic_angle_down
            )
        )

    }

    override fun onGroupExpanded(positionStart: Int, itemCount: Int) {
        super.onGroupExpanded(positionStart, itemCount)
        // Making sure only one group is expanded at a time
        run {
            // Walking from the last row down means collapsing a group removes only rows after i,
            // so the rows still to be visited keep their indices; itemCount is read once, before
            // any collapse.
            var i = this.itemCount - 1
            while (i >= 0) {
                // positionStart is the first child row of the group that just opened, so
                // positionStart - 1 is that group's own row. For example, with group A open at
                // rows 0–2 and group B at row 3, opening B gives positionStart 4; the loop skips
                // row 3 and collapses A at row 0.
                if (i != positionStart - 1) {
                    // view type 2 is a group row
                    if (getItemViewType(i) == ExpandableListPosition.GROUP) {
                        if (isGroupExpanded(i)) {
                            toggleGroup(i)
                        }
                    }
                }
                i--
            }
        }
    }

    /**
     * Reports every menu click as not handled by returning false.
     */
    override fun onMenuItemClick(item: MenuItem?): Boolean {

        return false
    }

    class CourseRequestParentViewHolder(itemView: View) :
        GroupViewHolder(itemView) {}

    class CourseRequestChildViewHolder(itemView: View) : ChildViewHolder(itemView) {

    }

}
