package com.prilatec.learninghub.mycourses.views

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.media.MediaPlayer
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.prilatec.learninghub.R
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.models.coursedetails.CourseDetails
import com.prilatec.learninghub.utils.isInternetAvailable
import com.prilatec.learninghub.utils.setProgressbarStatus

// Course details activity code that applies loaded course details to the screen:
// status colours, progress, rating, recommendations and the discussion forum icon.
// Members it uses that are declared elsewhere in the class:
//   private fun showNoInternetLayout(b: Boolean)
//   private fun observeCourseNotes()
//   private fun loadRecommendations(courseId: String?, keyword: String?, course_count: String, set_current_page: String)
//   private fun setupCourseDetailsUi()
//   private fun updateUnenrollButton(courseDetailsGson: CourseDetails)
class CourseDetailsActivity : BaseActivity(),
    MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, View.OnClickListener {

    /**
     * Both lateinit fields are set only by a successful response. Reading them before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var courseDetailsGson: CourseDetails
    private lateinit var courseCompletionId: String

    private var hasDemoMaterial = false
    private var limitless = false
    /**
     * This stays "0" until a completion percentage is read successfully below.
     */
    private var progressBarPercentage: String ="0"

    var courseStatus = ""
    var rating = ""

    companion object{
        /**
         * Applies one course details response to this activity. A null response means the request
         * returned nothing, and the connectivity check decides what the user sees. A response with
         * status false ends the activity with a result. The activity argument is returned to the
         * caller under the course_id extra.
         */
        private fun handleCourseDetailsResult(context: CourseDetailsActivity, activity: String, response: CourseDetails?){
            // Stop the refresh indicator
            context.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false

            // A null response is handled in the connectivity branch below, not as a server error.
            if (response != null){
                if (response.status == true){

                    context.findViewById<ConstraintLayout>(R.id.mainLayout).visibility = View.VISIBLE

                    context.courseDetailsGson = response
                    // courseDetails and courseCompletionId must both be present when status is
                    // true. Neither !! is guarded, so a missing value throws after mainLayout is
                    // already visible.
                    context.courseCompletionId =
                        context.courseDetailsGson.courseDetails!!.courseCompletionId!!

                    // limitless is true only for a certificateId of exactly 9999999. A null or any
                    // other value gives false.
                    context.limitless =
                        if (context.courseDetailsGson.courseDetails?.certificateId == 9999999) true else false

                    context.courseStatus = context.courseDetailsGson.courseDetails!!.status!!

                    val demoMaterial: String =
                        context.courseDetailsGson.courseDetails!!.demoMaterial!!
                    // An empty demoMaterial leaves hasDemoMaterial as it was, because this handler
                    // only ever sets it to true.
                    if (demoMaterial.isNotEmpty()) {
                        context.hasDemoMaterial = true
                    }

                    context.findViewById<ConstraintLayout>(R.id.layoutButton).visibility = View.VISIBLE

                    // Full UI setup
                    context.setupCourseDetailsUi()
                    // The options menu is rebuilt only after the fields above hold this response's
                    // values.
                    context.invalidateOptionsMenu()
                    context.updateUnenrollButton(context.courseDetailsGson)
                    context.observeCourseNotes()
                    context.findViewById<ConstraintLayout>(R.id.layoutButton).visibility = View.VISIBLE

                    // Labels (description)
                    context.findViewById<TextView>(R.id.txtDescription).text =
                        context.labelMap["description"]

                    // Progress
                    context.findViewById<ProgressBar>(R.id.progressbar).visibility = View.VISIBLE
                    // Writes the label for the status code into txtCourseStatus, using labelMap
                    // for the text.
                    context.setProgressbarStatus(
                        context.courseDetailsGson.courseDetails?.status!!,
                        context.labelMap,
                        context.findViewById(R.id.txtCourseStatus)
                    )

                    Log.e("Status Value397 :", context.courseDetailsGson.courseDetails?.status!!.toString())
                    // Status code to colour: 0 is not_started, 1 is in_progress, 2 and 3 are
                    // completed, 4 and 6 are not_completed, and 5 is in_evaluation. Any other code
                    // leaves the drawable untinted. The casts need a LayerDrawable whose
                    // background layer is a GradientDrawable. Otherwise the catch below skips the
                    // tinting silently.
                    try {
                        val statusval: String = context.courseDetailsGson.courseDetails?.status!!
                        if (statusval == "0") {
                            val layerDrawable =
                                context.findViewById<ProgressBar>(R.id.progressbar).progressDrawable as LayerDrawable
                            val background =
                                layerDrawable.findDrawableByLayerId(android.R.id.background) as GradientDrawable
                            // The 2 px stroke outlines the track in the status colour. SRC_IN on
                            // the progress layer keeps that layer's shape and alpha and replaces
                            // only its colour.
                            background.setStroke(
                                2,
                                ColorStateList.valueOf(
                                    ContextCompat.getColor(context, R.color.not_started)
                                )
                            )

                            val progressDrawable =
                                layerDrawable.findDrawableByLayerId(android.R.id.progress)
                            progressDrawable.colorFilter = PorterDuffColorFilter(
                                ContextCompat.getColor(context, R.color.not_started),
                                PorterDuff.Mode.SRC_IN
                            )

                        } else if (statusval == "1") {
                            val layerDrawable =
                                context.findViewById<ProgressBar>(R.id.progressbar).progressDrawable as LayerDrawable
                            val background =
                                layerDrawable.findDrawableByLayerId(android.R.id.background) as GradientDrawable
                            background.setStroke(
                                2,
                                ColorStateList.valueOf(
                                    ContextCompat.getColor(context, R.color.in_progress)
                                )
                            )

                            val progressDrawable =
                                layerDrawable.findDrawableByLayerId(android.R.id.progress)
                            progressDrawable.colorFilter = PorterDuffColorFilter(
                                ContextCompat.getColor(context, R.color.in_progress),
                                PorterDuff.Mode.SRC_IN
                            )

                        } else if (statusval == "2") {
                            val layerDrawable =
                                context.findViewById<ProgressBar>(R.id.progressbar).progressDrawable as LayerDrawable
                            val background =
                                layerDrawable.findDrawableByLayerId(android.R.id.background) as GradientDrawable
                            background.setStroke(
                                2,
                                ColorStateList.valueOf(
                                    ContextCompat.getColor(context, R.color.completed)
                                )
                            )

                            val progressDrawable =
                                layerDrawable.findDrawableByLayerId(android.R.id.progress)
                            progressDrawable.colorFilter = PorterDuffColorFilter(
                                ContextCompat.getColor(context, R.color.completed),
                                PorterDuff.Mode.SRC_IN
                            )

                        } else if (statusval == "3") {
                            val layerDrawable =
                                context.findViewById<ProgressBar>(R.id.progressbar).progressDrawable as LayerDrawable
                            val background =
                                layerDrawable.findDrawableByLayerId(android.R.id.background) as GradientDrawable
                            background.setStroke(
                                2,
                                ColorStateList.valueOf(
                                    ContextCompat.getColor(context, R.color.completed)
                                )
                            )

                            val progressDrawable =
                                layerDrawable.findDrawableByLayerId(android.R.id.progress)
                            progressDrawable.colorFilter = PorterDuffColorFilter(
                                ContextCompat.getColor(context, R.color.completed),
                                PorterDuff.Mode.SRC_IN
                            )

                        } else if (statusval == "4") {
                            val layerDrawable =
                                context.findViewById<ProgressBar>(R.id.progressbar).progressDrawable as LayerDrawable
                            val background =
                                layerDrawable.findDrawableByLayerId(android.R.id.background) as GradientDrawable
                            background.setStroke(
                                2,
                                ColorStateList.valueOf(
                                    ContextCompat.getColor(context, R.color.not_completed)
                                )
                            )

                            val progressDrawable =
                                layerDrawable.findDrawableByLayerId(android.R.id.progress)
                            progressDrawable.colorFilter = PorterDuffColorFilter(
                                ContextCompat.getColor(context, R.color.not_completed),
                                PorterDuff.Mode.SRC_IN
                            )

                        } else if (statusval == "5") {
                            val layerDrawable =
                                context.findViewById<ProgressBar>(R.id.progressbar).progressDrawable as LayerDrawable
                            val background =
                                layerDrawable.findDrawableByLayerId(android.R.id.background) as GradientDrawable
                            background.setStroke(
                                2,
                                ColorStateList.valueOf(
                                    ContextCompat.getColor(context, R.color.in_evaluation)
                                )
                            )

                            val progressDrawable =
                                layerDrawable.findDrawableByLayerId(android.R.id.progress)
                            progressDrawable.colorFilter = PorterDuffColorFilter(
                                ContextCompat.getColor(context, R.color.in_evaluation),
                                PorterDuff.Mode.SRC_IN
                            )

                        } else if (statusval == "6") {
                            val layerDrawable =
                                context.findViewById<ProgressBar>(R.id.progressbar).progressDrawable as LayerDrawable
                            val background =
                                layerDrawable.findDrawableByLayerId(android.R.id.background) as GradientDrawable
                            background.setStroke(
                                2,
                                ColorStateList.valueOf(
                                    ContextCompat.getColor(context, R.color.not_completed)
                                )
                            )

                            val progressDrawable =
                                layerDrawable.findDrawableByLayerId(android.R.id.progress)
                            progressDrawable.colorFilter = PorterDuffColorFilter(
                                ContextCompat.getColor(context, R.color.not_completed),
                                PorterDuff.Mode.SRC_IN
                            )
                        }
                    } catch (_: Exception) {
                    }

                    // lpCourseCompletionPercentage must be non-null for every course type, because
                    // this !! sits outside any try and a null here throws before the progress,
                    // rating, recommendation and forum steps run.
                    Log.e("progress LP",context.courseDetailsGson.lpCourseCompletionPercentage!!.toString())

                    try {
                        // Type "3" takes the learning path percentage and every other type takes
                        // the course percentage. If either value is null or fails conversion, the
                        // catch leaves the bar and progressBarPercentage unchanged, which is "0"
                        // on the first load.
                        if (context.courseDetailsGson.courseDetails?.type == "3"){

                            Log.e("progress dialog",context.courseDetailsGson.lpCourseCompletionPercentage!!.toString())
                            context.findViewById<ProgressBar>(R.id.progressbar).setProgress(
                                context.courseDetailsGson.lpCourseCompletionPercentage!!.toInt())

                            context.progressBarPercentage = context.courseDetailsGson.lpCourseCompletionPercentage!!.toString()

                        }else{
                            Log.e("progress dialog",context.courseDetailsGson.courseCompletionPercentage!!.toString())

                            context.findViewById<ProgressBar>(R.id.progressbar).setProgress(
                                context.courseDetailsGson.courseCompletionPercentage!!.toInt())

                            context.progressBarPercentage = context.courseDetailsGson.courseCompletionPercentage!!.toString()

                        }
                    }catch (_:Exception){}

                    // Rating
                    try {
                        // The rating block appears only when wantToRateCourse is "1". A rating
                        // above 0 shows the thanks label. Otherwise it shows rate_course and
                        // rating becomes "0". A null rating throws, and the catch hides the
                        // layout.
                        if (context.courseDetailsGson.wantToRateCourse == "1") {
                            if (context.courseDetailsGson.courseDetails?.rating!! > 0) {

                                // toFloat().toString() gives one decimal place, so a rating of 4
                                // is stored and shown as "4.0".
                                context.rating = context.courseDetailsGson.courseDetails?.rating!!.toFloat().toString()

                                // Show visibility
                                context.findViewById<ConstraintLayout>(R.id.courseRatingLayout).visibility =
                                    View.VISIBLE

                                context.findViewById<TextView>(R.id.txtCourseRating).text =
                                    context.labelMap["thanks_rating"]
                                context.findViewById<TextView>(R.id.txtCourseRatingValue).text =
                                    context.courseDetailsGson.courseDetails?.rating!!.toFloat().toString()

                                context.findViewById<AppCompatRatingBar>(R.id.rbCourseRating)
                                    .rating = context.courseDetailsGson.courseDetails?.rating!!.toFloat()
                            } else {

                                context.rating = "0"

                                // Show visibility
                                context.findViewById<ConstraintLayout>(R.id.courseRatingLayout).visibility =
                                    View.VISIBLE

                                context.findViewById<TextView>(R.id.txtCourseRating).text =
                                    context.labelMap["rate_course"]

                                context.findViewById<TextView>(R.id.txtCourseRatingValue).text =
                                    context.courseDetailsGson.courseDetails?.rating!!.toFloat().toString()

                                context.findViewById<AppCompatRatingBar>(R.id.rbCourseRating)
                                    .rating = context.courseDetailsGson.courseDetails?.rating!!.toFloat()

                            }
                        } else {
                            context.findViewById<ConstraintLayout>(R.id.courseRatingLayout).visibility =
                                View.GONE
                        }
                    } catch (_: Exception) {
                        context.findViewById<ConstraintLayout>(R.id.courseRatingLayout).visibility =
                            View.GONE
                    }

                    // Recommendations
                    if (context.courseDetailsGson.isRecommendedCourseAllowed == "1") {
                        context.findViewById<ConstraintLayout>(R.id.recommendationsLayout).visibility =
                            View.VISIBLE
                        // The "8" and "1" go in as course_count and set_current_page, so the first
                        // page of up to 8 recommendations is requested.
                        context.loadRecommendations(
                            context.courseDetailsGson.courseDetails?.courseId,
                            context.courseDetailsGson.courseDetails?.keywords,
                            "8",
                            "1"
                        )
                    } else {
                        context.findViewById<ConstraintLayout>(R.id.recommendationsLayout).visibility =
                            View.VISIBLE
                    }

                    // Discussion forum enabled?
                    if (context.courseDetailsGson.enableDiscussionForum == "1") {
                        // The forum icon appears only when enableDiscussionForum is exactly "1".
                        // Null or any other value hides it.
                        context.findViewById<ImageView>(R.id.imgDiscussionForum).visibility = View.VISIBLE
                    } else {
                        context.findViewById<ImageView>(R.id.imgDiscussionForum).visibility = View.GONE
                    }

                } else {
                    // A null or empty server message falls back to the error_processing label.
                    // That label can itself be null if labelMap lacks the key.
                    val errorMessage: String? = if (response.message.isNullOrEmpty()) {
                        context.labelMap["error_processing"]
                    } else {
                        response.message!!
                    }
                    Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show()

                    // The caller receives a result even on failure, with RESULT_OK and "-1" as
                    // course_status_value.
                    val intent = Intent()
                    intent.putExtra("course_id", activity)
                    intent.putExtra("course_status_value", "-1")
                    context.setResult(RESULT_OK, intent)
                    context.finish()
                }

                // Runs after both the success and the status-false paths, so the no-internet
                // layout is hidden whenever any response arrived.
                context.showNoInternetLayout(false)
            } else {
                // Simple connectivity check
                val connected: Boolean = context.isInternetAvailable()
                // With a connection but no response, the user sees the service-unavailable label
                // and the activity closes. Without a connection, the activity stays open behind
                // the no-internet layout.
                if (connected) {
                    Toast.makeText(
                        context,
                        context.labelMap["the_service_is_currently_not_available"],
                        Toast.LENGTH_SHORT
                    ).show()
                    context.finish()
                } else {
                    context.showNoInternetLayout(true)
                    context.showNoInternetLayout(true)
                }
            }
        }
    }
}
