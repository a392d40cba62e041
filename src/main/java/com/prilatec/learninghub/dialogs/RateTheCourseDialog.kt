/*
 * Shows a star-rating prompt and reports the chosen rating to a listener as text. The constructor
 * inflates the layout and wires the buttons. Submit reads the rating bar, and only a non-zero
 * rating reaches onCourseRatingSelected before the dialog closes. Cancel closes it without a
 * callback.
 */
package com.prilatec.learninghub.dialogs

import android.app.Dialog
import android.content.Context
import android.util.Log
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRatingBar
import com.prilatec.learninghub.R
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.getBrandColor

class RateTheCourseDialog(
    context: Context,
    private val courseRatingDialogListener: CourseRatingDialogListener,
) : Dialog(context)
{
    interface CourseRatingDialogListener
    {
        fun onCourseRatingSelected(item: String)
    }

    private val labelMap = Utils.getLabelMap(context)
    /**
     * Holds the rating last read on submit as Float.toString text, so 3.5 stars gives "3.5". It is
     * set even when the rating is zero.
     */
    var ratingvalue: String="0.0"
    init
    {
        setContentView(R.layout.dialog_rating_course)
        setCancelable(true)

        initializeViews()
    }

    private fun initializeViews()
    {
        findViewById<Button>(R.id.btnSubmit).background.setTint(getBrandColor())

        findViewById<Button>(R.id.btnSubmit).text = labelMap["confirm"]
        findViewById<Button>(R.id.btnCancel).text = labelMap["cancel"]
        findViewById<TextView>(R.id.txtCourseRatingLabel).text = labelMap["how_rate_this_course"]

        findViewById<Button>(R.id.btnCancel).setOnClickListener()
        {
            dismiss()
        }

        // Starts at zero so that submit does nothing until the user picks stars.
        findViewById<AppCompatRatingBar>(R.id.rbCourseRatingBar).rating=0.0f

        findViewById<Button>(R.id.btnSubmit).setOnClickListener()
        {
             ratingvalue = findViewById<AppCompatRatingBar>(R.id.rbCourseRatingBar).rating.toString()

            // An unrated bar formats as "0.0", so it leaves the dialog open and does not notify
            // the listener.
            if(ratingvalue !="0.0")

            {
                Log.e("rating value",ratingvalue)
                courseRatingDialogListener.onCourseRatingSelected(ratingvalue)
                dismiss()
            }
        }
    }
}
