/*
 * Shows the courses of one learning path as rows in a RecyclerView, each row with a name,
 * thumbnail, status label, status-coloured progress bar and a re-enroll icon. onCreateViewHolder
 * inflates the row, and onBindViewHolder fills it from the Course at that position. It hands the
 * re-enroll icon to bindReenrollButton and then wires taps either to the listener or to a new
 * detail screen. The adapter casts context to BaseActivity for icon taps and to
 * LearningPathDetailActivity for row taps, so context must be such an activity. The holder keeps
 * no view references, so every bind finds each view again by id.
 */
package com.prilatec.learninghub.adapters

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.prilatec.learninghub.R
import com.prilatec.learninghub.catalog.views.CatalogDetailsActivity
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.components.RoundRectCornerImageView
import com.prilatec.learninghub.learningpath.view.LearningPathDetailActivity
import com.prilatec.learninghub.models.mycourse.Course
import com.prilatec.learninghub.mycourses.views.CourseDetailsActivity
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.brandColor
import com.prilatec.learninghub.utils.isInternetAvailable
import com.prilatec.learninghub.utils.setProgressbarIntStatus

import java.util.ArrayList
import java.util.HashMap

/**
 * labelMap defaults to the label map built from context, which works because context comes before
 * it in the parameter list. Every labelMap lookup here uses !!, so a missing key throws. list is
 * read directly by getItemCount and onBindViewHolder, so after the list changes the caller must
 * notify the adapter before the rows match it.
 */
class LearningPathDetailAdapter(
    var list: ArrayList<Course>,
    var lPathId: String,
    var context: Context,
    var labelMap: HashMap<String, String> = Utils.getLabelMap(context),
    var courseStatus: String,
    var learningPathDetailAdapterListener: LearningPathDetailAdapterListener,
) : RecyclerView.Adapter<LearningPathDetailAdapter.CustomAdapter>() {

    /**
     * This only acts when reenroll is exactly the string "1"; otherwise it returns and changes
     * nothing. A recycled row then keeps whatever visibility, image, alpha and listener its
     * previous bind left on the icon.
     */
    private fun bindReenrollButton(holder: CustomAdapter, course: Course) {
        if (course.reenroll != "1") return

        // btnStatus picks the icon state. With 0 or 5 to 7 the icon is hidden. With 1 it shows the
        // enroll image, and a tap enrolls. With 2 it shows the closed image and is not clickable.
        // With 3 it shows the request image. With 4 it is only dimmed and made unclickable. Any
        // other value leaves the icon as it was.
        when (course.btnStatus) {
            0 -> holder.itemView.findViewById<ImageView>(R.id.imgReenroll).visibility = View.INVISIBLE

            1 -> {
                holder.itemView.findViewById<ImageView>(R.id.imgReenroll).visibility = View.VISIBLE
                holder.itemView.findViewById<ImageView>(R.id.imgReenroll).alpha = 1f
                holder.itemView.findViewById<ImageView>(R.id.imgReenroll).setImageResource(R.drawable.ic_enroll)
                holder.itemView.findViewById<ImageView>(R.id.imgReenroll).setOnClickListener {
                    // The connection is checked when the tap happens, not at bind time. Offline,
                    // the "functionality_not_available" label is shown instead of calling the
                    // listener.
                    if ((context as BaseActivity).isInternetAvailable()) {
                        learningPathDetailAdapterListener.enrollButtonClicked(course)
                    } else {
                        (context as BaseActivity).showMessage(labelMap["functionality_not_available"]!!)
                    }
                }
            }

            2 -> {
                holder.itemView.findViewById<ImageView>(R.id.imgReenroll).visibility = View.VISIBLE
                holder.itemView.findViewById<ImageView>(R.id.imgReenroll).alpha = 1f
                holder.itemView.findViewById<ImageView>(R.id.imgReenroll).setImageResource(R.drawable.ic_closed)
                // No listener is set in this case; clickability is switched off instead, and the
                // image and alpha are reset like the other visible states.
                holder.itemView.findViewById<ImageView>(R.id.imgReenroll).isClickable = false
            }

            3 -> {
                holder.itemView.findViewById<ImageView>(R.id.imgReenroll).visibility = View.VISIBLE
                holder.itemView.findViewById<ImageView>(R.id.imgReenroll).alpha = 1f
                holder.itemView.findViewById<ImageView>(R.id.imgReenroll).setImageResource(R.drawable.ic_request)
                holder.itemView.findViewById<ImageView>(R.id.imgReenroll).setOnClickListener {
                    if ((context as BaseActivity).isInternetAvailable()) {
                        // Only course types "1" and "2" reach enrollButtonClicked. For any other
                        // type a tap does nothing, even when online.
                        when (course.type) {
                            "1", "2" -> learningPathDetailAdapterListener.enrollButtonClicked(course)
                        }
                    } else {
                        (context as BaseActivity).showMessage(labelMap["functionality_not_available"]!!)
                    }
                }
            }

            4 -> {
                // Visibility and image are left as they were, so what shows depends on the layout
                // or on an earlier bind of this view. Only the alpha drops to half.
                holder.itemView.findViewById<ImageView>(R.id.imgReenroll).isClickable = false
                holder.itemView.findViewById<ImageView>(R.id.imgReenroll).alpha = 0.5f
            }

            5, 6, 7 -> holder.itemView.findViewById<ImageView>(R.id.imgReenroll).visibility = View.INVISIBLE
        }
    }


    /**
     * The row count is the current size of list, read on each call.
     */
    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Binds one row. The re-enroll icon is set up first, then the bar colours, thumbnail, status
     * text, bar fill and finally the tap handlers.
     */
    override fun onBindViewHolder(holder: CustomAdapter, position: Int) {
        val course = list[position]
        holder.itemView.findViewById<TextView>(R.id.txtCourseName).text = course.name
        bindReenrollButton(holder, course)
        // This runs after bindReenrollButton, so whatever image that step chose is tinted with
        // brandColor. The icon is tinted even when reenroll is not "1".
        holder.itemView.findViewById<ImageView>(R.id.imgReenroll)
            .setColorFilter(brandColor)
        Log.e("Status lp 53 :", course.status.toString())
        // Status is matched by its string form, such as "2.0", so it must print with one decimal
        // place. A null status prints "null" and matches no branch. Any exception in these steps
        // is swallowed by the empty catch, and the bar keeps its earlier colours.
        try {
            when {
                course.status.toString() == "0.0" -> {
                    // Every branch does the same three steps. It casts the bar's drawable to a
                    // LayerDrawable and its background layer to a GradientDrawable. It then gives
                    // the background a 2-pixel stroke in the status colour and tints the progress
                    // layer with that colour using SRC_IN. The colours are: 0 not_started, 1
                    // in_progress, 2 and 3 completed, 4 and 6 not_completed, 5 in_evaluation.
                    val progressDrawable = holder.itemView.findViewById<ProgressBar>(R.id.progressbar).progressDrawable as LayerDrawable
                    val background = progressDrawable.findDrawableByLayerId(android.R.id.background) as GradientDrawable
                    background.setStroke(2, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.not_started)))
                    // Set colors for the progress bar
                    val progress = progressDrawable.findDrawableByLayerId(android.R.id.progress)
                    progress?.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(context, R.color.not_started), PorterDuff.Mode.SRC_IN)
                }

                course.status.toString() == "1.0" -> {
                    val progressDrawable = holder.itemView.findViewById<ProgressBar>(R.id.progressbar).progressDrawable as LayerDrawable
                    val background = progressDrawable.findDrawableByLayerId(android.R.id.background) as GradientDrawable
                    background.setStroke(2, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.in_progress)))
                    // Set colors for the progress bar
                    val progress = progressDrawable.findDrawableByLayerId(android.R.id.progress)
                    progress?.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(context, R.color.in_progress), PorterDuff.Mode.SRC_IN)
                }

                course.status.toString() == "2.0" -> {
                    val progressDrawable = holder.itemView.findViewById<ProgressBar>(R.id.progressbar).progressDrawable as LayerDrawable
                    val background = progressDrawable.findDrawableByLayerId(android.R.id.background) as GradientDrawable
                    background.setStroke(2, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.completed)))
                    // Set colors for the progress bar
                    val progress = progressDrawable.findDrawableByLayerId(android.R.id.progress)
                    progress?.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(context, R.color.completed), PorterDuff.Mode.SRC_IN)
                }

                course.status.toString() == "3.0" -> {
                    val progressDrawable = holder.itemView.findViewById<ProgressBar>(R.id.progressbar).progressDrawable as LayerDrawable
                    val background = progressDrawable.findDrawableByLayerId(android.R.id.background) as GradientDrawable
                    background.setStroke(2, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.completed)))
                    // Set colors for the progress bar
                    val progress = progressDrawable.findDrawableByLayerId(android.R.id.progress)
                    progress?.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(context, R.color.completed), PorterDuff.Mode.SRC_IN)
                }

                course.status.toString() == "4.0" -> {
                    val progressDrawable = holder.itemView.findViewById<ProgressBar>(R.id.progressbar).progressDrawable as LayerDrawable
                    val background = progressDrawable.findDrawableByLayerId(android.R.id.background) as GradientDrawable
                    background.setStroke(2, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.not_completed)))
                    // Set colors for the progress bar
                    val progress = progressDrawable.findDrawableByLayerId(android.R.id.progress)
                    progress?.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(context, R.color.not_completed), PorterDuff.Mode.SRC_IN)
                }

                course.status.toString() == "5.0" -> {
                    val progressDrawable = holder.itemView.findViewById<ProgressBar>(R.id.progressbar).progressDrawable as LayerDrawable
                    val background = progressDrawable.findDrawableByLayerId(android.R.id.background) as GradientDrawable
                    background.setStroke(2, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.in_evaluation)))
                    // Set colors for the progress bar
                    val progress = progressDrawable.findDrawableByLayerId(android.R.id.progress)
                    progress?.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(context, R.color.in_evaluation), PorterDuff.Mode.SRC_IN)
                }

                course.status.toString() == "6.0" -> {
                    val progressDrawable = holder.itemView.findViewById<ProgressBar>(R.id.progressbar).progressDrawable as LayerDrawable
                    val background = progressDrawable.findDrawableByLayerId(android.R.id.background) as GradientDrawable
                    background.setStroke(2, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.not_completed)))
                    // Set colors for the progress bar
                    val progress = progressDrawable.findDrawableByLayerId(android.R.id.progress)
                    progress?.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(context, R.color.not_completed), PorterDuff.Mode.SRC_IN)
                }
            }
        } catch (e: Exception) {
        }

        // Loads the course thumbnail with a cross-fade into the rounded image view. Glide is tied
        // to the adapter's context.
        Glide
            .with(context)
            .load(course.courseThum)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(holder.itemView.findViewById<RoundRectCornerImageView>(R.id.imgCourseLp))
        // This line is outside the try, so a null status throws here through !!. The helper gets
        // the status string, the label map and the row's status TextView.
        setProgressbarIntStatus(context, course.status!!.toString(), labelMap, holder.itemView.findViewById(R.id.txtCourseStatus))

        Log.e("Status lp vaue :", course.status.toString())
        // Bar fill depends on status. "2.0" and "3.0" give 100, "1.0" gives 50, and everything
        // else gives 0. For example, status 5.0 shows an empty bar that is still stroked in the
        // in_evaluation colour.
        if (course.status.toString() == "3.0" || course.status.toString() == "2.0") {
            Log.e("121 line :", course.status.toString())
            holder.itemView.findViewById<ProgressBar>(R.id.progressbar).setProgress(100)
        } else if (course.status.toString() == "1.0") {
            Log.e("122 line :", course.status.toString())
            holder.itemView.findViewById<ProgressBar>(R.id.progressbar).setProgress(50)
        } else {
            Log.e("125 line :", course.status.toString())
            holder.itemView.findViewById<ProgressBar>(R.id.progressbar).setProgress(0)
        }

        // course.type must be non-null because of !!. In each branch the getInt result is not
        // kept. The branch value is its last expression, the label lookup. Types other than "0",
        // "1" and "2" fall back to the "elearning" label.
        val classStatus =
            when (course.type!!) {
                "0" -> {
                    SharedPreferenceUtil.getInt("elearning_color")
                    labelMap["elearning"]!!
                }

                "1" -> {
                    SharedPreferenceUtil.getInt("classroom_color")
                    labelMap["classroom"]!!
                }

                "2" -> {
                    SharedPreferenceUtil.getInt("webinar_color")
                    labelMap["webinar"]!!
                }

                else -> {
                    SharedPreferenceUtil.getInt("elearning_color")
                    labelMap["elearning"]!!
                }
            }

        // The info icon always reports the row's course to the listener, whatever its status.
        holder.itemView.findViewById<ImageView>(R.id.imgCourseInfo).setOnClickListener {
            learningPathDetailAdapterListener.onCourseClicked(course)
        }
        // A row tap checks courseStatus for the exact text "un enrolled". If it matches, the tap
        // opens the catalog details screen with the course id, the path id and a "parent entity"
        // extra. If it doesn't, it opens the course details screen and also passes the whole
        // Course, which putExtra needs to be Parcelable or Serializable. Both paths then play no
        // enter animation and a slide-out exit.
        holder.itemView.findViewById<ConstraintLayout>(R.id.layoutLP).setOnClickListener {
            if (courseStatus == "un enrolled") {
                val intent = Intent(context, CatalogDetailsActivity::class.java)
                intent.putExtra("courseId", course.id.toString())
                intent.putExtra("l_path_id", lPathId)
                intent.putExtra("parent entity", "learning path")
                context.startActivity(intent)
                (context as LearningPathDetailActivity).overridePendingTransition(0, R.anim.fab_slide_out_to_left)
            } else {
                val intent = Intent(context, CourseDetailsActivity::class.java)
                intent.putExtra("courseId", course.id.toString())
                intent.putExtra("l_path_id", lPathId)
                intent.putExtra("course_model", course)
                context.startActivity(intent)
                (context as LearningPathDetailActivity).overridePendingTransition(0, R.anim.fab_slide_out_to_left)
            }
        }
    }

    /**
     * Inflating with the parent but attachToRoot false gives the row its layout params and leaves
     * adding the view to the RecyclerView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomAdapter {
        return CustomAdapter(LayoutInflater.from(context).inflate(R.layout.item_learning_path_course_layout, parent, false))
    }

    /**
     * These callbacks are implemented by the screen that owns the adapter. Each one receives the
     * Course of the row that triggered it.
     */
    interface LearningPathDetailAdapterListener {
        fun showCourseInfo(data : Course)
        fun showAdminRequestDialog(data : Course)
        fun enrollButtonClicked(data : Course)
        fun onCourseClicked(data : Course)
    }

    /**
     * The holder keeps only its item view; onBindViewHolder reaches every child through
     * itemView.findViewById.
     */
    class CustomAdapter(item: View) : RecyclerView.ViewHolder(item) {

    }
}
