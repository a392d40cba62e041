/*
 * Shows each AllCategory as a row from the spinner row layout, with its category name, and passes
 * a tapped row's item and position to the listener. The rows come from the list handed to the
 * constructor, which the list property can later replace.
 */
package com.prilatec.learninghub.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.prilatec.learninghub.R
import com.prilatec.learninghub.models.catalog.AllCategory

import kotlinx.android.synthetic.main.course_category_row_spinner.view.*

class CourseCategoryAdapter(
  courseCriteriaList: ArrayList<AllCategory>,
  private val listener: CourseCategoryAdapterListener
) : RecyclerView.Adapter<CourseCategoryAdapter.CourseCategoryViewHolder>() {
    // The constructor's list is kept by reference. getItemCount and onBindViewHolder both read
    // this field, so both always see the same list.
    private var courseCategories: List<AllCategory> = courseCriteriaList
    // Setting list only swaps the reference and calls no notify method, so rows already on screen
    // change only when the adapter is next told to refresh.
    var list: List<AllCategory>
        get() = courseCategories
        set(value) {
            courseCategories = value
        }

    inner class CourseCategoryViewHolder(courseView: View) : RecyclerView.ViewHolder(courseView)

    override fun onBindViewHolder(holder: CourseCategoryViewHolder, position: Int) {
        holder.itemView.courseCategoryTextView.text = courseCategories[position].categoryName
        /**
         * The handler reads courseCategories when it is tapped, with the position captured at bind
         * time. If list was replaced since the bind, the item comes from the new list.
         */
        holder.itemView.setOnClickListener {
            listener.onCourseCategorySelected(
                courseCategories[position],
                position
            )
        }
    }

    override fun getItemCount(): Int {
        return courseCategories.size;
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseCategoryViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val listItem = layoutInflater.inflate(R.layout.course_category_row_spinner, parent, false)
        return CourseCategoryViewHolder(listItem)
    }

    interface CourseCategoryAdapterListener {
        fun onCourseCategorySelected(item: AllCategory, position: Int)
    }

}
