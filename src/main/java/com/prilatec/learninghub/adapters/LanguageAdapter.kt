/*
 * Shows AllLanguageModel entries as rows in a RecyclerView, each row displaying its language name.
 * A tap on a row is passed to the CourseCategoryAdapterListener given at construction, along with
 * that row's position. Because list is a public var, a caller that replaces it must notify the
 * adapter before the rows change on screen.
 */
package com.prilatec.learninghub.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.prilatec.learninghub.R
import com.prilatec.learninghub.models.AllLanguageModel

class LanguageAdapter(
    courseCriteriaList: List<AllLanguageModel>,
    courseCategoryAdapterListener: CourseCategoryAdapterListener
) : RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder>() {

    private val listener: CourseCategoryAdapterListener = courseCategoryAdapterListener
    var list: List<AllLanguageModel> = courseCriteriaList

    /**
     * The caller implements this callback to react when a language row is tapped.
     */
    interface CourseCategoryAdapterListener {
        fun onCourseCategorySelected(item: AllLanguageModel, position: Int)
    }

    inner class LanguageViewHolder(courseView: View) : RecyclerView.ViewHolder(courseView)

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.courseCategoryTextView).text =
            list[position].languageName
        // The lambda captures the position at bind time but reads list when tapped, so it reports
        // whatever list holds at that index then.
        holder.itemView.setOnClickListener {
            listener.onCourseCategorySelected(
                list[position],
                position
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder {
        // The parent is passed so layout parameters resolve, and attachToRoot is false because
        // RecyclerView attaches the row itself.
        val itemView: View = LayoutInflater.from(parent.context).inflate(
            R.layout.course_category_row_spinner,
            parent,
            false
        )
        return LanguageViewHolder(itemView)
    }

}
