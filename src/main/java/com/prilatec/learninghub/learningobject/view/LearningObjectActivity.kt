/*
 * Shows one learning object at a time from a course's module list, with previous and next buttons
 * and a listing panel that slides in. setupActivity reads the module list, the starting module and
 * position, and the course details from the intent, wires the header and buttons, and launches the
 * first module. launchLearningObject checks the publish dates. launchModule then plays downloaded
 * content from AbaraApp.folder, or, when online, loadLaunchAssets fetches launch data and picks a
 * fragment, dialog or external viewer by module type. When the user leaves or moves on, video
 * progress, slide position or a confirmation dialog decides which status is sent; offline, module
 * status and SCORM data are queued in Realm for a later sync. moduleId, launchType and
 * currentLearningObjectIndex are the shared state that the later status calls read.
 */
package com.prilatec.learninghub.learningobject.view

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.webkit.MimeTypeMap
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider

import com.android.volley.toolbox.NetworkImageView
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.DownloadListener
import com.bumptech.glide.Glide
import com.prilatec.learninghub.R
import com.prilatec.learninghub.application.AbaraApp
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.dialogs.ConfirmationDialog
import com.prilatec.learninghub.models.condition.Condition
import com.prilatec.learninghub.models.coursedetails.CourseDetails
import com.prilatec.learninghub.models.coursedetails.ModulesDetail
import com.prilatec.learninghub.models.lauchassests.LaunchAssets
import com.prilatec.learninghub.models.mycourse.Course
import com.prilatec.learninghub.mycourses.viewmodels.CourseDetailsViewModel
import com.prilatec.learninghub.mycourses.views.CourseDetailsActivity
import com.prilatec.learninghub.offlinescorm.OfflineScormActivity
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.utils.AppConstants
import com.prilatec.learninghub.utils.DownloadFileHelper
import com.prilatec.learninghub.utils.GlideImageHelper
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.UnzipUtility
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.brandColor
import com.prilatec.learninghub.utils.getYoutubeVideoId
import com.prilatec.learninghub.utils.isInternetAvailable
import com.prilatec.learninghub.utils.showMessage
import com.google.gson.Gson

import io.realm.internal.SyncObjectServerFacade

import java.io.File
import java.util.regex.Matcher
import java.util.regex.Pattern

import kotlinx.android.synthetic.main.activity_learning_object.*
import kotlinx.android.synthetic.main.dialog_webview.*

import org.json.JSONObject

class LearningObjectActivity : BaseActivity() {

    private var modulePosition: Int = 0
    private lateinit var loadingProgressBar: LoadingProgressBar
    private lateinit var courseDetailsViewModel: CourseDetailsViewModel
    /**
     * Both assetName and moduleType are filled from the launch data in loadLaunchAssets. Because
     * they are lateinit, reading either before a successful launch-assets response throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var assetName: String
    private lateinit var moduleType: String
    /**
     * Starting index taken from the POSITION extra, defaulting to 0. It is also put into the
     * listing panel's arguments.
     */
    var position: Int = 0
    private var course: Course? = null
    private var chooseDifferentSession: Any? = null
    private var reEnroll: Boolean = false
    private var courseDetailsInfo: CourseDetails? = null
    private var courseCompletionId: String? = null
    private var sessionModel: String? = null
    private var sessionId: String? = null
    private var bookmarkTime: String? = null
    var videoDuration: String? = null
    /**
     * Index into assetList of the entry on screen. The previous and next handlers change it before
     * they launch anything, and updateModuleStatus relaunches the entry at this index when its
     * closeWindow is false. The value must therefore already point at the target entry when a
     * status call returns.
     */
    var currentLearningObjectIndex = 0
    var fromUpcoming = false
    /**
     * One listing-panel instance, reused each time the panel opens. The same fragmentArgs bundle
     * is assigned to it before every add.
     */
    var fragment = LearningObjectListingFragment()
    /**
     * SCORM version sent with saved SCORM data. launchModule sets it to "1.3" when the module type
     * is "1.3" and to "1.2" otherwise, just before it starts the offline player whose result
     * onActivityResult handles.
     */
    private var contentType = "1.2"

    /**
     * Single reused player instance. The close, previous and next handlers read its position,
     * videoDuration and autoCompleteManual, so those reads reflect whatever video it last played.
     */
    val mediaPlayerFragment: MediaPlayerFragment = MediaPlayerFragment()

    /**
     * Defaults to "learning fragment", is replaced by the "load fragment" extra when present, and
     * is passed on to the session list.
     */
    private var loadFragment = "learning fragment"
    private var learningPathId: String = ""
    /**
     * loadLaunchAssets sets it to 1 for scorm, 2 for video, 3 for reference material, 4 for survey
     * or assessment and 6 for slide converter. launchModule also sets 2 for an offline YouTube
     * iframe. It stays 0 until then. The navigation and close handlers branch only on 2 and 3.
     */
    private var launchType: Int = 0
    /**
     * Assigned by launchModule from the launched module's moduleId. Every status, bookmark and
     * SCORM request and every content bundle uses it, so calling them before any module has
     * launched throws UninitializedPropertyAccessException.
     */
    private lateinit var moduleId: String

    /**
     * Reused slide fragment. The close handler reads its currentSlide, index, courseId and
     * moduleId to save the slide position and choose the status.
     */
    val slideConverterFragment: SlideConverterFragment = SlideConverterFragment()

    /**
     * The module list from the intent. The selected flag marks the entry on screen, and at most
     * one entry is flagged after each navigation step.
     */
    lateinit var assetList: ArrayList<ModulesDetail>
    /**
     * Assigned only in readIntentExtras, when the course_detail_model extra exists. Nearly every
     * request reads courseId and courseCompletionId from it through !!, so a missing extra or a
     * null id throws at first use.
     */
    lateinit var courseDetailsGson: CourseDetails
    /**
     * Read once from the intent. Navigation passes other ModulesDetail objects as parameters and
     * leaves this field unchanged, so the close and next handlers derive their local file path
     * from this module.
     */
    lateinit var moduleDetail: ModulesDetail


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        println("LearningObjectActivity >>>>> ")

        setContentView(R.layout.activity_learning_object)

        // The layout must be set first, because setupActivity works directly with the layout's
        // synthetic views.
        setupActivity()
    }

    private fun setupActivity() {

        // Calling the factory's create directly builds a new instance each time, bypassing the
        // ViewModelStore, so it is not kept across configuration changes.
        courseDetailsViewModel =
            ViewModelProvider.NewInstanceFactory().create(CourseDetailsViewModel::class.java)
        loadingProgressBar = LoadingProgressBar(this)
        // A missing ASSET_LIST extra makes !! throw and stops setup. The same holds for
        // MODULE_DETAIL below.
        assetList = intent.getParcelableArrayListExtra(AppConstants.ASSET_LIST)!!
        fromUpcoming = intent.getBooleanExtra(getString(R.string.from_upcoming), false)

        moduleDetail = intent.getParcelableExtra(AppConstants.MODULE_DETAIL)!!
        position = intent.getIntExtra(AppConstants.POSITION, 0)
        currentLearningObjectIndex = position
        // Marks the entry whose moduleId equals moduleDetail.id; if no entry matches, none is
        // marked until the first navigation step.
        assetList.find { it.moduleId == moduleDetail.id }?.selected = true
        // Must run before launchLearningObject below, because readIntentExtras is what assigns
        // courseDetailsGson, which the launch path reads.
        readIntentExtras()
        // Built once here and attached to the listing fragment every time the panel opens, so
        // later changes to these values are not reflected in it.
        val fragmentArgs = Bundle()
        fragmentArgs.putParcelableArrayList(AppConstants.ASSET_LIST, assetList)
        // Reads courseDetailsInfo again from the same extra that readIntentExtras used. Any
        // exception is swallowed, which leaves fragmentArgs without the course-detail key.
        try {
            if (intent.hasExtra("course_detail_model")) {
                val bundle: Bundle? = intent.extras
                bundle?.let {
                    courseDetailsInfo = it.getParcelable("course_detail_model")
                }
            }
            fragmentArgs.putParcelable(
                AppConstants.COURSE_DETAIL_JSON,
                courseDetailsInfo
            )
        } catch (e: Exception) {
        }

        fragmentArgs.putBoolean(getString(R.string.from_upcoming), fromUpcoming)
        fragmentArgs.putInt(AppConstants.POSITION, position)

        // A fixed literal, unlike the button labels, which come from labelMap.
        txtHeaderTitle.text = "Learning Object"

        imgBack.setImageResource(R.drawable.ic_objectmenu)
        imgClose.visibility = View.VISIBLE
        btnPrevious.text = labelMap["previous"]
        btnNext.text = labelMap["next"]
        // The tag holds the panel state. "Open" means the panel is hidden and the next tap shows
        // it; "Close" means it is shown and the next tap hides it through closeLearningObjectList.
        imgBack.tag = "Open"
        imgBack.setOnClickListener {

            if (imgBack.tag == "Open") {
                // Dims the content to 40 percent opacity while the panel lies over it.
                // closeLearningObjectList restores full opacity.
                contentLayout.alpha = .4f

                imgBack.setImageResource(R.drawable.ic_backarrow)

                fragment.arguments = fragmentArgs
                imgBack.tag = "Close"

                // Adds the panel into its own container with enter and exit slide animations; it
                // is removed again only in closeLearningObjectList.
                supportFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        R.anim.slide_left_to_right,
                        R.anim.slide_right_to_left
                    )
                    .add(R.id.layoutLearningObjectList, fragment).commit()

            } else {
                closeLearningObjectList()
            }
        }

        // The close button builds the local file path from moduleDetail.file, branches on the
        // string that Utils.getMimeType returns for it, records progress and status, and then
        // finishes or asks through the dialog. Any exception, including a null file or a path
        // shorter than 15 characters, reaches the outer catch, which finishes without sending
        // anything.
        imgClose.setOnClickListener {
            try {
                val file = moduleDetail.file!!
                Log.e("Inside Video inital", file)
                // Keeps the last 15 characters of the stored file value as the local file name.
                // For example, ".../media/a1b2c3d4e5f.mp4" gives folder/a1b2c3d4e5f.mp4. A shorter
                // value throws StringIndexOutOfBoundsException.
                val filePathNew =
                    "" + AbaraApp.folder + File.separator + file.substring(
                        file.length - 15
                    )
                Log.e("Inside Video inital2", filePathNew)
                val doc = File(filePathNew)
                if (Utils.getMimeType(doc.toString()) == "video") {
                    Log.e("Inside Video1", Utils.getMimeType(doc.toString()).toString())
                    val videoTime = mediaPlayerFragment.updateVideoTime()
                    Log.e("inside close 1", videoTime)
                    val timeObtained = videoTime.split("=")
                    val videoDuration = mediaPlayerFragment.videoDuration
                    Log.e("video Time", videoDuration.toString())
                    // Watched share of the video in percent; above 95 counts as completed
                    val videoTimeDone =
                        (timeObtained[0].toDouble() / videoDuration.toDouble()) * 100

                    // When autoCompleteManual is "0" the status is sent without asking. Any other
                    // value asks through the dialog once the video is past 95 percent.
                    if (mediaPlayerFragment.autoCompleteManual == "0") {
                        if (videoTimeDone > 95) {
                            Log.e("95% done auto", videoTimeDone.toString())
                            updateModuleStatus("2", true)
                        } else {
                            updateBookmarkStatus("1", timeObtained[1], true)
                            updateModuleStatus("1", true)
                            Log.e("95% Not done", videoTimeDone.toString())
                        }
                        // finish runs right after the requests are issued and does not wait for
                        // their responses.
                        finish()
                    } else {

                        if (videoTimeDone > 95) {
                            Log.e("95% done", videoTimeDone.toString())
                            // closeWindow true means either answer finishes the activity, but only
                            // after a successful update. Offline, the status is queued and the
                            // activity stays open.
                            showConfirmationDialog(true)
                        } else {
                            Log.e("95% Not done1", videoTimeDone.toString())
                            updateBookmarkStatus("1", timeObtained[1], true)
                            currentLearningObjectIndex--
                            if (launchType == 3 || launchType == 2)
                                showConfirmationDialog(true)
                            else finish()
                        }
                    }

                } else if (Utils.getMimeType(doc.toString()) == "video/mp4") {
                    // Same calculation as the "video" branch. The one difference is that the
                    // manual not-done case also sends status "1" before asking.
                    val timeObtained = mediaPlayerFragment.updateVideoTime().split("=")
                    val videoDuration = mediaPlayerFragment.videoDuration
                    val videoTimeDone =
                        (timeObtained[0].toDouble() / videoDuration.toDouble()) * 100

                    if (mediaPlayerFragment.autoCompleteManual == "0") {
                        if (videoTimeDone > 95) {
                            Log.e("95% done auto", videoTimeDone.toString())
                            updateModuleStatus("2", true)
                        } else {
                            updateBookmarkStatus("1", timeObtained[1], true)
                            updateModuleStatus("1", true)
                            Log.e("95% Not done", videoTimeDone.toString())
                        }
                        finish()
                    } else {
                        if (videoTimeDone > 95) {
                            Log.e("95% done", videoTimeDone.toString())
                            showConfirmationDialog(true)
                        } else {
                            Log.e("95% Not done1", videoTimeDone.toString())
                            updateBookmarkStatus("1", timeObtained[1], true)
                            updateModuleStatus("1", true)
                            currentLearningObjectIndex--
                            if (launchType == 3 || launchType == 2)
                                showConfirmationDialog(true)
                            else finish()
                        }
                    }
                } else if (Utils.getMimeType(doc.toString()) == "slide_converter" || Utils.getMimeType(doc.toString()) == "application/pdf") {
                    // Runs for slide-converter and PDF content. A null currentSlide makes !!
                    // throw, and the catch below then takes over the status choice.
                    try {
                        // Stores the slide before the current one; for example, currentSlide 4
                        // saves "3".
                        val fromSlide =
                            slideConverterFragment.currentSlide!! - 1
                        slideConverterFragment.setSliderImageStatus(
                            slideConverterFragment.courseId,
                            slideConverterFragment.moduleId,
                            fromSlide.toString()
                        )
                        Log.e(
                            "Current Slider",
                            fromSlide.toString()
                        )
                        Log.e("Index value", slideConverterFragment.index.toString())

                        // Reaching the last slide sends "2": with index 10, a currentSlide of 10
                        // sends "2" and 7 sends "1".
                        if (slideConverterFragment.currentSlide == slideConverterFragment.index)
                            updateModuleStatus("2", true)
                        else updateModuleStatus("1", true)

                        finish()
                    } catch (e: Exception) {
                        // Fallback when the slide fragment has no usable state. Launch types 2 and
                        // 3 ask through the dialog; the others send "1" and finish.
                        currentLearningObjectIndex--
                        if (launchType == 3 || launchType == 2)
                            showConfirmationDialog(true)
                        else {
                            updateModuleStatus("1", true)
                            finish()
                        }
                    }
                } else {
                    // Other content types get no progress check. Launch types 2 and 3 ask through
                    // the dialog; the others send "1" and finish.
                    currentLearningObjectIndex--
                    if (launchType == 3 || launchType == 2)
                        showConfirmationDialog(true)
                    else {
                        updateModuleStatus("1", true)
                        finish()
                    }
                }
            } catch (e: Exception) {
                // Any failure above closes the screen without recording status.
                finish()
            }

        }

        // Starts the module named by the intent at its starting index.
        launchLearningObject(moduleDetail, position)

        btnNext.backgroundTintList = ColorStateList.valueOf(brandColor)
        // Previous does nothing at index 0. Otherwise it decrements the index first, so the
        // launch, or the relaunch that the dialog's successful update performs, targets the
        // previous entry. Launch types 2 and 3 ask through the dialog with closeWindow false;
        // other types relaunch at once.
        btnPrevious.setOnClickListener {

            if (currentLearningObjectIndex != 0) {
                currentLearningObjectIndex--
                if (launchType == 3 || launchType == 2) {

                    showConfirmationDialog()

                } else if (launchType == 2) {
                    try {
                        val moduleFile = moduleDetail.file!!
                        val filePathNew = "" + AbaraApp.folder + File.separator + moduleFile.substring(
                            moduleFile.length - 15
                        )
                        val doc = File(filePathNew)
                        if (Utils.getMimeType(doc.toString()) == "video") {

                            val timeObtained = mediaPlayerFragment.updateVideoTime().split("=")
                            val videoDuration = mediaPlayerFragment.videoDuration
                            val videoTimeDone =
                                (timeObtained[0].toDouble() / videoDuration.toDouble()) * 100

                            if (mediaPlayerFragment.autoCompleteManual == "0") {
                                if (videoTimeDone > 95) {
                                    updateModuleStatus("2", true)
                                    assetList[currentLearningObjectIndex].also {
                                        launchLearningObject(
                                            it,
                                            currentLearningObjectIndex
                                        )
                                    }
                                    assetList.forEach {
                                        it.selected = false
                                    }
                                    assetList[currentLearningObjectIndex].selected = true

                                } else {
                                    updateBookmarkStatus("1", timeObtained[1], true)
                                    updateModuleStatus("1", true)
                                    Log.e("95% Not done", videoTimeDone.toString())
                                    assetList[currentLearningObjectIndex].also {
                                        launchLearningObject(
                                            it,
                                            currentLearningObjectIndex
                                        )
                                    }
                                    assetList.forEach {
                                        it.selected = false
                                    }
                                    assetList[currentLearningObjectIndex].selected = true
                                }
                            } else {
                                if (videoTimeDone > 95) {
                                    Log.e("95% done", videoTimeDone.toString())
                                    showConfirmationDialog(true)
                                    assetList[currentLearningObjectIndex].also {
                                        launchLearningObject(
                                            it,
                                            currentLearningObjectIndex
                                        )
                                    }
                                    assetList.forEach {
                                        it.selected = false
                                    }
                                    assetList[currentLearningObjectIndex].selected = true
                                } else {
                                    Log.e("95% Not done1", videoTimeDone.toString())
                                    updateBookmarkStatus("1", timeObtained[1], true)
                                    showConfirmationDialog(true)
                                    assetList[currentLearningObjectIndex].also {
                                        launchLearningObject(
                                            it,
                                            currentLearningObjectIndex
                                        )
                                    }
                                    assetList.forEach {
                                        it.selected = false
                                    }
                                    assetList[currentLearningObjectIndex].selected = true
                                }
                            }
                        } else if (Utils.getMimeType(doc.toString()) == "video/mp4") {

                            val timeObtained = mediaPlayerFragment.updateVideoTime().split("=")
                            val videoDuration = mediaPlayerFragment.videoDuration
                            val videoTimeDone =
                                (timeObtained[0].toDouble() / videoDuration.toDouble()) * 100

                            if (mediaPlayerFragment.autoCompleteManual == "0") {
                                if (videoTimeDone > 95) {
                                    updateModuleStatus("2", true)
                                    assetList[currentLearningObjectIndex].also {
                                        launchLearningObject(
                                            it,
                                            currentLearningObjectIndex
                                        )
                                    }
                                    assetList.forEach {
                                        it.selected = false
                                    }
                                    assetList[currentLearningObjectIndex].selected = true

                                } else {
                                    updateBookmarkStatus("1", timeObtained[1], true)
                                    updateModuleStatus("1", true)
                                    assetList[currentLearningObjectIndex].also {
                                        launchLearningObject(it, currentLearningObjectIndex)
                                    }
                                    assetList.forEach {
                                        it.selected = false
                                    }
                                    assetList[currentLearningObjectIndex].selected = true
                                }
                            } else {
                                if (videoTimeDone > 95) {
                                    showConfirmationDialog(true)
                                    assetList[currentLearningObjectIndex].also {
                                        launchLearningObject(
                                            it,
                                            currentLearningObjectIndex
                                        )
                                    }
                                    assetList.forEach {
                                        it.selected = false
                                    }
                                    assetList[currentLearningObjectIndex].selected = true
                                } else {
                                    updateBookmarkStatus("1", timeObtained[1], true)
                                    showConfirmationDialog(true)
                                    assetList[currentLearningObjectIndex].also {
                                        launchLearningObject(
                                            it,
                                            currentLearningObjectIndex
                                        )
                                    }
                                    assetList.forEach {
                                        it.selected = false
                                    }
                                    assetList[currentLearningObjectIndex].selected = true
                                }
                            }
                        } else {

                            try {
                                if (launchType == 3 || launchType == 2)
                                    showConfirmationDialog(true)
                                else {
                                    assetList[currentLearningObjectIndex].also {
                                        launchLearningObject(
                                            it,
                                            currentLearningObjectIndex
                                        )
                                    }
                                    assetList.forEach {
                                        it.selected = false
                                    }
                                    assetList[currentLearningObjectIndex].selected = true
                                }
                            } catch (e: Exception) {
                                finish()

                            }
                        }
                    } catch (e: Exception) {
                        finish()
                    }
                } else {
                    // Relaunches the new entry, then clears every selected flag and sets only the
                    // current one, so exactly one entry is marked.
                    assetList[currentLearningObjectIndex].also {
                        launchLearningObject(
                            it,
                            currentLearningObjectIndex
                        )
                    }
                    assetList.forEach {
                        it.selected = false
                    }
                    assetList[currentLearningObjectIndex].selected = true
                }
            }
        }

        // Next does nothing on the last entry. Otherwise it increments first. Launch type 3 asks
        // through the dialog, whose successful answer relaunches the new index. Type 2 checks
        // video progress through moduleDetail's file before moving on, and other types move on at
        // once.
        btnNext.setOnClickListener {

            if (currentLearningObjectIndex != assetList.size - 1) {
                currentLearningObjectIndex++
                if (launchType == 3) {
                    showConfirmationDialog()

                } else if (launchType == 2) {
                    println("module file is ${moduleDetail.file}")
                    try {
                        // A null or empty file falls back to the fixed literal, which is longer
                        // than 15 characters, so the substring below cannot throw for that case.
                        val videoFile =
                            if (moduleDetail.file.isNullOrEmpty()) "abaratestvidefilepathisheresaved" else moduleDetail.file
                        val filePathNew =
                            "" + AbaraApp.folder + File.separator + videoFile?.substring(videoFile.length - 15)
                        val doc = File(filePathNew)
                        if (Utils.getMimeType(doc.toString()) == "video") {

                            val timeObtained = mediaPlayerFragment.updateVideoTime().split("=")
                            val videoDuration = mediaPlayerFragment.videoDuration
                            val videoTimeDone =
                                (timeObtained[0].toDouble() / videoDuration.toDouble()) * 100

                            // Auto-complete mode: above 95 percent, postModuleStatus sends "2"
                            // without waiting or relaunching, and the next entry launches at once.
                            // Below that, only the bookmark is saved and the next entry launches
                            // with no status sent.
                            if (mediaPlayerFragment.autoCompleteManual == "0") {
                                if (videoTimeDone > 95) {
                                    postModuleStatus("2")
                                    assetList[currentLearningObjectIndex].also {
                                        launchLearningObject(
                                            it,
                                            currentLearningObjectIndex
                                        )
                                    }
                                    assetList.forEach {
                                        it.selected = false
                                    }
                                    assetList[currentLearningObjectIndex].selected = true

                                } else {
                                    updateBookmarkStatus("1", timeObtained[1], true)
                                    Log.e("95% Not done", videoTimeDone.toString())
                                    assetList[currentLearningObjectIndex].also {
                                        launchLearningObject(
                                            it,
                                            currentLearningObjectIndex
                                        )
                                    }
                                    assetList.forEach {
                                        it.selected = false
                                    }
                                    assetList[currentLearningObjectIndex].selected = true
                                }
                            } else {
                                // Manual mode shows the dialog with closeWindow true and launches
                                // the next entry right away. A successful answer then finishes the
                                // activity on top of that launch.
                                if (videoTimeDone > 95) {
                                    Log.e("95% done", videoTimeDone.toString())
                                    showConfirmationDialog(true)
                                    assetList[currentLearningObjectIndex].also {
                                        launchLearningObject(
                                            it,
                                            currentLearningObjectIndex
                                        )
                                    }
                                    assetList.forEach {
                                        it.selected = false
                                    }
                                    assetList[currentLearningObjectIndex].selected = true
                                } else {
                                    Log.e("95% Not done1", videoTimeDone.toString())
                                    updateBookmarkStatus("1", timeObtained[1], true)
                                    showConfirmationDialog(true)
                                    assetList[currentLearningObjectIndex].also {
                                        launchLearningObject(
                                            it,
                                            currentLearningObjectIndex
                                        )
                                    }
                                    assetList.forEach {
                                        it.selected = false
                                    }
                                    assetList[currentLearningObjectIndex].selected = true
                                }
                            }
                        } else if (Utils.getMimeType(doc.toString()) == "video/mp4") {

                            // Same handling as the "video" branch above, for files typed
                            // "video/mp4".
                            val timeObtained = mediaPlayerFragment.updateVideoTime().split("=")
                            val videoDuration = mediaPlayerFragment.videoDuration
                            val videoTimeDone =
                                (timeObtained[0].toDouble() / videoDuration.toDouble()) * 100

                            if (mediaPlayerFragment.autoCompleteManual == "0") {
                                if (videoTimeDone > 95) {
                                    postModuleStatus("2")
                                    assetList[currentLearningObjectIndex].also {
                                        launchLearningObject(
                                            it,
                                            currentLearningObjectIndex
                                        )
                                    }
                                    assetList.forEach {
                                        it.selected = false
                                    }
                                    assetList[currentLearningObjectIndex].selected = true

                                } else {
                                    updateBookmarkStatus("1", timeObtained[1], true)
                                    assetList[currentLearningObjectIndex].also {
                                        launchLearningObject(it, currentLearningObjectIndex)
                                    }
                                    assetList.forEach {
                                        it.selected = false
                                    }
                                    assetList[currentLearningObjectIndex].selected = true
                                }
                            } else {
                                if (videoTimeDone > 95) {
                                    showConfirmationDialog(true)
                                    assetList[currentLearningObjectIndex].also {
                                        launchLearningObject(
                                            it,
                                            currentLearningObjectIndex
                                        )
                                    }
                                    assetList.forEach {
                                        it.selected = false
                                    }
                                    assetList[currentLearningObjectIndex].selected = true
                                } else {
                                    updateBookmarkStatus("1", timeObtained[1], true)
                                    showConfirmationDialog(true)
                                    assetList[currentLearningObjectIndex].also {
                                        launchLearningObject(
                                            it,
                                            currentLearningObjectIndex
                                        )
                                    }
                                    assetList.forEach {
                                        it.selected = false
                                    }
                                    assetList[currentLearningObjectIndex].selected = true
                                }
                            }
                        } else {
                            try {
                                if (launchType == 3 || launchType == 2)
                                    showConfirmationDialog(true)
                                else {
                                    assetList[currentLearningObjectIndex].also {
                                        launchLearningObject(
                                            it,
                                            currentLearningObjectIndex
                                        )
                                    }
                                    assetList.forEach {
                                        it.selected = false
                                    }
                                    assetList[currentLearningObjectIndex].selected = true
                                }
                            } catch (e: Exception) {
                                finish()
                            }
                        }
                    } catch (e: Exception) {
                        // Prints the stack trace and closes the screen when the path or progress
                        // parsing fails.
                        println("exceptions is ${e.printStackTrace()}")
                        finish()
                    }
                } else {
                    // Launch types other than 2 and 3 move on with no status call.
                    assetList[currentLearningObjectIndex].also {
                        launchLearningObject(
                            it,
                            currentLearningObjectIndex
                        )
                    }
                    assetList.forEach {
                        it.selected = false
                    }
                    assetList[currentLearningObjectIndex].selected = true
                }
            }
        }

    }

    /**
     * Sends the position from updateVideoTimeFormat with status parsed as an int, so a non-numeric
     * status throws NumberFormatException. Offline, nothing is queued, unlike module status, and
     * only a toast is shown.
     */
    private fun updateBookmarkStatus(status: String, videoTime: String, closeWindow: Boolean) {
        // The bookmark position comes from updateVideoTimeFormat, not from the videoTime argument
        // that the callers pass.
        val completedTimeFormat = mediaPlayerFragment.updateVideoTimeFormat()
        if (isInternetAvailable(this)) {
            loadingProgressBar.showProgress()

            courseDetailsViewModel.addBookMarkStatus(
                courseDetailsGson.courseDetails!!.courseId!!,
                moduleId,
                completedTimeFormat,
                status.toInt()
            ).observe(this) {
                // The spinner is hidden for both null and non-null responses. A null status in a
                // non-null response makes !! throw.
                loadingProgressBar.hideProgress()
                if (it != null) {
                    it.status!!
                }
            }
        } else {
            Toast.makeText(this, "finish", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Sends the status for moduleId under the course's completion id and shows the spinner until
     * the response arrives. Only a non-null response whose status is true acts: closeWindow false
     * relaunches the entry at currentLearningObjectIndex and moves the selection, and true
     * finishes. A false or null response leaves the screen as it is. status must be numeric,
     * because toInt throws otherwise.
     */
    private fun updateModuleStatus(status: String, closeWindow: Boolean) {
        if (isInternetAvailable(this)) {
            loadingProgressBar.showProgress()

            courseDetailsViewModel.updateModuleStatus(
                courseDetailsGson.courseDetails!!.courseId!!,
                moduleId, courseDetailsGson.courseDetails!!.courseCompletionId!!.toString(),
                status.toInt()
            ).observe(this) {
                loadingProgressBar.hideProgress()
                if (it != null) {
                    // A response with a null status throws here.
                    if (it.status!!) {
                        println("close window is $closeWindow")
                        if (!closeWindow) {
                            assetList[currentLearningObjectIndex].also {
                                launchLearningObject(
                                    it,
                                    currentLearningObjectIndex
                                )
                            }
                            assetList.forEach {
                                it.selected = false
                            }
                            assetList[currentLearningObjectIndex].selected = true
                        }
                        else {
                            finish()
                        }
                    }
                }
            }
        } else {
            // Offline, the status is queued and written into the cached course details. The toast
            // follows, and nothing is relaunched or finished.
            saveModuleStatusLocally(status)
            Toast.makeText(this, "finish", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Posts the status online, or queues it locally when offline, without relaunching or finishing.
     */
    private fun postModuleStatus(status: String) {
        if (isInternetAvailable(this)) {
            courseDetailsViewModel.updateModuleStatus(
                courseDetailsGson.courseDetails!!.courseId!!,
                moduleId, courseDetailsGson.courseDetails!!.courseCompletionId!!.toString(),
                status.toInt()
            ).observe(this) {}
        } else {
            saveModuleStatusLocally(status)
        }
    }

    /**
     * Downloads a reference file into AbaraApp.folder and opens it with openFileWithViewer on
     * success. On error the spinner is hidden and the error printed, and nothing is shown to the
     * user.
     */
    private fun downloadReferenceMaterial(url: String, context: Context, documentModel: String) {
        val filenameTrimmed =
            url.substring(url.lastIndexOf("/") + 1)
        val outputFile = File("" + AbaraApp.folder + File.separator + filenameTrimmed)
        val outputFilePath = "" + AbaraApp.folder + File.separator

        loadingProgressBar.showProgress()
        // The networking library is initialised with the application context obtained from the
        // Realm facade right before each download.
        AndroidNetworking.initialize(SyncObjectServerFacade.getApplicationContext())
        // The target directory and file name are the same ones used to build outputFile, so the
        // completion callback opens exactly the downloaded file. documentModel serves only as the
        // request tag.
        AndroidNetworking.download(url, outputFilePath, filenameTrimmed)
            .setTag(documentModel)
            .setPriority(Priority.MEDIUM)
            .build()
            .startDownload(object : DownloadListener {
                override fun onDownloadComplete() {
                    loadingProgressBar.hideProgress()
                    openFileWithViewer(outputFile)
                }

                override fun onError(error: ANError?) {
                    loadingProgressBar.hideProgress()
                    error?.printStackTrace()
                }
            })

    }

    /**
     * Online path for modules with no usable local copy. The server's launch data decides the
     * launch type and which viewer to open, and the spinner runs until the response arrives.
     */
    private fun loadLaunchAssets(module: ModulesDetail) {

        loadingProgressBar.showProgress()
        // The course and module ids come from the passed module, and the completion id comes from
        // courseDetailsGson. A null in any of them throws before the request is made.
        courseDetailsViewModel.launchAssets(
            module.courseId!!,
            module.moduleId!!, courseDetailsGson.courseDetails!!.courseCompletionId!!.toString()
        ).observe(this) {
            loadingProgressBar.hideProgress()
            // A null response only hides the spinner. A response with success false shows the
            // error_processing label instead.
            if (it != null) {
                if (it.success == true) {
                    // name and moduleType are required; a null in either throws before the type
                    // dispatch.
                    assetName = it.name!!
                    moduleType = it.moduleType!!
                    // A module type not listed here opens nothing and leaves launchType at its
                    // previous value.
                    when (it.moduleType) {
                        "scorm" -> {
                            launchType = 1
                            launchScormFragment(it)

                        }
                        "video" -> {
                            launchType = 2
                            playVideo(it)
                        }
                        "slide_converter" -> {
                            launchType = 6
                            openSlideConverter(it)
                        }
                        "survey", "assessment" -> {
                            launchType = 4
                            openWebAssessment(it.link, moduleId)
                        }
                        "reference_material" -> {
                            // getMimeType below returns a file extension, not a full MIME type,
                            // and the text branch further down tests that extension.
                            val uri = Uri.parse(it.link)
                            val type = getMimeType(this, uri)
                            println(">>> url is $type")
                            launchType = 3

                            val fileType = Utils.getMimeType(it.link)

                            // Audio links are played by DownloadFileHelper's audio player, with
                            // empty strings in place of a null link or name.
                            if (fileType.contains("audio")) {

                                DownloadFileHelper.instance.audioPlayer(
                                    this,
                                    it.link.orEmpty(),
                                    it.name.orEmpty()
                                )

                            } else {
                                // Compares the text after the last dot. For example,
                                // "pkg/index.html" gives "html" and opens in the SCORM fragment,
                                // while "index.html?x=1" gives "html?x=1" and does not.
                                if ("${it.link}".substringAfterLast('.') == "html") {
                                    launchScormFragment(it)
                                } else {
                                    try {
                                        // Tried in order: a YouTube link plays as video, an
                                        // extension containing "text" opens in the SCORM fragment,
                                        // and everything else is downloaded.
                                        if (isYoutubeUrl(it.link!!)) {
                                            playVideo(it)
                                        } else {
                                            if (type!!.contains("text")) {
                                                launchScormFragment(it)
                                            } else {
                                                downloadReferenceMaterial(
                                                    it.link.orEmpty(),
                                                    this,
                                                    it.name.orEmpty()
                                                )
                                            }
                                        }
                                    } catch (e: Exception) {
                                        // A null link or null extension throws inside the try and
                                        // lands here, which falls back to downloading; a null link
                                        // becomes an empty string.
                                        downloadReferenceMaterial(
                                            it.link.orEmpty(),
                                            this,
                                            it.name.orEmpty()
                                        )
                                    }
                                }


                            }

                        }
                        "audio" -> {
                            // Audio modules are shown in the web-view dialog rather than the media
                            // player.
                            showVideoOnDialog(it)
                        }
                    }
                } else Toast.makeText(
                    this,
                    "${labelMap["error_processing"]}",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * launchLearningObject calls this on every launch, so the panel state is reset even when the
     * panel was never opened.
     */
    private fun closeLearningObjectList() {
        contentLayout.alpha = 1f

        imgBack.setImageResource(R.drawable.ic_objectmenu)
        imgBack.tag = "Open"

        val animation: Animation =
            AnimationUtils.loadAnimation(this, R.anim.fab_slide_out_to_left)
        // The long system animation time overrides whatever duration the animation resource
        // declares.
        animation.duration = resources.getInteger(android.R.integer.config_longAnimTime).toLong()

        animation.setAnimationListener(object :
            Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {

            }

            override fun onAnimationRepeat(animation: Animation?) {}
            // The panel is removed only when the slide-out ends, so the animation stays visible.
            // commitAllowingStateLoss keeps a late callback after the state has been saved from
            // throwing, and any other exception is printed.
            override fun onAnimationEnd(animation: Animation?) {
                try {
                    supportFragmentManager.beginTransaction()
                        .remove(fragment).commitAllowingStateLoss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
        layoutLearningObjectList.startAnimation(animation)
    }

    /**
     * Sets moduleId first, since everything after it reads that value. Downloaded modules play
     * from local files: a zipped SCORM package is unzipped and run in OfflineScormActivity, and
     * other files are chosen by the string Utils.getMimeType returns. Modules that are not
     * downloaded, or SCORM packages without their launch file, go to loadLaunchAssets when online
     * and show content_not_accessible_offline otherwise.
     */
    private fun launchModule(moduleDetail: ModulesDetail, position: Int) {
        moduleId = moduleDetail.moduleId!!
        modulePosition = position
        if (moduleDetail.isDownloaded == "1") {

            // The first local launch of a course whose status and completion are both "0" writes
            // status "1" into the cached course details. If there is no cached record,
            // courseDetails?.courseDetails!! throws.
            if (courseDetailsGson.courseDetails!!.status == "0" && courseDetailsGson.courseDetails!!.completion == "0") {
                val realmDb = RealmDb()
                val courseDetails = realmDb.readRealmCourseDetail(
                    moduleDetail.courseId!!, CourseDetails::class.java
                )
                courseDetails?.courseDetails!!.status = "1"
                realmDb.saveCourseDetails(
                    moduleDetail.courseId!!,
                    Gson().toJson(courseDetails),
                    CourseDetails::class.java
                )
            }

            // Same last-15-characters rule as the close handler; a shorter file value throws here.
            val moduleFile = moduleDetail.file!!
            val filePathNew =
                "" + AbaraApp.folder + File.separator + moduleFile.substring(
                    startIndex = moduleFile.length - 15
                )
            val doc = File(filePathNew)

            // modType "0" with an existing file is treated as a zip. It is extracted to
            // folder/name, and that directory must contain launchPath.
            if (moduleDetail.modType == "0" && doc.exists()) {
                val filePathDoc = "" + doc

                val extractPath =
                    "" + AbaraApp.folder + File.separator + moduleDetail.name
                val shortedPath = File(extractPath)
                // Extraction happens only once per module name, so an existing directory is reused
                // as it is.
                if (!shortedPath.exists()) {
                    val unzipUtility = UnzipUtility(this)
                    // An unzip failure is printed and the flow continues to the launch-file check,
                    // which then falls back to the online path or the offline message.
                    try {
                        runOnUiThread {
                            loadingProgressBar.showProgress()
                        }
                        Toast.makeText(
                            this,
                            labelMap["scorm_played_shortly"],
                            Toast.LENGTH_SHORT
                        ).show()
                        unzipUtility.unzip(File(filePathDoc), File(extractPath))
                        runOnUiThread {
                            loadingProgressBar.hideProgress()
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }

                val sizeInBytes: Long = File(extractPath).length()
                val sizeInMb = sizeInBytes.toDouble() / (1024 * 1024).toDouble()

                val txt: String = String.format("%.2f", sizeInMb)
                println("Size := " + txt + "MB")
                // The SCORM launch file must exist inside the extracted directory. For example,
                // launchPath "index.html" means extractPath/index.html must exist.
                if (File("$extractPath/${moduleDetail.launchPath}").exists()) {
                    val intent = Intent(
                        this,
                        OfflineScormActivity::class.java
                    )
                    // The courseId key carries courseDetails.id here, while most other launches
                    // put courseDetails.courseId under the same key.
                    intent.putExtra(getString(R.string.link), extractPath + "/${moduleDetail.launchPath}")
                    intent.putExtra(getString(R.string.courseId), courseDetailsGson.courseDetails!!.id)
                    intent.putExtra(
                        getString(R.string.completionId),
                        courseDetailsGson.courseDetails!!.courseCompletionId!!.toString()
                    )
                    intent.putExtra(getString(R.string.moduleId), moduleId)
                    intent.putExtra(getString(R.string.userId), SharedPreferenceUtil.readString("userId"))
                    intent.putExtra(getString(R.string.id), courseDetailsGson.courseDetails!!.courseCompletionId!!.toString())
                    intent.putExtra(getString(R.string.file_name), moduleDetail.name)
                    // The version chosen here is what onActivityResult later sends with this
                    // package's SCORM data.
                    if(moduleDetail.type == "1.3"){
                        contentType = "1.3"
                        intent.putExtra("test1",true)
                    }else{
                        contentType = "1.2"
                        intent.putExtra("test1",false)
                    }
                    // The result for request 301 is consumed in onActivityResult.
                    startActivityForResult(intent, 301)
                    overridePendingTransition(0, R.anim.fab_slide_out_to_left)
                } else {
                    if (isInternetAvailable(this))
                        loadLaunchAssets(moduleDetail)
                    else {
                        showMessage(this, labelMap["content_not_accessible_offline"]!!)
                    }
                }

            } else {
                // Non-SCORM local files: a null type string returns without opening anything and
                // without any message.
                val mimeType = Utils.getMimeType(doc.toString()) ?: return
                when (mimeType) {
                    "video" -> {
                        // The checks run on the local path string. For iframe text, group 1 is the
                        // first src value; for example, src="/media/v.mp4" yields "/media/v.mp4".
                        if (doc.toString().contains("iframe")) {
                            val pattern: Pattern = Pattern.compile("src=\"([^\"]+)\"")
                            val matcher: Matcher = pattern.matcher(doc.toString())
                            matcher.find()
                            val url = matcher.group(1) ?: ""
                            if (url.contains("youtube") || url.contains("youtu.be")) {
                                openYoutubePlayer(src = url)
                                launchType = 2
                            } else {
                                playMediaPlayerVideo(url, "video", true)
                            }
                        } else if (doc.toString().contains("youtube") || doc.toString()
                                .contains("youtu.be")
                        ) {
                            openYoutubePlayer(src = doc.toString())
                        } else if (doc.toString().isNotEmpty()) {
                            playMediaPlayerVideo(doc.toString(),"video",true)
                        } else Toast.makeText(
                            this,
                            labelMap["file_not_available_msg"],
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    "application/pdf" -> {
                        if (moduleDetail.isDownloaded == "1" && doc.exists()) {
                            // A path with no http or https in it is opened with an external viewer
                            // through a file Uri; any other path is shown by WebFileFragment.
                            if (!doc.toString().contains("https") && !doc.toString().contains("http")) {
                                val result = Utils.getMimeType(doc.absolutePath)

                                // On API 24 and later, passing a file Uri in an intent raises
                                // FileUriExposedException. StrictMode's hidden
                                // disableDeathOnFileUriExposure is therefore invoked by
                                // reflection, and if that fails it is printed and the intent is
                                // still sent.
                                if (Build.VERSION.SDK_INT >= 24) {
                                    try {
                                        val m =
                                            StrictMode::class.java.getMethod("disableDeathOnFileUriExposure")
                                        m.invoke(null)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }

                                val intent = Intent(Intent.ACTION_VIEW)
                                val fileUri: Uri = Uri.fromFile(doc)
                                intent.addFlags(
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                                )

                                intent.setDataAndType(fileUri, result)
                                // The chooser starts only if some activity can handle the intent;
                                // otherwise the no-application toast is shown.
                                intent.resolveActivity(packageManager)?.let {
                                    startActivityForResult(
                                        Intent.createChooser(intent, "Open"),
                                        101
                                    )
                                } ?: kotlin.run {
                                    Toast.makeText(
                                        this,
                                        getString(R.string.no_application_available_to_view_this_file),
                                        Toast.LENGTH_SHORT
                                    )
                                        .show()
                                }
                            } else {
                                openWebFile(doc.toString())
                            }
                        } else {
                            showMessage(this, labelMap["file_not_available_msg"]!!)
                        }
                    }
                    "audio" -> {
                        // Local audio files are shown in the offline web-view dialog.
                        showOfflineVideoDialog(moduleDetail)
                    }
                    "video/mp4" -> {
                        if (moduleDetail.isDownloaded == "1" && doc.exists()) {
                            playMediaPlayerVideo(doc.toString(),"video",true)
                        } else {
                            showMessage(this, labelMap["file_not_available_msg"]!!)
                        }
                    }
                }
            }


        } else {
            // Modules that are not downloaded always need the network.
            if (isInternetAvailable(this))
                loadLaunchAssets(moduleDetail)
            else {
                showMessage(this, labelMap["content_not_accessible_offline"]!!)
            }
        }
    }

    /**
     * Resets the listing panel and title, then either opens the classroom session list for module
     * id "0" or checks the publish window before launching. The index and selection are left to
     * the callers.
     */
    fun launchLearningObject(moduleDetail: ModulesDetail, position: Int) {
        closeLearningObjectList()
        txtLearningObjectTitle.text = moduleDetail.name
        Log.e("Module id", moduleDetail.moduleId.toString())
        if (moduleDetail.moduleId != "0") {
            sessionsListLabelTextView.visibility = View.GONE
            imgSessionListLabel.visibility = View.GONE
            txtLearningObjectTitle.visibility = View.VISIBLE
            checkAccessAndLaunch(moduleDetail, position)
        } else {
            // Module id "0" stands for the classroom session list
            sessionsListLabelTextView.visibility = View.VISIBLE
            imgSessionListLabel.visibility = View.VISIBLE
            txtLearningObjectTitle.visibility = View.GONE
            openSessionList()
        }
    }

    // Check condition for launch module
    private fun checkAccessAndLaunch(moduleDetail: ModulesDetail, position: Int) {
        // Both halves of this condition require the same two date checks, so connectivity does not
        // change whether the module launches; it only chooses which message a refusal shows.
        if ((isInternetAvailable(this) && validateDate(
                moduleDetail.publishTo.toString(),
                moduleDetail.publishFrom.toString()
            ) && validateDateWithFormat(
                moduleDetail.publishTo.toString(),
                moduleDetail.publishFrom.toString()
            )) ||
            (!isInternetAvailable(this) && validateDate(
                moduleDetail.publishTo.toString(),
                moduleDetail.publishFrom.toString()
            ) && validateDateWithFormat(
                moduleDetail.publishTo.toString(),
                moduleDetail.publishFrom.toString()
            ))
        )
            launchModule(moduleDetail, position)
        else {
            // When refused, offline shows content_not_accessible_offline and online shows
            // currenly_cannot_access_objects_msg.
            showMessage(
                this,
                (if (!isInternetAvailable(this)) labelMap["content_not_accessible_offline"] else labelMap["currenly_cannot_access_objects_msg"])!!
            )
        }
    }

    /**
     * Passes the course, session and enrolment state to the session list fragment, which is added
     * over the content area.
     */
    private fun openSessionList() {
        val bundle = Bundle()
        bundle.putParcelable(AppConstants.COURSE_DETAIL_JSON, courseDetailsInfo)
        bundle.putString(getString(R.string.session_id), "${moduleDetail.classroomSessionId}")
        bundle.putParcelable(getString(R.string.course_model), course)
        // courseDetailsInfo must be present; !! throws for a course opened without the
        // course_detail_model extra.
        bundle.putString(
            getString(R.string.course_completion_id),
            "${courseDetailsInfo!!.courseDetails?.courseCompletionId}"
        )
        bundle.putString(
            getString(R.string.session_locations),
            courseDetailsInfo!!.locations.toString()
        )
        bundle.putBoolean(getString(R.string.CHOOSE_DIFFERENT_SESSION), false)
        bundle.putBoolean("is_re_enroll", reEnroll)
        bundle.putString("load fragment", loadFragment)
        bundle.putString("l_path_id", learningPathId)

        val courseSessionFragment = MyLearningSessionListFragment()
        courseSessionFragment.arguments = bundle
        supportFragmentManager.beginTransaction().add(
            R.id.layoutLearningObjectContent,
            courseSessionFragment
        ).commit()
    }

    /**
     * Passes the course ids and moduleId to the reused slide fragment. The assets argument is not
     * read.
     */
    private fun openSlideConverter(assets: LaunchAssets) {

        val bundle = Bundle()
        bundle.putString(getString(R.string.courseId), courseDetailsGson.courseDetails!!.courseId)
        bundle.putString(
            getString(R.string.completionId),
            courseDetailsGson.courseDetails!!.courseCompletionId!!.toString()
        )
        bundle.putString(getString(R.string.moduleId), moduleId)

        // Adding a fragment that is already added throws. commitNow completes the removal before
        // the same instance is added again.
        if (slideConverterFragment.isAdded) {
            supportFragmentManager.beginTransaction().remove(slideConverterFragment).commitNow()
        }
        slideConverterFragment.arguments = bundle
        supportFragmentManager.beginTransaction().add(
            R.id.layoutLearningObjectContent,
            slideConverterFragment
        ).commit()
    }

    /**
     * Iframe markup has its src extracted and goes to YouTube or the media player. A plain link is
     * checked for youtube or youtu.be, then played by the media player if non-empty, and otherwise
     * triggers the error toast.
     */
    private fun playVideo(assets: LaunchAssets) {
        if (assets.link != null && assets.link!!.contains("iframe")) {
            val pattern = Pattern.compile("src=\"([^\"]+)\"")
            val matcher = pattern.matcher(assets.link ?: "")
            // group(1) needs find() to have succeeded; a link containing "iframe" but no src
            // attribute throws IllegalStateException.
            matcher.find()
            val url = matcher.group(1) ?: ""
            if (url.contains("youtube") || url.contains("youtu.be")) {
                openYoutubePlayer(assets, url)
            } else {
                playMediaPlayerVideo(url, "video", true)
            }
        } else {
            val videoUrl = assets.link
            println("link is >>> $videoUrl")
            if (videoUrl != null && (videoUrl.contains("youtube") || videoUrl.contains("youtu.be"))) {
                openYoutubePlayer(assets, videoUrl)
            } else if (videoUrl != null && videoUrl.isNotEmpty()) {
                playMediaPlayerVideo(videoUrl,"video",true)
            } else Toast.makeText(
                this,
                labelMap["we_are_sorry_but_something_went_wrong"],
                Toast.LENGTH_SHORT
            ).show()
        }
    }


    /**
     * link may be null and is passed on unchanged. userId comes from the course details rather
     * than from shared preferences.
     */
    private fun openWebAssessment(link: String?, moduleID: String) {

        println("layoutLearningObjectContent surveyyy")
        val bundle = Bundle()
        bundle.putString(getString(R.string.link), link)
        bundle.putString(getString(R.string.courseId), courseDetailsGson.courseDetails!!.courseId)
        bundle.putString(
            getString(R.string.completionId),
            courseDetailsGson.courseDetails!!.courseCompletionId!!.toString()
        )
        bundle.putString(getString(R.string.moduleId), moduleID)
        bundle.putString(getString(R.string.userId), courseDetailsGson.courseDetails!!.userId)
        val webSurveyFragment = WebAssessmentFragment()
        webSurveyFragment.arguments = bundle
        supportFragmentManager.beginTransaction().add(
            R.id.layoutLearningObjectContent,
            webSurveyFragment
        ).commit()
    }

    /**
     * As in the offline SCORM intent, the courseId key carries courseDetails.id here, and the full
     * course details are passed as a parcel.
     */
    private fun openWebFile(filePath: String) {
        val bundle = Bundle()
        bundle.putString(getString(R.string.link), filePath)
        bundle.putString(getString(R.string.courseId), courseDetailsGson.courseDetails!!.id)
        bundle.putString(
            getString(R.string.completionId),
            courseDetailsGson.courseDetails!!.courseCompletionId!!.toString()
        )
        bundle.putString(getString(R.string.moduleId), moduleId)
        bundle.putParcelable("course_detail_model", courseDetailsGson)
        val webFileFragment = WebFileFragment()
        webFileFragment.arguments = bundle
        supportFragmentManager.beginTransaction().add(
            R.id.layoutLearningObjectContent,
            webFileFragment
        ).commit()
    }

    /**
     * assets is optional, because the offline iframe path in launchModule calls this with only a
     * src. The video id comes from getYoutubeVideoId.
     */
    private fun openYoutubePlayer(assets: LaunchAssets? = null, src: String) {

        val bundle = Bundle()
        bundle.putString("fullScreenInd", "")
        bundle.putBoolean("IS_LEARNING_OBJECT", true)
        bundle.putString(getString(R.string.youtube_id), getYoutubeVideoId(src))
        assets?.let { bundle.putParcelable(getString(R.string.link), it) }
        bundle.putString(getString(R.string.courseId), courseDetailsGson.courseDetails!!.courseId)
        bundle.putString(
            getString(R.string.completionId),
            courseDetailsGson.courseDetails!!.courseCompletionId!!.toString()
        )

        bundle.putString(getString(R.string.moduleId), moduleId)
        val youtubePlayerFragment = YoutubePlayerLOFragment()
        youtubePlayerFragment.arguments = bundle
        supportFragmentManager.beginTransaction().add(
            R.id.layoutLearningObjectContent,
            youtubePlayerFragment
        ).commit()
    }

    /**
     * Used by openFileWithViewer for downloaded PDFs, so they stay inside the app.
     */
    private fun openOfflinePdfViewer(absolutePath: String) {
        val bundle = Bundle()
        bundle.putString("link", absolutePath)
        bundle.putBoolean("IS_LEARNING_OBJECT", true)
        val offlinePdfViewerFragment = OfflinePdfViewerFragment()
        offlinePdfViewerFragment.arguments = bundle
        supportFragmentManager.beginTransaction().add(
            R.id.layoutLearningObjectContent,
            offlinePdfViewerFragment
        ).commit()
    }

    /**
     * "video" gives fullScreenInd "y" and any other type gives an empty string. The source is
     * stored under the key equal to type, so the fragment must read it under that key.
     */
    private fun playMediaPlayerVideo(src: String,type:String,isLearningObject:Boolean) {
        val fullScreenIndicator = if("video" == type){
            "y"
        }else{
            ""
        }
        val bundle = Bundle()
        bundle.putString("fullScreenInd", fullScreenIndicator)
        bundle.putString(type, src)
        Log.e("Bookmark2,", bookmarkTime.toString())
        bundle.putBoolean("IS_LEARNING_OBJECT", isLearningObject)

        bundle.putString(getString(R.string.courseId),"${courseDetailsGson.courseDetails!!.courseId}")
        bundle.putString(
            getString(R.string.completionId),
            "${courseDetailsGson.courseDetails!!.courseCompletionId}"
        )
        bundle.putString(getString(R.string.moduleId), moduleId)
        // The single media player instance is removed and committed synchronously, so it can be
        // added again with new arguments.
        if (mediaPlayerFragment.isAdded) {
            supportFragmentManager.beginTransaction().remove(mediaPlayerFragment).commitNow()
        }
        mediaPlayerFragment.arguments = bundle
        supportFragmentManager.beginTransaction().add(
            R.id.layoutLearningObjectContent,
            mediaPlayerFragment
        ).commit()
    }

    /**
     * The completion id is converted with toString without !!, so a null id is passed as the text
     * "null" instead of throwing.
     */
    private fun launchScormFragment(assets: LaunchAssets) {
        val bundle = Bundle()
        bundle.putParcelable(getString(R.string.link), assets)
        bundle.putString(getString(R.string.courseId), courseDetailsGson.courseDetails!!.courseId)
        bundle.putString(
            getString(R.string.completionId),
            courseDetailsGson.courseDetails!!.courseCompletionId.toString()
        )
        bundle.putString(getString(R.string.moduleId), moduleId)
        bundle.putParcelable("course_detail_model", courseDetailsGson)
        val launchScormFragment = LaunchScormFragment()
        launchScormFragment.arguments = bundle
        supportFragmentManager.beginTransaction().add(
            R.id.layoutLearningObjectContent,
            launchScormFragment
        ).commit()
    }

    /**
     * Shows online audio or images in a dialog that cannot be cancelled, so only the close icon
     * dismisses it. A link that Utils.getMimeType reports as an image is loaded with Glide into
     * the image view, and any other link is loaded in the web view.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun showVideoOnDialog(assets: LaunchAssets) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_webview)
        dialog.setCancelable(false)
        val ivClose = dialog.findViewById<ImageView>(R.id.ivClose)
        val ivDialogImage = dialog.findViewById<NetworkImageView>(R.id.ivDialogImage)
        val tvTitle = dialog.findViewById<TextView>(R.id.tvUnEnroll)
        val webView = dialog.findViewById<WebView>(R.id.webView)
        val progessBarWebView = dialog.findViewById<ProgressBar>(R.id.progessBarWebView)

        tvTitle.text = assets.name

        // A null link throws on !! before the dialog is shown.
        if (Utils.getMimeType(assets.link!!)!!
                .contains("image")
        ) {
            ivDialogImage.visibility = View.VISIBLE
            webView.visibility = View.GONE
            Glide.with(this).applyDefaultRequestOptions(
                GlideImageHelper.instance.getDefaultRequestOptions(
                    R.drawable.file_mp4,
                    R.drawable.file_mp4
                )
            ).load(assets.link!!)
                .into(ivDialogImage)
        } else {
            webView.loadUrl("${assets.link}")
        }
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The spinner is hidden only when a page finishes, so on the image path it stays
                // visible.
                progessBarWebView.visibility = View.GONE
            }
        }
        webView.webChromeClient = CourseDetailsActivity.MyWebChromeClient()

        // JavaScript, DOM storage and file access are on, while cross-origin access from file URLs
        // is off.
        webView.settings.javaScriptEnabled = true
        webView.settings.allowFileAccess = true
        webView.isVerticalScrollBarEnabled = true
        webView.settings.domStorageEnabled = true
        webView.isHorizontalScrollBarEnabled = true
        webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        webView.settings.useWideViewPort = true
        webView.settings.allowFileAccessFromFileURLs = false
        webView.settings.allowUniversalAccessFromFileURLs = false

        dialog.show()

        ivClose.setOnClickListener {
            dialog.dismiss()
        }
    }

    /**
     * Same dialog as showVideoOnDialog, but for a local file taken from the module's file value,
     * using the dialog's synthetic views and the ivUnEnrollClose icon to dismiss.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun showOfflineVideoDialog(detail: ModulesDetail) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_webview)
        dialog.setCancelable(false)

        dialog.tvUnEnroll.text = detail.name

        if (Utils.getMimeType(detail.file!!)!!
                .contains("image")
        ) {
            dialog.ivDialogImage.visibility = View.VISIBLE
            dialog.webView.visibility = View.GONE
            Glide.with(this).applyDefaultRequestOptions(
                GlideImageHelper.instance.getDefaultRequestOptions(
                    R.drawable.file_mp4,
                    R.drawable.file_mp4
                )
            ).load(detail.file!!)
                .into(ivDialogImage)
        } else {
            dialog.webView.loadUrl("${detail.file}")
        }
        dialog.webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                dialog.progessBarWebView.visibility = View.GONE
            }
        }
        dialog.webView.webChromeClient = CourseDetailsActivity.MyWebChromeClient()
        dialog.webView.settings.javaScriptEnabled = true
        dialog.webView.settings.allowFileAccess = true
        dialog.webView.isVerticalScrollBarEnabled = true
        dialog.webView.settings.domStorageEnabled = true
        dialog.webView.isHorizontalScrollBarEnabled = true
        dialog.webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        dialog.webView.settings.useWideViewPort = true
        dialog.webView.settings.allowFileAccessFromFileURLs = false
        dialog.webView.settings.allowUniversalAccessFromFileURLs = false

        dialog.show()

        dialog.ivUnEnrollClose.setOnClickListener {
            dialog.dismiss()
        }
    }

    /**
     * PDFs open in the in-app offline viewer; other files go to an external app through a chooser.
     */
    private fun openFileWithViewer(filePath: File) {
        val result = Utils.getMimeType(filePath.absolutePath)
        if (result == "application/pdf") {
            openOfflinePdfViewer(filePath.absolutePath)
        } else {
            // Same reflective StrictMode call as in launchModule, so that a file Uri can be handed
            // to another app.
            if (Build.VERSION.SDK_INT >= 24) {
                try {
                    val m =
                        StrictMode::class.java.getMethod("disableDeathOnFileUriExposure")
                    m.invoke(null)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }

            val intent = Intent(Intent.ACTION_VIEW)
            val fileUri = Uri.fromFile(filePath)
            intent.addFlags(
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
            intent.setDataAndType(fileUri, result)
            intent.resolveActivity(packageManager)?.let {

                startActivityForResult(
                    Intent.createChooser(intent, "Open"),
                    101
                )
            } ?: kotlin.run {
                // With no app able to open the file, the title is cleared, a message shown, and
                // the media player fragment removed.
                txtLearningObjectTitle.text=""

                showMessage(getString(R.string.no_application_available_to_view_this_file))
                supportFragmentManager.beginTransaction().remove(mediaPlayerFragment).commit()
            }
        }

    }

    /**
     * Returns an extension rather than a MIME type. For a content Uri, it maps the resolver's MIME
     * type back to an extension, for example "application/pdf" to "pdf". For other Uris, it reads
     * the extension from the path, for example ".../guide.pdf" gives "pdf", and an empty string
     * when there is none.
     */
    fun getMimeType(context: Context, uri: Uri): String? {
        return if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            MimeTypeMap.getSingleton().getExtensionFromMimeType(context.contentResolver.getType(uri))
        } else {
            MimeTypeMap.getFileExtensionFromUrl(
                Uri.fromFile(File(uri.path)).toString()
            )
        }
    }

    /**
     * The whole string must match. An optional http or https prefix, an optional "www" plus any
     * character, and "youtu" followed by "be" or any character plus "be" are accepted, then an
     * optional ".com", a slash and at least one character. For example, "youtu.be/abc" matches.
     * Empty input returns false without building the regex.
     */
    fun isYoutubeUrl(youTubeURl: String): Boolean {
        val pattern = "^(http(s)?:\\/\\/)?((w){3}.)?youtu(be|.be)?(\\.com)?\\/.+"
        return if (youTubeURl.isEmpty()) {
            false
        } else Regex(pattern).matches(youTubeURl)
    }

    // Queues the module status request for later sync and updates the cached course details
    private fun saveModuleStatusLocally(status: String) {
        // The body has the module status request's fields, with empty date strings and the status
        // as an int; status must be numeric, since toInt throws otherwise.
        val moduleJson = JSONObject()
        moduleJson.put("course_id", courseDetailsGson.courseDetails!!.courseId!!)
        moduleJson.put("module_id", moduleId)
        moduleJson.put(
            "course_completion_id",
            courseDetailsGson.courseDetails!!.courseCompletionId!!.toString()
        )
        moduleJson.put("first_access_date", "")
        moduleJson.put("last_access_date", "")
        moduleJson.put("completion_date", "")
        moduleJson.put("course_first_access_date", "")
        moduleJson.put("course_last_access_date", "")
        moduleJson.put("course_completion_date", "")
        moduleJson.put("completion_status", status.toInt())
        moduleJson.put("lang_id", SharedPreferenceUtil.readString("language_id"))
        val realm = RealmDb()
        // The request is stored with its endpoint path under the base URL, for replay once the
        // network is back.
        realm.saveApiRequest(
            "${SharedPreferenceUtil.baseUrl}/api/my_courses/update_module_status", Condition::class.java, moduleJson
        )
        val courseDetails = realm.readRealmCourseDetail(
            courseDetailsGson.courseDetails!!.courseId!!, CourseDetails::class.java
        )
        // Updates the matching module's status in the cached course details, then writes the whole
        // record back.
        if (courseDetails?.modulesDetails != null) {
            courseDetails.modulesDetails!!.forEach {
                if (it.moduleId == moduleId) {
                    it.moduleStatus = status
                }
            }
        }
        saveCourseDetailsJson(Gson().toJson(courseDetails))
    }

    /**
     * Uses course_details.course_id from the JSON itself as the key, so the JSON must contain that
     * object and field.
     */
    private fun saveCourseDetailsJson(response: String) {
        val realm = RealmDb()
        val jsonObject = JSONObject(response)
        realm.saveCourseDetails(
            jsonObject.getJSONObject("course_details").get("course_id").toString(),
            response,
            CourseDetails::class.java
        )
    }

    /**
     * Reads the optional extras into fields. intent.extras must be non-null, since !! throws for
     * an intent without extras.
     */
    private fun readIntentExtras() {

        chooseDifferentSession = intent.getBooleanExtra("CHOOSE_DIFFERENT_SESSION", false)
        if (intent.extras!!.containsKey("is_re_enroll")) {
            reEnroll = intent.getBooleanExtra("is_re_enroll", false)
        }
        courseCompletionId = intent.getStringExtra("course_completion_id")
        learningPathId = intent?.extras?.getString("l_path_id", "") ?: ""

        if (intent?.hasExtra("course_model") == true) {
            course = intent?.extras?.getParcelable("course_model")
        }
        // courseDetailsGson is assigned only inside this check, and !! throws if the parcel under
        // that key is null.
        if (intent.hasExtra("course_detail_model")) {
            courseDetailsInfo = intent?.extras?.getParcelable("course_detail_model")
            courseDetailsGson = intent?.extras?.getParcelable("course_detail_model")!!
        }

        // The session model and id are read only when present, so the fields stay null otherwise.
        if (intent?.extras?.getString("session_model") != null) {
            sessionModel = intent?.extras?.getString("session_model", "")
        }

        if (intent?.extras?.getString("session_id") != null) {
            sessionId = intent?.extras?.getString("session_id", "")
        }

        if (intent?.extras?.getString("load fragment") != null) {
            loadFragment = intent?.extras?.getString("load fragment") ?: "learning fragment"
        }

    }

    /**
     * The offline SCORM player (request 301) hands back the package's data, which is saved under the
     * package's version (contentType); while offline the request is queued like a module status.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val scormData = data?.getStringExtra("scormData")
        // Only request 301 with non-empty scormData is handled; other results, including the
        // chooser's request 101, are ignored.
        if (requestCode != 301 || scormData.isNullOrEmpty()) return
        val courseId = courseDetailsGson.courseDetails!!.courseId!!
        val completionId = courseDetailsGson.courseDetails!!.courseCompletionId!!.toString()
        if (isInternetAvailable(this)) {
            // scormData must be valid JSON, since the JSONObject constructor throws JSONException
            // otherwise.
            courseDetailsViewModel.saveScormData(courseId, moduleId, completionId, contentType, JSONObject(scormData))
                .observe(this) {}
        } else {
            // The queued body carries the same fields plus the language id, so a later sync can
            // replay the request unchanged.
            val body = JSONObject().put("course_id", courseId).put("module_id", moduleId)
                .put("course_completion_id", completionId).put("scorm_data", JSONObject(scormData))
                .put("scorm_type", contentType).put("lang_id", SharedPreferenceUtil.readString("language_id"))
            RealmDb().saveApiRequest(
                "${SharedPreferenceUtil.baseUrl}/api/my_courses/save_scorm_data", Condition::class.java, body
            )
        }
    }

    /**
     * "Yes" sends status "2" and "No" sends "1". closeWindow is passed on to updateModuleStatus, so
     * true finishes after a successful update and false relaunches whatever index the caller has
     * already moved to.
     */
    private fun showConfirmationDialog(closeWindow: Boolean = false) {
        // Both answers go through updateModuleStatus, so offline either one queues the status and
        // leaves the screen open.
        ConfirmationDialog(this, false, object : ConfirmationDialog.ConfirmationDialogListener {
            override fun onYesButtonClicked() {
                updateModuleStatus("2", closeWindow)
            }

            override fun onNoButtonClicked() {
                updateModuleStatus("1", closeWindow)
            }
        }).show()
    }
}
