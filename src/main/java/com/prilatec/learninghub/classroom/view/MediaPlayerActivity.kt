/*
 * Shows an image, plays a video or plays an audio file, choosing the mode in onCreate from
 * whichever of the image, video or audio extras is present. Images load through Glide. Videos play
 * in a VideoView with a MediaController, and YouTube and Vimeo links are first turned into
 * playable addresses. Audio runs on one shared MediaPlayer, driven by a play/pause button and a
 * seek bar that a self-reposting runnable refreshes about once a second. When launched as a
 * learning object, leaving the screen opens a confirmation dialog whose answer is sent as a module
 * status through CourseDetailsViewModel, or handed back as the activity result when offline.
 */
package com.prilatec.learninghub.classroom.view

import android.content.Intent
import android.content.res.Configuration
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.Surface
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.MediaController
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.prilatec.learninghub.R
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.components.CustomMediaController
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.dialogs.ConfirmationDialog
import com.prilatec.learninghub.mycourses.viewmodels.CourseDetailsViewModel
import com.prilatec.learninghub.utils.GlideApp
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.isInternetAvailable

import java.net.HttpURLConnection
import java.net.URL
import java.util.HashMap
import java.util.regex.Pattern

import javax.xml.parsers.DocumentBuilderFactory

import org.w3c.dom.Attr

import vimeoextractor.OnVimeoExtractionListener
import vimeoextractor.VimeoExtractor
import vimeoextractor.VimeoVideo

/**
 * This class is used for showing an image, a video or an audio player, depending on the intent extras.
 */
class MediaPlayerActivity : BaseActivity(), View.OnClickListener {

    private lateinit var loadingProgressBar: LoadingProgressBar
    private lateinit var courseDetailsViewModel: CourseDetailsViewModel

    /**
     * These ids are read only when the activity is a learning object, and updateModuleStatus
     * dereferences them with !!, so they must be present in that mode.
     */
    private var completionId: String? = null
    private var courseId: String? = null
    private var moduleId: String? = null
    private var isLearningObject = false

    /**
     * Replaced on each configuration change in video mode, so the VideoView always holds the
     * controller that matches the current orientation.
     */
    private var mediaController: MediaController? = null
    /**
     * One player is reused for every audio play. It is reset before each new data source and
     * released in onDestroy, so it must not be touched afterwards.
     */
    private var mediaPlayer = MediaPlayer()
    private var isTrackingProgress = false
    /**
     * Total length in milliseconds, set once the player is prepared. It is the seek bar maximum
     * and the divisor in updateSeekbarAndTime.
     */
    private var duration = 0
    /**
     * Tells a paused player apart from one that has finished or never started. Only a paused
     * player is resumed; in every other case the audio is prepared again from the URL.
     */
    private var isPaused = false
    /**
     * Captured on every button click before branching, and used as the resume point when the
     * player is paused.
     */
    private var savedPosition = 0

    /**
     * Online, it posts the status as an Int and closes the screen only when the response reports
     * status true; otherwise the screen stays open with the progress hidden. Offline, it puts the
     * status string into the result with RESULT_OK and closes.
     */
    private fun updateModuleStatus(status: String) {
        if (isInternetAvailable(this)) {
            loadingProgressBar.showProgress()
            courseDetailsViewModel.updateModuleStatus(courseId!!, moduleId!!, completionId!!, status.toInt())
                .observe(this) { response ->
                    loadingProgressBar.hideProgress()
                    if (response != null &&
                        response.status == true
                    ) {
                        finish()
                    }
                }
        } else {
            val resultIntent = Intent()
            resultIntent.putExtra("status", status)
            setResult(RESULT_OK, resultIntent)
            finish()
        }
    }

    private fun extractYoutubeId(youtubeUrl: String): String {
        val pattern = Pattern.compile(
            "(?<=youtu.be/|watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*",
            Pattern.CASE_INSENSITIVE
        )
        val matcher = pattern.matcher(youtubeUrl)
        return if (matcher.find()) {
            matcher.group()
        } else {
            "error"
        }
    }

    /**
     * An empty URL shows a toast and closes the activity. Otherwise the button toggles between
     * pause, resume and a fresh asynchronous prepare.
     */
    private fun setupAudioPlayer(audioUrl: String) {
        if (audioUrl.isNotEmpty()) {
            findViewById<ImageView>(R.id.btnPlayAudio).setBackgroundResource(R.drawable.ic_play)
            var drawable = ContextCompat.getDrawable(this, R.drawable.ic_play)
            drawable!!.setTint(SharedPreferenceUtil.getBrandColor())
            findViewById<ImageView>(R.id.btnPlayAudio).background = drawable
            // Play audio on button click
            findViewById<ImageView>(R.id.btnPlayAudio).setOnClickListener {
                // Taken on every click, including a click that is about to pause, so a later
                // resume seeks back to where playback stopped.
                savedPosition = mediaPlayer.currentPosition
                if (mediaPlayer.isPlaying && !isPaused) {
                    // Pause audio
                    mediaPlayer.pause()
                    findViewById<ImageView>(R.id.btnPlayAudio).setBackgroundResource(R.drawable.ic_play)
                    isPaused = true
                } else {
                    if (isPaused) {
                        // Resume audio
                        mediaPlayer.seekTo(savedPosition)
                        mediaPlayer.start()
                    } else {
                        // The reset returns the player to the idle state, so setDataSource works
                        // even after a completed or stopped play.
                        mediaPlayer.reset()
                        mediaPlayer.setAudioAttributes(
                            AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()
                        )
                        mediaPlayer.setDataSource(this, audioUrl.toUri())
                        // Preparation is asynchronous, so playback starts in the prepared listener
                        // and not here.
                        mediaPlayer.prepareAsync()

                        // Stop and reset the button when audio playback is completed
                        mediaPlayer.setOnCompletionListener {
                            // isPaused stays false after completion, so the next click goes
                            // through reset and prepare again rather than resume.
                            mediaPlayer.stop()
                            findViewById<ImageView>(R.id.btnPlayAudio).setBackgroundResource(R.drawable.ic_play)
                        }

                        mediaPlayer.setOnPreparedListener(MediaPlayer.OnPreparedListener {
                            mediaPlayer.start()
                            // The seek bar maximum is the duration in milliseconds, which matches
                            // the units of currentPosition written by onEverySecond.
                            duration = mediaPlayer.duration
                            findViewById<SeekBar>(R.id.playerSeekbar).max = duration
                            findViewById<SeekBar>(R.id.playerSeekbar).removeCallbacks(onEverySecond)
                            findViewById<SeekBar>(R.id.playerSeekbar).postDelayed(onEverySecond, 1000)
                        })

                        findViewById<SeekBar>(R.id.playerSeekbar).visibility = View.VISIBLE

                    }
                    // Clearing pending callbacks before posting keeps only one refresh chain
                    // running, for both the resume and the fresh-start paths.
                    findViewById<SeekBar>(R.id.playerSeekbar).removeCallbacks(onEverySecond)
                    findViewById<SeekBar>(R.id.playerSeekbar).postDelayed(onEverySecond, 1000)
                    isPaused = false
                    drawable = ContextCompat.getDrawable(this, R.drawable.ic_pause_image)
                    drawable!!.setTint(SharedPreferenceUtil.getBrandColor())
                    findViewById<ImageView>(R.id.btnPlayAudio).background = drawable
                    // This toast appears on resume as well as on a fresh start.
                    Toast.makeText(this, "Loading Please wait!!", Toast.LENGTH_SHORT).show()
                }
            }
            findViewById<SeekBar>(R.id.playerSeekbar).setOnSeekBarChangeListener(object :
                SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar?,
                    progress: Int,
                    fromUser: Boolean
                ) {
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                // The seek happens only when the user releases the thumb. Progress is in
                // milliseconds, so it passes straight to seekTo.
                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    mediaPlayer.seekTo(seekBar!!.progress)
                }
            })

        } else {
            Toast.makeText(
                this,
                labelMap["upload_valid_file_format_short"],
                Toast.LENGTH_SHORT
            ).show()
            finish()
        }
    }

    /**
     * Loads header image.
     */
    private fun loadHeaderImage() {
        val imageUrl = intent.getStringExtra("image")

        // DiskCacheStrategy.RESOURCE caches the decoded image on disk rather than the original
        // download.
        GlideApp.with(this).load(imageUrl)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .into(findViewById<ImageView>(R.id.imgLocationPicture))
    }

    /**
     * Sets and loads video stream.
     *
     * The header is shown in landscape orientation and hidden in portrait orientation.
     */
    private fun setupVideoPlayer() {
        try {
            // A missing extra defaults to "y", so the window is fullscreen unless the caller
            // passes some other value.
            val fullScreenInd: String? = intent.getStringExtra("fullScreenInd") ?: "y"
            if ("y" == fullScreenInd) {
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                )
            }

            // The header and back button are shown only when the display is rotated 90 or 270
            // degrees.
            if (isLandscape()) {
                findViewById<ConstraintLayout>(R.id.layoutCommonHeader).visibility = View.VISIBLE
                val imgBack = findViewById<ImageView>(R.id.imgBack)
                imgBack?.visibility = View.VISIBLE
            } else {
                findViewById<ConstraintLayout>(R.id.layoutCommonHeader).visibility = View.GONE
                val imgBack = findViewById<ImageView>(R.id.imgBack)
                imgBack?.visibility = View.GONE
            }
        } catch (e: java.lang.Exception) {
            Log.e("MediaPlayerActivity", "125 line")
        }
        mediaController = MediaController(this)
        mediaController!!.setAnchorView(findViewById<VideoView>(R.id.videoView))
        findViewById<VideoView>(R.id.videoView).setMediaController(mediaController)
        val video = intent.getStringExtra("video")
        // Links are classified by substring. A YouTube link is rebuilt as a watch URL from the
        // extracted id.
        if (intent.extras?.getString("video")?.contains("youtube") == true || intent.extras?.getString(
                "video"
            )?.contains("youtu.be") == true
        ) {
            val youtubeUrl = "https://www.youtube.com/watch?v="+extractYoutubeId(intent.getStringExtra("video").toString())
            findViewById<VideoView>(R.id.videoView).setVideoURI(youtubeUrl.toUri())
            findViewById<VideoView>(R.id.videoView).start()
        }
        else if (intent.extras?.getString("video")?.contains("vimeo") == true) {
            val extractor = VimeoExtractor.getInstance()
            // The extractor reports back off the main thread, so both callbacks switch to the UI
            // thread before touching views. The first stream entry is played, whichever quality
            // the map lists first.
            extractor.fetchVideoWithURL(intent.extras?.getString("video") ?: "", null, object : OnVimeoExtractionListener{
                override fun onSuccess(video: VimeoVideo?) {
                    val playUrl = video?.streams?.entries?.first()?.value
                    if (playUrl != null) {
                        val videoUri = playUrl.toUri()
                        runOnUiThread(Runnable {
                            findViewById<VideoView>(R.id.videoView).setVideoURI(videoUri)
                            findViewById<VideoView>(R.id.videoView).start()
                        })
                    } else {
                        runOnUiThread(Runnable {
                            showMessage("Cant Play Video.")
                        })
                    }
                }
                override fun onFailure(e: Throwable?) {
                    runOnUiThread(Runnable {
                        showMessage("Cant Play Video.")
                    })
                }
            })
        }
        else {
            // Any other link is played as given. onCreate enters video mode only when the key
            // exists, and the !! still requires its value to be non-null.
            findViewById<VideoView>(R.id.videoView).setVideoURI(video!!.toUri())
            findViewById<VideoView>(R.id.videoView).start()
        }
    }

    private fun setupHeader() {
        configureHeader()
    }

    /**
     * Orientation here comes from the display rotation, not from the Configuration passed to
     * onConfigurationChanged.
     */
    private fun isLandscape(): Boolean {
        val windowService = getSystemService(WINDOW_SERVICE) as WindowManager

        val rotation = windowService.defaultDisplay.rotation
        return rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270
    }

    /**
     * Writes the current position to the seek bar, then reposts itself after 1000 ms only while
     * the player is playing. Pausing or completion therefore ends the chain until a click posts it
     * again.
     */
    val onEverySecond: Runnable = object : Runnable {
        override fun run() {
            if (findViewById<SeekBar?>(R.id.playerSeekbar) != null) {
                findViewById<SeekBar>(R.id.playerSeekbar).progress = mediaPlayer!!.currentPosition
            }
            if (mediaPlayer!!.isPlaying) {
                findViewById<SeekBar>(R.id.playerSeekbar).postDelayed(this, 1000)
                updateSeekbarAndTime()
            }
        }
    }

    /**
     * Runs from onStop in audio mode. It stops the seek bar refresh, then either asks for the
     * module status (learning object, not already finishing) or stops and resets the player.
     */
    private fun handleAudioStop() {
        findViewById<SeekBar>(R.id.playerSeekbar).removeCallbacks(onEverySecond)
        isTrackingProgress = false
        if (isLearningObject) {
            if (!isFinishing) {
                showConfirmationDialog()
            }
        } else {
            stopAudioPlayer()
        }
    }

    /**
     * Blanks the title and routes the back arrow through onBackPressed, so the learning-object
     * confirmation applies there too.
     */
    private fun configureHeader() {
        findViewById<TextView>(R.id.txtHeaderTitle).text = ""
        findViewById<ImageView>(R.id.imgBack).setOnClickListener { onBackPressed() }
        findViewById<ImageView>(R.id.imgDiscussionForum).visibility = View.GONE
    }

    /**
     * The body runs once. The names ending in Left hold parts of the total duration, not the time
     * remaining. For example, duration 125000 ms and position 61000 ms give "01:01 / 02:05".
     * Duration 3725000 ms with the same position gives "00:01:01 / 01:02:05".
     */
    private fun updateSeekbarAndTime() {
        var currentPosition: Int
        do {
            currentPosition = mediaPlayer!!.currentPosition
            System.out.println("duration - $duration current- $currentPosition")
            val totalSecond = duration / 1000
            val currentSecond = currentPosition / 1000
            val secondsLeft: Int = totalSecond % 60
            val minutesLeft: Int = (duration / (1000 * 60) % 60)
            val hoursLeft: Int = (duration / (1000 * 60 * 60) % 24)
            val secondsElapsed: Int = currentSecond % 60
            val minutesElapsed: Int = (currentPosition / (1000 * 60) % 60)
            val hoursElapsed: Int = (currentPosition / (1000 * 60 * 60) % 24)
            if (hoursLeft == 0) {
                System.out.println(
                    "time is " + String.format(
                        "%02d:%02d / %02d:%02d", minutesElapsed, secondsElapsed, minutesLeft,
                        secondsLeft
                    )
                )
                findViewById<TextView>(R.id.tvTime).setText(
                    String.format(
                        "%02d:%02d / %02d:%02d", minutesElapsed, secondsElapsed,
                        minutesLeft, secondsLeft
                    )
                )
            } else {
                System.out.println(
                    "time is " + String.format(
                        "%02d:%02d / %02d:%02d", minutesElapsed, secondsElapsed, minutesLeft,
                        secondsLeft
                    )
                )
                findViewById<TextView>(R.id.tvTime).setText(
                    String.format(
                        "%02d:%02d:%02d / %02d:%02d:%02d", hoursElapsed, minutesElapsed,
                        secondsElapsed, hoursLeft, minutesLeft, secondsLeft
                    )
                )
            }
            try {
                // A duration of zero throws ArithmeticException here, which the catch swallows.
                // The computed percentage is only logged.
                val progress = currentPosition * 100 / duration
                Log.d("Value: ", progress.toString())
                if (findViewById<SeekBar>(R.id.playerSeekbar).progress >= 100) {
                    break
                }
            } catch (e: Exception) {

            }
        } while (false)
    }

    /**
     * The dialog is built as not cancelable in the sense of its false argument. No sends status
     * "1" and Yes sends status "2", and either path leads to updateModuleStatus closing the
     * screen.
     */
    private fun showConfirmationDialog() {
        ConfirmationDialog(
            this, false, object : ConfirmationDialog.ConfirmationDialogListener {
                override fun onNoButtonClicked() {
                    updateModuleStatus("1")
                }

                override fun onYesButtonClicked() {
                    updateModuleStatus("2")
                }
            }
        ).show()
    }

    /**
     * Stops only a playing player, since stop is not valid in every state. The reset and cleared
     * isPaused make the next click prepare from the URL again.
     */
    private fun stopAudioPlayer() {
        if (mediaPlayer.isPlaying) {
            mediaPlayer.stop()
        }
        mediaPlayer.reset()
        isPaused = false
        findViewById<ImageView>(R.id.btnPlayAudio).setBackgroundResource(R.drawable.ic_play)
    }

    /**
     * Downloads an RSS feed keyed by the extracted id and scans its media:content elements. It
     * returns the url of the first element whose yt:format is "1". If no element has that format,
     * it returns the url it kept. Any network or parse exception returns the input URL unchanged.
     */
    fun getUrlVideoRTSP(urlYoutube: String): String {
        try {
            val dbf = DocumentBuilderFactory.newInstance()!!
            // Do not expand entity references from the downloaded feed
            dbf.isExpandEntityReferences = false
            val db = dbf.newDocumentBuilder()!!
            val idYoutube = extractYoutubeId(urlYoutube)
            val url = URL(
                "http://gdata.youtube.com/feeds/base/videos/-/justinbieber?orderby=published" +
                        "&alt=rss&client=ytapi-youtube-rss-redirect&v=2" + idYoutube
            )
            val con = url.openConnection() as HttpURLConnection
            // The connection is disconnected even when parsing throws. The stream is closed by
            // use.
            val doc = try {
                con.inputStream.use { db.parse(it) }
            } finally {
                con.disconnect()
            }
            val nodeList = doc.documentElement.getElementsByTagName("media:content")
            // The last url found is kept when no entry has format "1"
            var videoUrl = urlYoutube
            for (i in 0 until nodeList.length) {
                val node = nodeList.item(i)
                if (node != null) {
                    val attributes = node.attributes
                    val hashMap = HashMap<String, String>()
                    // All attributes of the element are copied into a map so yt:format and url can
                    // be looked up by name.
                    for (k in 0 until attributes.length) {
                        val attr = attributes.item(k) as Attr
                        hashMap[attr.name] = attr.value
                    }
                    if (hashMap.containsKey("yt:format")) {
                        val format = hashMap["yt:format"]
                        if (hashMap.containsKey("url")) {
                            videoUrl = hashMap["url"]!!
                        }
                        if (format == "1") {
                            return videoUrl
                        }
                    }
                }
            }
            return videoUrl
        } catch (e: java.lang.Exception) {
            println("## " + e.message)
        }
        return urlYoutube
    }

    /**
     * For a learning object, back opens the status dialog instead of closing. The dialog's answer
     * closes the screen through updateModuleStatus.
     */
    override fun onBackPressed() {
        if (isLearningObject) {
            showConfirmationDialog()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Looks up the view with id R.id.view and calls onBackPressed when that view's id is backtxt.
     */
    override fun onClick(v: View?) {
        val v = findViewById<View?>(R.id.view)
        if (v != null) {
            when (v?.id) {
                R.id.backtxt -> {
                    onBackPressed()
                }
            }
        }
    }

    /**
     * Applies only in video mode and requires non-null extras. Landscape gets a
     * CustomMediaController and a visible back button, portrait a plain MediaController, and the
     * new controller is reattached to the VideoView.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (intent.extras!!.containsKey("video")) {
            if (isLandscape()) {
                val imageView = findViewById<ImageView>(R.id.imgBack)
                imageView?.visibility = View.VISIBLE
                mediaController = CustomMediaController(this)
            } else {
                val imageView = findViewById<ImageView>(R.id.imgBack)
                imageView?.visibility = View.GONE
                mediaController = MediaController(this)
            }
            mediaController!!.setAnchorView(findViewById<VideoView>(R.id.videoView))
            findViewById<VideoView>(R.id.videoView).setMediaController(mediaController)
        }
    }

    /**
     * Extras are required, since each read uses !!. The ViewModel comes straight from
     * NewInstanceFactory, so a new instance is created on every activity recreation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isLearningObject = intent.extras!!.getBoolean("IS_LEARNING_OBJECT", false)
        setTitle(intent.extras!!.getString("media_title", ""))
        loadingProgressBar = LoadingProgressBar(this)
        System.out.println("media player activity ")
        if (isLearningObject) {
            courseDetailsViewModel =
                ViewModelProvider.NewInstanceFactory().create(CourseDetailsViewModel::class.java)
            courseId = intent.getStringExtra("courseId")
            moduleId = intent.getStringExtra("moduleId")
            completionId = intent.getStringExtra("completionID")
        }
        // The order sets precedence: image over video over audio. With none of these keys, no
        // layout is set. Each setup runs after setContentView because it looks up views from that
        // layout.
        if (intent.extras!!.containsKey("image")) {
            // activity is used for showing image full screen
            setContentView(R.layout.activity_media_player)
            setupHeader()
            loadHeaderImage()
        } else if (intent.extras!!.containsKey("video")) {
            // activity is used for showing video.
            setContentView(R.layout.activity_video_full_screen)
            setupVideoPlayer()
        } else if (intent.extras!!.containsKey("audio")) {
            // activity is used for playing audio.
            setContentView(R.layout.activity_audio_view)
            setupHeader()
            val audio = intent.getStringExtra("audio")
            setupAudioPlayer(audio ?: "")
        }
    }

    /**
     * The player is released here, after onStop has already handled audio shutdown.
     */
    override fun onDestroy() {
        if (intent.hasExtra("video")) {
            findViewById<VideoView>(R.id.videoView).invalidate()
        }
        mediaPlayer.release()
        super.onDestroy()
    }

    /**
     * Home opens the status dialog only for a learning object whose course and module ids are both
     * non-empty. In every other case it finishes, and the superclass result is returned either
     * way.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> if (isLearningObject) {
                if (!courseId.isNullOrEmpty()) {
                    if (!moduleId.isNullOrEmpty()) {
                        showConfirmationDialog()
                    } else{
                        finish()
                    }
                } else {
                    finish()
                }
            } else {
                finish()
            }
            else -> {
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Leaving the screen in audio mode stops the progress updates, and either opens the status
     * dialog or stops playback.
     */
    override fun onStop() {
        if (intent.hasExtra("audio")) {
            handleAudioStop()
        }
        super.onStop()
    }

}
