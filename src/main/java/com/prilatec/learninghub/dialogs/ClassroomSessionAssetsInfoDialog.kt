/*
 * Fills a dialog with the details of one classroom session, using a session model, a module model
 * and an optional course model. The init block loads the label map and inflates the layout before
 * it calls initializeViews, because that method reads its labels from the map and finds its views
 * in the layout. initializeViews sets each view once from the models: remaining attempts or views,
 * next launch, availability window, description, attendance, instructor, completion date, answer
 * button and score. The close button only dismisses the dialog and reports nothing back.
 */
package com.prilatec.learninghub.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import com.prilatec.learninghub.R
import com.prilatec.learninghub.models.AttendanceDataModel
import com.prilatec.learninghub.models.SessionDetailsModel
import com.prilatec.learninghub.models.coursedetails.CourseDetails_
import com.prilatec.learninghub.models.coursedetails.ModulesDetail
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import com.google.gson.Gson

/**
 * When courseDetails_ is left null, its type can never equal "2", so the module's publish dates
 * are used.
 */
class ClassroomSessionAssetsInfoDialog(
    context: Context,
    private val sessionDetailsModel: SessionDetailsModel,
    private val moduleDetail: ModulesDetail,
    private val courseDetails_: CourseDetails_? = null
) : Dialog(context) {

    private var labelMap: HashMap<String, String>

    init {
        labelMap = Utils.getLabelMap(context)
        setContentView(R.layout.dialog_new_theme_classroom_assest_info)
        initializeViews()
    }

    private fun initializeViews() {
        // Hidden first, so it shows only when a branch below finds a non-blank attemptsRemain;
        // with numberOfViews "2" and any modType outside "3", "4" and "0", it stays hidden.
        findViewById<TextView>(R.id.tvViewsRemaining).visibility = View.GONE
        // Both branches show the same attemptsRemain; numberOfViews "2" labels it as attempts
        // remaining, and any other value labels it as views remaining.
        if (moduleDetail.numberOfViews == "2") {
            if (moduleDetail.modType == "3" || moduleDetail.modType == "4" || moduleDetail.modType == "0") {
                if (moduleDetail.attemptsRemain.isNullOrBlank()) {
                    findViewById<TextView>(R.id.tvViewsRemaining).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.tvViewsRemaining).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvViewsRemaining).text = context.getString(
                        R.string.colon,
                        labelMap["attempts_remaining"],
                        moduleDetail.attemptsRemain
                    )
                }
            }
        } else {
            if (moduleDetail.attemptsRemain.isNullOrBlank()) {
                findViewById<TextView>(R.id.tvViewsRemaining).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tvViewsRemaining).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvViewsRemaining).text = context.getString(
                    R.string.colon,
                    labelMap["view_remaining"],
                    moduleDetail.attemptsRemain
                )
            }
        }

        findViewById<TextView>(R.id.tvNextLaunch).visibility = View.GONE
        // A delayTime of "0" counts as no delay, so "0" or blank keep the line hidden, while "15"
        // shows it with 15 as given.
        if (!moduleDetail.delayTime.isNullOrBlank() && moduleDetail.delayTime != "0") {
            findViewById<TextView>(R.id.tvNextLaunch).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvNextLaunch).text = context.getString(
                R.string.colon,
                labelMap["next_launch_available_from"],
                moduleDetail.delayTime
            )
        }

        val dateDrawable = ContextCompat.getDrawable(context, R.drawable.date_ic)!!
        dateDrawable.colorFilter =
            PorterDuffColorFilter(ContextCompat.getColor(context, R.color.colorPrimaryDark), PorterDuff.Mode.SRC_IN)
        // Course type "2" takes the window from the session's start and end, and anything else
        // takes the module's publish dates; a null or empty date shows the "n_a" label.
        val availableFrom: CharSequence?
        val availableTo: CharSequence?

        if (courseDetails_?.type == "2") {
            availableFrom = sessionDetailsModel.sessionStartFrom
            availableTo = sessionDetailsModel.sessionEndTo
        } else {
            availableFrom = moduleDetail.publishFrom
            availableTo = moduleDetail.publishTo
        }

        findViewById<TextView>(R.id.classroomAvailableFromTextView).text =
            context.getString(R.string.colon, labelMap["available_from"], if(availableFrom.isNullOrEmpty()) labelMap["n_a"] else availableFrom)
        findViewById<TextView>(R.id.classroomAvailableToTextView).text =
            context.getString(R.string.colon, labelMap["available_to"], if(availableTo.isNullOrEmpty()) labelMap["n_a"] else availableTo)
        // A null description renders as empty text.
        findViewById<TextView>(R.id.tvAssetDesc).text =
            HtmlCompat.fromHtml(sessionDetailsModel.description ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)

        // The text changes to "Marked" only when the JSON parses and isPresent is exactly "1"; a
        // null attendanceData skips parsing.
        var attendance = "Not Marked"
        if (moduleDetail.attendanceData != null) {
            try {
                val attendanceModel =
                    Gson().fromJson<AttendanceDataModel>(
                        moduleDetail.attendanceData,
                        AttendanceDataModel::class.java
                    )
                if (attendanceModel.isPresent == "1") {
                    attendance = "Marked"
                }
            } catch (e: Exception) {
                // Unreadable attendance data counts as not marked
            }
        }
        findViewById<TextView>(R.id.attendanceTextView).text =
            context.getString(R.string.new_line, labelMap["attendance"], attendance)

        // If either name is null or empty, the label "n_a" is shown, so a first name is never
        // shown alone; first "X" and last "Y" show "X Y".
        findViewById<TextView>(R.id.instructorTextView).text = context.getString(
            R.string.new_line,
            labelMap["instructor"],
            if (sessionDetailsModel.instructorFirstName.isNullOrEmpty()) labelMap["n_a"] else if (sessionDetailsModel.instructorLastName.isNullOrEmpty()) labelMap["n_a"] else "${sessionDetailsModel.instructorFirstName} ${sessionDetailsModel.instructorLastName}"
        )
        findViewById<TextView>(R.id.tvAssetCompletion).text =
            context.getString(R.string.new_line, labelMap["completion_date"], moduleDetail.completionDate)

        // Both icons are tinted with the stored brand colour, and the same date icon is set on two
        // views.
        val dateIcon = Utils.createIcon(context, R.drawable.date_ic, SharedPreferenceUtil.brandColor)
        val completeIcon = Utils.createIcon(context, R.drawable.completion_ic, SharedPreferenceUtil.brandColor)
        findViewById<ImageView>(R.id.ivAssetFA).setImageDrawable(dateIcon)
        findViewById<ImageView>(R.id.ivAssetLA).setImageDrawable(dateIcon)
        findViewById<ImageView>(R.id.ivAssetCompletion).setImageDrawable(completeIcon)
        // Only an answersheetAccess of exactly 1 shows the answer button, with a brand-coloured
        // background, and it also shows the score view.
        if (moduleDetail.answersheetAccess != 1) {
            findViewById<TextView>(R.id.tvAssetAnswer).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvAssetScore).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvAssetAnswer).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvAssetAnswer).background =
                Utils.changeColorDrawable(context, SharedPreferenceUtil.brandColor)
        }
        // The score is added only when showScoreToLearner is "1", the score is non-empty and not
        // "-1", and moduleStatus is neither "1" nor "5"; a score of "80" is appended to the view's
        // existing text as the score label plus "80%".
        if (moduleDetail.showScoreToLearner == "1" && !moduleDetail.score.isNullOrEmpty()) {
            if (moduleDetail.score != "-1") {
                if (moduleDetail.moduleStatus != "1" && moduleDetail.moduleStatus != "5") {
                    findViewById<TextView>(R.id.tvAssetScore).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvAssetScore).text = "${findViewById<TextView>(R.id.tvAssetScore).text} " + "${
                        context.getString(R.string.colon, labelMap["score"], moduleDetail.score)
                    }%"
                }
            }
        }

        // Uses classroomName when the session name is null or empty.
        findViewById<TextView>(R.id.tvAssetDetailsTitle).text =
            if (sessionDetailsModel.name.isNullOrEmpty()) sessionDetailsModel.classroomName else sessionDetailsModel.name
        findViewById<Button>(R.id.ivAssetDetailsClose).setOnClickListener { dismiss() }
    }
}
