package com.prilatec.learninghub.mycourses.views

import android.content.Intent
import android.media.MediaPlayer
import android.view.View
import com.prilatec.learninghub.R
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.commonactivities.WebAssessmentActivity
import com.prilatec.learninghub.learningobject.view.LearningObjectActivity
import com.prilatec.learninghub.models.coursedetails.CourseDetails
import com.prilatec.learninghub.models.coursedetails.ModulesDetail
import com.prilatec.learninghub.mycourses.viewmodels.CourseDetailsViewModel
import com.prilatec.learninghub.utils.AppConstants
import com.prilatec.learninghub.utils.isInternetAvailable

class CourseDetailsActivity : BaseActivity(), MediaPlayer.OnPreparedListener,
    MediaPlayer.OnCompletionListener, View.OnClickListener {
    private lateinit var courseDetailsViewModel: CourseDetailsViewModel
    private var courseId: String? = null
    lateinit var courseDetailsGson: CourseDetails
    private lateinit var courseCompletionId: String
    var fromUpcoming: Boolean = false
    private var authToken: String = ""

    fun openLearningObject(
        assetList: ArrayList<ModulesDetail>,
        moduleDetail: ModulesDetail,
        position: Int,
        courseDetailsGson: CourseDetails
    ) {
        if (isInternetAvailable(this)) {
            val intent = Intent(this, LearningObjectActivity::class.java)
            intent.putExtra(AppConstants.ASSET_LIST, assetList)
            intent.putExtra(AppConstants.MODULE_DETAIL, moduleDetail)
            intent.putExtra(AppConstants.POSITION, position)
            intent.putExtra("course_detail_model", courseDetailsGson)
            // If sessionDetails is null, the extra is the text "null", not an absent value.
            intent.putExtra(
                "session_model",
                courseDetailsGson.sessionDetails?.sessionId.toString()
            )
            intent.putExtra(
                "course_completion_id",
                courseDetailsGson.courseDetails?.courseCompletionId
            )
            intent.putStringArrayListExtra(
                "session_locations",
                courseDetailsGson.locations
            )
            // The key comes from a string resource, so the receiver must read it with the same
            // resource.
            intent.putExtra(getString(R.string.from_upcoming), fromUpcoming)
            startActivity(intent)
        } else {
            // When offline and the label map has no such key, nothing is shown.
            getLabelMap()["functionality_not_available"]?.let { showMessage(it) }
        }
    }

    private fun observeCourseDetails(courseId: String?) {
        // Throws when courseId is null. Each call adds a new observer on this activity's
        // lifecycle.
        courseDetailsViewModel.getCourseDetails(courseId!!, authToken)
            .observe(this) { courseDetails ->
                courseDetailsGson = courseDetails
                // Throws if the response has no courseDetails. This is also the only place
                // courseCompletionId is set, so openWebAssessment must not run before the first
                // result arrives.
                courseCompletionId = courseDetails.courseDetails!!.courseCompletionId
                setCourseDetails()
                createAdapter()
            }
    }

    private fun openWebAssessment(link: String, moduleId: String) {
        val assessment = Intent(this, WebAssessmentActivity::class.java)
        assessment.putExtra(getString(R.string.link), link)
        assessment.putExtra(getString(R.string.link), link)
        assessment.putExtra(getString(R.string.courseId), courseId)
        assessment.putExtra(getString(R.string.completionId), courseCompletionId)
        assessment.putExtra(getString(R.string.moduleId), moduleId)
        assessment.putExtra(
            getString(R.string.userId),
            courseDetailsGson.courseDetails!!.userId
        )
        startActivity(assessment)
        // 0 means no enter animation; only the exit slide plays.
        overridePendingTransition(0, R.anim.fab_slide_out_to_left)
    }

}
