package com.prilatec.learninghub.mycourses.views

import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.StrictMode
import android.view.MenuItem
import android.view.View
import android.widget.SeekBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.prilatec.learninghub.R
import com.prilatec.learninghub.application.AbaraApp
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.commonactivities.WebFileActivity
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.learningobject.view.MediaPlayerFragment
import com.prilatec.learninghub.models.Instructors
import com.prilatec.learninghub.models.coursedetails.CourseDetails
import com.prilatec.learninghub.models.coursedetails.CourseRating
import com.prilatec.learninghub.models.coursedetails.ModulesDetail
import com.prilatec.learninghub.models.recommendations.RecommendationDetails
import com.prilatec.learninghub.mycourses.viewmodels.CourseDetailsViewModel
import com.prilatec.learninghub.myqueries.viewmodels.QueryChatViewModel
import com.prilatec.learninghub.navigation.viewmodels.NavigationItemsViewModel
import com.prilatec.learninghub.offlinescorm.OfflineScormActivity
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.UnzipUtility
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.isInternetAvailable
import com.google.gson.Gson
import java.io.File
import java.util.regex.Pattern
import org.json.JSONObject

class CourseDetailsActivity : BaseActivity(), MediaPlayer.OnPreparedListener,
    MediaPlayer.OnCompletionListener, View.OnClickListener {
    private val facebookPackage = "com.facebook.katana"
    private val linkedinPackage = "com.linkedin.android"
    private val twitterPackage = "com.twitter.android"
    private lateinit var contentUri: Uri
    private var contentUrl = ""
    private var selectedPosition = 0
    private var learningFragmentTag = "learning fragment"
    private var courseId: String? = null
    private lateinit var menuItem: MenuItem
    lateinit var loadingProgressBar: LoadingProgressBar
    private lateinit var courseDetailsViewModel: CourseDetailsViewModel
    private lateinit var queryChatViewModel: QueryChatViewModel
    private lateinit var courseRating: CourseRating
    lateinit var courseDetailsGson: CourseDetails
    private lateinit var recommendationDetails: RecommendationDetails
    private lateinit var courseCompletionId: String
    private val mediaPlayerFragment = MediaPlayerFragment()
    private var videoUrl = ""
    lateinit var moduleId: String
    var moduleIndex: Int = 0
    private lateinit var courseName: String
    var fromUpcoming: Boolean = false
    private var scormType = "1.2"
    private var courseProgress = "0.0"
    private var courseJson = JSONObject()
    private var isOfflineMode: Boolean = false
    private var hasDemoMaterial: Boolean = false
    private var demoClicked: Boolean = false
    private var limitless: Boolean = false
    lateinit var instructorList: ArrayList<Instructors>
    private var startTime: Long = 0
    private var currentProgress = 0
    private var mediaPlayer = MediaPlayer()
    private var handler = Handler()
    private lateinit var navigationItemsViewModel: NavigationItemsViewModel
    private lateinit var audioDialog: AlertDialog
    private var isLoading = false
    private var isAudioPlaying = false
    private var currentTabIndex: Int=0
    private var lastPosition = 0
    lateinit var previousNote: String
    private var audioUrl = ""
    private var audioTitle = ""
    private var currentDuration = "0"
    private var totalDuration = "0"
    private var audioStatus = "NA"

    // Moves the seek bar along with the player and repeats every second while playing
    private val onEverySecond = object : Runnable {
        override fun run() {
            findViewById<SeekBar>(R.id.playerSeekbar).progress = mediaPlayer.currentPosition
            if (mediaPlayer.isPlaying) {
                // Removing any pending copy before reposting keeps exactly one tick queued, even
                // if run() is also called from elsewhere. Once playback stops, no new tick is
                // posted and the loop ends.
                findViewById<SeekBar>(R.id.playerSeekbar).removeCallbacks(this)
                findViewById<SeekBar>(R.id.playerSeekbar).postDelayed(this, 1000)
                updatePlaybackProgress()
            }
        }
    }

    /**
     * Built on first use, because the queue needs this activity as its Context.
     */
    private val requestQueue: RequestQueue by lazy { Volley.newRequestQueue(this) }

    internal fun onModuleClicked(model: ModulesDetail, position: Int) {
        // Both branches need the two date checks to pass, so connectivity only decides which
        // message is shown when they fail.
        if (isInternetAvailable(this) && validateDate(
                model.publishTo.toString(),
                model.publishFrom.toString()
            ) && validateDateWithFormat(
                model.publishTo.toString(),
                model.publishFrom.toString()
            )
            || !isInternetAvailable(this) && validateDate(
                model.publishTo.toString(),
                model.publishFrom.toString()
            ) && validateDateWithFormat(
                model.publishTo.toString(),
                model.publishFrom.toString()
            )
        ) {
            openModuleContent(model, position)


        } else {
            if (!isInternetAvailable(this)) {
                showMessage(getLabelMap()["content_not_accessible_offline"]!!)
            } else
                showMessage(getLabelMap()["currenly_cannot_access_objects_msg"]!!)
        }
    }

    /**
     * moduleId and moduleIndex are set before any branch, so they point at this module even when
     * it is opened online through loadLaunchAssets.
     */
    private fun openModuleContent(model: ModulesDetail, position: Int) {
        moduleId = model.moduleId!!
        moduleIndex = position
        var file: File
        var type: String? = null
        if (model.isDownloaded == "1") {
            //Update the stored course status when status and completion are both "0"
            if (courseDetailsGson.courseDetails!!.status == "0" && courseDetailsGson.courseDetails!!.completion == "0") {
                val realmDB = RealmDb()
                val courseDetails =
                    realmDB.readRealmCourseDetail(model.courseId!!, CourseDetails::class.java)
                courseDetails?.courseDetails!!.status = "1"

                realmDB.saveCourseDetails(
                    model.courseId!!, Gson().toJson(
                        courseDetails
                    ), CourseDetails::class.java
                )

            }
            val totalDur = model.file!!
            // Only the last 15 characters of model.file name the local copy. A value shorter than
            // 15 characters throws StringIndexOutOfBoundsException.
            file = File(AbaraApp.folder.toString() + File.separator + totalDur.substring(totalDur.length - 15))
            // A module with modType "0" whose local copy exists is treated as a packaged course
            // and launched from its extracted folder.
            if (model.modType == "0" && file.exists()) {

                val unzipLocation: File
                val destinationDirectory = file.toString()
                // The extraction folder is keyed by model.name. If that folder already exists,
                // unzipping is skipped and the folder is reused as it is.
                unzipLocation = File(AbaraApp.folder.toString() + File.separator + model.name)
                if (!unzipLocation.exists()) {

                    val unzipUtility = UnzipUtility(this)
                    try {
                        // The unzip below runs on the calling thread between show and dismiss.
                        runOnUiThread {
                            loadingProgressBar.show()
                        }

                        Toast.makeText(
                            this,
                            getLabelMap()["scorm_played_shortly"],
                            Toast.LENGTH_SHORT
                        ).show()
                        unzipUtility.unzip(
                            File(destinationDirectory),
                            unzipLocation
                        )
                        runOnUiThread {
                            loadingProgressBar.dismiss()
                        }

                    } catch (ex: Exception) {
                        ex.printStackTrace()

                    }

                }

                // The length is divided by 1024 × 1024 bytes, so 3145728 bytes prints as "3.00".
                val mb = String.format(
                    "%.2f",
                    unzipLocation.length() / 1048576.0
                )
                println("Size := ${mb}MB")

                val indexFile = File(unzipLocation.toString() + "/" + model.launchPath)
                // If the launch file is missing, the module is loaded online when possible.
                // Otherwise the offline message is shown.
                if (indexFile.exists()) {
                    val player = Intent(this@CourseDetailsActivity, OfflineScormActivity::class.java)
                    // The link is the full path of the launch file inside the extracted folder.
                    player.putExtra(this.getString(R.string.link), "${unzipLocation.toString()}/${model.launchPath}")
                    player.putExtra(this.getString(R.string.courseId), courseId)
                    player.putExtra(this.getString(R.string.completionId), courseCompletionId)
                    player.putExtra(this.getString(R.string.moduleId), moduleId)
                    player.putExtra(this.getString(R.string.userId), SharedPreferenceUtil.readString("userId"))
                    // The completion id is sent under both the completionId key and the id key.
                    player.putExtra(this.getString(R.string.id), courseCompletionId)
                    player.putExtra(this.getString(R.string.file_name), model.name)
                    // "test1" is true only for type "1.3". Any other type is launched as "1.2".
                    // scormType records the version of the package just launched.
                    if (model.type == "1.3") {
                        scormType = "1.3"
                        player.putExtra("test1", true)
                    } else {
                        scormType = "1.2"
                        player.putExtra("test1", false)
                    }


                    // Request code 301 marks the result coming back from the offline player.
                    startActivityForResult(player, 301)
                    overridePendingTransition(0, R.anim.fab_slide_out_to_left)
                } else {
                    if (isInternetAvailable(this))
                        loadLaunchAssets(model)
                    else showMessage(getLabelMap()["content_not_accessible_offline"]!!)
                }

            } else {
                // Open the downloaded file according to its MIME type
                type = Utils.getMimeType(file.toString())
                when (type) {


                    "video" -> {
                        if (file.toString().contains("iframe")) {
                            var matcher = Pattern.compile("src=\"([^\"]+)\"").matcher(file.toString())
                            matcher.find()
                            var link = matcher.group(1) ?: ""
                            // YouTube links go through openVideoLink. Any other link plays in the
                            // in-app fragment.
                            if (link.contains("youtube") || link.contains("youtu.be")) {
                                openVideoLink(url = link)
                            } else {
                                showLearningObjectFragment(link, "video", false)
                            }
                        } else {
                            if (file.toString().contains("youtube") || file.toString()
                                    .contains("youtu.be")
                            ) {
                                openVideoLink(url = file.toString())
                            } else {
                                if (file.toString().length > 0) {
                                    showLearningObjectFragment(file.toString(), "video", false)
                                } else Toast.makeText(
                                    this,
                                    getLabelMap()["file_not_available_msg"],
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    }
                    "video/mp4" ->{
                        // This branch plays only a local copy that is marked downloaded and still
                        // exists on disk.
                        if (model.isDownloaded == "1" && file.exists()) {
                            showLearningObjectFragment(file.toString(), "video", false)
                        }else
                            showMessage(getLabelMap()["file_not_available_msg"]!!)
                    }
                    "application/pdf" -> {
                        if (model.isDownloaded == "1" && file.exists()) {
                            // A path with no "http" in it (which also covers "https") is opened by
                            // an external app. Anything else goes to WebFileActivity.
                            if (!file.toString().contains("https") && !file.toString()
                                    .contains("http")
                            ) {
                                val mimeType: String? = Utils.getMimeType(file.absolutePath)

                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                    try {
                                        val m = StrictMode::class.java.getMethod("disableDeathOnFileUriExposure")
                                        m.invoke(null)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }

                                }
                                val intent = Intent(Intent.ACTION_VIEW)

                                val uri = Uri.fromFile(file)
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                intent.setDataAndType(uri, mimeType)

                                // resolveActivity returns null when no installed app handles the
                                // type. In that case a toast is shown instead of letting
                                // startActivity throw ActivityNotFoundException.
                                if (intent.resolveActivity(packageManager) != null) {
                                    // Request code 101 marks the return from the external viewer.
                                    startActivityForResult(
                                        Intent.createChooser(
                                            intent, "Open"
                                        ), 101
                                    )
                                } else
                                    showToastShort(
                                        getString(
                                            R.string.no_application_available_to_view_this_file
                                        )
                                    )
                            } else {

                                val fileViewIntent =
                                    Intent(this, WebFileActivity::class.java)
                                fileViewIntent.putExtra(this.getString(R.string.link), file.toString())
                                fileViewIntent.putExtra(this.getString(R.string.courseId), courseId)
                                fileViewIntent.putExtra(this.getString(R.string.completionId), courseCompletionId)
                                fileViewIntent.putExtra(this.getString(R.string.moduleId), moduleId)
                                fileViewIntent.putExtra("course_detail_model", courseDetailsGson)
                                startActivity(fileViewIntent)
                                overridePendingTransition(0, R.anim.fab_slide_out_to_left)
                            }
                        } else showMessage(getLabelMap()["file_not_available_msg"]!!)
                    }
                    "audio" -> {
                        // Audio modules are not played here. The offline module dialog handles
                        // them.
                        showOfflineModuleDialog(model)
                    }

                    "application/zip" -> {
                        // A zip found by MIME type follows the same extract, check and launch
                        // steps as the modType "0" package above.
                        val destinationDirectory = file.toString()

                        val unzipLocation: File
                        unzipLocation = File(AbaraApp.folder.toString() + File.separator + model.name)
                        if (!unzipLocation.exists()) {

                            val unzipUtility = UnzipUtility(this)
                            try {
                                runOnUiThread {
                                    loadingProgressBar.show()
                                }

                                Toast.makeText(
                                    this,
                                    getLabelMap()["scorm_played_shortly"],
                                    Toast.LENGTH_SHORT
                                ).show()
                                unzipUtility.unzip(
                                    File(destinationDirectory),
                                    unzipLocation
                                )
                                runOnUiThread {
                                    loadingProgressBar.dismiss()
                                }

                            } catch (ex: Exception) {
                                ex.printStackTrace()

                            }

                        }

                        val indexFile = File(unzipLocation.toString() + "/" + model.launchPath)
                        if (indexFile.exists()) {
                            val player = Intent(this@CourseDetailsActivity, OfflineScormActivity::class.java)
                            player.putExtra(this.getString(R.string.link), "${unzipLocation.toString()}/${model.launchPath}")
                            player.putExtra(this.getString(R.string.courseId), courseId)
                            player.putExtra(this.getString(R.string.completionId), courseCompletionId)
                            player.putExtra(this.getString(R.string.moduleId), moduleId)
                            player.putExtra(this.getString(R.string.userId), SharedPreferenceUtil.readString("userId"))
                            player.putExtra(this.getString(R.string.id), courseCompletionId)
                            player.putExtra(this.getString(R.string.file_name), model.name)
                            if (model.type == "1.3") {
                                scormType = "1.3"
                                player.putExtra("test1", true)
                            } else {
                                scormType = "1.2"
                                player.putExtra("test1", false)
                            }


                            startActivityForResult(player, 301)
                            overridePendingTransition(0, R.anim.fab_slide_out_to_left)
                        } else {
                            if (isInternetAvailable(this))
                                loadLaunchAssets(model)
                            else showMessage(getLabelMap()["content_not_accessible_offline"]!!)
                        }
                    }
                    else -> {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                            try {
                                val m = StrictMode::class.java.getMethod("disableDeathOnFileUriExposure")
                                m.invoke(null)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        val intent = Intent(Intent.ACTION_VIEW)
                        val uri =  Uri.fromFile(File(file.absolutePath))
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        intent.setDataAndType(uri, Utils.getMimeType(file.toString()))
                        if (intent.resolveActivity(packageManager) != null) {
                            startActivityForResult(
                                Intent.createChooser(
                                    intent, "Open"
                                ), 101
                            )
                        } else
                            this.showToastShort(
                                getString(
                                    R.string.no_application_available_to_view_this_file
                                )
                            )
                    }
                }
            }
        } else if (isInternetAvailable(this)) {
            // A module that is not downloaded can only be opened online.
            loadLaunchAssets(model)
        } else showMessage(getLabelMap()["content_not_accessible_offline"]!!)
    }

}
