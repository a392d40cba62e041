/*
 * Works like FilterAdapter but over Instructors: each row shows instructorName, and a tap reports
 * instructorId as a string together with the row index. It reuses the single_filter_layout row
 * layout.
 */
package com.prilatec.learninghub.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.prilatec.learninghub.R
import com.prilatec.learninghub.models.Instructors
import kotlinx.android.synthetic.main.single_filter_layout.view.*

class FilterInstructorListAdapter(private val context: Context, private val courseCriteriaList: ArrayList<Instructors>,
                                  filterAdapterListener: FilterInstructorListAdapter.FilterAdapterListener, ) :
    RecyclerView.Adapter<FilterInstructorListAdapter.CriteriaSpinnerHolder>() {

    private val listener = filterAdapterListener

    interface FilterAdapterListener {
        fun onFilterSelected(item: String, position: Int)
    }

    // This is a public var with no custom setter, so after assigning a new list the owner must
    // call a notify method for the rows to change.
    var list: List<Instructors> = courseCriteriaList

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CriteriaSpinnerHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.single_filter_layout, parent, false)
        return CriteriaSpinnerHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }


    override fun onBindViewHolder(holder: CriteriaSpinnerHolder, position: Int) {
        holder.itemView.criteriaTextView.text = list[position].instructorName

        holder.itemView.setOnClickListener {
            // The position is captured at bind time, and there is no try/catch here. If the list
            // shrinks before the row is rebound, a tap throws IndexOutOfBoundsException.
            listener.onFilterSelected(list[position].instructorId.toString(), position)
        }
    }

    inner class CriteriaSpinnerHolder(courseView: View) : RecyclerView.ViewHolder(courseView)
}
