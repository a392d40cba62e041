/*
 * Shows a modal dialog summarizing one course, built entirely during construction from whichever
 * of three course models the caller passes in. The constructor inflates the layout, then a single
 * type switch picks which date fields, labels, type icon and progress styling to fill, while the
 * shared tail sets the title, name, HTML description and close button. All visible labels come
 * from a label map loaded once per dialog, and colors come from values stored in shared
 * preferences. Each model applies the percentage string to the bar in its own way: parsed
 * leniently, ignored, or used to hide the bar when empty.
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
import com.prilatec.learninghub.models.dashboard.BannerCourseDetail
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.getBrandColor
import com.prilatec.learninghub.utils.setProgressbarStatus
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * courseDetails_ is typed Any so callers can pass a CourseDetails_, a CourseDetails or a
 * BannerCourseDetail, and the branch taken in initializeViews depends on its runtime type.
 * progressbarPercentage is expected to hold a whole number as text, such as "45".
 */
class CourseDetailsDialog(context: Context, private val courseDetails_: Any, private val progressbarPercentage: String) : Dialog(context) {
    /**
     * Declared above the init block so the map is already filled when initializeViews runs.
     * Property initializers and init blocks execute in source order, and moving this below init
     * would make every label lookup hit an uninitialized map.
     */
    private val labelMap = Utils.getLabelMap(context)

    /**
     * The layout must be set before initializeViews, since every findViewById call there looks
     * inside this content view.
     */
    init {
        setContentView(R.layout.dialog_course_details_new_theme)
        initializeViews()
    }

    private fun initializeViews() {

        // Each when branch assigns both values exactly once, so the compiler accepts them as vals
        // and the shared code after the when can use them.
        val name: String
        val description: String


        // courseDetails_ is a private val, so each is-check smart-casts it and the branch can read
        // that model's fields directly.
        when(courseDetails_) {

            is CourseDetails_ -> {

                // name, description and type are forced with !!, so a null in any of them throws
                // during construction and no dialog is shown. The same holds in every branch.
                Log.e("first case", courseDetails_.name!!.toString())

                name = courseDetails_.name!!
                description = courseDetails_.description!!
                val type = courseDetails_.type!!

                // Each label is built by passing the localized label and an empty string into the
                // colon format resource. A date that is null falls back to the label stored under
                // n_a.
                findViewById<TextView>(R.id.tvCourseStartDateLabel).setText(context.getString(R.string.colon,labelMap["first_access_date"], ""))
                findViewById<TextView>(R.id.tvCourseStartDate).text = courseDetails_.firstAccessDate ?: labelMap["n_a"]

                findViewById<TextView>(R.id.tvEndDateLabel).setText(context.getString(R.string.colon,labelMap["last_access_date"], ""))
                findViewById<TextView>(R.id.tvEndDate).text = courseDetails_.endDate ?: labelMap["n_a"]

                findViewById<TextView>(R.id.tvCompletionDateLabel).setText(context.getString(R.string.colon,labelMap["completion_date"], ""))
                findViewById<TextView>(R.id.tvCompletionDate).text = courseDetails_.completionDate ?: labelMap["n_a"]


                // type picks the button icon and tint: "1" is classroom, "2" is webinar, "3" is
                // learning path, and any other value gets the e-learning look. Each tint is the
                // int stored under the matching preference key, used as a color.
                when (type) {
                "1" -> {
                    findViewById<FloatingActionButton>(R.id.courseDetailFAB).setImageResource(R.drawable.ic_classroom)
                    findViewById<FloatingActionButton>(R.id.courseDetailFAB).backgroundTintList = ColorStateList.valueOf(
                        SharedPreferenceUtil.getInt("classroom_color"))

                }
                "2" -> {
                    findViewById<FloatingActionButton>(R.id.courseDetailFAB).setImageResource(R.drawable.ic_webinar)
                    findViewById<FloatingActionButton>(R.id.courseDetailFAB).backgroundTintList = ColorStateList.valueOf(
                        SharedPreferenceUtil.getInt("webinar_color"))
                }
                "3" -> {
                    findViewById<FloatingActionButton>(R.id.courseDetailFAB).setImageResource(R.drawable.ic_learningpath)
                    findViewById<FloatingActionButton>(R.id.courseDetailFAB).backgroundTintList = ColorStateList.valueOf(
                        SharedPreferenceUtil.getInt("learning path color"))
                }
                else -> {
                    findViewById<FloatingActionButton>(R.id.courseDetailFAB).setImageResource(R.drawable.ic_elearning)
                    findViewById<FloatingActionButton>(R.id.courseDetailFAB).backgroundTintList = ColorStateList.valueOf(
                        SharedPreferenceUtil.getInt("elearning_color"))
                }
            }
                // The info text is made visible before its status is filled in. The Banner branch
                // can hide it again when no percentage is given.
                findViewById<TextView>(R.id.tv_CourseInfo).setVisibility(View.VISIBLE)

                Log.e("progress LP", progressbarPercentage.toString())

                // The status goes in as text together with the info view, so the status line under
                // the bar follows the same status value that picks the bar colors below.
                setProgressbarStatus(context, courseDetails_.status!!.toString(), labelMap, findViewById(R.id.tv_CourseInfo))

                Log.e("Status Value111 :", courseDetails_.status!!.toString().toString())

                // Any exception in this block is swallowed, for example a progress drawable that
                // is not a LayerDrawable or a background layer that is not a GradientDrawable. The
                // bar then keeps whatever colors it already had, while the rest of the dialog
                // still fills in.
                try {
                    // status is compared as a string, so an Int 2 and a String "2" both match. For
                    // example, status 2 gives a 2-pixel completed-colored outline on the
                    // background layer and a completed-colored fill.
                    if (courseDetails_.status!!.toString() == "0") {
                        val bgShape =
                            findViewById<ProgressBar>(R.id.progressbar).progressDrawable as LayerDrawable
                        (bgShape.findDrawableByLayerId(android.R.id.background) as GradientDrawable).setStroke(2, ColorStateList.valueOf(
                            ContextCompat.getColor(context!!, R.color.not_started)))
                        // SRC_IN keeps the progress layer's shape and replaces its pixels with the
                        // status color.
                        bgShape.findDrawableByLayerId(android.R.id.progress).colorFilter = PorterDuffColorFilter(
                            ContextCompat.getColor(context!!, R.color.not_started), PorterDuff.Mode.SRC_IN)
                    } else if (courseDetails_.status!!.toString() == "1") {
                        val bgShape =
                            findViewById<ProgressBar>(R.id.progressbar).progressDrawable as LayerDrawable
                        (bgShape.findDrawableByLayerId(android.R.id.background) as GradientDrawable).setStroke(2, ColorStateList.valueOf(
                            ContextCompat.getColor(context!!, R.color.in_progress)))
                        bgShape.findDrawableByLayerId(android.R.id.progress).colorFilter = PorterDuffColorFilter(
                            ContextCompat.getColor(context!!, R.color.in_progress), PorterDuff.Mode.SRC_IN)
                    } else if (courseDetails_.status!!.toString() == "2") {
                        val bgShape =
                            findViewById<ProgressBar>(R.id.progressbar).progressDrawable as LayerDrawable
                        (bgShape.findDrawableByLayerId(android.R.id.background) as GradientDrawable).setStroke(2, ColorStateList.valueOf(
                            ContextCompat.getColor(context!!, R.color.completed)))
                        bgShape.findDrawableByLayerId(android.R.id.progress).colorFilter = PorterDuffColorFilter(
                            ContextCompat.getColor(context!!, R.color.completed), PorterDuff.Mode.SRC_IN)
                    } else if (courseDetails_.status!!.toString() == "3") {
                        val bgShape =
                            findViewById<ProgressBar>(R.id.progressbar).progressDrawable as LayerDrawable
                        (bgShape.findDrawableByLayerId(android.R.id.background) as GradientDrawable).setStroke(2, ColorStateList.valueOf(
                            ContextCompat.getColor(context!!, R.color.completed)))
                        bgShape.findDrawableByLayerId(android.R.id.progress).colorFilter = PorterDuffColorFilter(
                            ContextCompat.getColor(context!!, R.color.completed), PorterDuff.Mode.SRC_IN)
                    } else if (courseDetails_.status!!.toString() == "4") {
                        val bgShape =
                            findViewById<ProgressBar>(R.id.progressbar).progressDrawable as LayerDrawable
                        (bgShape.findDrawableByLayerId(android.R.id.background) as GradientDrawable).setStroke(2, ColorStateList.valueOf(
                            ContextCompat.getColor(context!!, R.color.not_completed)))
                        bgShape.findDrawableByLayerId(android.R.id.progress).colorFilter = PorterDuffColorFilter(
                            ContextCompat.getColor(context!!, R.color.not_completed), PorterDuff.Mode.SRC_IN)
                    } else if (courseDetails_.status!!.toString() == "5") {
                        val bgShape =
                            findViewById<ProgressBar>(R.id.progressbar).progressDrawable as LayerDrawable
                        (bgShape.findDrawableByLayerId(android.R.id.background) as GradientDrawable).setStroke(2, ColorStateList.valueOf(
                            ContextCompat.getColor(context!!, R.color.in_evaluation)))
                        bgShape.findDrawableByLayerId(android.R.id.progress).colorFilter = PorterDuffColorFilter(
                            ContextCompat.getColor(context!!, R.color.in_evaluation), PorterDuff.Mode.SRC_IN)
                    } else if (courseDetails_.status!!.toString() == "6") {
                        val bgShape =
                            findViewById<ProgressBar>(R.id.progressbar).progressDrawable as LayerDrawable
                        (bgShape.findDrawableByLayerId(android.R.id.background) as GradientDrawable).setStroke(2, ColorStateList.valueOf(
                            ContextCompat.getColor(context!!, R.color.not_completed)))
                        bgShape.findDrawableByLayerId(android.R.id.progress).colorFilter = PorterDuffColorFilter(
                            ContextCompat.getColor(context!!, R.color.not_completed), PorterDuff.Mode.SRC_IN)
                    }
                } catch (st: Exception) {
                }
                // An empty or non-numeric percentage leaves the progress at its default. Only the
                // BannerCourseDetail branch treats an empty string specially.
                progressbarPercentage.toIntOrNull()?.let { findViewById<ProgressBar>(R.id.progressbar).progress = it }
            }

            is CourseDetails ->{
        // For catalog entries the dialog shows scheduled start and end dates and a duration
        // instead of access dates, and it treats the course as not started.
        Log.e("first case", courseDetails_.name!!.toString())

        name = courseDetails_.name!!
        description = courseDetails_.description!!
        val type = courseDetails_.type!!
        // start_date and end_date label these rows here, while the other branches put access-date
        // labels on the same views.
        findViewById<TextView>(R.id.tvCourseStartDateLabel).setText(context.getString(R.string.colon,labelMap["start_date"], ""))
        findViewById<TextView>(R.id.tvCourseStartDate).text = courseDetails_.startDate?.toString() ?: labelMap["n_a"]

        findViewById<TextView>(R.id.tvEndDateLabel).setText(context.getString(R.string.colon,labelMap["end_date"], ""))
        findViewById<TextView>(R.id.tvEndDate).text = courseDetails_.endDate?.toString() ?: labelMap["n_a"]

            findViewById<TextView>(R.id.tvCompletionDateLabel).setText(context.getString(R.string.colon,labelMap["duration"], ""))
        // The duration is shown as stored, falling back to the n_a label when it is null.
        findViewById<TextView>(R.id.tvCompletionDate).text = courseDetails_.duration ?: labelMap["n_a"]


        when (type) {
        "1" -> {
            findViewById<FloatingActionButton>(R.id.courseDetailFAB).setImageResource(R.drawable.ic_classroom)
            findViewById<FloatingActionButton>(R.id.courseDetailFAB).backgroundTintList = ColorStateList.valueOf(
                SharedPreferenceUtil.getInt("classroom_color"))

        }
        "2" -> {
            findViewById<FloatingActionButton>(R.id.courseDetailFAB).setImageResource(R.drawable.ic_webinar)
            findViewById<FloatingActionButton>(R.id.courseDetailFAB).backgroundTintList = ColorStateList.valueOf(
                SharedPreferenceUtil.getInt("webinar_color"))
        }
        "3" -> {
            findViewById<FloatingActionButton>(R.id.courseDetailFAB).setImageResource(R.drawable.ic_learningpath)
            findViewById<FloatingActionButton>(R.id.courseDetailFAB).backgroundTintList = ColorStateList.valueOf(
                SharedPreferenceUtil.getInt("learning path color"))
        }
        else -> {
            findViewById<FloatingActionButton>(R.id.courseDetailFAB).setImageResource(R.drawable.ic_elearning)
            findViewById<FloatingActionButton>(R.id.courseDetailFAB).backgroundTintList = ColorStateList.valueOf(
                SharedPreferenceUtil.getInt("elearning_color"))
        }
    }
        findViewById<TextView>(R.id.tv_CourseInfo).setVisibility(View.VISIBLE)
        // Both layers take the brand color rather than a status color: the outline uses
        // getBrandColor and the fill uses the brand color from SharedPreferenceUtil.
        val bgShape = findViewById<ProgressBar>(R.id.progressbar).progressDrawable as LayerDrawable
        (bgShape.findDrawableByLayerId(android.R.id.background) as GradientDrawable).setStroke(2, getBrandColor())
        (bgShape.findDrawableByLayerId(android.R.id.progress)).colorFilter = PorterDuffColorFilter(SharedPreferenceUtil.getBrandColor(), PorterDuff.Mode.SRC_IN)
        // The status is fixed at "0" whatever the model holds, and progress is pinned to 0 below,
        // so in this branch progressbarPercentage only reaches the log.
        setProgressbarStatus(context, "0", labelMap, findViewById(R.id.tv_CourseInfo))
        Log.e("progress LP", progressbarPercentage.toString())
        findViewById<ProgressBar>(R.id.progressbar).progress = 0
    }

            is BannerCourseDetail -> {
        // Banner entries show first-access, last-access and completion dates. Their bar is driven
        // by progressbarPercentage and drawn in the brand color instead of a color chosen by
        // status.
        Log.e("2 case", courseDetails_.name!!.toString())

        name = courseDetails_.name!!
        description = courseDetails_.description!!
        val type = courseDetails_.type!!

                findViewById<TextView>(R.id.tvCourseStartDateLabel).setText(context.getString(R.string.colon,labelMap["first_access_date"], ""))
                findViewById<TextView>(R.id.tvCourseStartDate).text = courseDetails_.firstAccessDate ?: labelMap["n_a"]

                findViewById<TextView>(R.id.tvEndDateLabel).setText(context.getString(R.string.colon,labelMap["last_access_date"], ""))
                // The last-access row reads lastAccessDate here, whereas the CourseDetails_ branch
                // fills the same row from endDate.
                findViewById<TextView>(R.id.tvEndDate).text = courseDetails_.lastAccessDate ?: labelMap["n_a"]

                findViewById<TextView>(R.id.tvCompletionDateLabel).setText(context.getString(R.string.colon,labelMap["completion_date"], ""))
                findViewById<TextView>(R.id.tvCompletionDate).text = courseDetails_.completionDate ?: labelMap["n_a"]


        when (type) {
        "1" -> {
            findViewById<FloatingActionButton>(R.id.courseDetailFAB).setImageResource(R.drawable.ic_classroom)
            findViewById<FloatingActionButton>(R.id.courseDetailFAB).backgroundTintList = ColorStateList.valueOf(
                SharedPreferenceUtil.getInt("classroom_color"))

        }
        "2" -> {
            findViewById<FloatingActionButton>(R.id.courseDetailFAB).setImageResource(R.drawable.ic_webinar)
            findViewById<FloatingActionButton>(R.id.courseDetailFAB).backgroundTintList = ColorStateList.valueOf(
                SharedPreferenceUtil.getInt("webinar_color"))
        }
        "3" -> {
            findViewById<FloatingActionButton>(R.id.courseDetailFAB).setImageResource(R.drawable.ic_learningpath)
            findViewById<FloatingActionButton>(R.id.courseDetailFAB).backgroundTintList = ColorStateList.valueOf(
                SharedPreferenceUtil.getInt("learning path color"))
        }
        else -> {
            findViewById<FloatingActionButton>(R.id.courseDetailFAB).setImageResource(R.drawable.ic_elearning)
            findViewById<FloatingActionButton>(R.id.courseDetailFAB).backgroundTintList = ColorStateList.valueOf(
                SharedPreferenceUtil.getInt("elearning_color"))
        }
    }
                findViewById<TextView>(R.id.tv_CourseInfo).setVisibility(View.VISIBLE)
                try {
                    // An empty percentage hides both the bar and its status text, so the dialog
                    // shows only dates. For example, "" hides them, while "45" colors the bar with
                    // the brand color and sets progress to 45.
                    if (progressbarPercentage == "") {
                        findViewById<ProgressBar>(R.id.progressbar).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_CourseInfo).visibility = View.GONE
                    } else {
                        val bgShape =
                            findViewById<ProgressBar>(R.id.progressbar).progressDrawable as LayerDrawable
                        (bgShape.findDrawableByLayerId(android.R.id.background) as GradientDrawable).setStroke(2, getBrandColor())
                        (bgShape.findDrawableByLayerId(android.R.id.progress)).colorFilter = PorterDuffColorFilter(
                            SharedPreferenceUtil.getBrandColor(), PorterDuff.Mode.SRC_IN)
                        setProgressbarStatus(context, courseDetails_.status!!.toString(), labelMap, findViewById(R.id.tv_CourseInfo))
                        // toInt throws for text such as "abc". The catch then leaves progress at
                        // its default, but the colors and status text set just above stay applied.
                        findViewById<ProgressBar>(R.id.progressbar).progress = progressbarPercentage.toInt()
                    }
                } catch (st: Exception) {
                }
            }
            else ->{
                // Any other object is treated as a CourseDetails_
                Log.e("3 case", (courseDetails_ as CourseDetails_).name!!.toString())

                // Only name, description and type are read here, so the date rows, type button and
                // progress bar keep the values they have in the layout itself.
                name = courseDetails_.name!!
                description = courseDetails_.description!!
                val type = courseDetails_.type!!

            }
        }


        // Labels missing from the map come back as null, and the view then shows no text.
        findViewById<TextView>(R.id.tvCourseDetailsTitle).setText(labelMap["course_details"])

        findViewById<TextView>(R.id.tvCourseDetailsName).setText(name)
        // Flag 0 is the legacy HTML mode, so markup in the description is rendered as styled text
        // rather than shown as tags.
        findViewById<TextView>(R.id.tvCourseDesc).setText(HtmlCompat.fromHtml(description, 0))
        // Closing simply dismisses the dialog. No result is passed back to the caller.
        findViewById<Button>(R.id.btn_Close).setOnClickListener {
            dismiss()
        }
    }
}
