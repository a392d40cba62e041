package com.prilatec.learninghub.mycourses.views

import android.media.MediaPlayer
import android.view.View
import android.widget.Toast
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.models.condition.Condition
import com.prilatec.learninghub.models.coursedetails.CourseDetails
import com.prilatec.learninghub.models.coursedetails.ModulesDetail
import com.prilatec.learninghub.models.lauchassests.LaunchAssets
import com.prilatec.learninghub.mycourses.viewmodels.CourseDetailsViewModel
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.isInternetAvailable
import com.google.gson.Gson
import org.json.JSONObject
import java.util.regex.Pattern

class CourseDetailsActivity : BaseActivity(),
    MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
    View.OnClickListener {

    private var courseId: String? = null
    private lateinit var courseDetailsGson: CourseDetails

    private var scormData = JSONObject()
    private var scormType: String = "0"
    private lateinit var loadingProgressBar: LoadingProgressBar
    private lateinit var courseDetailsViewModel: CourseDetailsViewModel
    private lateinit var courseCompletionId: String
    private lateinit var moduleId: String
    private var moduleIndex: Int = 0

    /**
     * Online, progress goes straight to the view model. Offline, the cached course is updated,
     * saved to Realm, and the matching API request is queued for later.
     */
    private fun saveModuleProgress(tempStatus: String, isScorm: Boolean) {
        if (isInternetAvailable(this)) {
            // A new progress bar is created on each online save. The save callbacks are where it
            // gets hidden.
            loadingProgressBar = LoadingProgressBar(this)
            loadingProgressBar.showProgress()
            if (isScorm) {
                courseDetailsViewModel.saveScormData(
                    courseId ?: "",
                    moduleId,
                    courseCompletionId,
                    scormType,
                    scormData
                ).observe(this, { onScormDataSaved(this, it) })
            } else {
                // tempStatus must be numeric, because toInt throws NumberFormatException
                // otherwise.
                courseDetailsViewModel.updateModuleStatus(
                    courseId ?: "",
                    moduleId,
                    courseCompletionId,
                    tempStatus.toInt()
                ).observe(this, { onModuleStatusSaved(this, it) })
            }
        } else {
            //offline logic
            val realm = RealmDb()
            for (i in 0 until courseDetailsGson.modulesDetails!!.size) {
                if (moduleId == courseDetailsGson.modulesDetails!![i].moduleId) {
                    courseDetailsGson.modulesDetails!![i].moduleStatus = tempStatus
                }
            }

            // The first access date is stamped only when it is blank or equals the "n_a" label, so
            // a date that was already recorded is kept.
            if (!(courseDetailsGson.modulesDetails!![moduleIndex].firstAccessDate != "" && courseDetailsGson.modulesDetails!![moduleIndex].firstAccessDate != getLabelMap()["n_a"])) {
                courseDetailsGson.modulesDetails!![moduleIndex].firstAccessDate =
                    getCurrentDateWithTime()
            }
            courseDetailsGson.modulesDetails!![moduleIndex].lastAccessDate = getCurrentDateWithTime()

            // Statuses "2", "3" and "4" get a completion date of now. Any other status resets it
            // to the "n_a" label.
            if (tempStatus == "2" || tempStatus == "3" || tempStatus == "4") {
                courseDetailsGson.modulesDetails!![moduleIndex].completionDate =
                    getCurrentDateWithTime()
            } else {
                courseDetailsGson.modulesDetails!![moduleIndex].completionDate =
                    getLabelMap()["n_a"]
            }

            if (!(courseDetailsGson.courseDetails!!.firstAccessDate != "" && courseDetailsGson.courseDetails!!.firstAccessDate != getLabelMap()["n_a"])) {
                courseDetailsGson.courseDetails!!.firstAccessDate = getCurrentDateWithTime()
            }
            courseDetailsGson.courseDetails!!.lastAccessDate = getCurrentDateWithTime()

            // This save happens before the course status is recomputed below.
            realm.saveCourseDetails(courseId
                ?: "", Gson().toJson(courseDetailsGson), CourseDetails::class.java)

            // The course status is recomputed only while it is neither "3" nor "4".
            if (courseDetailsGson.courseDetails!!.status != "3" && courseDetailsGson.courseDetails!!.status != "4") {
                val getCourseEndDate =
                    courseDetailsGson.assignCourseDetails!!.courseEndDate.toString()
                val getCourseStartDate =
                    courseDetailsGson.assignCourseDetails!!.courseStartDate.toString()

                // If any modules have mandatoryOptional "0", only those decide the course status.
                // With none, every module counts.
                if (validateDate(getCourseEndDate, getCourseStartDate)) {
                    val listNew: List<ModulesDetail> =
                        courseDetailsGson.modulesDetails!!.filter { module -> module.mandatoryOptional == "0" }
                    if (listNew.isNotEmpty()) {
                        updateCourseStatus(listNew, true)
                    } else {
                        updateCourseStatus(
                            courseDetailsGson.modulesDetails!!,
                            false
                        )
                    }
                } else {
                    courseDetailsGson.courseDetails!!.status == "4"
                    updateCourseStatus("4")
                }
            }


            val offlineParams = JSONObject()
            offlineParams.put("course_id", courseId)
            offlineParams.put("module_id", moduleId)
            offlineParams.put("course_completion_id", courseCompletionId)
            offlineParams.put(
                "first_access_date",
                courseDetailsGson.modulesDetails!![moduleIndex].firstAccessDate
            )
            offlineParams.put(
                "last_access_date",
                courseDetailsGson.modulesDetails!![moduleIndex].lastAccessDate
            )
            offlineParams.put(
                "completion_date",
                courseDetailsGson.modulesDetails!![moduleIndex].completionDate
            )
            offlineParams.put(
                "course_first_access_date",
                courseDetailsGson.courseDetails!!.firstAccessDate
            )
            offlineParams.put(
                "course_last_access_date",
                courseDetailsGson.courseDetails!!.lastAccessDate
            )
            offlineParams.put(
                "course_completion_date",
                courseDetailsGson.courseDetails!!.completionDate
            )

            // For SCORM the date fields are sent blank. The request carries scorm_data, scorm_type
            // and the stored language id instead.
            if (isScorm) {
                offlineParams.put("first_access_date", "")
                offlineParams.put("last_access_date", "")
                offlineParams.put("completion_date", "")
                offlineParams.put("course_first_access_date", "")
                offlineParams.put("course_last_access_date", "")
                offlineParams.put("course_completion_date", "")
                offlineParams.put("scorm_data", scormData)
                offlineParams.put("scorm_type", scormType)
                offlineParams.put("lang_id", SharedPreferenceUtil.readString("language_id"))

                // getString throws JSONException if scormData has no "score" key.
                val score = scormData.getString("score")
                courseDetailsGson.modulesDetails!![moduleIndex].score = score
                // The course is saved again so the cached copy includes the new score.
                realm.saveCourseDetails(
                    courseId ?: "",
                    Gson().toJson(courseDetailsGson),
                    CourseDetails::class.java
                )

                val saveScormDataUrl =
                    SharedPreferenceUtil.getBaseUrl() + "/api/my_courses/save_scorm_data"
                // The request is stored in Realm with its URL and params rather than being sent
                // now.
                realm.saveApiRequest(
                    saveScormDataUrl,
                    Condition::class.java,
                    offlineParams
                )
            } else {
                // The status goes out as an int, as in the online update.
                offlineParams.put("completion_status", tempStatus.toInt())
                realm.saveCourseDetails(
                    courseId ?: "",
                    Gson().toJson(courseDetailsGson),
                    CourseDetails::class.java
                )

                val updateModuleStatusUrl =
                    SharedPreferenceUtil.getBaseUrl() + "/api/my_courses/update_module_status"
                realm.saveApiRequest(
                    updateModuleStatusUrl,
                    Condition::class.java,
                    offlineParams
                )
            }
            courseDetailsGson.modulesDetails?.let {
                for (i in it) {
                    if (i.moduleId == moduleId) {
                        i.moduleStatus = tempStatus
                    }
                }
            }
            // Reloads the course details so the screen shows the offline changes.
            observeCourseDetails(courseId)
        }
    }

    private fun launchAssets(assetList: LaunchAssets) {
        // Extract the video URL from the iframe's src attribute
        if (assetList.link?.contains("iframe") == true) {
            // Captures the first double-quoted src value. For example, <iframe src="a/b"> yields
            // a/b.
            val pattern = Pattern.compile("src=\"([^\"]+)\"")
            val matcher = pattern.matcher(assetList.link ?: "")
            matcher.find()
            val src = matcher.group(1) ?: ""
            // YouTube is detected by a substring match on either host name. Any other source opens
            // in the learning object fragment.
            if (src.contains("youtube") || src.contains("youtu.be")) {
                launchYoutubePlayer(assetList, src)
            } else {
                showLearningObjectFragment(src, "video", false)
            }
        } else if (assetList.link?.contains("youtube") == true || assetList.link?.contains("youtu.be") == true) {
            launchYoutubePlayer(assetList, assetList.link)
        } else if (assetList.link?.isNotEmpty() == true) {
            showLearningObjectFragment(assetList.link ?: "", "video", false)
        } else {
            // A null or empty link reaches this point and only shows an error toast.
            Toast.makeText(
                this,
                getLabelMap()["we_are_sorry_but_something_went_wrong"],
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    companion object {
        /**
         * Takes the activity explicitly because it lives in the companion. The progress bar is
         * always hidden, and details reload only when status is true. A null condition just hides
         * the progress bar.
         */
        private fun onScormDataSaved(activity: CourseDetailsActivity, condition: Condition?) {
            activity.loadingProgressBar.hideProgress()
            if (condition != null) {
                if (condition.status!!) {
                    activity.observeCourseDetails(activity.courseId)
                }
            }
        }
    }
}
