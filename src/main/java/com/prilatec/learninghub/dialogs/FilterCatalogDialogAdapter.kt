/*
 * Lists catalog categories in a RecyclerView, where each entry is one string holding an id and a
 * name separated by a comma. Binding splits that string, shows the name on the row, and passes
 * both parts to FilterAdapterListener when the row is tapped.
 */
package com.prilatec.learninghub.dialogs

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prilatec.learninghub.R

class FilterCatalogDialogAdapter(
    private val arCourseCatagory: ArrayList<String>,
    private val filterAdapterListener: FilterAdapterListener
) : RecyclerView.Adapter<FilterCatalogDialogAdapter.FilterViewHolder>() {

    override fun getItemCount(): Int {
        return arCourseCatagory.size
    }

    interface FilterAdapterListener {
        fun onFilterSelected(selectedValue: String, selectedKey: String)
    }

    inner class FilterViewHolder(courseView: View) : RecyclerView.ViewHolder(courseView)

    override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
        val values =  arCourseCatagory[position].toString()
        /**
         * Destructuring reads only the first two parts, so "7,Science" gives id "7" and catagory
         * "Science". Any further comma-separated parts are dropped, and a string with no comma
         * throws when the second part is read.
         */
        val (id,catagory) = values.split(",")
        holder.itemView.findViewById<TextView>(R.id.courseCategoryTextView).text = catagory.toString()
        Log.e("values", values.toString())
        holder.itemView.setOnClickListener {
            // The name goes first and the id second, matching the selectedValue and selectedKey
            // order of the interface.
            filterAdapterListener.onFilterSelected(catagory,id)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.course_category_row_spinner, parent, false)
        return FilterViewHolder(itemView)
    }
}
