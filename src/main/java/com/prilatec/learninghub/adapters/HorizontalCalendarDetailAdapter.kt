/*
 * Lists scheduled courses as horizontal rows, each showing a title, a start-to-end date line and a
 * round button whose icon and colour reflect the course type. Each position is reported as its own
 * view type, yet every row inflates the same row_calendar_horizontal layout. Binding handles type
 * codes "0" to "3", takes the button's background colour from integer preferences through
 * SharedPreferenceUtil and tints the icon white.
 */
package com.prilatec.learninghub.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.prilatec.learninghub.R
import com.prilatec.learninghub.models.dashboard.MyScheduleCourses
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.util.ArrayList

class HorizontalCalendarDetailAdapter(var context: Context,private var myScheduleCourses: ArrayList<MyScheduleCourses>) : RecyclerView.Adapter<HorizontalCalendarDetailAdapter.ViewHolder>() {
    override fun getItemCount(): Int {
        return myScheduleCourses.size
    }

    override fun getItemViewType(position: Int): Int {
        // Returning the position makes each row its own view type, so a holder is only rebound to
        // the position it was created for and never reused for another row.
        return position
    }

    @SuppressLint("ResourceAsColor")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val scheduledCourse = myScheduleCourses[position]
        holder.itemView.findViewById<TextView>(R.id.tvEventTitle).text = scheduledCourse.title
        // start and end are forced non-null with !!, so a scheduled course lacking either one
        // throws a NullPointerException during binding.
        val splitted_start = scheduledCourse.start?.split(" ")!!

        val splitted_end = scheduledCourse.end?.split(" ")!!

        // The visible range is built from startDate and endDate in the form "Date : <startDate> To
        // <endDate>".
        holder.itemView.findViewById<TextView>(R.id.tvEventStartEndDate).text = "Date : ${scheduledCourse.startDate} To ${scheduledCourse.endDate}"


        // type is asserted non-null. Codes "0" to "3" each set an icon and a background colour,
        // and any other code leaves the button as the layout defines it.
        when(scheduledCourse.type!!){
            "0"->{
                holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType).setImageResource(R.drawable.ic_elearning)
                // The background colour is read as a stored int under "elearning_color" and
                // wrapped in a single-state ColorStateList, so the same colour applies in every
                // button state.
                holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType).backgroundTintList = ColorStateList.valueOf(
                    SharedPreferenceUtil.getInt("elearning_color"))
                // The icon tint is white from resources, the same in all four branches.
                holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType).imageTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(context,R.color.white))

            }
            "1"->{
                holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType).setImageResource(R.drawable.ic_classroom)

                holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType).backgroundTintList = ColorStateList.valueOf(
                    SharedPreferenceUtil.getInt("classroom_color"))
                holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType).imageTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(context,R.color.white))

            }
            "2"->{
                holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType).setImageResource(R.drawable.ic_webinar)

                holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType).backgroundTintList = ColorStateList.valueOf(
                    SharedPreferenceUtil.getInt("webinar_color"))
                holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType).imageTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(context,R.color.white))

            }
            "3" ->{
                holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType).setImageResource(R.drawable.ic_learningpath)

                holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType).backgroundTintList = ColorStateList.valueOf(
                    SharedPreferenceUtil.getInt("learning path color"))
                holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType).imageTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(context,R.color.white))
            }
        }


        holder.itemView.setOnClickListener {

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        // viewType is ignored here, so every position gets the same row layout.
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.row_calendar_horizontal,parent,false)
        )
    }

    class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView)
    interface HorizontalCalendarDetailAdapterClickListener {

    }
}
