/*
 * Lists rating values given as strings. Each row shows the string as text and as a RatingBar
 * value, and a tap passes the string and its position to the listener. The list property can
 * replace the backing list.
 */
package com.prilatec.learninghub.adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.prilatec.learninghub.R

import kotlinx.android.synthetic.main.course_rating_spinner.view.*

class CourseRatingAdapter(
  courseCriteriaList: ArrayList<String>,
  private val listener: CourseRatingAdapterListener
) : RecyclerView.Adapter<CourseRatingAdapter.CourseRatingViewHolder>() {
    // The constructor list is kept by reference. Both binding and counting read this field.
    private var ratings: List<String> = courseCriteriaList
    // Assigning list swaps the reference without notifying the adapter, so visible rows update
    // only on the next refresh.
    var list: List<String>
        get() = ratings
        set(value) {
            ratings = value
        }

    inner class CourseRatingViewHolder(courseView: View) : RecyclerView.ViewHolder(courseView)

    override fun onBindViewHolder(holder: CourseRatingViewHolder, position: Int) {
        holder.itemView.courseRatingTextView.text = ratings[position]
        /**
         * Each entry must parse as a float, or toFloat throws during binding. For example, "4"
         * sets 4.0 stars and "3.5" sets 3.5.
         */
        holder.itemView.courseRatingRatingBar.rating = ratings[position].toFloat()
        /**
         * The handler reads ratings at tap time with the position captured at bind, and logs the
         * value before and after the callback.
         */
        holder.itemView.setOnClickListener {
            Log.e("Item value", ratings[position])
            listener.onCourseRatingSelected(
                ratings[position],
                position
            )
            Log.e("Item value", ratings[position])
        }
    }

    override fun getItemCount(): Int {
        return ratings.size;
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseRatingViewHolder {

        val layoutInflater = LayoutInflater.from(parent.context)
        val listItem = layoutInflater.inflate(R.layout.course_rating_spinner, parent, false)
        return CourseRatingViewHolder(listItem)
    }

    interface CourseRatingAdapterListener {
        fun onCourseRatingSelected(item: String, position: Int)
    }

}
