package com.prilatec.learninghub.mycourses.views

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.volley.RequestQueue
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import com.prilatec.learninghub.R
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.commonactivities.WebFileActivity
import com.prilatec.learninghub.commonactivities.YoutubePlayerActivity
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.dialogs.RateTheCourseDialog
import com.prilatec.learninghub.models.coursedetails.CourseDetails
import com.prilatec.learninghub.models.coursedetails.ModulesDetail
import com.prilatec.learninghub.models.lauchassests.LaunchAssets
import com.prilatec.learninghub.models.mycourse.MyCourse
import com.prilatec.learninghub.models.recommendations.RecommendationDetails
import com.prilatec.learninghub.mycourses.viewmodels.CourseDetailsViewModel
import com.prilatec.learninghub.myqueries.viewmodels.QueryChatViewModel
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.utils.DownloadFileHelper
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.getYoutubeVideoId
import com.prilatec.learninghub.utils.isInternetAvailable
import com.google.gson.Gson
import java.io.File
import java.net.URL

class CourseDetailsActivity : BaseActivity(), MediaPlayer.OnPreparedListener,
    MediaPlayer.OnCompletionListener, View.OnClickListener {
    private var courseId: String? = null
    private lateinit var courseDetailsViewModel: CourseDetailsViewModel
    private lateinit var queryChatViewModel: QueryChatViewModel

    /**
     * Request queue, created on first use.
     */
    private val requestQueue: RequestQueue by lazy { Volley.newRequestQueue(this) }
    private var authToken: String = ""
    private lateinit var courseCompletionId: String
    private lateinit var moduleId: String
    private var filePath: String = ""
    private var rating: String = ""
    private var isOfflineMode: Boolean = false
    private var courseName: String? = null
    private lateinit var courseDetailsGson: CourseDetails
    private var recommendationDetails: RecommendationDetails? = null
    private lateinit var loadingProgressBar: LoadingProgressBar

    private fun openWebFileActivity(link: LaunchAssets?) {
        val intent = Intent(this, WebFileActivity::class.java)
        intent.putExtra(getString(R.string.link), link)
        intent.putExtra(getString(R.string.courseId), courseId)
        intent.putExtra(getString(R.string.completionId), courseCompletionId)
        intent.putExtra(getString(R.string.moduleId), moduleId)
        intent.putExtra("course_detail_model", courseDetailsGson)
        startActivity(intent)
        // Enter animation 0 means none; only the outgoing slide plays.
        overridePendingTransition(0, R.anim.fab_slide_out_to_left)
    }

    private fun loadLaunchAssets(moduleDetail: ModulesDetail) {
        loadingProgressBar.showProgress()
        courseDetailsViewModel.launchAssets(
            moduleDetail.courseId!!,
            moduleDetail.moduleId!!,
            courseCompletionId
        )
            .observe(this) {
                loadingProgressBar.hideProgress()
                if (it != null) {
                    if (it.success == true) {
                        // A successful response must carry a name; a null name throws here.
                        courseName = it.name!!
                        // Module types not listed here are ignored, with no message.
                        when (it.moduleType) {
                            "audio" -> {
                                showVideoDialog(it)
                            }

                            "video" -> {
                                launchAssets(it)

                            }

                            "reference_material" -> {
                                val mimeType = Utils.getMimeType(it.link)
                                // Matches any audio MIME type, such as "audio/mpeg", which plays
                                // in place instead of downloading.
                                if (mimeType.contains("audio")) {
                                    DownloadFileHelper.getInstance()
                                        .audioPlayer(this, it.link ?: "", it.name ?: "")
                                } else {
                                    // Check if the file is a YouTube Url.
                                    if (isYoutubeUrl(it.link!!)) {
                                        launchAssets(it)
                                    } else {
                                        val connection =
                                            URL(it.link).openConnection()
                                        // Only the major type before "/" is kept. For example,
                                        // "text/html; charset=UTF-8" gives "text".
                                        val contentType = connection.contentType.split("/")[0]
                                        // Text content opens in the web view, anything else is downloaded.
                                        if (contentType.equals("text")) {
                                            openWebFileActivity(it)
                                        } else {
                                            downloadFile(
                                                it.link ?: "",
                                                this,
                                                it.name ?: ""
                                            )
                                        }
                                    }
                                }
                            }

                            "assessment", "survey" -> {
                                openWebAssessment(it.link, moduleId)
                            }

                            "scorm" -> {
                                openWebFileActivity(it)
                            }
                        }
                    } else {
                        Toast.makeText(
                            this,
                            labelMap.get("error_processing").toString(),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
    }

    private fun launchYoutubePlayer(assets: LaunchAssets? = null, src: String) {
        val intent = Intent(this, YoutubePlayerActivity::class.java)
        intent.putExtra("fullScreenInd", "")
        intent.putExtra("IS_LEARNING_OBJECT", true)
        intent.putExtra(getString(R.string.youtube_id), getYoutubeVideoId(src))
        // The link extra is added only when assets are given. Launches from a plain source carry
        // just the video id.
        assets?.let {
            intent.putExtra(getString(R.string.link), it)
        }
        intent.putExtra(getString(R.string.courseId), courseId)
        intent.putExtra(getString(R.string.completionId), courseCompletionId)
        intent.putExtra(getString(R.string.moduleId), moduleId)
        // Request code 301 identifies this launch when its result comes back to this activity.
        startActivityForResult(intent, 301)
        overridePendingTransition(0, R.anim.fab_slide_out_to_left)
    }

    private fun observeCourseNotes() {
        try {
            // Any failure, including a missing course id, is swallowed and leaves no previous note
            // set.
            val courseId = courseDetailsGson.courseDetails?.courseId!!
            courseDetailsViewModel.getCourseNotes(courseId)
                .observe(this) {
                    if (it != null) {
                        // A null note is shown as empty text.
                        setPreviousNote(it.note ?: "")
                    }
                }
        } catch (e: Exception) {
        }
    }

    private fun loadRecommendations(
        callbackCourseId: String?,
        type: String?,
        limit: String?,
        page: String?
    ) {
        // This try covers only the synchronous setup, such as a null argument hitting "!!". The
        // observer runs later, outside this catch.
        try {
            /**
             * Method is in charge of call api to get recommendation list
             */
            courseDetailsViewModel.getRecommendationsList(
                callbackCourseId!!,
                type!!,
                limit!!,
                page!!,
                authToken
            ).observe(
                this
            ) {
                // The refresh spinner stops whatever the outcome, including a null response.
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                if (it != null) {
                    try {
                        // The status arrives as text, so only the exact string "true" counts as
                        // success.
                        if (it.status.equals("true")) {
                            findViewById<ConstraintLayout>(R.id.mainLayout).visibility =
                                View.VISIBLE
                            recommendationDetails = it
                            initializeRecommendationViews()
                            findViewById<ConstraintLayout>(R.id.layoutButton).visibility =
                                View.VISIBLE
                        } else {
                            Toast.makeText(
                                this,
                                if (it.msg.isNullOrEmpty()) labelMap
                                    .get("error_processing") as String? else it.msg,
                                Toast.LENGTH_SHORT
                            ).show()
                            // Failure still finishes with RESULT_OK. The caller receives the
                            // course id with a status value of "-1".
                            val intent = Intent()
                            intent.putExtra("courseId", callbackCourseId)
                            intent.putExtra("course_status_value", "-1")
                            this.setResult(Activity.RESULT_OK, intent)
                            finish()
                        }
                    } catch (e: Exception) {
                    }
                    // Reached after success or failure, so any non-null response hides the
                    // no-internet view.
                    toggleNoInternetView(false)
                } else {
                    // A null response means a service fault when a connection exists, which closes
                    // the screen. Without a connection the offline view is shown instead.
                    if (isInternetAvailable(this)) {
                        Toast.makeText(
                            this,
                            labelMap
                                .get("the_service_is_currently_not_available") as CharSequence?,
                            Toast.LENGTH_SHORT
                        )
                            .show()
                        finish()
                    } else {
                        toggleNoInternetView(true)

                    }
                }
            }
        } catch (e: Exception) {
            // Setup failed, so the recommendation list is replaced by the "not found" label.
            Log.e("line 421", "course detail activity")
            findViewById<RecyclerView>(R.id.recyclerViewRecommendations).visibility = View.GONE
            findViewById<TextView>(R.id.txtRecommendationNotFound).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtRecommendationLabel).text =
                labelMap.get("recommended_course") as CharSequence?
            findViewById<TextView>(R.id.txtRecommendationNotFound).text =
                labelMap.get("record_not_found") as CharSequence?
        }
    }

    /**
     * Stores the course details and this course's new status in the cached course list
     * of the local Realm database. Does nothing in offline mode.
     *
     * @param tempStatus: String
     * @return Unit
     */
    private fun updateCourseStatus(tempStatus: String) {
        if (!isOfflineMode) {
            val realmDb = RealmDb()
            realmDb.saveCourseDetails(
                courseId = this.courseId ?: "",
                courseDetailsResponse = Gson().toJson(courseDetailsGson),
                modelClassName = CourseDetails::class.java
            )
            val myCourses = realmDb.readRealm(MyCourse::class.java)
            // Needs the cached MyCourse list and its courses. If either is null, "!!" throws here.
            for (i in 0 until myCourses?.courses!!.size) {
                // Every entry with a matching id is updated, not only the first.
                if (myCourses.courses!!.get(i).id.equals(courseId)) {
                    myCourses.courses!!.get(i).status = tempStatus
                }
            }
            // The whole list is written back, replacing the cached copy.
            realmDb.saveApiResponse(
                Gson().toJson(myCourses, MyCourse::class.java).toString(),
                modelClassName = MyCourse::class.java
            )
        }
    }

    /**
     * This method sets the result of the activity to reflect whether a user has unenrolled
     * from a course or not. It also passes some data to the result intent for use
     * in the calling activity.
     *
     * @param isUnroll Boolean indicating whether the user has unenrolled from the course
     */
    private fun finishWithResult(isUnroll: Boolean) {
        val intent = Intent()
        // All three button flags are always false here; only "unenrolled" varies.
        intent.putExtra("is_clear_button_clicked", false)
        intent.putExtra("is_submit_button_clicked", false)
        intent.putExtra("is_back_button_clicked", false)
        intent.putExtra("unenrolled", isUnroll)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }


    /**
     * Method is in charge of initialize submit query
     */
    private fun submitQueryFile(data: HashMap<String, String>) {
        loadingProgressBar.showProgress()
        queryChatViewModel.sendQuery(data, File(filePath), "select_file").observe(this) {
            loadingProgressBar.hideProgress()
            Toast.makeText(
                this@CourseDetailsActivity,
                if ((it != null && it.status!!)) it.message else labelMap.get("the_service_is_currently_not_available") as CharSequence?,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun setupDownloadButton() {
        val ivDownloadCourse = findViewById<ImageView>(R.id.ivDownloadCourse)
        ivDownloadCourse.setOnClickListener {
            if (isInternetAvailable(this)) {
                downloadCourse()
            } else {
                // The label must exist in labelMap; a missing key throws.
                showMessage(labelMap["functionality_not_available"]!! as String)
                // Calls this activity's resume handling directly, without a lifecycle change.
                onResume()
            }
        }
    }

    /**
     * These helpers take the activity as a parameter because the companion has no instance of its
     * own.
     */
    companion object {
        private fun onCertificateResponse(activity: CourseDetailsActivity, response: ByteArray) {
            Log.d("Response ", response.toString())
            println("Response $response")
            // The certificate is saved before the progress bar hides, so the file path is ready
            // when it is shown.
            val imageFilePath: String = activity.save(response)
            println("#### Certificate Saved ####")
            activity.loadingProgressBar.hideProgress()
            activity.showCertificate(imageFilePath)
        }

        private fun onCertificateError(activity: CourseDetailsActivity, error: VolleyError) {
            Log.d("Response ", error.toString())
            println("Error Response $error")
            // On error only the progress bar is cleared; nothing is shown to the user.
            activity.loadingProgressBar.hideProgress()
        }

        private fun onSwipeRefresh(activity: CourseDetailsActivity) {
            // Reloads only while the pull-to-refresh spinner is active.
            if (activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing) {
                activity.observeCourseDetails(activity.courseId)
            }
        }

        private fun onRatingTouch(
            activity: CourseDetailsActivity,
            rateDialog: RateTheCourseDialog,
            view: View?,
            event: MotionEvent?
        ): Boolean {
            // Both ratings are Strings, so "<=" compares them by character. An empty rating counts
            // as not yet rated, and checkLearnerCompletedObject is tested by character against
            // "0". The second check compares checkLearnerCourseCompleted as a number. The dialog
            // opens only for a learner who has not rated and has made some progress.
            if (activity.rating <= "0" && activity.courseDetailsGson.courseDetails?.checkLearnerCompletedObject!! > "0") {
                rateDialog.show()
            }
            if (activity.rating <= "0" && activity.courseDetailsGson.courseDetails?.checkLearnerCourseCompleted!! > 0) {
                rateDialog.show()
            }
            // Returning true consumes every touch, so the view never gets the event, whether or
            // not the dialog opened.
            return true
        }
    }
}
