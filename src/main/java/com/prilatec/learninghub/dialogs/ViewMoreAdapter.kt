/*
 * Binds an array of strings to rows of single_filter_layout. A tap on a row's text is reported to
 * FilterAdapterListener with that string and its index.
 */
package com.prilatec.learninghub.dialogs

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.prilatec.learninghub.R
import kotlinx.android.synthetic.main.single_filter_layout.view.*

class ViewMoreAdapter(
    private val context: Context,
    private var courseCriteriaList: Array<String>,
    private val filterAdapterListener: FilterAdapterListener
) :
    RecyclerView.Adapter<ViewMoreAdapter.CriteriaSpinnerHolder>() {
    // Rows are read from list, which starts as the constructor array; assigning a new array
    // changes the rows only once the adapter is notified.
    var list: Array<String> = courseCriteriaList

    inner class CriteriaSpinnerHolder(courseView: View) : RecyclerView.ViewHolder(courseView)

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: CriteriaSpinnerHolder, position: Int) {
        holder.itemView.criteriaTextView.text = list[position]
        // The lambda captures the position at bind time, so tapping the third row reports index 2
        // with list[2].
        holder.itemView.criteriaTextView.setOnClickListener { filterAdapterListener.onFilterSelected(list[position], position) }
        holder.itemView.imgCancel.setOnClickListener { }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CriteriaSpinnerHolder {
        val rootView = LayoutInflater.from(parent.context)
            .inflate(R.layout.single_filter_layout, parent, false)
        return CriteriaSpinnerHolder(rootView)
    }

    interface FilterAdapterListener {
        fun onFilterSelected(item: String, position: Int)
    }
}
