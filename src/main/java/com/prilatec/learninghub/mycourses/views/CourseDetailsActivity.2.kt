package com.prilatec.learninghub.mycourses.views

import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import com.prilatec.learninghub.R
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.learningobject.view.MediaPlayerFragment
import com.prilatec.learninghub.models.coursedetails.AddNote
import com.prilatec.learninghub.models.coursedetails.CourseDetails
import com.prilatec.learninghub.models.coursedetails.ModulesDetail
import com.prilatec.learninghub.models.loginhistory.LoginHistory
import com.prilatec.learninghub.navigation.viewmodels.NavigationItemsViewModel
import com.prilatec.learninghub.splashpage.views.SplashScreenActivity
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.getYoutubeVideoId
import com.prilatec.learninghub.utils.openFile
import java.io.File
import java.util.regex.Pattern
import org.json.JSONObject

class CourseDetailsActivity : BaseActivity(), MediaPlayer.OnPreparedListener,
    MediaPlayer.OnCompletionListener, View.OnClickListener {

    private lateinit var navigationItemsViewModel: NavigationItemsViewModel

    private var audioDuration: Int = 0

    private val mediaPlayerFragment = MediaPlayerFragment()
    private var mediaPlayer = MediaPlayer()

    // Refreshes the seek bar once a second while the audio is playing
    private val onEverySecond = object : Runnable {
        override fun run() {
            val seekBar: SeekBar? = findViewById(R.id.playerSeekbar)
            if (mediaPlayer.isPlaying) {
                if (audioDuration > 0) {
                    // Progress is a percentage of the track. For example, 30000 ms played of
                    // 120000 ms gives 25. The duration check above keeps this from dividing by
                    // zero.
                    seekBar?.progress = mediaPlayer.currentPosition * 100 / audioDuration
                }
                seekBar?.postDelayed(this, 1000)
            }
        }
    }

    private var isLoading: Boolean = false
    private var currentTabIndex: Int = 0


    internal lateinit var loadingProgressBar: LoadingProgressBar

    internal lateinit var courseDetailsGson: CourseDetails

    internal lateinit var moduleId: String

    private var demoClicked: Boolean = false


    private var audioDownloadStarted: Boolean = false

    private fun handleAddNoteResponse(it: AddNote?) {
        it?.let {
            if (it.success!!) {
            }
        }
    }

    private fun onPlayAudioClick(titleLabel:String,context:Context, view: View) {
        audioDownloadStarted = false

        // The demo material title, or a context that is not this activity, stops playback
        // directly. Otherwise the confirmation dialog is shown.
        if (titleLabel == Utils.getLabelMap(this)["demo_material"] || context !is CourseDetailsActivity) {
            stopAudioPlayer()
        }
        else {
            (context as CourseDetailsActivity).showConfirmationDialog()
        }
    }

    private fun showLoadingProgressInternal() {
        loadingProgressBar.showProgress()
    }

    private fun updatePlaybackProgress( ) {
        do {
            val mCurrentPosition: Int = mediaPlayer.currentPosition
            println("duration - $audioDuration current- $mCurrentPosition")

            // Splits milliseconds into clock fields. For example, 3725000 ms gives 1 h, 2 min, 5
            // s. Hours wrap at 24.
            var milliSeconds: Int = audioDuration
            val seconds: Int = milliSeconds / 1000 % 60
            val minutes: Int = milliSeconds / (1000 * 60) % 60
            val hours: Int = milliSeconds / (1000 * 60 * 60) % 24

            milliSeconds = mCurrentPosition
            val seconds1: Int = milliSeconds / 1000 % 60
            val minutes1: Int = milliSeconds / (1000 * 60) % 60
            val hours1: Int = milliSeconds / (1000 * 60 * 60) % 24

            // The total duration alone picks the format, so the current and total times always
            // share the same shape, either mm:ss or hh:mm:ss.
            if (hours == 0) {
                println("time is ${String.format("%02d:%02d / %02d:%02d", minutes1, seconds1, minutes, seconds)}")
                findViewById<TextView>(R.id.tvTime).text =
                    String.format(
                        "%02d:%02d / %02d:%02d",
                        minutes1,
                        seconds1,
                        minutes,
                        seconds
                    )
            } else {
                println("time is ${String.format("%02d:%02d / %02d:%02d", minutes1, seconds1, minutes, seconds)}")
                findViewById<TextView>(R.id.tvTime).text =
                    String.format(
                        "%02d:%02d:%02d / %02d:%02d:%02d",
                        hours1,
                        minutes1,
                        seconds1,
                        hours,
                        minutes,
                        seconds
                    )
            }


            try {
                Log.d("Value: ", "${(mCurrentPosition * 100 / audioDuration)}")

                // This returns once the seek bar reports 100 or more. Anything thrown in this
                // block is swallowed and the loop condition is checked again.
                if (findViewById<SeekBar>(R.id.playerSeekbar).progress >= 100) {
                    return
                }


            } catch (e: Exception) {

            }
        } while (findViewById<SeekBar>(R.id.playerSeekbar).progress <= 100)
    }

    private fun onPlayPauseClick(view:View,context:Context,audioPath:String, titleLabel: View) {

        // The position is captured before any branch runs, so a pause stores where playback
        // stopped and the resume branch seeks back to it.
        currentTabIndex = mediaPlayer.currentPosition

        // isLoading acts as a paused flag here. It is set to true only by the pause branch and
        // cleared after every start, so a true value means resume rather than a fresh load.
        if (mediaPlayer.isPlaying && !isLoading) {

            mediaPlayer.pause()
            view.findViewById<ImageView>(R.id.btnPlayAudio).setBackgroundResource(R.drawable.ic_play_white)
            isLoading = true


        } else {

            if (isLoading) {

                var pos: Int = currentTabIndex

                mediaPlayer.seekTo(pos)
                mediaPlayer.start() // Go on playing

            } else {

                // A fresh player is built when nothing is paused. prepare() is synchronous, so
                // start() can follow directly.
                mediaPlayer = MediaPlayer()
                mediaPlayer.apply {
                    setAudioAttributes(
                        AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC) // Set the content type
                            .build()
                    )

                    setDataSource(context, Uri.parse(audioPath)) // Set audio URL
                    prepare()
                    start()
                    setOnCompletionListener(this@CourseDetailsActivity)
                    setOnPreparedListener(this@CourseDetailsActivity)
                }

                view.findViewById<SeekBar>(R.id.playerSeekbar).visibility = View.VISIBLE
            }

            // The pending tick is removed before posting a new one, so repeated taps never run two
            // refresh loops at once.
            view.findViewById<SeekBar>(R.id.playerSeekbar).removeCallbacks(onEverySecond)
            view.findViewById<SeekBar>(R.id.playerSeekbar).postDelayed(onEverySecond,1000)
            isLoading = false
            view.findViewById<ImageView>(R.id.btnPlayAudio).setBackgroundResource(R.drawable.ic_pause)
        }

    }

    private fun hideLoadingProgressInternal() {
        loadingProgressBar.hideProgress()
    }


    private fun openDemoMaterial() {
        try {
            val courseDetails = this.courseDetailsGson.courseDetails!!
            // Get the download URL from the course details
            val downloadUrl =  courseDetails.demoMaterial

            if (!downloadUrl.isNullOrEmpty()) {
                if (Utils.checkPermissionForStorage(this)) {

                    // An unknown MIME type makes this throw. The catch below handles it, and
                    // finally still resets demoClicked.
                    val mimoTypeVal = Utils.getMimeType(downloadUrl)!!

                    // Audio demos go through the audio download path instead of downLoadFile.
                    if (mimoTypeVal.contains("audio")) {
                        val title = getLabelMap()["demo_material"]
                        downLoadAudioFile( title!!,downloadUrl,this)
                    } else {
                        val path = downLoadFile(downloadUrl)

                        if (mimoTypeVal.contains("video")) {
                            // Check if the URL is a YouTube link

                            var url = path
                            // The check is case-insensitive. For an iframe, the first src="..."
                            // value is taken as the video URL. If there is no src, group(1) throws
                            // and the outer catch handles it.
                            if (path.contains("youtube", true)) {
                                // Check if it's an iframe or a direct YouTube link
                                if (url.contains("iframe")) {
                                    // Extract the video URL from the iframe source (assuming formatted)
                                    val pattern = Pattern.compile("src=\"([^\"]+)\"")
                                    val matcher = pattern.matcher(url)
                                    matcher.find()
                                    url = matcher.group(1)
                                }
                                // Play the YouTube video
                                val youtubeId = getYoutubeVideoId(url)
                                launchYoutubePlayer(null, youtubeId)

                            } else {
                                //Play video from local movie
                                if (File(path).exists()) openMediaPlayer(
                                    path, "video", false, "0", mimoTypeVal
                                )
                            }

                        } else if (mimoTypeVal.contains("audio")) {

                            audioPlayer(this@CourseDetailsActivity, downloadUrl,downloadUrl.substringAfterLast('/'))

                        } else {
                            openFile(this, mimoTypeVal, path)
                        }
                    }
                    demoClicked = false
                }
            } else {
                // An empty or null demo URL only shows a toast. Nothing is downloaded.
                val errorMsg = getString(R.string.unable_to_get_file)
                showToastShort(errorMsg)
            }
        }
        catch (e:Exception) {
            e.printStackTrace()
        }
        finally {
            // demoClicked is cleared on every exit, including a missing permission or an
            // exception, so the demo can be tapped again.
            demoClicked = false
        }
    }

    private fun logoutUser() {
        loadingProgressBar.showProgress()

        // prepare request
        val params = JSONObject()
        // The logout request identifies both the device and the current activity session.
        params.put("device_id", SharedPreferenceUtil.readString("device_id"))
        params.put("user_activity_id", SharedPreferenceUtil.getUserActivityId())

        // launch viewmodel api call for logout
        navigationItemsViewModel.logoutUser(params).observe(this) { logoutResponse ->
            handleLogoutResponse(this@CourseDetailsActivity, logoutResponse)
        }
    }

    private fun showLoadingProgressAsync() {
        loadingProgressBar.showProgress()
    }

    /**
     * Open the local file with MIME type
     */
    internal fun openFileWithViewer(filePath: File) {
        // Open the file with the system-chosen App.
        if (Utils.checkPermissionForStorage(this)) {
            // Resolve the MIME type of the file
            val mimeType = Utils.getMimeType(filePath.absolutePath)
            if (mimeType == "application/pdf") {
                val fileName = filePath.absolutePath
                openPdfViewer(fileName)
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    try {
                        StrictMode::class.java.getMethod("disableDeathOnFileUriExposure").invoke(null)
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
                val intent = Intent(Intent.ACTION_VIEW)
                val uri = Uri.fromFile(filePath)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.setDataAndType(uri, mimeType)
                if (intent.resolveActivity(packageManager) != null) {
                    // Request code 101 identifies this viewer launch in the activity result.
                    startActivityForResult(Intent.createChooser(intent, "Open"), 101)
                } else {
                    val errorMsg = getString(R.string.no_application_available_to_view_this_file)
                    showToastShort(errorMsg)
                }
            }
        }
    }

    private fun handleLogoutResponse(activity: Context?, it: LoginHistory?) {
        it?.let {
            // Only login "0" clears the stored activity id, opens the splash screen and closes
            // this activity. A null response shows the service-unavailable label instead.
            if (it.login == "0") {
                SharedPreferenceUtil.saveUserActivityId("")
                loadingProgressBar.hideProgress()
                startActivity(Intent(activity, SplashScreenActivity::class.java))
                finish()
            }
        } ?: run {
            Toast.makeText(activity,getLabelMap().get("the_service_is_currently_not_available") ,Toast.LENGTH_SHORT).show()
        }
    }

    private fun hideLoadingProgressAsync() {
        loadingProgressBar.hideProgress()
    }


    /**
     * Module status codes are counted as follows: "0" is not started, "1" or "5" is incomplete,
     * "2" or "3" is completed, and "4" is expired. A non-mandatory course is always marked "3".
     */
    private fun updateCourseStatus(moduleList: MutableList<ModulesDetail>, mandatory: Boolean) {
        val courseDetails = this.courseDetailsGson.courseDetails!!
        // The last access date is refreshed on every call, whatever status results.
        courseDetails.lastAccessDate = getCurrentDateWithTime()

        val tempStatus = if (mandatory) {

            val notStartedModules = moduleList.count { it.moduleStatus == "0" }
            val completedModules =
                moduleList.count { it.moduleStatus == "2" } + moduleList.count { it.moduleStatus == "3" }
            val incompleteModules =
                moduleList.count { it.moduleStatus == "1" || it.moduleStatus == "5" }

            val expiredModules = moduleList.count { it.moduleStatus == "4" }

            val totalModules = moduleList.size

            // The order sets priority. Any expired module wins, then all completed, then none
            // started, then in progress. An empty list has 0 completed out of 0 total, so it
            // becomes "3". Codes outside 0–5 can fall through to "", which leaves
            // courseDetails.status unchanged.
            if (expiredModules > 0) {
                courseDetails.status = "4"
                "4"
            } else if (completedModules == totalModules) {
                courseDetails.status = "3"
                courseDetails.completionDate = getCurrentDateWithTime()
                "3"
            } else if (notStartedModules == totalModules) {
                courseDetails.status = "0"
                "0"
            } else if (incompleteModules > 0 || (completedModules > 0 && notStartedModules > 0)) {
                courseDetails.status = "1"
                "1"
            } else {
                ""
            }

        } else {
            courseDetails.status = "3"
            courseDetails.completionDate = getCurrentDateWithTime()
            "3"
        }

        updateCourseStatus(tempStatus)
    }
    private fun showLearningObjectFragment(fileName: String, mimoType: String,isLearningObject:Boolean) {


        // Only video content is flagged for full screen. Every other type gets an empty indicator.
        val fullScreenInd = if("video"==mimoType){
            "y"
        }
        else {
            ""
        }

        val bundle = Bundle().apply {
            putString("fullScreenInd",fullScreenInd)
            // The MIME type string itself is the key for the file name, so the fragment looks up
            // the file under "video", "audio" and so on.
            putString(mimoType, fileName)
            putBoolean("IS_LEARNING_OBJECT", isLearningObject)
            // These keys come from string resources, so the fragment must read them through the
            // same resource ids.
            putString(getString(R.string.courseId), courseDetailsGson.courseDetails!!.courseId.toString())
            putString(getString(R.string.completionId), courseDetailsGson.courseDetails!!.courseCompletionId.toString())
            putString(getString(R.string.moduleId), moduleId.toString())
        }

        // The same fragment instance is reused, and its arguments are replaced before each commit.
        mediaPlayerFragment.arguments = bundle
        supportFragmentManager.beginTransaction()
            .replace(R.id.layoutLearningObjectContent, mediaPlayerFragment, null)
            .commit()



    }
}
