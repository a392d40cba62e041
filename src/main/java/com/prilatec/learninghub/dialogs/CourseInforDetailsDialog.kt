/*
 * Builds a course-details dialog whose whole content is filled in during construction, from one of
 * three course model types. The constructor inflates the layout, and then one method checks the
 * runtime type of the course object. For that type it fills the three date rows, picks the icon
 * and tint of the floating button, colors the progress bar's stroke and fill by status, and sets
 * the fill level and status text. A shared tail then writes the title, the course name and the
 * HTML-rendered description, and wires the close button to dismiss. A label map loaded at
 * construction supplies the captions and the fallback text for missing values.
 */
package com.prilatec.learninghub.dialogs

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

import com.prilatec.learninghub.R
import com.prilatec.learninghub.models.catalogdetails.CourseDetails
import com.prilatec.learninghub.models.coursedetails.CourseDetails_
import com.prilatec.learninghub.models.mycourse.Course
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.getBrandColor
import com.prilatec.learninghub.utils.setProgressbarIntStatus
import com.prilatec.learninghub.utils.setProgressbarStatus
import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.util.HashMap

/**
 * The course object arrives as Any and is handled by its runtime type: CourseDetails,
 * CourseDetails_ or Course. sessionDetailsJson is read only for Course, where it must be a String,
 * and progressBarPercentage only for CourseDetails_ with status "1". All views are filled in the
 * init block, so a caller only has to call show().
 */
class CourseInforDetailsDialog(context: Context, private val courseDetails_: Any, private val sessionDetailsJson: Any, private val progressBarPercentage: String) : Dialog(context) {

    /**
     * Declared above the init block on purpose, because Kotlin runs property initializers and init
     * blocks in source order. Moving it below init would leave it unset while initializeViews
     * reads it. A key missing from the map yields null, and setting null on a TextView shows empty
     * text.
     */
    private val labelMap: HashMap<String, String> = Utils.getLabelMap(context)

    init {
        // Must come before initializeViews, because every findViewById there looks up views of
        // this layout. Without the content view the lookups return null and the non-null view
        // types fail at once.
        setContentView(R.layout.dialog_course_details_new_theme)
        initializeViews()
    }

    /**
     * Dispatches on the runtime type of courseDetails_ with smart casts. Each branch sets the
     * name, description and type strings that the shared tail needs, and also configures the
     * dates, the button and the progress bar. Each branch builds its progress styling in the same
     * way: cast the bar's drawable to LayerDrawable, cast its background layer to
     * GradientDrawable, give it a 2 px stroke, then tint the progress layer with SRC_IN so the
     * fill takes that color while keeping its shape.
     */
    private fun initializeViews() {
        // All three are assigned on every path, including the final else, which Kotlin's
        // definite-assignment check requires before the shared tail uses them.
        var course_name_str: String
        var course_desc_str: String
        var course_type_str: String
        if (courseDetails_ is CourseDetails) {
            // The !! operators make a null name, description or type throw here, in the
            // constructor, so the dialog is never built for such data.
            course_name_str = courseDetails_.name!!
            course_desc_str = courseDetails_.description!!
            course_type_str = courseDetails_.type!!
            run {
                // Maps the type code to an icon and a tint read from shared preferences. Only "1",
                // "2" and "3" have their own case, so for example "4" or an empty string gets the
                // elearning icon and color.
                when (course_type_str) {
                    "1" -> {
                        findViewById<FloatingActionButton>(R.id.courseDetailFAB).setImageResource(R.drawable.ic_classroom)
                        findViewById<FloatingActionButton>(R.id.courseDetailFAB).backgroundTintList =
                            ColorStateList.valueOf(SharedPreferenceUtil.getInt("classroom_color"))
                    }
                    "2" -> {
                        findViewById<FloatingActionButton>(R.id.courseDetailFAB).setImageResource(R.drawable.ic_webinar)
                        findViewById<FloatingActionButton>(R.id.courseDetailFAB).backgroundTintList =
                            ColorStateList.valueOf(SharedPreferenceUtil.getInt("webinar_color"))
                    }
                    "3" -> {
                        findViewById<FloatingActionButton>(R.id.courseDetailFAB).setImageResource(R.drawable.ic_learningpath)
                        findViewById<FloatingActionButton>(R.id.courseDetailFAB).backgroundTintList =
                            ColorStateList.valueOf(SharedPreferenceUtil.getInt("learning path color"))
                    }
                    else -> {
                        findViewById<FloatingActionButton>(R.id.courseDetailFAB).setImageResource(R.drawable.ic_elearning)
                        findViewById<FloatingActionButton>(R.id.courseDetailFAB).backgroundTintList =
                            ColorStateList.valueOf(SharedPreferenceUtil.getInt("elearning_color"))
                    }
                }
            }
            // startDate and endDate are shown through toString(). A null value falls back to the
            // "n_a" label, and the duration is what fills the completion-date row.
            findViewById<TextView>(R.id.tvCourseStartDate).text = courseDetails_.startDate?.toString() ?: labelMap.get("n_a")
            findViewById<TextView>(R.id.tvEndDate).text = courseDetails_.endDate?.toString() ?: labelMap.get("n_a")
            findViewById<TextView>(R.id.tvCompletionDate).text = courseDetails_.duration ?: labelMap.get("n_a")
            // Each caption is formatted from the colon string resource, with the label as the
            // first argument and an empty string as the second.
            findViewById<TextView>(R.id.tvCourseStartDateLabel).text = context.getString(R.string.colon, labelMap.get("first_access_date"), "")
            findViewById<TextView>(R.id.tvEndDateLabel).text = context.getString(R.string.colon, labelMap.get("last_access_date"), "")
            findViewById<TextView>(R.id.tvCompletionDateLabel).text = context.getString(R.string.colon, labelMap.get("completion_date"), "")
            // This branch always shows an empty bar in the not-started colors, whatever the course
            // data holds.
            findViewById<ProgressBar>(R.id.progressbar).progress = 0
            val progressBarPlayer = findViewById<ProgressBar>(R.id.progressbar)
            val drawablePlayer = progressBarPlayer.progressDrawable as LayerDrawable
            val backgroundPlayer = drawablePlayer.findDrawableByLayerId(android.R.id.background) as GradientDrawable
            // These casts and this styling are outside any try block here, so a layout whose
            // drawable has other layer types makes the constructor throw.
            backgroundPlayer.setStroke(2, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.not_started)))
            val progressDrawablePlayer = drawablePlayer.findDrawableByLayerId(android.R.id.progress)
            progressDrawablePlayer.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(context, R.color.not_started), PorterDuff.Mode.SRC_IN)
            // The status text is always produced from the fixed status "0", not from any status
            // field. Unlike the other two branches, this one leaves tv_CourseInfo at the
            // visibility the layout gives it.
            setProgressbarStatus(context, "0", labelMap, findViewById(R.id.tv_CourseInfo))
        } else if (courseDetails_ is CourseDetails_) {
            course_name_str = courseDetails_.name!!
            course_desc_str = courseDetails_.description!!
            course_type_str = courseDetails_.type!!
            findViewById<TextView>(R.id.tvCourseStartDateLabel).text = context.getString(R.string.colon, labelMap.get("first_access_date"), "")
            // These three fields are shown as they are, and each null falls back to the "n_a"
            // label.
            findViewById<TextView>(R.id.tvCourseStartDate).text = courseDetails_.firstAccessDate ?: labelMap.get("n_a")
            findViewById<TextView>(R.id.tvEndDateLabel).text = context.getString(R.string.colon, labelMap.get("last_access_date"), "")
            findViewById<TextView>(R.id.tvEndDate).text = courseDetails_.lastAccessDate ?: labelMap.get("n_a")
            findViewById<TextView>(R.id.tvCompletionDateLabel).text = context.getString(R.string.colon, labelMap.get("completion_date"), "")
            findViewById<TextView>(R.id.tvCompletionDate).text = courseDetails_.completionDate ?: labelMap.get("n_a")
            run {
                when (course_type_str) {
                    "1" -> {
                        findViewById<FloatingActionButton>(R.id.courseDetailFAB).setImageResource(R.drawable.ic_classroom)
                        findViewById<FloatingActionButton>(R.id.courseDetailFAB).backgroundTintList =
                            ColorStateList.valueOf(SharedPreferenceUtil.getInt("classroom_color"))
                    }
                    "2" -> {
                        findViewById<FloatingActionButton>(R.id.courseDetailFAB).setImageResource(R.drawable.ic_webinar)
                        findViewById<FloatingActionButton>(R.id.courseDetailFAB).backgroundTintList =
                            ColorStateList.valueOf(SharedPreferenceUtil.getInt("webinar_color"))
                    }
                    "3" -> {
                        findViewById<FloatingActionButton>(R.id.courseDetailFAB).setImageResource(R.drawable.ic_learningpath)
                        findViewById<FloatingActionButton>(R.id.courseDetailFAB).backgroundTintList =
                            ColorStateList.valueOf(SharedPreferenceUtil.getInt("learning path color"))
                    }
                    else -> {
                        findViewById<FloatingActionButton>(R.id.courseDetailFAB).setImageResource(R.drawable.ic_elearning)
                        findViewById<FloatingActionButton>(R.id.courseDetailFAB).backgroundTintList =
                            ColorStateList.valueOf(SharedPreferenceUtil.getInt("elearning_color"))
                    }
                }
            }
            findViewById<TextView>(R.id.tv_CourseInfo).visibility = View.VISIBLE
            // status!! sits outside the try blocks, so a null status throws from the constructor.
            // Past this line status is known to be non-null.
            Log.e("Status Value111 :", courseDetails_.status!!.toString())
            try {
                // Picks one color for both stroke and fill from the status string. "2" and "3"
                // share the completed color, and "4" and "6" share the not_completed color. A
                // value outside "0" to "6" matches no case and leaves the drawable's current
                // colors. Exceptions from the casts are swallowed, so the bar then keeps its
                // earlier colors.
                if (courseDetails_.status == "0") {
                    val progressBarPlayer = findViewById<ProgressBar>(R.id.progressbar)
                    val drawablePlayer = progressBarPlayer.progressDrawable as LayerDrawable
                    val backgroundPlayer = drawablePlayer.findDrawableByLayerId(android.R.id.background) as GradientDrawable
                    backgroundPlayer.setStroke(2, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.not_started)))
                    val progressDrawablePlayer = drawablePlayer.findDrawableByLayerId(android.R.id.progress)
                    progressDrawablePlayer.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(context, R.color.not_started), PorterDuff.Mode.SRC_IN)
                } else if (courseDetails_.status == "1") {
                    val progressBarPlayer = findViewById<ProgressBar>(R.id.progressbar)
                    val drawablePlayer = progressBarPlayer.progressDrawable as LayerDrawable
                    val backgroundPlayer = drawablePlayer.findDrawableByLayerId(android.R.id.background) as GradientDrawable
                    backgroundPlayer.setStroke(2, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.in_progress)))
                    val progressDrawablePlayer = drawablePlayer.findDrawableByLayerId(android.R.id.progress)
                    progressDrawablePlayer.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(context, R.color.in_progress), PorterDuff.Mode.SRC_IN)
                } else if (courseDetails_.status == "2") {
                    val progressBarPlayer = findViewById<ProgressBar>(R.id.progressbar)
                    val drawablePlayer = progressBarPlayer.progressDrawable as LayerDrawable
                    val backgroundPlayer = drawablePlayer.findDrawableByLayerId(android.R.id.background) as GradientDrawable
                    backgroundPlayer.setStroke(2, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.completed)))
                    val progressDrawablePlayer = drawablePlayer.findDrawableByLayerId(android.R.id.progress)
                    progressDrawablePlayer.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(context, R.color.completed), PorterDuff.Mode.SRC_IN)
                } else if (courseDetails_.status == "3") {
                    val progressBarPlayer = findViewById<ProgressBar>(R.id.progressbar)
                    val drawablePlayer = progressBarPlayer.progressDrawable as LayerDrawable
                    val backgroundPlayer = drawablePlayer.findDrawableByLayerId(android.R.id.background) as GradientDrawable
                    backgroundPlayer.setStroke(2, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.completed)))
                    val progressDrawablePlayer = drawablePlayer.findDrawableByLayerId(android.R.id.progress)
                    progressDrawablePlayer.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(context, R.color.completed), PorterDuff.Mode.SRC_IN)
                } else if (courseDetails_.status == "4") {
                    val progressBarPlayer = findViewById<ProgressBar>(R.id.progressbar)
                    val drawablePlayer = progressBarPlayer.progressDrawable as LayerDrawable
                    val backgroundPlayer = drawablePlayer.findDrawableByLayerId(android.R.id.background) as GradientDrawable
                    backgroundPlayer.setStroke(2, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.not_completed)))
                    val progressDrawablePlayer = drawablePlayer.findDrawableByLayerId(android.R.id.progress)
                    progressDrawablePlayer.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(context, R.color.not_completed), PorterDuff.Mode.SRC_IN)
                } else if (courseDetails_.status == "5") {
                    val progressBarPlayer = findViewById<ProgressBar>(R.id.progressbar)
                    val drawablePlayer = progressBarPlayer.progressDrawable as LayerDrawable
                    val backgroundPlayer = drawablePlayer.findDrawableByLayerId(android.R.id.background) as GradientDrawable
                    backgroundPlayer.setStroke(2, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.in_evaluation)))
                    val progressDrawablePlayer = drawablePlayer.findDrawableByLayerId(android.R.id.progress)
                    progressDrawablePlayer.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(context, R.color.in_evaluation), PorterDuff.Mode.SRC_IN)
                } else if (courseDetails_.status == "6") {
                    val progressBarPlayer = findViewById<ProgressBar>(R.id.progressbar)
                    val drawablePlayer = progressBarPlayer.progressDrawable as LayerDrawable
                    val backgroundPlayer = drawablePlayer.findDrawableByLayerId(android.R.id.background) as GradientDrawable
                    backgroundPlayer.setStroke(2, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.not_completed)))
                    val progressDrawablePlayer = drawablePlayer.findDrawableByLayerId(android.R.id.progress)
                    progressDrawablePlayer.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(context, R.color.not_completed), PorterDuff.Mode.SRC_IN)
                }
            } catch (e: Exception) {

            }
            // Fill rule: status 2 or 3 fills to 100, status 1 uses `progressBarPercentage`, and
            // anything else fills to 0. For example, "45" gives 45, "45.5" gives 45, and "" gives
            // 0. Any exception is caught, which also skips the status text at the end
            // of this block.
            try {
                Log.e("Status lp vaue :", courseDetails_.status.toString())
                if (courseDetails_.status.toString() == "3" || courseDetails_.status.toString() == "2") {
                    Log.e("121 line :", courseDetails_.status.toString())
                    findViewById<ProgressBar>(R.id.progressbar).progress = "100".toInt()
                } else if (courseDetails_.status.toString() == "1") {
                    Log.e("122 line :", courseDetails_.status.toString())
                    // The value is trimmed before parsing, so " 45 " gives 45. A parsed value
                    // above the bar's maximum, such as "150", is clamped by ProgressBar to that
                    // maximum.
                    findViewById<ProgressBar>(R.id.progressbar).progress = progressBarPercentage.trim().toDoubleOrNull()?.toInt() ?: 0

                } else {
                    Log.e("125 line :", courseDetails_.status.toString())
                    findViewById<ProgressBar>(R.id.progressbar).progress = "0".toInt()
                }
                // This is reached only after the fill succeeds. The real status string is passed
                // here, unlike the fixed "0" used for CourseDetails.
                setProgressbarStatus(context, courseDetails_.status!!, labelMap, findViewById(R.id.tv_CourseInfo))
            } catch (e: Exception) {

            }
        } else if (courseDetails_ is Course) {
            course_name_str = courseDetails_.name!!
            course_desc_str = courseDetails_.description!!
            // For this model the type code comes from the sessionDetailsJson argument and not from
            // the course. A non-String argument fails the cast and the constructor throws.
            course_type_str = (sessionDetailsJson as String).toString()
            findViewById<TextView>(R.id.tvCourseStartDateLabel).text = context.getString(R.string.colon, labelMap.get("first_access_date"), "")
            // These values are shown as they are, with the "n_a" label for nulls. As in the first
            // branch, the completion-date row shows the duration.
            findViewById<TextView>(R.id.tvCourseStartDate).text = courseDetails_.startDate ?: labelMap.get("n_a")
            findViewById<TextView>(R.id.tvEndDateLabel).text = context.getString(R.string.colon, labelMap.get("last_access_date"), "")
            findViewById<TextView>(R.id.tvEndDate).text = courseDetails_.endDate ?: labelMap.get("n_a")
            findViewById<TextView>(R.id.tvCompletionDateLabel).text = context.getString(R.string.colon, labelMap.get("completion_date"), "")
            findViewById<TextView>(R.id.tvCompletionDate).text = courseDetails_.duration ?: labelMap.get("n_a")

            run {
                when (course_type_str) {
                    "1" -> {
                        findViewById<FloatingActionButton>(R.id.courseDetailFAB).setImageResource(R.drawable.ic_classroom)
                        findViewById<FloatingActionButton>(R.id.courseDetailFAB).backgroundTintList =
                            ColorStateList.valueOf(SharedPreferenceUtil.getInt("classroom_color"))
                    }
                    "2" -> {
                        findViewById<FloatingActionButton>(R.id.courseDetailFAB).setImageResource(R.drawable.ic_webinar)
                        findViewById<FloatingActionButton>(R.id.courseDetailFAB).backgroundTintList =
                            ColorStateList.valueOf(SharedPreferenceUtil.getInt("webinar_color"))
                    }
                    "3" -> {
                        findViewById<FloatingActionButton>(R.id.courseDetailFAB).setImageResource(R.drawable.ic_learningpath)
                        findViewById<FloatingActionButton>(R.id.courseDetailFAB).backgroundTintList =
                            ColorStateList.valueOf(SharedPreferenceUtil.getInt("learning path color"))
                    }
                    else -> {
                        findViewById<FloatingActionButton>(R.id.courseDetailFAB).setImageResource(R.drawable.ic_elearning)
                        findViewById<FloatingActionButton>(R.id.courseDetailFAB).backgroundTintList =
                            ColorStateList.valueOf(SharedPreferenceUtil.getInt("elearning_color"))
                    }
                }
            }

            findViewById<TextView>(R.id.tv_CourseInfo).visibility = View.VISIBLE
            // Brand color is the baseline for stroke and fill. The status block below overrides it
            // only when the status text matches one of its cases, so an unmatched status keeps the
            // brand color.
            val progressBarPlayer = findViewById<ProgressBar>(R.id.progressbar)
            val drawablePlayer = progressBarPlayer.progressDrawable as LayerDrawable
            val backgroundPlayer = drawablePlayer.findDrawableByLayerId(android.R.id.background) as GradientDrawable
            backgroundPlayer.setStroke(2, getBrandColor())
            val progressDrawablePlayer = drawablePlayer.findDrawableByLayerId(android.R.id.progress)
            progressDrawablePlayer.colorFilter = PorterDuffColorFilter(SharedPreferenceUtil.getBrandColor(), PorterDuff.Mode.SRC_IN)
            Log.e("Status Value211 :", courseDetails_.status!!.toString())
            try {
                // Status is matched by its toString() form with a ".0" suffix. A status that
                // prints as "1.0" takes the in-progress colors, while one printing as "1" matches
                // nothing and stays brand-colored. The color grouping matches the CourseDetails_
                // branch: 2.0 and 3.0 completed, 4.0 and 6.0 not_completed.
                if (courseDetails_.status.toString() == "0.0") {
                    val progressBarPlayer = findViewById<ProgressBar>(R.id.progressbar)
                    val drawablePlayer = progressBarPlayer.progressDrawable as LayerDrawable
                    val backgroundPlayer = drawablePlayer.findDrawableByLayerId(android.R.id.background) as GradientDrawable
                    backgroundPlayer.setStroke(2, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.not_started)))
                    val progressDrawablePlayer = drawablePlayer.findDrawableByLayerId(android.R.id.progress)
                    progressDrawablePlayer.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(context, R.color.not_started), PorterDuff.Mode.SRC_IN)
                } else if (courseDetails_.status.toString() == "1.0") {
                    val progressBarPlayer = findViewById<ProgressBar>(R.id.progressbar)
                    val drawablePlayer = progressBarPlayer.progressDrawable as LayerDrawable
                    val backgroundPlayer = drawablePlayer.findDrawableByLayerId(android.R.id.background) as GradientDrawable
                    backgroundPlayer.setStroke(2, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.in_progress)))
                    val progressDrawablePlayer = drawablePlayer.findDrawableByLayerId(android.R.id.progress)
                    progressDrawablePlayer.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(context, R.color.in_progress), PorterDuff.Mode.SRC_IN)
                } else if (courseDetails_.status.toString() == "2.0") {
                    val progressBarPlayer = findViewById<ProgressBar>(R.id.progressbar)
                    val drawablePlayer = progressBarPlayer.progressDrawable as LayerDrawable
                    val backgroundPlayer = drawablePlayer.findDrawableByLayerId(android.R.id.background) as GradientDrawable
                    backgroundPlayer.setStroke(2, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.completed)))
                    val progressDrawablePlayer = drawablePlayer.findDrawableByLayerId(android.R.id.progress)
                    progressDrawablePlayer.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(context, R.color.completed), PorterDuff.Mode.SRC_IN)
                } else if (courseDetails_.status.toString() == "3.0") {
                    val progressBarPlayer = findViewById<ProgressBar>(R.id.progressbar)
                    val drawablePlayer = progressBarPlayer.progressDrawable as LayerDrawable
                    val backgroundPlayer = drawablePlayer.findDrawableByLayerId(android.R.id.background) as GradientDrawable
                    backgroundPlayer.setStroke(2, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.completed)))
                    val progressDrawablePlayer = drawablePlayer.findDrawableByLayerId(android.R.id.progress)
                    progressDrawablePlayer.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(context, R.color.completed), PorterDuff.Mode.SRC_IN)
                } else if (courseDetails_.status.toString() == "4.0") {
                    val progressBarPlayer = findViewById<ProgressBar>(R.id.progressbar)
                    val drawablePlayer = progressBarPlayer.progressDrawable as LayerDrawable
                    val backgroundPlayer = drawablePlayer.findDrawableByLayerId(android.R.id.background) as GradientDrawable
                    backgroundPlayer.setStroke(2, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.not_completed)))
                    val progressDrawablePlayer = drawablePlayer.findDrawableByLayerId(android.R.id.progress)
                    progressDrawablePlayer.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(context, R.color.not_completed), PorterDuff.Mode.SRC_IN)
                } else if (courseDetails_.status.toString() == "5.0") {
                    val progressBarPlayer = findViewById<ProgressBar>(R.id.progressbar)
                    val drawablePlayer = progressBarPlayer.progressDrawable as LayerDrawable
                    val backgroundPlayer = drawablePlayer.findDrawableByLayerId(android.R.id.background) as GradientDrawable
                    backgroundPlayer.setStroke(2, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.in_evaluation)))
                    val progressDrawablePlayer = drawablePlayer.findDrawableByLayerId(android.R.id.progress)
                    progressDrawablePlayer.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(context, R.color.in_evaluation), PorterDuff.Mode.SRC_IN)
                } else if (courseDetails_.status.toString() == "6.0") {
                    val progressBarPlayer = findViewById<ProgressBar>(R.id.progressbar)
                    val drawablePlayer = progressBarPlayer.progressDrawable as LayerDrawable
                    val backgroundPlayer = drawablePlayer.findDrawableByLayerId(android.R.id.background) as GradientDrawable
                    backgroundPlayer.setStroke(2, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.not_completed)))
                    val progressDrawablePlayer = drawablePlayer.findDrawableByLayerId(android.R.id.progress)
                    progressDrawablePlayer.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(context, R.color.not_completed), PorterDuff.Mode.SRC_IN)
                }
            } catch (e: Exception) {

            }
            try {
                // The status text is set before the fill. If this call throws, the catch below
                // skips the fill as well, and the bar keeps its layout progress.
                setProgressbarIntStatus(context, courseDetails_.status.toString(), labelMap, findViewById(R.id.tv_CourseInfo))
                Log.e("Status lp vaue :", courseDetails_.status.toString())
                // Fill for this model: "2.0" or "3.0" gives 100, "1.0" gives a fixed 50, and
                // anything else gives 0. progressBarPercentage is not read here, so an in-progress
                // course always shows half full.
                if (courseDetails_.status.toString() == "3.0" || courseDetails_.status.toString() == "2.0") {
                    Log.e("121 line :", courseDetails_.status.toString())
                    findViewById<ProgressBar>(R.id.progressbar).progress = "100".toInt()
                } else if (courseDetails_.status.toString() == "1.0") {
                    Log.e("122 line :", courseDetails_.status.toString())
                    findViewById<ProgressBar>(R.id.progressbar).progress = "50".toInt()

                } else {
                    Log.e("125 line :", courseDetails_.status.toString())
                    findViewById<ProgressBar>(R.id.progressbar).progress = "0".toInt()
                }

            } catch (e: Exception) {

            }
        } else {
            // Any other runtime type goes through this cast. A type that is not CourseDetails
            // throws ClassCastException from the constructor, and a CourseDetails never reaches
            // this branch because the first check catches it.
            course_name_str = (courseDetails_ as CourseDetails).name!!
            course_desc_str = courseDetails_.description!!
            course_type_str = courseDetails_.type!!
        }
        // This shared tail runs after whichever branch handled the course, using the three strings
        // those branches assigned.
        findViewById<TextView>(R.id.tvCourseDetailsTitle).text = labelMap.get("course_details")
        findViewById<TextView>(R.id.tvCourseDetailsName).text = course_name_str
        // The description is parsed as HTML in legacy mode, so markup such as "<b>Intro</b>" shows
        // as bold "Intro" rather than as raw tags.
        findViewById<TextView>(R.id.tvCourseDesc).text = HtmlCompat.fromHtml(course_desc_str, HtmlCompat.FROM_HTML_MODE_LEGACY)
        // Close is the only button wired here, and dismiss() hides the dialog.
        findViewById<Button>(R.id.btn_Close).setOnClickListener {
            dismiss()
        }
    }
}
