package com.prilatec.learninghub.mycourses.views

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.DownloadListener
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.prilatec.learninghub.R
import com.prilatec.learninghub.application.AbaraApp
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.discussion_forum.view.DiscussionForumActivity
import com.prilatec.learninghub.learningobject.view.MediaPlayerFragment
import com.prilatec.learninghub.models.Instructors
import com.prilatec.learninghub.mycourses.viewmodels.CourseDetailsViewModel
import com.prilatec.learninghub.myqueries.viewmodels.QueryChatViewModel
import com.prilatec.learninghub.navigation.viewmodels.NavigationItemsViewModel
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.utils.AppConstants
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.brandColor
import com.prilatec.learninghub.utils.disableFCM
import com.prilatec.learninghub.utils.isInternetAvailable
import com.github.clans.fab.FloatingActionMenu
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.onesignal.OneSignal
import io.realm.internal.SyncObjectServerFacade
import java.io.File
import org.json.JSONObject

class CourseDetailsActivity : BaseActivity(), MediaPlayer.OnPreparedListener,
    MediaPlayer.OnCompletionListener, View.OnClickListener {
    /**
     * Milliseconds, set when the player is prepared.
     */
    private var audioDuration = 0
    private var courseId: String? = null
    var instructorId: Int = 0
        private set

    private lateinit var loadingProgressBar: LoadingProgressBar
    private lateinit var courseDetailsViewModel: CourseDetailsViewModel
    private lateinit var queryChatViewModel: QueryChatViewModel
    private var demoClicked = false
    private var lastOptionSelectedTime: Long = 0
    private lateinit var navigationItemsViewModel: NavigationItemsViewModel
    private lateinit var fileUri: Uri

    private var mediaPlayer: MediaPlayer = MediaPlayer()
    private var handler = Handler()
    private var audioDownloadStarted = false

    private var scormData: JSONObject = JSONObject()
    private var authToken: String = ""

    var courseType: String = ""
        private set

    var progressBarPercentage: String = "10"
        private set

    private var courseStatus: String = "1"
    var rating: String = ""

    lateinit var instructorList: ArrayList<Instructors>

    lateinit var previousNote: String

    /**
     * Reposts itself on handler every second whether or not audio is playing, so it keeps running
     * until its callbacks are removed. The seekbar is moved only while the player is playing.
     */
    private val everySecondRunnable = object : Runnable {
        override fun run() {
            if (mediaPlayer.isPlaying) {
                findViewById<SeekBar>(R.id.playerSeekbar).progress = mediaPlayer.currentPosition
            }
            handler.postDelayed(this, 1000)
        }
    }

    private lateinit var addNoteMenuItem: MenuItem

    val FACEBOOK_PACKAGE_NAME: String = "com.facebook.katana"
    val LINEDIN_PACKAGE_NAME: String = "com.linkedin.android"
    val TWITTER_PACKAGE_NAME: String = "com.twitter.android"

    val mediaPlayerFragment: MediaPlayerFragment = MediaPlayerFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_theme_course_detail)
        loadingProgressBar = LoadingProgressBar(this)
        navigationItemsViewModel =
            ViewModelProvider.NewInstanceFactory().create(NavigationItemsViewModel::class.java)
        courseDetailsViewModel =
            ViewModelProvider.NewInstanceFactory().create(CourseDetailsViewModel::class.java)
        queryChatViewModel =
            ViewModelProvider.NewInstanceFactory().create(QueryChatViewModel::class.java)

        labelMap = Utils.getLabelMap(this)
        readIntentExtras()
        setupHeader()
        setupDownloadButton()
        setupFabMenus()
        // The layout's progress bar must use a LayerDrawable whose background layer is a
        // GradientDrawable, or these casts throw. The stroke width is 2 pixels.
        val progressDrawable = findViewById<ProgressBar>(R.id.progressbar)
            .progressDrawable as LayerDrawable
        (progressDrawable.findDrawableByLayerId(android.R.id.background) as GradientDrawable)
            .setStroke(2, brandColor)
        progressDrawable.findDrawableByLayerId(android.R.id.progress)
            .colorFilter =
            PorterDuffColorFilter(SharedPreferenceUtil.getBrandColor(), PorterDuff.Mode.SRC_IN)
        findViewById<FloatingActionButton>(R.id.fabCourseAction).backgroundTintList =
            ColorStateList.valueOf(brandColor)
        findViewById<ImageView>(R.id.ivDownloadCourse).backgroundTintList =
            ColorStateList.valueOf(brandColor)
        findViewById<ImageView>(R.id.ivDownloadCourse).imageTintList =
            ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white))

        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .setColorSchemeColors(SharedPreferenceUtil.getBrandColor())

        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            onSwipeRefresh()
        }
        showOfflineMessage()
        loginHistory()
    }

    fun loginHistory() {
        // A null history, or a non-empty status, logs the user out. A null status throws.
        navigationItemsViewModel.loginHistory.observe(this, { history ->
            if (history == null) {

                logoutApp(false)
                return@observe
            }
            if (history.status!!.isNotEmpty()) {
                logoutApp(false)
            }
        })
    }

    fun logoutApp(isAuthentication: Boolean) {
        if (isInternetAvailable(this)) {
            disableFCM()
            RealmDb().deleteRealmDatabases()
            // These values are read before clear() so they survive logout. Reordering would lose
            // the server url, brand colour, username and SSO flags.
            val baseUrl = SharedPreferenceUtil.getBaseUrl()
            val brandColor = SharedPreferenceUtil.getBrandColor()
            val username = SharedPreferenceUtil.getUsername()
            val isSSOLoggedIn = SharedPreferenceUtil.isSSOLoggedIn()
            val iSSousrl = SharedPreferenceUtil.isSSOURL()
            OneSignal.setSubscription(false)
            SharedPreferenceUtil.clear()
            SharedPreferenceUtil.remove("courses sort key")
            SharedPreferenceUtil.remove("catalog sort key")
            SharedPreferenceUtil.writeString("base_url", baseUrl)
            SharedPreferenceUtil.writeInt("brand_color", brandColor)
            SharedPreferenceUtil.setBool("logged_in", false)
            // On a normal logout the SSO flags and username are restored. On an authentication
            // logout SSO url mode is forced on and SSO login off, and the username is dropped.
            if (!isAuthentication) {
                if (isSSOLoggedIn) {
                    SharedPreferenceUtil.saveSSOLoginStatus(true)
                }
                if (iSSousrl) {
                    SharedPreferenceUtil.saveSSOURLStatus(true)
                }
                if (!username.isNullOrEmpty()) {
                    SharedPreferenceUtil.saveUserName(username)
                }
            } else {
                SharedPreferenceUtil.saveSSOURLStatus(true)
                SharedPreferenceUtil.saveSSOLoginStatus(false)
            }
            logoutUser()
        } else {
            Toast.makeText(
                this,
                this.getString(R.string.internet_connection_required),
                Toast.LENGTH_SHORT
            ).show()
        }
    }


    /**
     * This method is used to handle back press functionality
     */
    override fun onBackPressed() {
        // An open FAB menu consumes the first back press.
        if (findViewById<FloatingActionMenu>(R.id.fabMenu).isOpened) {
            findViewById<FloatingActionMenu>(R.id.fabMenu).close(true)
        } else {
            val intent = Intent()
            intent.putExtra("course_id", courseId)
            intent.putExtra("course_status_value", courseStatus)
            // setResult must run before super.onBackPressed() finishes the activity, or the caller
            // gets no course_id or status. courseStatus stays "1" unless it is changed elsewhere.
            setResult(Activity.RESULT_OK, intent)
            super.onBackPressed()
            overridePendingTransition(
                0, R.anim.fab_slide_out_to_right
            )
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.ivBack -> {
                onBackPressed()
            }
            R.id.ivDiscussionForum -> {
                val intent = Intent(this, DiscussionForumActivity::class.java)
                intent.putExtra("courseId", courseId)
                // The forum receives authToken under the extra key l_path_id.
                intent.putExtra("l_path_id", authToken)
                startActivity(intent)
            }

        }
    }

    override fun onCompletion(mp: MediaPlayer?) {
        // After stop() the player is in the stopped state and must be prepared again before it can
        // replay.
        mediaPlayer.stop()
        findViewById<ImageView>(R.id.btnPlayAudio).setBackgroundResource(R.drawable.ic_play_white)
    }

    override fun onPrepared(mp: MediaPlayer?) {
        // The duration is in milliseconds and becomes the seekbar max, so currentPosition maps one
        // to one onto progress. A 3-minute clip gives a max of 180000, advancing about 1000 per
        // tick.
        audioDuration = mediaPlayer.duration
        findViewById<SeekBar>(R.id.playerSeekbar).max = audioDuration
        // Clears any pending run from this view before posting, so preparing again does not queue
        // a second loop there.
        findViewById<SeekBar>(R.id.playerSeekbar).removeCallbacks(everySecondRunnable)
        findViewById<SeekBar>(R.id.playerSeekbar).postDelayed(everySecondRunnable, 1000)
    }

    /**
     * Downloads the audio into the app folder unless it is already there, then plays it.
     * Returns the local path of the audio file.
     */
    fun downLoadAudioFile(title: String, url: String, context: Context): String {
        // The local file name is the last 15 characters of the url. For example,
        // ".../lesson-audio-01.mp3" is stored as "on-audio-01.mp3". A url shorter than 15
        // characters throws, and urls that share their last 15 characters share one file.
        val directory =
            AbaraApp.folder.toString() + File.separator + url.substring(url.length - 15)

        val root = AbaraApp.folder.toString() + File.separator

        val audioFile = File(directory)
        if (Utils.checkPermissionForStorage(context)) {
            // Nothing in this class clears this flag. Only the first call per activity instance
            // downloads or plays; later calls only show the toast while the file is still missing.
            if (!audioDownloadStarted) {
                audioDownloadStarted = true
                if (!audioFile.exists()) {
                    val dirPath = url.substring(url.length - 15)
                    // The download goes to root plus dirPath, which is the same path as audioFile,
                    // so the exists() check above finds it next time.
                    AndroidNetworking.initialize(SyncObjectServerFacade.getApplicationContext())
                    AndroidNetworking.download(url, root, dirPath)
                        .setTag("downloadAudio")
                        .setPriority(Priority.MEDIUM)
                        .build()
                        .startDownload(object : DownloadListener,
                            com.androidnetworking.interfaces.DownloadListener {
                            override fun onDownloadComplete() {
                                try {
                                    audioPlayer(
                                        context,
                                        audioFile.absolutePath,
                                        title
                                    )
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }

                            override fun onDownloadStart(
                                url: String?,
                                userAgent: String?,
                                contentDisposition: String?,
                                mimetype: String?,
                                contentLength: Long
                            ) {

                                // Listener callbacks are posted to handler, which was created with
                                // the activity, so the toast and file work run on that thread.
                                handler.post { showPlayingAudioToast(context) }
                            }

                            override fun onError(anError: ANError?) {
                                // A failed download can leave a partial file. Deleting it keeps a
                                // later exists() check from treating it as complete.
                                handler.post { deleteFile(audioFile) }
                            }
                        })
                } else {
                    handler.post { playAudioFromDirectory(audioFile, title) }
                }
            } else {
                handler.post { showPlayingAudioToast(audioFile, context) }
            }
        }
        // The path is returned at once, before any download finishes and even without storage
        // permission, so the file may not exist yet.
        return audioFile.toString()
    }

    private fun playAudioFromDirectory(audioFile: File, title: String) {
        audioPlayer(this, audioFile.absolutePath, title)
    }

    private fun showPlayingAudioToast(audioFile: File, context: Context) {
        if (!audioFile.exists()) {
            showPlayingAudioToast(context)
        }
    }

    private fun showPlayingAudioToast(context: Context) {
        Toast.makeText(
            context,
            Utils.getLabelMap(context)["playing_audio_shortly"],
            Toast.LENGTH_SHORT
        ).show()
    }

    private fun deleteFile(audioFile: File) {
        audioFile.delete()
    }

    fun downLoadFile(url: String): String {
        val directory =
            AbaraApp.folder.toString() + File.separator + url.substring(url.length - 15)

        val root = AbaraApp.folder.toString() + File.separator

        val file = File(directory)
        if (Utils.checkPermissionForStorage(this)) {
            if (!file.exists()) {
                // Uses the same last-15-character naming as downLoadAudioFile, so both methods map
                // one url to the same file.
                val dirPath = url.substring(url.length - 15)
                AndroidNetworking.initialize(SyncObjectServerFacade.getApplicationContext())
                AndroidNetworking.download(url, root, dirPath)
                    .setTag("downloadTest")
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .startDownload(object : DownloadListener,
                        com.androidnetworking.interfaces.DownloadListener {

                        override fun onDownloadComplete() {
                        }

                        override fun onDownloadStart(
                            url: String?,
                            userAgent: String?,
                            contentDisposition: String?,
                            mimetype: String?,
                            contentLength: Long
                        ) {

                        }

                        override fun onError(anError: ANError?) {
                            handler.post {
                            }
                        }
                    })
            }
        }
        // Returned before the download completes. Callers must not assume the file is present.
        return file.toString()
    }

    fun isYoutubeUrl(youTubeURl: String): Boolean {
        val pattern = "^(http(s)?:\\/\\/)?((w){3}.)?youtu(be|.be)?(\\.com)?\\/.+"
        return youTubeURl.isNotEmpty() && Regex(pattern).matches(youTubeURl)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 101) {
            if (resultCode != Activity.RESULT_OK) {
                showConfirmationDialog()
            }
        } else if (requestCode == 301) {
            var hasScormData = false
            if (data != null && data.hasExtra("scormData")) {
                // scormData is replaced only when the result carries it. hasScormData tells
                // saveModuleProgress whether to include it.
                scormData = JSONObject(data.getStringExtra("scormData") ?: "")
                hasScormData = true
            }
            if (data != null && data.hasExtra("status")) {
                // A missing status value defaults to "1".
                saveModuleProgress(data.getStringExtra("status") ?: "1", hasScormData)
            }
            // Called directly so the screen reloads after the module returns.
            onResume()
        } else if (requestCode == AppConstants.PICK_FILE) {
            if (data != null && data.data != null) {
                try {
                    // Kept in a field for use after CalculateFileSize runs. Any failure here shows
                    // a toast instead of crashing.
                    fileUri = data.data!!
                    CalculateFileSize(fileUri).execute()
                } catch (e: Exception) {
                    e.printStackTrace()
                    showToastShort(getString(R.string.unable_to_get_file))
                }
            }
        }
    }

    override fun onPause() {
        // Audio stops whenever the screen leaves the foreground, not only on destroy.
        stopAudioPlayer()
        super.onPause()
    }

    override fun onDestroy() {
        stopAudioPlayer()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        lastOptionSelectedTime = SystemClock.elapsedRealtime()

        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }

            R.id.addNote -> {
                // The note dialog opens only after previousNote has been assigned. Before that the
                // tap does nothing.
                if (this::previousNote.isInitialized) {
                    showAddNotesDialog(previousNote)
                }
            }

            R.id.viewDemo -> {
                // Only the first tap is accepted. Nothing here resets demoClicked, so later taps
                // only show the wait toast.
                if (!demoClicked) {
                    demoClicked = true
                } else {
                    showToastShort(getString(R.string.please_wait_while_demo_material_will_open))
                }
            }
        }

        // Returns true for every item, so unknown items are also treated as handled.
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.course_details, menu)
        // Throws if the course_details menu has no addNote item.
        addNoteMenuItem = menu.findItem(R.id.addNote)!!

        super.onPrepareOptionsMenu(menu)
        return true
    }
}
