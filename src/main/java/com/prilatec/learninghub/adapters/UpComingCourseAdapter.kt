/*
 * Feeds a RecyclerView of upcoming courses in one of two row styles, plus optional "see all" rows.
 * getItemViewType gives a course with addSeeAllView type 11 and every other course the layoutType
 * passed in. onCreateViewHolder inflates a layout for that type, and onBindViewHolder sends the
 * course to one of three binders using the same flag and layoutType. Course type codes "0" to "3"
 * select labels from labelMap and colors read through SharedPreferenceUtil. Every row, including
 * see-all rows, reports taps through the single listener callback.
 */
package com.prilatec.learninghub.adapters

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.prilatec.learninghub.R
import com.prilatec.learninghub.components.RoundRectCornerImageView
import com.prilatec.learninghub.models.upcommingcourse.Course
import com.prilatec.learninghub.utils.GlideImageHelper
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.UpcomingCourseLayoutType
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.brandColor
import com.google.android.material.floatingactionbutton.FloatingActionButton
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip

/**
 * layoutType is fixed for the adapter's life, so all ordinary rows in one adapter share one style.
 * labelMap supplies the displayed course-type names.
 */
class UpComingCourseAdapter(
    private val context: Context,
    private val layoutType: Int,
    private val labelMap: HashMap<String, String>,
    private val courses: List<Course>,
    private val listener: UpComingCourseAdapterListener) :

    RecyclerView.Adapter<UpComingCourseAdapter.CourseHolder>() {


    /**
     * Receives the tapped Course for ordinary rows and see-all rows alike, so a receiver can tell
     * them apart by the course's addSeeAllView flag.
     */
    interface UpComingCourseAdapterListener {
        fun onUpcomingCourseSelected(course: Course)
    }

    /**
     * Example: with layoutType 1, a course with addSeeAllView true gets type 11 and the see-all
     * layout, while any other course gets type 1 and the horizontal row.
     */
    override fun getItemViewType(position: Int): Int {
        var courseDetail: Course = courses.get(position)
        // 11 is the "see all" row type
        if (courseDetail.addSeeAllView)
            return 11
        else
            return layoutType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseHolder {
        return when (viewType) {

            11 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.see_all_layout, parent, false)
                CourseHolder(view)
            }

            // Creation matches the literal 1, while onBindViewHolder compares layoutType with
            // UpcomingCourseLayoutType.HORIZONTAL. Both need the same value for a row's layout and
            // its binder to agree.
            1 -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.row_upcomming_course_horizontal, parent, false)
                CourseHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_upcomming_course, parent, false)
                CourseHolder(view)
            }
        }
    }

    override fun getItemCount(): Int {
        return courses.size
    }

    override fun onBindViewHolder(holder: CourseHolder, position: Int) {
        val upComingCourse: Course = courses[position]
        // The see-all check comes first, matching getItemViewType, so a see-all course is never
        // bound as a course row, even in horizontal mode.
        if (upComingCourse.addSeeAllView) {
            bindSeeAllRow(holder, upComingCourse)
        } else if (layoutType == UpcomingCourseLayoutType.HORIZONTAL)
            bindHorizontalCourseRow(holder, upComingCourse)
        else
            bindCourseRow(holder, upComingCourse)
    }

    /**
     * Fills the vertical row with the title, start date, course-type button and thumbnail.
     */
    private fun bindCourseRow(holder: CourseHolder, upComingCourse: Course) {
        var courseColor = SharedPreferenceUtil.getInt("elearning_color")
        var courseLabel: String
        // For types "0", "1" and "2" the matching key must be present in labelMap, since !! throws
        // when the lookup returns null.
        when (upComingCourse.type) {
            "0" -> {
                courseLabel = labelMap["elearning"]!!
                courseColor =
                    SharedPreferenceUtil.getInt("elearning_color")
            }
            "1" -> {
                courseLabel = labelMap["classroom"]!!
                courseColor =
                    SharedPreferenceUtil.getInt("classroom_color")
            }
            "2" -> {
                courseLabel = labelMap["webinar"]!!
                courseColor =
                    SharedPreferenceUtil.getInt("webinar_color")
            }
        }
        holder.itemView.findViewById<TextView>(R.id.courseTitleTextView).text = upComingCourse.name
        Log.e("upcoming start date", upComingCourse.courseStartDate.toString())
        Log.e("upcoming date", upComingCourse.startDate.toString())
        holder.itemView.findViewById<TextView>(R.id.courseDateTextView).text = upComingCourse.courseStartDate.toString()
        holder.itemView.setOnClickListener {
            listener.onUpcomingCourseSelected(upComingCourse)
        }

        // courseType is captured by the button's click listener below. It stays empty for type
        // values outside "0" to "3", and in that case the button's tint and icon are left as the
        // holder already had them.
        var courseType = ""
        when (upComingCourse.type) {
            "0" -> {
                holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType).setBackgroundTintList(ColorStateList.valueOf(
                    SharedPreferenceUtil.getInt("elearning_color")))
                holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType).setImageResource(R.drawable.ic_elearning)
                courseType = labelMap["elearning"].toString()
            }
            "1" -> {
                holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType).setBackgroundTintList(ColorStateList.valueOf(
                    SharedPreferenceUtil.getInt("classroom_color")))
                holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType).setImageResource(R.drawable.ic_classroom)
                courseType = labelMap["classroom"].toString()
            }

            "2" -> {
                holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType).setBackgroundTintList(ColorStateList.valueOf(
                    SharedPreferenceUtil.getInt("webinar_color")))
                holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType).setImageResource(R.drawable.ic_webinar)
                courseType = labelMap["webinar"].toString()
            }

            "3" -> {
                holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType).setBackgroundTintList(ColorStateList.valueOf(
                    SharedPreferenceUtil.getInt("learning path color")))
                holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType).setImageResource(R.drawable.ic_learningpath)
                courseType = labelMap["lear_path"].toString()
            }
        }
        // Default request options come from GlideImageHelper, with dashboard_banner passed for
        // both drawable arguments. The image loads into the rounded image view.
        val glide = Glide.with(context)
            .applyDefaultRequestOptions(
                GlideImageHelper.instance.getDefaultRequestOptions(
                    R.drawable.dashboard_banner,
                    R.drawable.dashboard_banner
                ))

        glide.load(upComingCourse.courseThum ?: upComingCourse.courseThum)
            .into(holder.itemView.findViewById<RoundRectCornerImageView>(R.id.upcomingCourseImageView))

        Typeface.createFromAsset(context.assets, "font/montserrat_regular.ttf")
        // A new tooltip is built on each tap, anchored at the button's end side, using
        // layout_tooltip as content, with its status text set to this row's courseType.
        holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType).setOnClickListener {
            val tooltip = SimpleTooltip.Builder(context).anchorView(holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType)).gravity(Gravity.END)
                .animated(false).textColor(com.prilatec.learninghub.R.color.white)
                .transparentOverlay(false)
                .ignoreOverlay(true).showArrow(false).animated(false)
                .contentView(R.layout.layout_tooltip)
                .backgroundColor(ContextCompat.getColor(context, R.color.white)).transparentOverlay(false)
                .build()

            tooltip.findViewById<TextView>(R.id.status).text = courseType
            tooltip.show()
        }
    }

    /**
     * Tints the background drawable of imgSeeAll with brandColor. A tap hands back the see-all
     * course itself through the same callback as ordinary courses.
     */
    private fun bindSeeAllRow(holder: CourseHolder, upComingCourse: Course) {
        val shapeDrawable = holder.itemView.findViewById<ImageView>(R.id.imgSeeAll)
            .getBackground() as Drawable
        shapeDrawable.setTint(brandColor)
        holder.itemView.setOnClickListener {
            listener.onUpcomingCourseSelected(upComingCourse)
        }
    }

    /**
     * For types other than "0", "1" and "2", the label stays empty and the color keeps its
     * elearning default. Example: type "3" shows an empty category with the elearning color strip.
     */
    private fun bindHorizontalCourseRow(holder: CourseHolder, upComingCourse: Course) {
        var courseType: String = ""
        var courseColor = SharedPreferenceUtil.getInt("elearning_color")
        when (upComingCourse.type) {
            "0" -> {
                courseType = labelMap["elearning"]!!
                courseColor = SharedPreferenceUtil.getInt("elearning_color")
            }

            "2" -> {
                courseType = labelMap["webinar"]!!
                courseColor =
                    SharedPreferenceUtil.getInt("webinar_color")
            }

            "1" -> {
                courseType = labelMap["classroom"]!!
                courseColor =
                    SharedPreferenceUtil.getInt("classroom_color")
            }
        }
        // One color drives both the category text and the tvUpCategoryColor background.
        holder.itemView.findViewById<TextView>(R.id.tvUpCategory).text=courseType
        holder.itemView.findViewById<TextView>(R.id.tvUpCategory).setTextColor(courseColor)
        holder.itemView.findViewById<TextView>(R.id.tvUpCategoryColor).setBackgroundColor(courseColor)
        // The date view's text and background are set only when a start date exists.
        // Otherwise the date view is cleared and hidden.
        if (!upComingCourse.courseStartDate.isNullOrEmpty()) {
            holder.itemView.findViewById<TextView>(R.id.tvUpStartDate).text=upComingCourse.courseStartDate
            holder.itemView.findViewById<TextView>(R.id.tvUpStartDate).background = Utils.changeColorDrawable(context,SharedPreferenceUtil.getBrandColor())
            // Setting VISIBLE is needed because a recycled holder may have been hidden by the else
            // branch for an earlier course that had no date.
            holder.itemView.findViewById<TextView>(R.id.tvUpStartDate).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<TextView>(R.id.tvUpStartDate).text = ""
            holder.itemView.findViewById<TextView>(R.id.tvUpStartDate).visibility = View.GONE
        }

        holder.itemView.findViewById<TextView>(R.id.tvUpTitle).text=upComingCourse.name

        holder.itemView.setOnClickListener {
            listener.onUpcomingCourseSelected(upComingCourse)

        }

    }


    /**
     * Keeps no view references, so each binder looks its views up with findViewById on every bind.
     */
    class CourseHolder(courseView: View): RecyclerView.ViewHolder(courseView){

    }
}
