/*
 * Shows a dialog of course information for whichever of three course models is passed in, choosing
 * the branch by a runtime type check on the object. The constructor inflates the layout and fills
 * every view at once, so the dialog is ready before show is called. Label text and the fallback
 * for missing values come from a label map loaded at the start of setup and shared by all
 * branches. Only the Course branch also fills the category row and the progress bar, taking text,
 * colours and fill from its status and completion percentage. The close button dismisses the
 * dialog in every case.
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

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

import com.bumptech.glide.Glide
import com.prilatec.learninghub.R
import com.prilatec.learninghub.models.catalog.CatalogCourse
import com.prilatec.learninghub.models.coursedetails.CourseDetails_
import com.prilatec.learninghub.models.mycourse.Course
import com.prilatec.learninghub.utils.GlideImageHelper
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.setProgressbarIntStatus
import com.prilatec.learninghub.utils.setProgressbarStatus
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * The dialog takes the data object as Any, and initializeViews fills views only for CatalogCourse,
 * Course or CourseDetails_; for any other type the views keep what the layout defines. Setup
 * happens only once, in init, so changing the object later would not redraw anything.
 */
class CourseInfoDialog(
    context: Context,
    private val genericObject: Any,
    private var progressBarPercentage: String
) :
    Dialog(context) {

    /**
     * setContentView must run before initializeViews, because every findViewById call there
     * searches the inflated layout and would return null before it. If the layout lacks one of the
     * ids used below, the non-null findViewById result makes the constructor throw.
     */
    init {
        setContentView(R.layout.dialog_course_info_new_theme)

        initializeViews()
    }

    /**
     * This is lateinit and has no initializer, so declaring it after the init block is harmless;
     * it gets its value at the start of initializeViews, which init calls. Any read before that
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var labelMap:HashMap<String,String>

    /**
     * Runs once from init and writes the object's fields straight into the views, with no async
     * work. The close listener at the end is attached after the when, so it is set whatever type
     * was passed.
     */
    private fun initializeViews() {

        // Loaded before the when because every branch reads keys such as n_a, duration, start_date
        // and end_date from it; a missing key gives null text.
        labelMap= Utils.getLabelMap(context)


        // The is checks smart-cast genericObject, so each branch reads the fields of its own
        // model.
        when (genericObject) {
            is CatalogCourse -> {

                val data=genericObject
                findViewById<TextView>(R.id.tvCourseInfoTitle).text=data.name
                val tvCourseInfoDesc=findViewById<TextView>(R.id.tvCourseInfoDesc)
                // The description is treated as HTML and shown in the legacy mode. The !! means a
                // null description throws from the constructor, so callers must pass a non-null
                // one.
                tvCourseInfoDesc.text= HtmlCompat.fromHtml(data.description!!, HtmlCompat.FROM_HTML_MODE_LEGACY)


                // Catalog entries show no category or progress, so the category row, progress text
                // and bar are all hidden.
                findViewById<ConstraintLayout>(R.id.categoryLayout).visibility= View.GONE
                findViewById<TextView>(R.id.txt_progressCourseInfo).visibility=View.GONE
                findViewById<ProgressBar>(R.id.progressBarCourseInfo).visibility=View.GONE

                // Each label is formatted from the colon string resource with the mapped label as
                // the first argument and an empty string as the second.
                findViewById<TextView>(R.id.txtStartDateLabel).text=context.getString(R.string.colon, labelMap["start_date"], "")
                findViewById<TextView>(R.id.txtEndDateLabel).text=context.getString(R.string.colon, labelMap["end_date"], "")
                findViewById<TextView>(R.id.txtDurationLabel).text=context.getString(R.string.colon, labelMap["duration"], "")

                // A null or empty start date shows the n_a label; otherwise the raw string is
                // shown as is, with no date parsing or reformatting.
                if (data.startDate.isNullOrEmpty())
                {
                    findViewById<TextView>(R.id.tvCourseStartDate).text=labelMap["n_a"]
                }
                else
                {
                    try {
                        findViewById<TextView>(R.id.tvCourseStartDate).text=data.startDate
                    }catch (e:Exception)
                    {
                        findViewById<TextView>(R.id.tvCourseStartDate).text=labelMap["n_a"]
                    }

                }



                if (data.endDate.isNullOrEmpty())
                {
                    findViewById<TextView>(R.id.tvCourseEndDate).text=labelMap["n_a"]
                }
                else
                {
                    try {
                        findViewById<TextView>(R.id.tvCourseEndDate).text=data.endDate
                    }catch (e:Exception)
                    {
                        findViewById<TextView>(R.id.tvCourseEndDate).text=labelMap["n_a"]
                    }

                }

                // The duration is shown only when it parses as a positive Int. For example "45"
                // shows 45, "0" or "-5" shows n_a, and "1.5" makes toInt throw
                // NumberFormatException, which the catch turns into n_a.
                if (data.duration.isNullOrEmpty())
                {
                    findViewById<TextView>(R.id.tvCourseDuration).text=labelMap["n_a"]
                }
                else
                {
                    try {
                        if (data.duration!!.toInt() > 0) {
                            findViewById<TextView>(R.id.tvCourseDuration).text=data.duration
                        }
                        else
                        {
                            findViewById<TextView>(R.id.tvCourseDuration).text=labelMap["n_a"]
                        }



                    }catch (e:Exception)
                    {
                        findViewById<TextView>(R.id.tvCourseDuration).text=labelMap["n_a"]
                    }

                }


                val fab = findViewById<FloatingActionButton>(R.id.fab_courseInfo)

                // The type string picks the icon and the tint colour, read as an int from
                // SharedPreferenceUtil: "1" classroom, "2" webinar, "3" learning path, and any
                // other value falls through to e-learning. A null type makes the !! throw.
                when (data.type!!) {
                    "1" -> {
                        fab.setImageResource(R.drawable.ic_classroom)
                        fab.backgroundTintList =
                            ColorStateList.valueOf(SharedPreferenceUtil.getInt("classroom_color"))
                    }

                    "2" -> {
                        fab.setImageResource(R.drawable.ic_webinar)
                        fab.backgroundTintList =
                            ColorStateList.valueOf(SharedPreferenceUtil.getInt("webinar_color"))
                    }

                    "3" ->
                    {
                        fab.setImageResource(R.drawable.ic_learningpath)
                        fab.backgroundTintList =
                            ColorStateList.valueOf(SharedPreferenceUtil.getInt("learning path color"))

                    }

                    else -> {
                        fab.setImageResource(R.drawable.ic_elearning)
                        fab.backgroundTintList =
                            ColorStateList.valueOf(SharedPreferenceUtil.getInt("elearning_color"))
                    }
                }





            }

            is Course -> {

                val data = genericObject
                findViewById<TextView>(R.id.tvCourseInfoTitle).text=data.name
                val tvCourseInfoDesc=findViewById<TextView>(R.id.tvCourseInfoDesc)
                tvCourseInfoDesc.text= HtmlCompat.fromHtml(data.description!!, HtmlCompat.FROM_HTML_MODE_LEGACY)


                // Set to VISIBLE here because the Course branch shows all three; the category row
                // may be hidden again by the check further down.
                findViewById<ConstraintLayout>(R.id.categoryLayout).visibility= View.VISIBLE
                findViewById<TextView>(R.id.txt_progressCourseInfo).visibility=View.VISIBLE
                findViewById<ProgressBar>(R.id.progressBarCourseInfo).visibility=View.VISIBLE

                findViewById<TextView>(R.id.txtStartDateLabel).text=context.getString(R.string.colon, labelMap["start_date"], "")
                findViewById<TextView>(R.id.txtEndDateLabel).text=context.getString(R.string.colon, labelMap["end_date"], "")
                findViewById<TextView>(R.id.txtDurationLabel).text=context.getString(R.string.colon, labelMap["duration"], "")

                // First pass over the subcategories, setting text only; the second pass below
                // writes the same views again and decides their visibility.
                if (data.subCategory1.isNullOrEmpty())
                {
                    findViewById<TextView>(R.id.txt_categoryCourse1).text=labelMap["n_a"]
                }
                else
                {
                    try {
                        findViewById<TextView>(R.id.txt_categoryCourse1).text=data.subCategory1
                    }catch (e:Exception)
                    {
                        findViewById<TextView>(R.id.txt_categoryCourse1).text=labelMap["n_a"]
                    }

                }



                if (data.subCategory2.isNullOrEmpty())
                {
                    findViewById<TextView>(R.id.txt_categoryCourse2).text=labelMap["n_a"]
                }
                else
                {
                    try {
                        findViewById<TextView>(R.id.txt_categoryCourse2).text=data.subCategory2
                    }catch (e:Exception)
                    {
                        findViewById<TextView>(R.id.txt_categoryCourse2).text=labelMap["n_a"]
                    }

                }



                if (data.startDate.isNullOrEmpty())
                {
                    findViewById<TextView>(R.id.tvCourseStartDate).text=labelMap["n_a"]
                }
                else
                {
                    try {
                        findViewById<TextView>(R.id.tvCourseStartDate).text=data.startDate
                    }catch (e:Exception)
                    {
                        findViewById<TextView>(R.id.tvCourseStartDate).text=labelMap["n_a"]
                    }

                }



                if (data.endDate.isNullOrEmpty())
                {
                    findViewById<TextView>(R.id.tvCourseEndDate).text=labelMap["n_a"]
                }
                else
                {
                    try {
                        findViewById<TextView>(R.id.tvCourseEndDate).text=data.endDate
                    }catch (e:Exception)
                    {
                        findViewById<TextView>(R.id.tvCourseEndDate).text=labelMap["n_a"]
                    }

                }

                if (data.duration.isNullOrEmpty())
                {
                    findViewById<TextView>(R.id.tvCourseDuration).text=labelMap["n_a"]
                }
                else
                {
                    try {
                        if (data.duration!!.toInt() > 0) {
                            findViewById<TextView>(R.id.tvCourseDuration).text=data.duration
                        }
                        else
                        {
                            findViewById<TextView>(R.id.tvCourseDuration).text=labelMap["n_a"]
                        }

                    }catch (e:Exception)
                    {
                        findViewById<TextView>(R.id.tvCourseDuration).text=labelMap["n_a"]
                    }

                }

                // This runs after the first pass, so it settles the end state: a non-empty
                // subcategory shows its text, and an empty one gets the n_a text and is set to
                // GONE, so n_a never appears in the category row.
                if (data.subCategory1.isNullOrEmpty())
                {
                    findViewById<TextView>(R.id.txt_categoryCourse1).text=labelMap["n_a"]
                    findViewById<TextView>(R.id.txt_categoryCourse1).visibility=View.GONE
                }
                else
                {
                    try {
                        findViewById<TextView>(R.id.txt_categoryCourse1).text=data.subCategory1
                    }catch (e:Exception)
                    {
                        findViewById<TextView>(R.id.txt_categoryCourse1).text=labelMap["n_a"]
                        findViewById<TextView>(R.id.txt_categoryCourse1).visibility=View.GONE
                    }

                }



                if (data.subCategory2.isNullOrEmpty())
                {
                    findViewById<TextView>(R.id.txt_categoryCourse2).text=labelMap["n_a"]
                    findViewById<TextView>(R.id.txt_categoryCourse2).visibility=View.GONE
                }
                else
                {
                    try {
                        findViewById<TextView>(R.id.txt_categoryCourse2).text=data.subCategory2
                    }catch (e:Exception)
                    {
                        findViewById<TextView>(R.id.txt_categoryCourse2).text=labelMap["n_a"]
                        findViewById<TextView>(R.id.txt_categoryCourse2).visibility=View.GONE
                    }

                }


                // The whole category row is hidden only when both subCategory1 and subCategory2
                // are empty. If either one has a value, the row is shown.
                if (data.subCategory2.isNullOrEmpty())
                {
                    if (data.subCategory1.isNullOrEmpty())
                    {
                        findViewById<ConstraintLayout>(R.id.categoryLayout).visibility= View.GONE
                    }
                    else
                    {
                        findViewById<ConstraintLayout>(R.id.categoryLayout).visibility= View.VISIBLE
                    }

                }
                else
                {
                    findViewById<ConstraintLayout>(R.id.categoryLayout).visibility= View.VISIBLE
                }


                // The same type-to-icon and colour mapping as the catalog branch, so both models
                // show the same icon for a given type.
                val fab = findViewById<FloatingActionButton>(R.id.fab_courseInfo)

                when (data.type!!) {
                    "1" -> {
                        fab.setImageResource(R.drawable.ic_classroom)
                        fab.backgroundTintList =
                            ColorStateList.valueOf(SharedPreferenceUtil.getInt("classroom_color"))
                    }

                    "2" -> {
                        fab.setImageResource(R.drawable.ic_webinar)
                        fab.backgroundTintList =
                            ColorStateList.valueOf(SharedPreferenceUtil.getInt("webinar_color"))
                    }

                    "3" ->
                    {
                        fab.setImageResource(R.drawable.ic_learningpath)
                        fab.backgroundTintList =
                            ColorStateList.valueOf(SharedPreferenceUtil.getInt("learning path color"))

                    }

                    else -> {
                        fab.setImageResource(R.drawable.ic_elearning)
                        fab.backgroundTintList =
                            ColorStateList.valueOf(SharedPreferenceUtil.getInt("elearning_color"))
                    }
                }

                // The status is turned into a string with a template, so a null status becomes the
                // text "null" rather than throwing here. Both helpers get this string, the label
                // map and the same progress TextView, called in this order.
                val status = "${genericObject.status}"
                setProgressbarStatus(context, status, labelMap,findViewById<TextView>(R.id.txt_progressCourseInfo))
                setProgressbarIntStatus(
                    context,
                    status,
                    labelMap,
                    findViewById<TextView>(R.id.txt_progressCourseInfo)
                )
                // Logs the raw status at error level under a fixed tag.
                Log.e("Status dialog :", "${genericObject.status}")
                // Colour the progress bar's outline and fill by course status
                try {
                    val progressdrawable =
                        findViewById<ProgressBar>(R.id.progressBarCourseInfo).getProgressDrawable() as LayerDrawable
                    val backgroundShape =
                        progressdrawable.findDrawableByLayerId(android.R.id.background) as GradientDrawable
                    // Both integer and decimal spellings are matched, so "1" and "1.0" both select
                    // in_progress. 0 is not_started, 2 and 3 are completed, 4 and 6 are
                    // not_completed, and 5 is in_evaluation; any other value leaves the colours
                    // unchanged.
                    when (genericObject.status!!.toString()) {
                        "0.0", "0" -> {
                            // setStroke takes its width in pixels, so the outline is 2 px whatever
                            // the screen density, drawn in the status colour.
                            backgroundShape.setStroke(
                                2,
                                ColorStateList.valueOf(
                                    ContextCompat.getColor(context, R.color.not_started)
                                )
                            )
                            val shape =
                                progressdrawable.findDrawableByLayerId(android.R.id.progress)
                            // SRC_IN keeps the progress layer's shape and alpha but replaces its
                            // colour, so the fill takes the same colour as the outline.
                            shape.colorFilter = PorterDuffColorFilter(
                                ContextCompat.getColor(
                                    context,
                                    R.color.not_started
                                ), PorterDuff.Mode.SRC_IN
                            )
                        }
                        "1.0", "1" -> {
                            backgroundShape.setStroke(
                                2,
                                ColorStateList.valueOf(
                                    ContextCompat.getColor(
                                        context,
                                        R.color.in_progress
                                    )
                                )
                            )
                            val shape =
                                progressdrawable.findDrawableByLayerId(android.R.id.progress)
                            shape.colorFilter = PorterDuffColorFilter(
                                ContextCompat.getColor(
                                    context,
                                    R.color.in_progress
                                ), PorterDuff.Mode.SRC_IN
                            )

                        }
                        "2.0", "2", "3.0", "3" -> {
                            backgroundShape.setStroke(
                                2,
                                ColorStateList.valueOf(
                                    ContextCompat.getColor(
                                        context,
                                        R.color.completed
                                    )
                                )
                            )
                            val shape =
                                progressdrawable.findDrawableByLayerId(android.R.id.progress)
                            shape.colorFilter = PorterDuffColorFilter(
                                ContextCompat.getColor(
                                    context,
                                    R.color.completed
                                ), PorterDuff.Mode.SRC_IN
                            )

                        }
                        "4.0", "4", "6.0", "6" -> {
                            backgroundShape.setStroke(
                                2,
                                ColorStateList.valueOf(
                                    ContextCompat.getColor(
                                        context,
                                        R.color.not_completed
                                    )
                                )
                            )
                            val shape =
                                progressdrawable.findDrawableByLayerId(android.R.id.progress)
                            shape.colorFilter = PorterDuffColorFilter(
                                ContextCompat.getColor(
                                    context,
                                    R.color.not_completed
                                ), PorterDuff.Mode.SRC_IN
                            )

                        }
                        "5.0", "5" -> {
                            backgroundShape.setStroke(
                                2,
                                ColorStateList.valueOf(
                                    ContextCompat.getColor(
                                        context,
                                        R.color.in_evaluation
                                    )
                                )
                            )
                            val shape =
                                progressdrawable.findDrawableByLayerId(android.R.id.progress)
                            shape.colorFilter = PorterDuffColorFilter(
                                ContextCompat.getColor(
                                    context,
                                    R.color.in_evaluation
                                ), PorterDuff.Mode.SRC_IN
                            )
                        }
                    }
                } catch (e: Exception) {

                }



                try {
                    // Type "3" reads the learning-path completion percentage and every other type
                    // reads the course percentage; null becomes "0". For example "72" sets
                    // progress to 72. A value such as "72.5" makes parseInt throw, and the empty
                    // catch leaves the progress where it was.
                    if (genericObject.type == "3") {
                        val percentage = genericObject.lpCourseCompletionPercentage ?: "0"
                        findViewById<ProgressBar>(R.id.progressBarCourseInfo).progress = Integer.parseInt(percentage)


                    } else {
                        val percentage = genericObject.courseCompletionPercentage ?: "0"
                        findViewById<ProgressBar>(R.id.progressBarCourseInfo).progress = Integer.parseInt(percentage)

                    }

                } catch (e: Exception) {
                }



            }
            is CourseDetails_ -> {
                // The CourseDetails_ branch does not touch the label texts, the category row or
                // the progress views, so they stay as the layout defines them.
                val data = genericObject


                findViewById<TextView>(R.id.tvCourseInfoTitle).text=data.name
                val tvCourseInfoDesc=findViewById<TextView>(R.id.tvCourseInfoDesc)
                tvCourseInfoDesc.text= HtmlCompat.fromHtml(data.description!!, HtmlCompat.FROM_HTML_MODE_LEGACY)

                // Null dates show the literal text NA rather than the n_a label, and an empty
                // string is shown empty, since only null is replaced here.
                val start=data.startDate?:"NA"
                val end=data.endDate?:"NA"

                findViewById<TextView>(R.id.tvCourseStartDate).text=start
                findViewById<TextView>(R.id.tvCourseEndDate).text=end
                val durationLabel=labelMap["duration"]
                val naLabel=labelMap["n_a"]
                // Unlike the other branches, the label and value go into one TextView through the
                // new_line string resource, with the label as the first argument. A null, empty,
                // non-numeric or non-positive duration shows the n_a label as the value; for
                // example "30" is shown, while "0" shows n_a.
                if (data.duration.isNullOrEmpty())
                {
                    findViewById<TextView>(R.id.tvCourseDuration).text=context.getString(R.string.new_line, durationLabel, naLabel)
                }
                else
                {
                    try {
                        if (data.duration!!.toInt() > 0) {
                            findViewById<TextView>(R.id.tvCourseDuration).text=context.getString(R.string.new_line, durationLabel, data.duration)
                        }
                        else
                        {
                            findViewById<TextView>(R.id.tvCourseDuration).text=context.getString(R.string.new_line, durationLabel, naLabel)
                        }

                    }catch (e:Exception)
                    {
                        findViewById<TextView>(R.id.tvCourseDuration).text=context.getString(R.string.new_line, durationLabel, naLabel)
                    }

                }


                // The course thumbnail is loaded into the floating action button's image, and
                // ic_launcher_background is passed for both drawable arguments of the default
                // request options. The load is asynchronous, so the image can arrive after the
                // dialog is shown.
                Glide.with(context)
                    .applyDefaultRequestOptions(
                        GlideImageHelper.getInstance().getDefaultRequestOptions(
                            R.drawable.ic_launcher_background,
                            R.drawable.ic_launcher_background
                        )
                    )
                    .load(data.courseThum)
                    .into(findViewById<FloatingActionButton>(R.id.fab_courseInfo))



            }
            else -> {
                // Any other object type fills nothing. The null is only the value of this branch
                // and is not used.
                null
            }
        }

        // Attached after the when, so the close button dismisses the dialog for every object type,
        // including ones no branch handled.
        findViewById<Button>(R.id.btn_Close).setOnClickListener {
            dismiss()
        }

    }

}
