/*
 * Shows a list of strings as tappable rows and passes the tapped string and its index to the
 * listener.
 */
package com.prilatec.learninghub.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.prilatec.learninghub.R
import kotlinx.android.synthetic.main.single_filter_layout.view.*

class FilterAdapter(private val context: Context, private val courseCriteriaList: ArrayList<String>, filterAdapterListener: FilterAdapterListener, ) :
    RecyclerView.Adapter<FilterAdapter.CriteriaSpinnerHolder>() {

    private val listener = filterAdapterListener

    interface FilterAdapterListener {
        fun onFilterSelected(item: String, position: Int)
    }

    // This starts as the constructor list. Assigning a new list has no custom setter, so the rows
    // change only after the owner calls a RecyclerView notify method.
    var list: List<String> = courseCriteriaList

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CriteriaSpinnerHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.single_filter_layout, parent, false)
        return CriteriaSpinnerHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }


    override fun onBindViewHolder(holder: CriteriaSpinnerHolder, position: Int) {
        holder.itemView.criteriaTextView.text = list[position]

        // The position is captured at bind time. If the list shrinks before the row is rebound,
        // list[position] can go out of range, and the catch also absorbs any exception thrown by
        // the listener.
        holder.itemView.setOnClickListener {
            try {
                listener.onFilterSelected(list[position], position)
            } catch (e: Exception) {
            }
        }
    }

    inner class CriteriaSpinnerHolder(courseView: View) : RecyclerView.ViewHolder(courseView)
}
