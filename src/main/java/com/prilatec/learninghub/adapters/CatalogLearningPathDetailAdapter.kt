/*
 * Lists the courses of a learning path as flat rows. Each row shows the course name, a thumbnail
 * loaded with Glide, a brand-colored re-enroll icon and progress bar, and a status text. Every row
 * is bound with progress 0 and status "0", whatever the course holds. Tapping a row's info icon is
 * the only interaction wired here, and it reports that course through the listener's
 * onCourseClicked.
 */
package com.prilatec.learninghub.adapters

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.prilatec.learninghub.R
import com.prilatec.learninghub.components.RoundRectCornerImageView
import com.prilatec.learninghub.models.mycourse.Course
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.getBrandColor
import com.prilatec.learninghub.utils.setProgressbarStatus

import java.util.ArrayList
import java.util.HashMap

/**
 * labelMap defaults to a map built from context at construction. The courseStatus property is not
 * what onBindViewHolder reads, because a local of the same name takes its place there.
 */
class CatalogLearningPathDetailAdapter(
    var list: ArrayList<Course>,
    var lPathId: String,
    var context: Context,
    var labelMap: HashMap<String, String> = Utils.getLabelMap(context),
    var courseStatus: String,
    var catalogLearningPathDetailAdapterListener: CatalogLearningPathDetailAdapterListener
): RecyclerView.Adapter<CatalogLearningPathDetailAdapter.CustomAdapter>() {

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: CustomAdapter, position: Int) {
        val course = list[position]
        holder.itemView.findViewById<TextView>(R.id.txtCourseName).text = course.name
        holder.itemView.findViewById<ImageView>(R.id.imgReenroll).setColorFilter(getBrandColor())
        holder.itemView.findViewById<ProgressBar>(R.id.progressbar).progressTintList =
            ColorStateList.valueOf(getBrandColor())
        Glide
            .with(context)
            .load(course.courseThum)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(holder.itemView.findViewById<RoundRectCornerImageView>(R.id.imgCourseLp))

        // Set course status
        var courseColor = ""
        // Inside this method this local shadows the courseStatus constructor property, so the
        // assignments below leave the property unchanged.
        var courseStatus = ""

        // type must be non-null, or !! throws. "0", "1" and "2" pick the elearning, classroom and
        // webinar preference color and label, and any other value falls back to elearning. Each
        // label key must be present in labelMap, or !! throws NullPointerException. Example: type
        // "1" makes courseColor the decimal text of the stored classroom_color int.
        when (course.type!!) {
            "0" -> {
                courseColor = "" + SharedPreferenceUtil.getInt("elearning_color")
                courseStatus = labelMap["elearning"]!!
            }

            "1" -> {
                courseColor = "" + SharedPreferenceUtil.getInt("classroom_color")
                courseStatus = labelMap["classroom"]!!
            }

            "2" -> {
                courseColor = "" + SharedPreferenceUtil.getInt("webinar_color")
                courseStatus = labelMap["webinar"]!!
            }

            else -> {
                courseColor = "" + SharedPreferenceUtil.getInt("elearning_color")
                courseStatus = labelMap["elearning"]!!
            }
        }

        // Passes the fixed status "0", not a value taken from course, together with labelMap, to
        // fill txtCourseStatus.
        setProgressbarStatus(
            context,
            "0",
            labelMap,
            holder.itemView.findViewById<TextView>(R.id.txtCourseStatus)
        )

        // Parses the literal "0", so every row's bar shows no progress.
        holder.itemView.findViewById<ProgressBar>(R.id.progressbar).setProgress("0".toInt())

        // The lambda captures this bind's course, so a recycled holder reports the course it
        // currently shows.
        holder.itemView.findViewById<ImageView>(R.id.imgCourseInfo).setOnClickListener {
            catalogLearningPathDetailAdapterListener.onCourseClicked(course)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
        ): CustomAdapter {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_learning_path_course_layout, parent, false)
        return CustomAdapter(view)
    }

    class CustomAdapter(itemView: View): RecyclerView.ViewHolder(itemView)

    /**
     * Of these four callbacks, this adapter itself calls only onCourseClicked.
     */
    interface CatalogLearningPathDetailAdapterListener {
        fun enrollButtonClicked(course: Course)

        fun showAdminRequestDialog(course: Course)

        fun onCourseClicked(course: Course)

        fun showCourseInfo(
            course: Course
        )
    }
}
