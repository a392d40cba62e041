/*
 * Lists report names as single-title rows from layout_item_report_list. A tap on a row passes that
 * row's name to ReportAdapterClickListener.onReportSelected. The row count always equals the size
 * of the list given to the constructor.
 */
package com.prilatec.learninghub.adapters

import android.content.Context
import android.util.Log
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.prilatec.learninghub.R

class ReportListAdapter(
    arrReport: ArrayList<String>,
    brandColor: Int,
    reportAdapterClickListener: ReportAdapterClickListener
) : RecyclerView.Adapter<ReportListAdapter.ViewHolder>() {
    private var reports = arrReport
    /**
     * Set in onCreateViewHolder from the parent, so reading it before the first holder exists
     * throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context
    private val checkedStates = SparseBooleanArray()
    private val brandColor: Int = brandColor
    private val clickListener: ReportAdapterClickListener = reportAdapterClickListener

    /**
     * ViewHolder class for a report row
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }

    override fun getItemCount(): Int = reports.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = reports[position]

        holder.itemView.findViewById<TextView>(R.id.txReportTitle).setText(item)

        // The listener is set again on every bind and captures that bind's name, so a recycled row
        // reports the report it currently shows.
        holder.itemView.findViewById<ConstraintLayout>(R.id.layoutReport).setOnClickListener {
            Log.e("reportitem", item)
            clickListener.onReportSelected(item)

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_item_report_list, parent, false)
        this.context = parent.context
        return ViewHolder(view)
    }

    interface ReportAdapterClickListener {
        /**
         * Receives the title text of the tapped row.
         */
        fun onReportSelected(report_name: String)
        fun onDeleteReportClicked(report: String, position: Int)

    }
}
