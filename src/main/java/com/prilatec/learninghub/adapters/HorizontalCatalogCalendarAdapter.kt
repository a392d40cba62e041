/*
 * Shows each course in the list as a calendar row with its title, start-to-end date text and a
 * round badge whose icon and background tint depend on the course type code. RecyclerView calls
 * onCreateViewHolder to inflate a row layout and then onBindViewHolder to fill it from the list
 * entry at that position. Type colors are read as stored ints from SharedPreferenceUtil, and the
 * context is used only to resolve the white icon tint.
 */
package com.prilatec.learninghub.adapters

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.prilatec.learninghub.R
import com.prilatec.learninghub.models.dashboard.CatalogCoursesModel
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * The list is read directly, so the adapter sees whatever the list holds at the time RecyclerView
 * asks for the count or binds a row.
 */
class HorizontalCatalogCalendarAdapter(
    var context: Context,
    private val myScheduleCourses: ArrayList<CatalogCoursesModel>
) : RecyclerView.Adapter<HorizontalCatalogCalendarAdapter.ViewHolder?>() {

    interface HorizontalCalendarDetailAdapterClickListener {
    }

    private fun onItemClick(v: View) {}
    /**
     * An empty list yields zero rows, so onBindViewHolder is never called.
     */
    override fun getItemCount(): Int {
        return myScheduleCourses.size
    }

    /**
     * Returning the position makes every row its own view type, so a holder is only reused for the
     * same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // RecyclerView passes a position in 0 until getItemCount, so this index stays in range
        // while the list is unchanged.
        val modelHorizontal = myScheduleCourses[position]
        holder.itemView.findViewById<TextView>(R.id.tvEventTitle).text = modelHorizontal.title
        // Both dates must be present; the split parts themselves are not shown
        val startDate = modelHorizontal.startDate!!.split(" ")
        val endDate = modelHorizontal.endDate!!.split(" ")
        // Shows the raw strings joined as they are, so a start of A and an end of B become "Date :
        // A To B".
        holder.itemView.findViewById<TextView>(R.id.tvEventStartEndDate)
            .setText(
                StringBuilder().append("Date : ")
                    .append(modelHorizontal.startDate).append(" To ").append(modelHorizontal.endDate)
                    .toString()
            )
        // Type must be non-null; any code other than "0" to "3" matches no branch, so the badge
        // keeps the icon and tint it had from inflation or an earlier bind.
        when (modelHorizontal.type!!) {
            "0" -> {
                holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType)
                    .setImageResource(R.drawable.ic_elearning)
                // The stored int is used as the color itself, so the badge shows whatever value
                // was saved under this key.
                holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType).backgroundTintList =
                    ColorStateList.valueOf(
                        SharedPreferenceUtil.getInt("elearning_color")
                    )
                // Every type branch tints the icon white, and only the icon and background color
                // vary.
                holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType).imageTintList =
                    ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white))

            }
            "1" -> {
                holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType)
                    .setImageResource(R.drawable.ic_classroom)
                holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType).backgroundTintList =
                    ColorStateList.valueOf(
                        SharedPreferenceUtil.getInt("classroom_color")
                    )
                holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType).imageTintList =
                    ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white))

            }
            "2" -> {
                holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType)
                    .setImageResource(R.drawable.ic_webinar)
                holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType).backgroundTintList =
                    ColorStateList.valueOf(
                        SharedPreferenceUtil.getInt("webinar_color")
                    )
                holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType).imageTintList =
                    ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white))

            }
            "3" -> {
                holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType)
                    .setImageResource(R.drawable.ic_learningpath)
                holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType).backgroundTintList =
                    ColorStateList.valueOf(
                        SharedPreferenceUtil.getInt("learning path color")
                    )
                holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType).imageTintList =
                    ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white))

            }
        }
        // A new listener replaces the one from any earlier bind of this holder.
        holder.itemView.setOnClickListener { v -> onItemClick(v) }
    }

    /**
     * viewType is ignored here, so every row uses the same layout; attachToRoot is false because
     * RecyclerView adds the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.row_calendar_horizontal, parent, false)
        return ViewHolder(view)
    }


    /**
     * The holder keeps no view references, so each bind looks up its views by id.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {}
}
