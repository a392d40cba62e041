/*
 * Shows one course and launches its modules, keeping progress in step with the server when online
 * and with the local Realm cache when offline. Course data arrives through observeCourseDetails,
 * which hands each reply to handleCourseDetailsResult; that assigns courseDetailsGson and
 * courseCompletionId and then calls setupCourseDetailsUi, so the click handlers depend on that
 * first load having run. Module taps reach openModuleContent, loadLaunchAssets or the session
 * screens, and players started with request code 301 send a status back to onActivityResult, which
 * passes it to saveModuleProgress. Offline, saveModuleProgress rewrites the cached course, derives
 * the course status and stores the API request in Realm. A single MediaPlayer, two one-second
 * runnables and one audio dialog share the audio state, and stopAudioPlayer runs on the pause,
 * back and destroy paths.
 */
package com.prilatec.learninghub.mycourses.views

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.content.res.ColorStateList
import android.database.Cursor
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.LayerDrawable
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.StrictMode
import android.os.SystemClock
import android.provider.OpenableColumns
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.webkit.DownloadListener
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.NetworkImageView
import com.android.volley.toolbox.Volley
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.LearningObjectAdapter
import com.prilatec.learninghub.adapters.RecommendationAdapter
import com.prilatec.learninghub.application.AbaraApp
import com.prilatec.learninghub.classroom.view.MyCoursesSessionDetailActivity
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.commonactivities.OfflinePdfViewerActivity
import com.prilatec.learninghub.commonactivities.WebAssessmentActivity
import com.prilatec.learninghub.commonactivities.WebFileActivity
import com.prilatec.learninghub.commonactivities.YoutubePlayerActivity
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.components.VideoEnabledWebView
import com.prilatec.learninghub.dialogs.AddNotesDialog
import com.prilatec.learninghub.dialogs.AskTheExpertDialog
import com.prilatec.learninghub.dialogs.AssetsInfoDialog
import com.prilatec.learninghub.dialogs.ClassroomSessionAssetsInfoDialog
import com.prilatec.learninghub.dialogs.ConfirmationDialog
import com.prilatec.learninghub.dialogs.CourseInforDetailsDialog
import com.prilatec.learninghub.dialogs.CourseRulesDialog
import com.prilatec.learninghub.dialogs.DemoMaterialDialog
import com.prilatec.learninghub.dialogs.FilterInstructorList
import com.prilatec.learninghub.dialogs.FolderCourseListDialog
import com.prilatec.learninghub.dialogs.RateTheCourseDialog
import com.prilatec.learninghub.dialogs.ShareDialog
import com.prilatec.learninghub.dialogs.UnEnrollDialog
import com.prilatec.learninghub.discussion_forum.view.DiscussionForumActivity
import com.prilatec.learninghub.downloadassets.views.DownloadAssetsDemoActivity
import com.prilatec.learninghub.learningobject.view.LearningObjectActivity
import com.prilatec.learninghub.learningobject.view.MediaPlayerFragment
import com.prilatec.learninghub.models.Instructors
import com.prilatec.learninghub.models.condition.Condition
import com.prilatec.learninghub.models.coursedetails.AddNote
import com.prilatec.learninghub.models.coursedetails.AllFolder
import com.prilatec.learninghub.models.coursedetails.CourseDetails
import com.prilatec.learninghub.models.coursedetails.CourseDetails_
import com.prilatec.learninghub.models.coursedetails.CourseRating
import com.prilatec.learninghub.models.coursedetails.ModulesDetail
import com.prilatec.learninghub.models.lauchassests.LaunchAssets
import com.prilatec.learninghub.models.loginhistory.LoginHistory
import com.prilatec.learninghub.models.mycourse.MyCourse
import com.prilatec.learninghub.models.recommendations.Catalog
import com.prilatec.learninghub.models.recommendations.RecommendationDetails
import com.prilatec.learninghub.models.userprofile.UserProfile
import com.prilatec.learninghub.mycourses.viewmodels.CourseDetailsViewModel
import com.prilatec.learninghub.myqueries.viewmodels.QueryChatViewModel
import com.prilatec.learninghub.navigation.viewmodels.NavigationItemsViewModel
import com.prilatec.learninghub.offlinescorm.OfflineScormActivity
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.splashpage.views.SplashScreenActivity
import com.prilatec.learninghub.utils.AppConstants
import com.prilatec.learninghub.utils.DownloadFileHelper
import com.prilatec.learninghub.utils.GlideImageHelper
import com.prilatec.learninghub.utils.MimeTypes
import com.prilatec.learninghub.utils.RealFilePath
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.UnzipUtility
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.brandColor
import com.prilatec.learninghub.utils.disableFCM
import com.prilatec.learninghub.utils.getBrandColor
import com.prilatec.learninghub.utils.getYoutubeVideoId
import com.prilatec.learninghub.utils.isInternetAvailable
import com.prilatec.learninghub.utils.openFile
import com.prilatec.learninghub.utils.setProgressbarStatus
import com.prilatec.learninghub.volley.InputStreamVolleyRequest
import com.github.clans.fab.FloatingActionButton as ClansFloatingActionButton
import com.github.clans.fab.FloatingActionMenu
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.onesignal.OneSignal
import de.hdodenhof.circleimageview.CircleImageView
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip
import io.realm.internal.SyncObjectServerFacade
import kotlin.jvm.internal.Ref
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.Serializable
import java.net.URL
import java.util.ArrayList
import java.util.Locale
import java.util.regex.Pattern
import org.apache.commons.io.FilenameUtils
import org.json.JSONObject

/**
 * Course details screen. It is its own media-player prepared/completion listener and click
 * listener. courseDetailsGson, moduleId and courseCompletionId are lateinit, so the helpers that
 * read them must run only after they are assigned.
 *
 * It handles the floating menus, unenrolling, notes, ask-the-expert queries and certificate
 * download or offline viewing. Module taps open asset or classroom-session dialogs, and
 * certificates are served from a local file or downloaded again. The course detail actions
 * (instructors, notes, rules, sharing, unenrolling and demo material) are each gated by a
 * connectivity check.
 */
class CourseDetailsActivity : BaseActivity(), MediaPlayer.OnPreparedListener,
    MediaPlayer.OnCompletionListener, View.OnClickListener {
    private val facebookPackage = "com.facebook.katana"
    private val linkedinPackage = "com.linkedin.android"
    private val twitterPackage = "com.twitter.android"
    private lateinit var contentUri: Uri
    private var contentUrl = ""
    private var selectedPosition = 0
    private var learningFragmentTag = "learning fragment"
    /**
     * Read from the "courseId" extra by readIntentExtras, which runs in onCreate and again in
     * every onResume. onStart and observeCourseDetails use it with !!, so the activity must be
     * started with that extra or the first details load throws.
     */
    private var courseId: String? = null
    private lateinit var menuItem: MenuItem
    lateinit var loadingProgressBar: LoadingProgressBar
    private lateinit var courseDetailsViewModel: CourseDetailsViewModel
    private lateinit var queryChatViewModel: QueryChatViewModel
    /**
     * Holds the last successful rating reply; only onRatingSubmitted assigns it, after the server
     * reports a true status.
     */
    private var courseRating: CourseRating? = null
    /**
     * Must be assigned before setupCourseDetailsUi or any click handler runs, or access throws
     * UninitializedPropertyAccessException. courseDetails, modulesDetails, allFolders and
     * certificateValid must also be non-null, because of the !! uses in setupCourseDetailsUi.
     */
    lateinit var courseDetailsGson: CourseDetails
    private lateinit var recommendationDetails: RecommendationDetails
    /**
     * Assigned from each successful course details reply. It is passed to every player, assessment
     * and certificate request, and it names the local certificate file, so for an id of 42 the
     * file is 42.pdf in AbaraApp.folder.
     */
    private lateinit var courseCompletionId: String
    /**
     * One fragment instance is created with the activity and reused. showLearningObjectFragment
     * replaces its arguments before each replace transaction into layoutLearningObjectContent.
     */
    val mediaPlayerFragment: MediaPlayerFragment = MediaPlayerFragment()
    private var videoUrl = ""
    /**
     * Set by openModuleContent before anything launches. saveModuleProgress,
     * showConfirmationDialog, showLearningObjectFragment and the player intents all read it, so it
     * must be set before a request code 301 result or a confirmation answer arrives, or access
     * throws UninitializedPropertyAccessException.
     */
    lateinit var moduleId: String
    /**
     * Set together with moduleId in openModuleContent. The offline branch of saveModuleProgress
     * uses it as an index into courseDetailsGson.modulesDetails, so it must lie within that list's
     * size.
     */
    var moduleIndex: Int = 0
    private lateinit var courseName: String
    var fromUpcoming: Boolean = false
    /**
     * Starts at "1.2". openModuleContent sets it from the module type before launching the offline
     * player, and saveModuleProgress sends it beside the SCORM data, online and in the stored
     * offline request.
     */
    private var scormType = "1.2"
    private var courseProgress = "0.0"
    private var courseJson = JSONObject()
    /**
     * Comes from the boolean extra named by R.string.fromMessageDetails and defaults to false.
     * When true, updateCourseStatus(String) skips every Realm write.
     */
    private var isOfflineMode: Boolean = false
    private var hasDemoMaterial: Boolean = false
    /**
     * Blocks demo material from opening twice. The click handlers set it before calling
     * openDemoMaterial, and openDemoMaterial clears it in its finally block, so a tap while
     * opening is still under way only shows the wait toast.
     */
    private var demoClicked: Boolean = false
    /**
     * True only when the loaded course's certificateId equals 9999999. It chooses, in the
     * certificate handlers, between the fixed local PDF path and the path stored in Realm, and it
     * chooses the branch of fetchCertificate.
     */
    private var limitless: Boolean = false
    lateinit var instructorList: ArrayList<Instructors>
    private var startTime: Long = 0
    private var currentProgress = 0
    /**
     * The one player behind the audio dialog. onPlayPauseClick releases it and builds a new one
     * for each fresh track, so both listeners must be set again on every new instance; onDestroy
     * stops and releases whichever instance is current.
     */
    private var mediaPlayer: MediaPlayer = MediaPlayer()
    /**
     * Created while the activity object is built on the main thread, so this no-argument Handler
     * posts to the main Looper. Download callbacks post through it to update the screen, and
     * everySecondRunnable reschedules itself on it.
     */
    private var handler = Handler()
    private lateinit var navigationItemsViewModel: NavigationItemsViewModel
    private lateinit var audioDialog: AlertDialog
    private var isPaused = false
    private var isAudioPlaying = false
    /**
     * Millisecond position read at the start of every play/pause tap. The resume branch of
     * onPlayPauseClick seeks back to it before starting, so a paused track continues from where it
     * stopped.
     */
    private var playbackPosition: Int=0
    private var lastPosition = 0
    lateinit var previousNote: String
    private var audioUrl = ""
    private var audioTitle = ""
    private var currentDuration = "0"
    private var totalDuration = "0"
    private var audioStatus = "NA"

    /**
     * Track length in milliseconds, set in onPrepared. It is the seek bar's max and the divisor in
     * updatePlaybackProgress, and it stays 0 until onPrepared has run.
     */
    private var audioDuration = 0
    private var certificateStatus = 0
    /**
     * Empty unless the intent carried "l_path_id". It goes with every course details and
     * recommendations request and is passed on to the session screens and the discussion forum
     * under l_path_id.
     */
    private var learningPathId: String = ""
    /**
     * Stops downLoadAudioFile from starting a second download. onPlayAudioClick and
     * checkAudioFileReady clear it; otherwise it stays true after the first request, and later
     * calls only show the playing-shortly toast while the file is missing.
     */
    private var audioDownloadStarted = false
    /**
     * Forwarded to the session detail screens under the "load fragment" key. It stays empty unless
     * the starting intent carried that extra.
     */
    private var activeFragmentName: String = ""
    /**
     * Replaced by the parsed "scormData" extra of a 301 result. saveModuleProgress sends it
     * online, or copies it into the stored offline request and reads its "score" key there.
     */
    private var scormData: JSONObject = JSONObject()
    /**
     * String form of the completion percentage shown on the bar, passed to the course info dialog.
     * It stays empty until a successful reply sets it.
     */
    var progressBarPercentage: String = ""
    /**
     * Last value picked in the rating dialog. The exact string "0.0" makes submitRating refuse to
     * send and show a prompt instead.
     */
    private var selectedRating: String = ""
    /**
     * String form of the course rating, set to "0" when the course has no rating yet. The
     * companion onRatingTouch compares it as a string, not as a number.
     */
    var rating: String = ""
    var courseStatus = ""
    /**
     * Path of the file attached to an ask-the-expert query. CalculateFileSize sets it, and after
     * onPostExecute it can also hold the marker strings "invalid file format" or "invalid file
     * size"; submitQueryFile uploads File(filePath).
     */
    private var filePath: String = ""
    /**
     * Label text that applyCourseType picks for the course type and that both course type tooltips
     * display.
     */
    var courseType: String = ""
    /**
     * Set by the instructor filter dialog to the picked row minus one; row 0 leaves it unchanged.
     */
    var instructorId: Int = 0
    internal var class_code = ""
    private var course_name = ""


    private var course_id = ""
    private var isSessionLoggedIn: Boolean = false


    private lateinit var completedColor: String
    private lateinit var scheduledColor: String
    private lateinit var closedColor: String
    private lateinit var cancelledColor: String
    private var pulldownLabel = ""
    private var pulldownProviderId = ""
    private var selectedClassId = ""
    private var loggedInUserId: String = ""
    public var organization_id = ""
    private var UserAuthToken: String = ""


    internal var ivCourseImage: CircleImageView? = null
    internal var ivPlay: ImageView? = null
    private var isRegisterClicked = false
    private val businessType = "LEARN"
    internal lateinit var recordCourseAction: String
    internal lateinit var recordCourseSession: String
    internal lateinit var playActionName: String
    /**
     * Read once, when the activity object is constructed, from the "ENABLE_TRANSACTIONS"
     * preference; later changes to that preference are not seen by this instance.
     */
    private val isTrailerEnabled = SharedPreferenceUtil.getBool("ENABLE_TRANSACTIONS")
    private lateinit var ivTrailerImage: ImageView
    private var orientation = 0
    private lateinit var ivFullScreen: ImageView
    private lateinit var tvRevisionNo: TextView
    private lateinit var trailer_url:String
    /**
     * Written by the launchAsset listeners from courseDetails.isAllSessionAllowed, with "0" when
     * that value is null or reading it throws. Its "0" or "1" value picks openSession or
     * openClassroomSession for session entries.
     */
    private var allSessionAllowedState: String = ""
    /**
     * Loaded from the "reason_default" preference each time the connectivity observer in onStart
     * sees a connected state.
     */
    private lateinit var methodType: String
    /**
     * SystemClock.elapsedRealtime of the last options menu selection, recorded at the start of
     * onOptionsItemSelected.
     */
    private var lastOptionSelectedTime: Long = 0
    /**
     * Uri of the file returned with AppConstants.PICK_FILE; onActivityResult assigns it before
     * CalculateFileSize reads it.
     */
    private lateinit var fileUri: Uri
    /**
     * Reassigned each time onPrepareOptionsMenu inflates the course_details menu.
     */
    private lateinit var addNoteMenuItem: MenuItem

    val FACEBOOK_PACKAGE_NAME: String = "com.facebook.katana"
    val LINEDIN_PACKAGE_NAME: String = "com.linkedin.android"
    val TWITTER_PACKAGE_NAME: String = "com.twitter.android"

    private lateinit var noteSaved: String
    private lateinit var scormInstallationGuideArray: List<ScormInstallationGuideModel>
    private lateinit var scormProgressVisibilityArray: List<ProgressTrackerVisibilityModel>
    var lastViewedModuleId: String = ""
    var lastViewedModuleUrl: String = ""
    var lastViewedModuleName: String = ""
    private val layoutManager: LinearLayoutManager by lazy { LinearLayoutManager(this) }
    private val downloadDialogView: View by lazy { getLayoutInflater().inflate(R.layout.custom_dialog_download, null) }
    /**
     * Built only on first access. The progress bar inside custom_dialog_download gets a max of 100
     * so progress can be set as a percentage, and setCancelable(false) keeps back presses from
     * closing the dialog.
     */
    private val downloadProgressDialog: AppCompatDialog by lazy { AppCompatDialog(this).apply {
        setTitle("Downloading file...")
        setContentView(downloadDialogView)
        downloadDialogView.findViewById<ProgressBar>(R.id.progressBar).max=100
        setCancelable(false)
    } }
    private val ignoredAudioExtensions = listOf("mp3","wav")

    // Moves the seek bar along with the player and repeats every second while playing
    private val onEverySecond = object : Runnable {
        override fun run() {
            // The bar position is written before the playing check, so the run that follows a
            // pause still leaves the bar at the paused position; only a playing track schedules
            // another run.
            findViewById<SeekBar>(R.id.playerSeekbar).progress = mediaPlayer.currentPosition
            if (mediaPlayer.isPlaying) {
                // Removing before posting keeps at most one pending copy of this runnable on the
                // seek bar's queue, even when a tap has already posted one.
                findViewById<SeekBar>(R.id.playerSeekbar).removeCallbacks(this)
                findViewById<SeekBar>(R.id.playerSeekbar).postDelayed(this, 1000)
                updatePlaybackProgress()
            }
        }
    }

    /**
     * The Lazy itself is kept, not just the delegated property, so onDestroy can call
     * isInitialized() and stop the queue without creating one for a screen that never requested a
     * certificate.
     */
    private val requestQueueHolder = lazy { Volley.newRequestQueue(this) }
    private val requestQueue: RequestQueue by requestQueueHolder

    /**
     * Posted from onPrepared. Unlike onEverySecond it reschedules itself on handler every second
     * whether or not audio is playing, updating the bar only while playing, and only onDestroy
     * removes it.
     */
    private val everySecondRunnable = object : Runnable {
        override fun run() {
            if (mediaPlayer.isPlaying) {
                findViewById<SeekBar>(R.id.playerSeekbar).progress = mediaPlayer.currentPosition
            }
            handler.postDelayed(this, 1000)
        }
    }

    /**
     * Both halves of the condition reduce to the same two date checks, so online or offline the
     * module opens only when validateDate and validateDateWithFormat both accept the module's
     * publishTo and publishFrom values. Connectivity only picks which refusal label is shown, and
     * that label must exist or !! throws.
     */
    internal fun onModuleClicked(model: ModulesDetail, position: Int) {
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
     * Picks how to open a module. A downloaded module is played from AbaraApp.folder: modType "0"
     * and zip files are unzipped and run in OfflineScormActivity, other files open by MIME type. A
     * module that is not downloaded goes through loadLaunchAssets when online and is refused
     * offline.
     */
    private fun openModuleContent(model: ModulesDetail, position: Int) {
        // moduleId and moduleIndex are set before anything launches, because saveModuleProgress
        // reads them when a player's 301 result or a confirmation answer comes back.
        // model.moduleId!! throws for a module without an id.
        moduleId = model.moduleId!!
        moduleIndex = position
        var file: File
        var type: String? = null
        if (model.isDownloaded == "1") {
            //Update the stored course status when status and completion are both "0"
            if (courseDetailsGson.courseDetails!!.status == "0" && courseDetailsGson.courseDetails!!.completion == "0") {
                // Only the cached copy in Realm gets status "1", not courseDetailsGson, so the
                // screen keeps its old status until the next details load. readRealmCourseDetail
                // returning null makes the !! below throw.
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
            val moduleFile = model.file!!
            // The local name is the last 15 characters of the module's file value; for a file
            // ending in intro_video_01.mp4 that is ro_video_01.mp4. downLoadFile and
            // downLoadAudioFile use the same rule, and a value shorter than 15 characters makes
            // substring throw StringIndexOutOfBoundsException.
            file = File(AbaraApp.folder.toString() + File.separator + moduleFile.substring(moduleFile.length - 15))
            if (model.modType == "0" && file.exists()) {

                val unzipLocation: File
                val destinationDirectory = file.toString()
                unzipLocation = File(AbaraApp.folder.toString() + File.separator + model.name)
                // Each package is unzipped once into AbaraApp.folder/<module name>; if that folder
                // already exists it is reused as it is, without checking whether an earlier unzip
                // finished.
                if (!unzipLocation.exists()) {

                    val unzipUtility = UnzipUtility(this)
                    try {
                        // The unzip runs on the calling thread. runOnUiThread called from the main
                        // thread runs its block at once, so the loader shows before the unzip and
                        // hides after it.
                        runOnUiThread {
                            loadingProgressBar.showProgress()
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
                            loadingProgressBar.hideProgress()
                        }

                    } catch (ex: Exception) {
                        ex.printStackTrace()

                    }

                }

                // Size in megabytes with two decimals, only printed; 5242880 bytes gives 5.00.
                val mb = String.format(
                    "%.2f",
                    unzipLocation.length() / 1048576.0
                )
                println("Size := ${mb}MB")

                val indexFile = File(unzipLocation.toString() + "/" + model.launchPath)
                // The entry point is launchPath inside the unzipped folder. If it is missing,
                // including after a failed unzip, the module is fetched through loadLaunchAssets
                // when online and refused offline.
                if (indexFile.exists()) {
                    val player = Intent(this@CourseDetailsActivity, OfflineScormActivity::class.java)
                    player.putExtra(this.getString(R.string.link), "${unzipLocation.toString()}/${model.launchPath}")
                    player.putExtra(this.getString(R.string.courseId), courseId)
                    player.putExtra(this.getString(R.string.completionId), courseCompletionId)
                    player.putExtra(this.getString(R.string.moduleId), moduleId)
                    player.putExtra(this.getString(R.string.userId), SharedPreferenceUtil.readString("userId"))
                    player.putExtra(this.getString(R.string.id), courseCompletionId)
                    player.putExtra(this.getString(R.string.file_name), model.name)
                    // Type "1.3" sets scormType to "1.3" and the test1 extra to true; any other
                    // type, null included, is handled as "1.2" with test1 false.
                    if (model.type == "1.3") {
                        scormType = "1.3"
                        player.putExtra("test1", true)
                    } else {
                        scormType = "1.2"
                        player.putExtra("test1", false)
                    }


                    // Request code 301 makes onActivityResult read the player's status and
                    // scormData extras and save the module's progress.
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
                        // For the "video" type the local path string itself is searched: an
                        // iframe's first src="..." value, or a path containing a video link, goes
                        // to the YouTube player, anything else to the media fragment. If the path
                        // contains iframe but no src attribute, find() fails and group(1) throws
                        // IllegalStateException.
                        if (file.toString().contains("iframe")) {
                            var matcher = Pattern.compile("src=\"([^\"]+)\"").matcher(file.toString())
                            matcher.find()
                            var link = matcher.group(1) ?: ""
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
                                // An empty path shows the file_not_available toast instead of
                                // opening an empty player.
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
                        // video/mp4 plays only when the module is marked downloaded and the file
                        // exists; isDownloaded is already "1" on this branch, so the file check
                        // decides.
                        if (model.isDownloaded == "1" && file.exists()) {
                            showLearningObjectFragment(file.toString(), "video", false)
                        }else
                            showMessage(getLabelMap()["file_not_available_msg"]!!)
                    }
                    "application/pdf" -> {
                        if (model.isDownloaded == "1" && file.exists()) {
                            // A local path goes to an external viewer through a chooser; a path
                            // that contains http goes to WebFileActivity with the course,
                            // completion and module ids instead.
                            if (!file.toString().contains("https") && !file.toString()
                                    .contains("http")
                            ) {
                                val mimeType: String? = Utils.getMimeType(file.absolutePath)

                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                    try {
                                        StrictMode::class.java.getMethod("disableDeathOnFileUriExposure").invoke(null)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }

                                }
                                val intent = Intent(Intent.ACTION_VIEW)

                                val uri = Uri.fromFile(file)
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                intent.setDataAndType(uri, mimeType)

                                // resolveActivity returns null when no installed app handles the
                                // type, so the no-application toast shows instead of
                                // startActivityForResult throwing ActivityNotFoundException.
                                if (intent.resolveActivity(packageManager) != null) {
                                    // Request code 101 makes onActivityResult show the
                                    // confirmation dialog whenever the viewer returns anything
                                    // other than RESULT_OK.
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
                        // Downloaded audio opens in the web view dialog, whose close button leads
                        // to showConfirmationDialog and so to a module status save.
                        showOfflineModuleDialog(model)
                    }

                    "application/zip" -> {
                        // Zip files follow the same unzip-once and launchPath steps as modType
                        // "0", without first checking that the downloaded archive exists; a
                        // missing archive fails inside the unzip try and falls through to the
                        // launchPath check.
                        val destinationDirectory = file.toString()

                        val unzipLocation: File
                        unzipLocation = File(AbaraApp.folder.toString() + File.separator + model.name)
                        if (!unzipLocation.exists()) {

                            val unzipUtility = UnzipUtility(this)
                            try {
                                runOnUiThread {
                                    loadingProgressBar.showProgress()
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
                                    loadingProgressBar.hideProgress()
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
                        // Any other MIME type goes to an external viewer through the same file
                        // Uri, chooser and request code 101 steps as local PDFs.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                            try {
                                StrictMode::class.java.getMethod("disableDeathOnFileUriExposure").invoke(null)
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
            // A module that is not downloaded always opens through the launch_assets call when
            // online; offline it cannot be opened and the content_not_accessible_offline label is
            // shown.
            loadLaunchAssets(model)
        } else showMessage(getLabelMap()["content_not_accessible_offline"]!!)
    }

    /**
     * The reply is only unwrapped: success!! throws when the server leaves success null, and a
     * true value triggers nothing further.
     */
    private fun handleAddNoteResponse(addNote: AddNote?) {
        addNote?.let {
            if (it.success!!) {
            }
        }
    }

    /**
     * Tapping the audio icon in the demo material player, or in a player whose context is not this
     * activity, only stops playback. In a module player it opens the confirmation dialog, whose
     * answer saves module progress as "2" or "1". audioDownloadStarted is cleared first so the
     * file can be requested again.
     */
    private fun onPlayAudioClick(titleLabel:String,context:Context, view: View) {
        audioDownloadStarted = false

        if (titleLabel == Utils.getLabelMap(this)["demo_material"] || context !is CourseDetailsActivity) {
            stopAudioPlayer()
        }
        else {
            context.showConfirmationDialog()
        }
    }

    private fun showLoadingProgressInternal() {
        loadingProgressBar.showProgress()
    }

    /**
     * Writes elapsed and total times into tvTime, both split the same way. For a total of 3725000
     * ms: seconds = 3725 % 60 = 5, minutes = 62 % 60 = 2, hours = 1, so the hh:mm:ss / hh:mm:ss
     * form is used; with 0 total hours the label is mm:ss / mm:ss. The form follows the total's
     * hours only, and hours wrap at 24.
     */
    private fun updatePlaybackProgress( ) {
        do {
            val mCurrentPosition: Int = mediaPlayer.currentPosition
            println("duration - $audioDuration current- $mCurrentPosition")

            var milliSeconds: Int = audioDuration
            val seconds: Int = milliSeconds / 1000 % 60
            val minutes: Int = milliSeconds / (1000 * 60) % 60
            val hours: Int = milliSeconds / (1000 * 60 * 60) % 24

            milliSeconds = mCurrentPosition
            val currentSeconds: Int = milliSeconds / 1000 % 60
            val currentMinutes: Int = milliSeconds / (1000 * 60) % 60
            val currentHours: Int = milliSeconds / (1000 * 60 * 60) % 24

            if (hours == 0) {
                println("time is ${String.format("%02d:%02d / %02d:%02d", currentMinutes, currentSeconds, minutes, seconds)}")
                findViewById<TextView>(R.id.tvTime).text =
                    String.format(
                        "%02d:%02d / %02d:%02d",
                        currentMinutes,
                        currentSeconds,
                        minutes,
                        seconds
                    )
            } else {
                println("time is ${String.format("%02d:%02d / %02d:%02d", currentMinutes, currentSeconds, minutes, seconds)}")
                findViewById<TextView>(R.id.tvTime).text =
                    String.format(
                        "%02d:%02d:%02d / %02d:%02d:%02d",
                        currentHours,
                        currentMinutes,
                        currentSeconds,
                        hours,
                        minutes,
                        seconds
                    )
            }


            try {
                // While audioDuration is still 0, because onPrepared has not run, this integer
                // division throws ArithmeticException, which the empty catch below absorbs.
                Log.d("Value: ", "${(mCurrentPosition * 100 / audioDuration)}")

                // This returns once the seek bar reports 100 or more. Anything thrown in this
                // block is swallowed, and the body runs only once.
                if (findViewById<SeekBar>(R.id.playerSeekbar).progress >= 100) {
                    return
                }


            } catch (e: Exception) {

            }
        } while (false)
    }

    /**
     * One tap toggles the player: pause while playing, resume a paused track from
     * playbackPosition, or otherwise release the old player and load audioPath from the start.
     * After any start or resume the seek bar ticker is rescheduled, isPaused is cleared and the
     * button shows the pause icon.
     */
    private fun onPlayPauseClick(view:View,context:Context,audioPath:String, titleLabel: View) {

        playbackPosition = mediaPlayer.currentPosition

        // isPaused is set to true only by the pause branch and cleared after every start and
        // when audioPlayer opens a new dialog, so a true value means resume rather than a fresh
        // load.
        if (mediaPlayer.isPlaying && !isPaused) {

            mediaPlayer.pause()
            view.findViewById<ImageView>(R.id.btnPlayAudio).setBackgroundResource(R.drawable.ic_play_white)
            isPaused = true


        } else {

            if (isPaused) {

                mediaPlayer.seekTo(playbackPosition)
                mediaPlayer.start() // Go on playing

            } else {

                // The old player is released before being replaced, freeing its resources; the new
                // MediaPlayer carries none of the old listeners, so both are set again below.
                mediaPlayer.release()
                mediaPlayer = MediaPlayer()
                mediaPlayer.apply {
                    setAudioAttributes(
                        AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC) // Set the content type
                            .build()
                    )

                    // prepare() returns only once the source is ready, on the calling thread. A
                    // source that cannot be opened throws IOException from setDataSource or
                    // prepare, and nothing in this method catches it.
                    setDataSource(context, Uri.parse(audioPath)) // Set audio URL
                    prepare()
                    start()
                    setOnCompletionListener(this@CourseDetailsActivity)
                    setOnPreparedListener(this@CourseDetailsActivity)
                }

                view.findViewById<SeekBar>(R.id.playerSeekbar).visibility = View.VISIBLE
            }

            // removeCallbacks before postDelayed keeps at most one pending ticker on the seek bar
            // after repeated taps.
            view.findViewById<SeekBar>(R.id.playerSeekbar).removeCallbacks(onEverySecond)
            view.findViewById<SeekBar>(R.id.playerSeekbar).postDelayed(onEverySecond,1000)
            isPaused = false
            view.findViewById<ImageView>(R.id.btnPlayAudio).setBackgroundResource(R.drawable.ic_pause)
        }

    }

    private fun hideLoadingProgressInternal() {
        loadingProgressBar.hideProgress()
    }


    /**
     * Opens courseDetails.demoMaterial. Audio URLs go to downLoadAudioFile; other types are first
     * downloaded into AbaraApp.folder and then opened by kind. Without storage permission nothing
     * opens. Any exception is printed, and the finally block clears demoClicked on every path, so
     * the button works again afterwards.
     */
    private fun openDemoMaterial() {
        try {
            val courseDetails = this.courseDetailsGson.courseDetails!!
            // Get the download URL from the course details
            val downloadUrl =  courseDetails.demoMaterial

            if (!downloadUrl.isNullOrEmpty()) {
                if (Utils.checkPermissionForStorage(this)) {

                    // The MIME result is forced with !!, so a URL the helper cannot type throws
                    // NullPointerException, which the outer catch prints.
                    val mimoTypeVal = Utils.getMimeType(downloadUrl)!!

                    if (mimoTypeVal.contains("audio")) {
                        val title = getLabelMap()["demo_material"]
                        downLoadAudioFile( title!!,downloadUrl,this)
                    } else {
                        // A file that is not there yet opens through this method again once
                        // it has downloaded.
                        val path = downLoadFile(downloadUrl) { openDemoMaterial() } ?: return

                        if (mimoTypeVal.contains("video")) {
                            // Check if the URL is a YouTube link

                            var url = path
                            // A YouTube path is either an iframe snippet, from which the first src
                            // value is taken, or a plain link; getYoutubeVideoId pulls out the id
                            // before the player starts. Other videos play in the demo material
                            // dialog only when the downloaded file exists.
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
                            // Any other type, such as a PDF, opens through the openFile helper
                            // with the downloaded local path and its MIME type.
                            openFile(this, mimoTypeVal, path)
                        }
                    }
                    demoClicked = false
                }
            } else {
                val errorMsg = getString(R.string.unable_to_get_file)
                showToastShort(errorMsg)
            }
        }
        catch (e:Exception) {
            e.printStackTrace()
        }
        finally {
            demoClicked = false
        }
    }

    /**
     * Sends device_id and the stored user_activity_id to the logout API and lets
     * handleLogoutResponse restart at the splash screen when the server reports login "0".
     */
    private fun logoutUserRequest() {
        loadingProgressBar.showProgress()

        // prepare request
        val params = JSONObject()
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
            // PDFs stay in the app's OfflinePdfViewerActivity; every other type goes to an
            // external app through a chooser with request code 101, so a non-OK return opens the
            // confirmation dialog.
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
                    startActivityForResult(Intent.createChooser(intent, "Open"), 101)
                } else {
                    val errorMsg = getString(R.string.no_application_available_to_view_this_file)
                    showToastShort(errorMsg)
                }
            }
        }
    }

    /**
     * Only a login value of "0" clears the stored activity id, hides the loader and restarts at
     * the splash screen; any other value leaves the loader showing. A null reply shows the
     * service-unavailable toast.
     */
    private fun handleLogoutResponse(activity: Context?, loginHistory: LoginHistory?) {
        loginHistory?.let {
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
     * Derives the course status from module statuses. With mandatory true: any "4" gives "4"; all
     * "2" or "3" gives "3" with a completion date; all "0" gives "0"; any "1" or "5", or finished
     * beside not-started modules, gives "1". For ["2","3","0"]: expired 0, completed 2 of 3, not
     * started 1, so "1". ["2","6"] gives "" and leaves courseDetails.status as it was. Mandatory
     * false always gives "3".
     */
    private fun updateCourseStatus(moduleList: List<ModulesDetail>, mandatory: Boolean) {
        val courseDetails = this.courseDetailsGson.courseDetails!!
        courseDetails.lastAccessDate = getCurrentDateWithTime()

        val tempStatus = if (mandatory) {

            val notStartedModules = moduleList.count { it.moduleStatus == "0" }
            val completedModules =
                moduleList.count { it.moduleStatus == "2" } + moduleList.count { it.moduleStatus == "3" }
            val incompleteModules =
                moduleList.count { it.moduleStatus == "1" || it.moduleStatus == "5" }

            val expiredModules = moduleList.count { it.moduleStatus == "4" }

            val totalModules = moduleList.size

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

        // The String overload saves the updated courseDetailsGson and writes tempStatus, even an
        // empty one, into the cached course list.
        updateCourseStatus(tempStatus)
    }
    /**
     * Places mediaPlayerFragment in layoutLearningObjectContent with arguments for one file. The
     * file is stored under a key equal to mimoType, for example "video", and fullScreenInd is "y"
     * only for video. courseDetails!! needs a loaded course and moduleId must already be set, or
     * this throws.
     */
    private fun showLearningObjectFragment(fileName: String, mimoType: String,isLearningObject:Boolean) {


        val fullScreenInd = if("video"==mimoType){
            "y"
        }
        else {
            ""
        }

        val bundle = Bundle().apply {
            putString("fullScreenInd",fullScreenInd)
            putString(mimoType, fileName)
            putBoolean("IS_LEARNING_OBJECT", isLearningObject)
            putString(getString(R.string.courseId), courseDetailsGson.courseDetails!!.courseId.toString())
            putString(getString(R.string.completionId), courseDetailsGson.courseDetails!!.courseCompletionId.toString())
            putString(getString(R.string.moduleId), moduleId.toString())
        }

        mediaPlayerFragment.arguments = bundle
        // commit() schedules the transaction on the main thread's queue; the fragment is attached
        // after this method returns, not inside it.
        supportFragmentManager.beginTransaction()
            .replace(R.id.layoutLearningObjectContent, mediaPlayerFragment, null)
            .commit()



    }

    /**
     * Records a module result. Online it sends either the SCORM data or a numeric status through
     * the view model. Offline it updates courseDetailsGson, re-derives the course status, saves
     * the cache, stores the matching API request in Realm and reloads the details. tempStatus must
     * parse as an Int, or toInt() throws NumberFormatException.
     */
    private fun saveModuleProgress(tempStatus: String, isScorm: Boolean) {
        if (isInternetAvailable(this)) {
            // A fresh LoadingProgressBar replaces the field here, so the hideProgress in
            // onScormDataSaved or onConditionResponse acts on this new instance.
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
            // Every module whose id equals moduleId gets the new status, not only the one at
            // moduleIndex.
            for (i in 0 until courseDetailsGson.modulesDetails!!.size) {
                if (moduleId == courseDetailsGson.modulesDetails!![i].moduleId) {
                    courseDetailsGson.modulesDetails!![i].moduleStatus = tempStatus
                }
            }

            // The module's first access date is set only when it is empty or equals the n_a label;
            // a real date already stored is kept.
            if (!(courseDetailsGson.modulesDetails!![moduleIndex].firstAccessDate != "" && courseDetailsGson.modulesDetails!![moduleIndex].firstAccessDate != getLabelMap()["n_a"])) {
                courseDetailsGson.modulesDetails!![moduleIndex].firstAccessDate =
                    getCurrentDateWithTime()
            }
            courseDetailsGson.modulesDetails!![moduleIndex].lastAccessDate = getCurrentDateWithTime()

            // Statuses "2", "3" and "4" stamp a completion date on the module; any other status
            // resets it to the n_a label.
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

            // The cache is written here and again below, once the SCORM score or completion status
            // has been filled in.
            realm.saveCourseDetails(courseId
                ?: "", Gson().toJson(courseDetailsGson), CourseDetails::class.java)

            // Courses already at "3" or "4" keep their status. Otherwise, inside the assigned date
            // window, the status is derived from the mandatory modules (mandatoryOptional "0")
            // when there are any, else from all modules with mandatory false; outside the window
            // the course becomes "4". assignCourseDetails must be non-null.
            if (courseDetailsGson.courseDetails!!.status != "3" && courseDetailsGson.courseDetails!!.status != "4") {
                val getCourseEndDate =
                    courseDetailsGson.assignCourseDetails!!.courseEndDate.toString()
                val getCourseStartDate =
                    courseDetailsGson.assignCourseDetails!!.courseStartDate.toString()

                if (validateDate(getCourseEndDate, getCourseStartDate)) {
                    val mandatoryModules: List<ModulesDetail> =
                        courseDetailsGson.modulesDetails!!.filter { module -> module.mandatoryOptional == "0" }
                    if (mandatoryModules.isNotEmpty()) {
                        updateCourseStatus(mandatoryModules, true)
                    } else {
                        updateCourseStatus(
                            courseDetailsGson.modulesDetails!!,
                            false
                        )
                    }
                } else {
                    courseDetailsGson.courseDetails!!.status = "4"
                    updateCourseStatus("4")
                }
            }


            // The stored request records the module's dates next to the course's, read after the
            // updates above, together with the three ids.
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

            // SCORM requests carry all six date fields as empty strings and add scorm_data,
            // scorm_type and the current lang_id instead.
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

                // getString throws JSONException when scormData has no "score" key, which stops
                // the save before this module's score and the SCORM request are stored.
                val score = scormData.getString("score")
                courseDetailsGson.modulesDetails!![moduleIndex].score = score
                realm.saveCourseDetails(
                    courseId ?: "",
                    Gson().toJson(courseDetailsGson),
                    CourseDetails::class.java
                )

                // The stored URL is built from the base URL current at save time, so the request
                // keeps that absolute address.
                val saveScormDataUrl =
                    SharedPreferenceUtil.getBaseUrl() + "/api/my_courses/save_scorm_data"
                realm.saveApiRequest(
                    saveScormDataUrl,
                    Condition::class.java,
                    offlineParams
                )
            } else {
                // Non-SCORM requests add completion_status as a number, for example 2 for a "2"
                // status.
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
            // Repeats the status update from the start of this branch on the same list, then
            // reloads the details so the screen reflects the new status.
            courseDetailsGson.modulesDetails?.let {
                for (i in it) {
                    if (i.moduleId == moduleId) {
                        i.moduleStatus = tempStatus
                    }
                }
            }
            observeCourseDetails(courseId)
        }
    }

    private fun launchAssets(asset: LaunchAssets) {
        // Extract the video URL from the iframe's src attribute
        if (asset.link?.contains("iframe") == true) {
            val pattern = Pattern.compile("src=\"([^\"]+)\"")
            val matcher = pattern.matcher(asset.link ?: "")
            matcher.find()
            // An iframe with no src attribute makes find() fail, and group(1) then throws
            // IllegalStateException.
            val src = matcher.group(1) ?: ""
            if (src.contains("youtube") || src.contains("youtu.be")) {
                launchYoutubePlayer(asset, src)
            } else {
                showLearningObjectFragment(src, "video", false)
            }
        } else if (asset.link?.contains("youtube") == true || asset.link?.contains("youtu.be") == true) {
            launchYoutubePlayer(asset, asset.link ?: "")
        } else if (asset.link?.isNotEmpty() == true) {
            showLearningObjectFragment(asset.link ?: "", "video", false)
        } else {
            Toast.makeText(
                this,
                getLabelMap()["we_are_sorry_but_something_went_wrong"],
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun openOfflinePdf(filePath: String) {
        val intent = Intent(this@CourseDetailsActivity, OfflinePdfViewerActivity::class.java)
        intent.putExtra(getString(R.string.link), filePath)
        startActivity(intent)
        overridePendingTransition(0, R.anim.fab_slide_out_to_left)
    }

    /**
     * Opens the download screen with the whole loaded courseDetailsGson under the assestInfo extra
     * key, so details must have loaded first.
     */
    private fun openDownloadAssets() {
        val intent = Intent(this, DownloadAssetsDemoActivity::class.java)
        intent.putExtra("assestInfo", courseDetailsGson)
        startActivity(intent)
        overridePendingTransition(0, R.anim.fab_slide_out_to_left)
    }

    /**
     * Swaps offlineContent and mainLayout: true shows the offline panel and hides the main layout,
     * false does the reverse.
     */
    private fun setOfflineMode(isOffline: Boolean) {
        if (isOffline) {
            findViewById<RelativeLayout>(R.id.offlineContent).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.mainLayout).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.offlineContent).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.mainLayout).visibility = View.VISIBLE
        }
    }

    private fun openCertificateFile(path: File) {
        if (path.exists()) {
            openPdfViewer(path.absolutePath)
        } else {
            // A missing file shows the "certificate_not_available" label. That label must be in
            // the label map, or the !! below throws.
            showMessage(getLabelMap()["certificate_not_available"]!!)
        }
    }

    /**
     * Acts on a login history reply. A true status with isLoginAllowed false logs out; a true
     * status with a login other than "0" refreshes the navigation counts from the profile; a login
     * of "0", or a status that is false or null, shows the message in the informative dialog,
     * whose OK logs out. A null reply does nothing.
     */
    private fun onLoginHistory(loginHistory: LoginHistory?) {
        if (loginHistory != null)
            if (loginHistory.status == true) {
                if (!loginHistory.isLoginAllowed) {
                    logoutUser()
                    return
                }
                if (!loginHistory.login.equals("0", false)) {
                    navigationItemsViewModel.getUserProfileInfo()
                        .observe(this, Observer {
                            onUserProfileResponse(it)
                        })
                } else {
                    showInformativeDialog(loginHistory.message)
                }
            } else {
                showInformativeDialog(loginHistory.message)
            }
    }

    private fun onUserProfileResponse(profile: UserProfile?) {
        if (profile != null) {
            navigationItemsViewModel.saveNavigationItemCounts(profile)
        }
    }
    /**
     * Calls the logout API. On login "0" it clears the stored session, deletes the Realm
     * databases, turns off the push subscription, wipes preferences and restarts at the splash
     * screen. A null reply shows service-unavailable; any other login value only hides the loader;
     * offline, only the connection toast shows.
     */
    private fun logoutUser(){
        if (this.isInternetAvailable()) {
            loadingProgressBar.showProgress()
            val jsonObject = JSONObject()
            jsonObject.put("device_id", SharedPreferenceUtil.readString("device_id"))
            jsonObject.put("user_activity_id", SharedPreferenceUtil.getUserActivityId())
            navigationItemsViewModel.logoutUser(jsonObject).observe(this, Observer {
                loadingProgressBar.hideProgress()
                if (it != null) {
                    if (it.login == "0") {
                        SharedPreferenceUtil.saveUserActivityId("")
                        disableFCM()
                        RealmDb().deleteRealmDatabases()
                        OneSignal.setSubscription(false)
                        SharedPreferenceUtil.remove("courses sort key")
                        SharedPreferenceUtil.remove("catalog sort key")
                        SharedPreferenceUtil.remove("base_url")
                        SharedPreferenceUtil.remove("brand_color")
                        SharedPreferenceUtil.remove("logged_in")
                        SharedPreferenceUtil.clear()
                        Toast.makeText(
                            this@CourseDetailsActivity,
                            "Please Enter Valid Portal Code",
                            Toast.LENGTH_SHORT
                        ).show()
                        val restartApp = Intent(this@CourseDetailsActivity, SplashScreenActivity::class.java)
                        // NEW_TASK together with CLEAR_TASK removes every activity in the task
                        // before the splash screen starts, so back cannot return to the course
                        // after logout.
                        restartApp.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(restartApp)
                        finish()
                    }

                } else {
                    Toast.makeText(
                        this@CourseDetailsActivity,
                        getLabelMap()["the_service_is_currently_not_available"],
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })
        } else {
            val toast = Toast.makeText(
                this,
                getString(R.string.internet_connection_required),
                Toast.LENGTH_SHORT
            )
            toast.show()

        }
    }




    private fun showDemoMaterialDialog(
        pdfUrl: String,
        fileSource: String,
        isLearnignObject: Boolean,
        mimoTypeVal: String,
        courseId: String,
        courseCompletionId: String,
        moduleID: String
    ) {
        val dialog: Dialog = DemoMaterialDialog(
            this, pdfUrl, fileSource, isLearnignObject, mimoTypeVal,
            courseId, courseCompletionId, moduleID, demoMaterialDialogCallback()
        )
        // Window sizing used by every dialog in this class: copy the window's current attributes,
        // set MATCH_PARENT width and WRAP_CONTENT height, give it a transparent background inset
        // by 60 px on each side, then apply the attributes after show().
        val params = WindowManager.LayoutParams()
        val window = dialog.window

        params.copyFrom(window?.attributes)
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        val insetDrawable = InsetDrawable(ColorDrawable(Color.TRANSPARENT), 60)
        dialog.window!!.setBackgroundDrawable(insetDrawable)
        dialog.show()
        dialog.window?.attributes = params
    }

    /**
     * Overload reached through openMediaPlayer for local demo videos. courseId!! requires the
     * courseId extra, and courseCompletionId must already be set by a details load or access
     * throws.
     */
    private fun openDemoMaterial(
        src: String,
        type: String,
        isLearningObject: Boolean,
        moduleID: String,
        mimoTypeVal: String
    ) {
        showDemoMaterialDialog(
            src, type, isLearningObject, mimoTypeVal,
            courseId!!, courseCompletionId, moduleID
        )
    }

    private fun openPdfViewer(strUrl: String) {
        val intent = Intent(this, OfflinePdfViewerActivity::class.java)
        intent.putExtra(getString(R.string.link), strUrl)
        startActivity(intent)
    }


    /**
     * Non-cancellable message dialog whose OK logs out when online. logoutDialog is a local var
     * captured by the click lambda and assigned once create() returns, so by the time OK can be
     * tapped it refers to the shown dialog. Offline, OK only shows a toast and the dialog stays
     * up.
     */
    private fun showInformativeDialog(message: String?) {
        val informativeDialogView =
            this.layoutInflater.inflate(R.layout.simple_informative_dialog, null)
        informativeDialogView.findViewById<TextView>(R.id.messageTextView).text = message
        informativeDialogView.findViewById<TextView>(R.id.okTextView).text = getLabelMap()["ok"]
        informativeDialogView.findViewById<TextView>(R.id.okTextView).setTextColor(getBrandColor())
        var logoutDialog: Dialog? = null
        informativeDialogView.findViewById<TextView>(R.id.okTextView).setOnClickListener {
            if (this.isInternetAvailable()) {
                if (logoutDialog?.isShowing == true) {
                    logoutDialog?.dismiss()
                }
                logoutApp(false)
            } else {
                Toast.makeText(
                    this,
                    getLabelMap()["functionality_not_available"],
                    Toast.LENGTH_SHORT
                ).show()

            }
        }
        val builder = AlertDialog.Builder(this)
        builder.setView(informativeDialogView)
        builder.setCancelable(false)
        logoutDialog = builder.create()
        logoutDialog?.show()

    }

    /**
     * Unlike openPdfViewer, passes the course, completion and module ids and sets
     * IS_LEARNING_OBJECT to true alongside the link.
     */
    private fun openPdfWithDetails(pdfUrl: String) {
        val intent = Intent(this, OfflinePdfViewerActivity::class.java)
        intent.putExtra("link", pdfUrl)
        intent.putExtra(getString(R.string.courseId), courseId)
        intent.putExtra(getString(R.string.completionId), courseCompletionId)
        intent.putExtra(getString(R.string.moduleId), moduleId)
        intent.putExtra("IS_LEARNING_OBJECT", true)
        startActivity(intent)
    }


    private fun playAudioFile(filePath: File, title: String) {
        audioPlayer(this, filePath.absolutePath, title)
    }

    /**
     * Once the file exists, clears audioDownloadStarted so downLoadAudioFile accepts a new
     * request, and shows the playing-shortly toast; a missing file changes nothing.
     */
    private fun checkAudioFileReady(file: File, context: Context) {
        if (file.exists()) {
            audioDownloadStarted = false
            Toast.makeText(this, Utils.getLabelMap(context)["playing_audio_shortly"], Toast.LENGTH_SHORT)
                .show()
        }
    }

    private fun downloadReferenceMaterial(
        url: String,
        context: Context,
        tag: String
    ) {
        val name = url.substringAfterLast("/")

        val file = File(AbaraApp.folder + File.separator + name)
        if (Utils.checkPermissionForStorage(context)) {
            loadingProgressBar.showProgress()
            // The library is initialized before each download with the application context
            // returned by Realm's SyncObjectServerFacade.
            AndroidNetworking.initialize(SyncObjectServerFacade.getApplicationContext())
            AndroidNetworking.download(
                url,
                AbaraApp.folder + File.separator,
                name
            )
                .setTag(tag)
                .setPriority(Priority.MEDIUM)
                .build()
                .startDownload(downloadReferenceMaterialCallback(context, this, file))
        }
    }


    /**
     * Sends position as an Int. courseDetails must be non-null, or !! throws. If sessionDetails is
     * null, "session_model" carries null.
     */
    fun openSessionDetail(position: Int) {
        if (this.isInternetAvailable()) {
            val intent = Intent(this, MyCoursesSessionDetailActivity::class.java)
            Log.e("position activity", position.toString())
            intent.putExtra("position", position)
            intent.putExtra("course_detail_model", courseDetailsGson)
            intent.putExtra(
                "session_model",
                courseDetailsGson.sessionDetails
            )
            intent.putExtra(
                "course_completion_id",
                courseDetailsGson.courseDetails!!.courseCompletionId
            )
            intent.putExtra("CHOOSE_DIFFERENT_SESSION", false)
            intent.putExtra(
                "load fragment", activeFragmentName
            )
            intent.putExtra("l_path_id", learningPathId)
            intent.putStringArrayListExtra("session_locations", courseDetailsGson.locations)
            startActivity(intent)
            overridePendingTransition(0, R.anim.fab_slide_out_to_left)
        } else {
            getLabelMap()["functionality_not_available"]?.let { showMessage(it) }
        }
    }

    /**
     * Result of an online module status save: hides the loader and, only when status is true,
     * stops any audio and reloads the course details so the new status shows. A null condition
     * does nothing more, and a null status throws at !!.
     */
    private fun onConditionResponse(condition: Condition?) {
        loadingProgressBar.hideProgress()
        if (condition != null)
            if (condition.status!!) {
                stopAudioPlayer()
                observeCourseDetails(courseId)
            }
    }

    /**
     * Gets the certificate PDF. With isLimitless, the view model's viewCertificate reply supplies
     * a certificate value that downloadFileandreturnPath turns into a local file, which
     * openCertificateFile then shows. Otherwise postRequestForPdf posts course_completion_id and
     * receives the PDF bytes in onCertificateResponse.
     */
    private fun fetchCertificate(isLimitless: Boolean) {

        val map: HashMap<String, String> = HashMap()
        map["Authorization"] =
            SharedPreferenceUtil.readString("token_type") + " " + SharedPreferenceUtil.readString("access_token")
        map["Content-Type"] = "application/json"
        val jsonObject = JSONObject()
        jsonObject.put("course_completion_id", courseCompletionId)
        println("islimitless $isLimitless")
        loadingProgressBar.showProgress()
        if (isLimitless) {
            courseDetailsViewModel.viewCertificate(jsonObject).observe(this, Observer {
                loadingProgressBar.hideProgress()
                if (it != null) {
                    if (it.status == true) {
                        // Only a true status with a non-null certificate opens anything; a false
                        // or null status just hides the loader.
                        openCertificateFile(
                            downloadFileandreturnPath(
                                it.certificate!!,
                                courseCompletionId
                            )
                        )
                    }
                }
            })
        } else {


            postRequestForPdf(
                SharedPreferenceUtil.baseUrl + "/api/my_courses/view_certificate",
                jsonObject
            )
        }


    }

    /**
     * Like openSessionDetail, but the session is identified by session_id and position travels as
     * a String, not an Int.
     */
    private fun openSessionDetailWithId(sessionId: String, position: Int) {
        if (this.isInternetAvailable()) {
            val intent = Intent(this, MyCoursesSessionDetailActivity::class.java)
            Log.e("position activity", position.toString())
            intent.putExtra("position", position.toString())
            intent.putExtra("course_detail_model", courseDetailsGson)
            intent.putExtra("session_id", sessionId)
            intent.putExtra(
                "course_completion_id",
                courseDetailsGson.courseDetails!!.courseCompletionId
            )
            intent.putExtra("CHOOSE_DIFFERENT_SESSION", false)
            intent.putExtra(
                "load fragment", activeFragmentName
            )
            intent.putExtra("l_path_id", learningPathId)
            intent.putStringArrayListExtra("session_locations", courseDetailsGson.locations)
            startActivity(intent)
            overridePendingTransition(0, R.anim.fab_slide_out_to_left)
        } else {
            getLabelMap()["functionality_not_available"]?.let { showMessage(it) }
        }
    }

    /**
     * Starts LearningObjectActivity with the visible asset list, the tapped module and its
     * position, which indexes into that list. session_model here holds only the session id as
     * text, so a null sessionDetails is sent as the string "null". Needs a connection.
     */
    fun openLearningObject(
        assetList: ArrayList<ModulesDetail>,
        moduleDetail: ModulesDetail,
        position: Int,
        courseDetailsGson: CourseDetails
    ) {
        if (isInternetAvailable(this)) {
            val intent = Intent(this, LearningObjectActivity::class.java)
            intent.putExtra(AppConstants.ASSET_LIST, assetList)
            intent.putExtra(AppConstants.MODULE_DETAIL, moduleDetail as Serializable)
            intent.putExtra(AppConstants.POSITION, position)
            intent.putExtra("course_detail_model", courseDetailsGson)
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
            intent.putExtra(getString(R.string.from_upcoming), fromUpcoming)
            startActivity(intent)
        } else {
            getLabelMap()["functionality_not_available"]?.let { showMessage(it) }
        }
    }

    /**
     * Loads course details for courseId and learningPathId. Called from onStart, onResume, swipe
     * refresh and after progress, SCORM and rating saves. courseId!! throws when the activity has
     * no courseId extra.
     */
    private fun observeCourseDetails(courseId: String?) {
        courseDetailsViewModel.getCourseDetails(courseId!!, learningPathId)
            .observe(this) { courseDetails ->
                // No reply (a network failure with nothing stored) or one without details leaves
                // both as they were; handleCourseDetailsResult shows the offline or error state.
                courseDetails?.let { courseDetailsGson = it }
                // This is also where courseCompletionId is first set, so openWebAssessment must
                // not run before the first result arrives.
                courseDetails?.courseDetails?.let { courseCompletionId = it.courseCompletionId.orEmpty() }
                handleCourseDetailsResult(this, courseId.orEmpty(), courseDetails)
            }
    }

    private fun openWebAssessment(link: String?, moduleId: String) {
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
        overridePendingTransition(0, R.anim.fab_slide_out_to_left)
    }

    /**
     * Passes the LaunchAssets object itself, not a URL string, under the link extra, together with
     * the three ids and the whole course model.
     */
    private fun openWebFileActivity(link: LaunchAssets?) {
        val intent = Intent(this, WebFileActivity::class.java)
        intent.putExtra(getString(R.string.link), link)
        intent.putExtra(getString(R.string.courseId), courseId)
        intent.putExtra(getString(R.string.completionId), courseCompletionId)
        intent.putExtra(getString(R.string.moduleId), moduleId)
        intent.putExtra("course_detail_model", courseDetailsGson)
        startActivity(intent)
        overridePendingTransition(0, R.anim.fab_slide_out_to_left)
    }

    /**
     * Asks the server how to launch a module and dispatches on moduleType: audio opens the web
     * view dialog, video goes to launchAssets, reference_material plays, shows or downloads by
     * type, assessment and survey open WebAssessmentActivity, scorm opens WebFileActivity. Other
     * types do nothing. The module's courseId and moduleId must be non-null, and
     * courseCompletionId must be set.
     */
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
                        // name!! throws when a successful reply carries no name.
                        courseName = it.name!!
                        when (it.moduleType) {
                            "audio" -> {
                                showVideoDialog(it)
                            }

                            "video" -> {
                                launchAssets(it)

                            }

                            "reference_material" -> {
                                val mimeType = Utils.getMimeType(it.link)
                                // Audio reference material plays in DownloadFileHelper's own audio
                                // player, not in this activity's audioPlayer.
                                if (mimeType.contains("audio")) {
                                    DownloadFileHelper.getInstance()
                                        .audioPlayer(this, it.link ?: "", it.name ?: "")
                                } else {
                                    // Check if the file is a YouTube Url.
                                    if (isYoutubeUrl(it.link!!)) {
                                        launchAssets(it)
                                    } else {
                                        // The type is asked of the server off the main thread,
                                        // and the file is opened back on it.
                                        Thread {
                                            val connection =
                                                URL(it.link).openConnection()
                                            // getContentType returns a header such as "text/html;
                                            // charset=utf-8", whose part before the first slash is
                                            // "text". When the server sends no Content-Type header
                                            // it returns null, and split fails on this background
                                            // thread.
                                            val contentType = connection.contentType.split("/")[0]
                                            runOnUiThread {
                                                // Text content opens in the web view, anything else is downloaded.
                                                if (contentType.equals("text")) {
                                                    openWebFileActivity(it)
                                                } else {
                                                    downloadReferenceMaterial(
                                                        it.link ?: "",
                                                        this,
                                                        it.name ?: ""
                                                    )
                                                }
                                            }
                                        }.start()
                                    }
                                }
                            }

                            "assessment", "survey" -> {
                                // moduleId here is the field that openModuleContent set, not a
                                // value from the reply.
                                openWebAssessment(it.link, moduleId)
                            }

                            "scorm" -> {
                                // Server-side SCORM plays in WebFileActivity; only downloaded
                                // packages use OfflineScormActivity.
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

    /**
     * Starts the YouTube player with the id taken from src and, when given, the LaunchAssets
     * object. Request code 301 routes its status back through onActivityResult to
     * saveModuleProgress, as for the offline player.
     */
    private fun launchYoutubePlayer(assets: LaunchAssets? = null, src: String) {
        val intent = Intent(this, YoutubePlayerActivity::class.java)
        intent.putExtra("fullScreenInd", "")
        intent.putExtra("IS_LEARNING_OBJECT", true)
        intent.putExtra(getString(R.string.youtube_id), getYoutubeVideoId(src))
        assets?.let {
            intent.putExtra(getString(R.string.link), it)
        }
        intent.putExtra(getString(R.string.courseId), courseId)
        intent.putExtra(getString(R.string.completionId), courseCompletionId)
        intent.putExtra(getString(R.string.moduleId), moduleId)
        startActivityForResult(intent, 301)
        overridePendingTransition(0, R.anim.fab_slide_out_to_left)
    }

    /**
     * Fetches the saved note into previousNote, turning a null note into an empty string. Any
     * exception, including the !! on a missing courseId, is swallowed and previousNote keeps its
     * value; it stays uninitialized until some reply arrives, which is why the note handlers check
     * isInitialized.
     */
    private fun observeCourseNotes() {
        try {
            val courseId = courseDetailsGson.courseDetails?.courseId!!
            courseDetailsViewModel.getCourseNotes(courseId)
                .observe(this) {
                    if (it != null) {
                        previousNote = it.note ?: ""
                    }
                }
        } catch (e: Exception) {
        }
    }

    /**
     * Loads recommendations by course id, keyword type, page size and page. A null argument throws
     * at its !!, which the outer catch turns into the record_not_found view. A false status shows
     * the message and ends the activity; a null reply finishes when online and shows the offline
     * panel when not.
     */
    private fun loadRecommendations(
        callbackCourseId: String?,
        type: String?,
        limit: String?,
        page: String?
    ) {
        try {
            /**
             * Method is in charge of call api to get recommendation list
             */
            courseDetailsViewModel.getRecommendationsList(
                callbackCourseId!!,
                type!!,
                limit!!,
                page!!,
                learningPathId
            ).observe(
                this
            ) {
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                if (it != null) {
                    try {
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
                                    .get("error_processing") else it.msg,
                                Toast.LENGTH_SHORT
                            ).show()
                            val intent = Intent()
                            intent.putExtra("courseId", callbackCourseId)
                            intent.putExtra("course_status_value", "-1")
                            // Same result extras as the failed details path in
                            // handleCourseDetailsResult, with course_status_value "-1".
                            this.setResult(Activity.RESULT_OK, intent)
                            finish()
                        }
                    } catch (e: Exception) {
                    }
                    toggleNoInternetView(false)
                } else {
                    if (isInternetAvailable(this)) {
                        Toast.makeText(
                            this,
                            labelMap
                                .get("the_service_is_currently_not_available"),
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
            Log.e("line 421", "course detail activity")
            findViewById<RecyclerView>(R.id.recyclerViewRecommendations).visibility = View.GONE
            findViewById<TextView>(R.id.txtRecommendationNotFound).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtRecommendationLabel).text =
                labelMap.get("recommended_course")
            findViewById<TextView>(R.id.txtRecommendationNotFound).text =
                labelMap.get("record_not_found")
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
                response = Gson().toJson(courseDetailsGson),
                clazz = CourseDetails::class.java
            )
            // readRealm must return the cached course list, or the !! throws. Each cached course
            // whose id equals courseId gets tempStatus before the whole list is saved back.
            val myCourses = realmDb.readRealm(MyCourse::class.java)
            for (i in 0 until myCourses?.courses!!.size) {
                if (myCourses.courses!!.get(i).id == courseId) {
                    myCourses.courses!!.get(i).status = tempStatus
                }
            }
            realmDb.saveApiResponse(
                Gson().toJson(myCourses, MyCourse::class.java).toString(),
                clazz = MyCourse::class.java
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
        // Uploads the ask-the-expert form with the file at filePath, which is an empty path when
        // nothing was attached. The reply's message shows on success and service-unavailable
        // otherwise; a non-null reply with a null status throws at !!.
        loadingProgressBar.showProgress()
        queryChatViewModel.sendQuery(data, File(filePath), "select_file").observe(this) {
            loadingProgressBar.hideProgress()
            Toast.makeText(
                this@CourseDetailsActivity,
                if ((it != null && it.status!!)) it.message else labelMap.get("the_service_is_currently_not_available"),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Offline taps show the message and then call onResume directly, which re-reads the extras,
     * reloads the course details and builds a new rating dialog.
     */
    private fun setupDownloadButton() {
        val ivDownloadCourse = findViewById<ImageView>(R.id.ivDownloadCourse)
        ivDownloadCourse.setOnClickListener {
            if (isInternetAvailable(this)) {
                downloadCourse()
            } else {
                showMessage(labelMap["functionality_not_available"]!!)
                onResume()
            }
        }
    }

    /**
     * A null or unrecognised type leaves both buttons and `courseType` untouched, so `courseType`
     * keeps its previous value (empty before the first match).
     * The phone and tablet buttons are both styled because `setupFabMenus` decides which one is
     * visible.
     */
    private fun applyCourseType(type: String?) {
        if (type != null) {
            when (type) {
                "0" -> {
                    findViewById<FloatingActionButton>(R.id.fabCourseTypeTablet).setImageResource(R.drawable.ic_elearning)
                    findViewById<FloatingActionButton>(R.id.fabCourseTypeTablet).backgroundTintList =
                        ColorStateList.valueOf(SharedPreferenceUtil.getInt("elearning_color"))
                    findViewById<FloatingActionButton>(R.id.fabCourseType).setImageResource(R.drawable.ic_elearning)
                    findViewById<FloatingActionButton>(R.id.fabCourseType).backgroundTintList =
                        ColorStateList.valueOf(SharedPreferenceUtil.getInt("elearning_color"))
                    courseType = getLabelMap()["elearning"].toString()
//If value is 0, then show E_Learning Icon
                }
                "1" -> {
                    findViewById<FloatingActionButton>(R.id.fabCourseTypeTablet).setImageResource(R.drawable.ic_classroom)
                    findViewById<FloatingActionButton>(R.id.fabCourseTypeTablet).backgroundTintList =
                        ColorStateList.valueOf(SharedPreferenceUtil.getInt("classroom_color"))
                    findViewById<FloatingActionButton>(R.id.fabCourseType).setImageResource(R.drawable.ic_classroom)
                    findViewById<FloatingActionButton>(R.id.fabCourseType).backgroundTintList =
                        ColorStateList.valueOf(SharedPreferenceUtil.getInt("classroom_color"))
                    courseType = getLabelMap()["classroom"].toString()
                }
                "2" -> {
                    findViewById<FloatingActionButton>(R.id.fabCourseTypeTablet).setImageResource(R.drawable.ic_webinar)
                    findViewById<FloatingActionButton>(R.id.fabCourseTypeTablet).backgroundTintList =
                        ColorStateList.valueOf(SharedPreferenceUtil.getInt("webinar_color"))
                    findViewById<FloatingActionButton>(R.id.fabCourseType).setImageResource(R.drawable.ic_webinar)
                    findViewById<FloatingActionButton>(R.id.fabCourseType).backgroundTintList =
                        ColorStateList.valueOf(SharedPreferenceUtil.getInt("webinar_color"))
                    courseType = getLabelMap()["webinar"].toString()
                }
                "3" -> {
                    findViewById<FloatingActionButton>(R.id.fabCourseTypeTablet).setImageResource(R.drawable.ic_learningpath)
                    findViewById<FloatingActionButton>(R.id.fabCourseTypeTablet).backgroundTintList =
                        ColorStateList.valueOf(SharedPreferenceUtil.getInt("learning path color"))
                    findViewById<FloatingActionButton>(R.id.fabCourseType).setImageResource(R.drawable.ic_learningpath)
                    findViewById<FloatingActionButton>(R.id.fabCourseType).backgroundTintList =
                        ColorStateList.valueOf(SharedPreferenceUtil.getInt("learning path color"))
                    courseType = getLabelMap()["lear_path"].toString()
                }
            }

        }
    }

    /**
     * Fills the offline panel that setOfflineMode toggles: the title label is parsed as HTML and
     * the icon is tinted with the brand color. The content_is_not_available_offline label must
     * exist, or !! throws.
     */
    private fun showOfflineMessage() {
        val tvOfflineTitle = findViewById<TextView>(R.id.tvOfflineTitle)
        val offline = HtmlCompat.fromHtml(
            getLabelMap()["content_is_not_available_offline"]!!,
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )
        tvOfflineTitle.text = offline

        findViewById<TextView>(R.id.tvNoDataDescription).text = getLabelMap()["content_app"]

        findViewById<CircleImageView>(R.id.ivOffline).setColorFilter(
            getBrandColor(),
            PorterDuff.Mode.SRC_IN
        )

    }

    /**
     * Builds the ask-the-expert form fields. course_id and session_id come from courseDetailsGson,
     * not from the courseId and sessionId arguments, and filepath, queryId and status are not put
     * into the map. A null id is written as the text "null" by toString(), and strip_text is
     * always "1".
     */
    private fun buildParamsMap(
        filepath: String,
        courseId: String,
        titleStr: String,
        descriptionStr: String,
        sessionId: String,
        queryId: String,
        status: String,
        instructorValue: String
    ): HashMap<String, String> {

        val map = HashMap<String, String>()

        map["course_id"] = courseDetailsGson.courseDetails?.courseId.toString()
        map["title"] = titleStr
        SharedPreferenceUtil.readString("language_id")
        map["description"] = descriptionStr
        map["session_id"] = courseDetailsGson.sessionDetails?.sessionId.toString()
        map["strip_text"] = "1"
        map["instructor_id"] = instructorValue.toString()

        return map
    }

    /**
     * Shows the horizontal recommendations list when the catalog has entries, and the not-found
     * text otherwise; catalog!! throws when results or catalog is null. The adapter is set in both
     * cases, and its listener does nothing on launch or info taps.
     */
    private fun initializeRecommendationViews() {
        if (recommendationDetails.results?.catalog?.size!! > 0) {
            findViewById<RecyclerView>(R.id.recyclerViewRecommendations).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtRecommendationLabel).text =
                getLabelMap()["recommended_course"]
            findViewById<TextView>(R.id.txtRecommendationNotFound).visibility = View.GONE
            findViewById<RecyclerView>(R.id.recyclerViewRecommendations).layoutManager =
                LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        } else {

            findViewById<RecyclerView>(R.id.recyclerViewRecommendations).visibility = View.GONE
            findViewById<TextView>(R.id.txtRecommendationNotFound).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtRecommendationLabel).text =
                getLabelMap()["recommended_course"]
            findViewById<TextView>(R.id.txtRecommendationNotFound).text =
                getLabelMap()["record_not_found"]
        }
        findViewById<RecyclerView>(R.id.recyclerViewRecommendations).adapter =
            RecommendationAdapter(this,
                getLabelMap(),
                fromUpcoming,
                recommendationDetails,
                recommendationDetails.results?.catalog!!,
                learningPathId,
                object : RecommendationAdapter.RecommendationAdapterListener {
                    override fun launchAsset(moduleDetail: Catalog, position: Int) {
                    }

                    override fun showAssestsInfoPopUp(moduleDetail: Catalog) {
                    }
                })
    }

    /**
     * R.bool.portrait_only picks the phone or the tablet set of menus and course type buttons;
     * when it is true the activity is also locked to portrait. The visible menu gets the brand
     * color and swaps its icon between more and close as it opens and closes.
     */
    private fun setupFabMenus() {
        if (resources.getBoolean(R.bool.portrait_only)) {
            findViewById<FloatingActionMenu>(R.id.fabMenuTablet).visibility = View.GONE
            findViewById<FloatingActionMenu>(R.id.fabMenu).visibility = View.VISIBLE

            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            findViewById<FloatingActionButton>(R.id.fabCourseType).visibility = View.VISIBLE
            findViewById<FloatingActionButton>(R.id.fabCourseTypeTablet).visibility = View.GONE
        } else {
            findViewById<FloatingActionMenu>(R.id.fabMenu).visibility = View.GONE
            findViewById<FloatingActionMenu>(R.id.fabMenuTablet).visibility = View.VISIBLE
            findViewById<FloatingActionButton>(R.id.fabCourseType).visibility = View.GONE
            findViewById<FloatingActionButton>(R.id.fabCourseTypeTablet).visibility = View.VISIBLE
        }
        if (resources.getBoolean(R.bool.portrait_only)) {
            findViewById<FloatingActionMenu>(R.id.fabMenu).setIconAnimated(false)
            findViewById<FloatingActionMenu>(R.id.fabMenu).menuButtonColorNormal =
                getBrandColor()
            findViewById<FloatingActionMenu>(R.id.fabMenu)
                .setOnMenuToggleListener { opened ->
                    updateFabMenuIcon(
                        this@CourseDetailsActivity,
                        opened
                    )
                }
        } else {
            findViewById<FloatingActionMenu>(R.id.fabMenuTablet).setIconAnimated(false)
            findViewById<FloatingActionMenu>(R.id.fabMenuTablet).menuButtonColorNormal =
                getBrandColor()
            findViewById<FloatingActionMenu>(R.id.fabMenuTablet)
                .setOnMenuToggleListener { opened ->
                    updateTabletFabMenuIcon(
                        this@CourseDetailsActivity,
                        opened
                    )
                }
        }
    }

    /**
     * Binds the loaded course to the views and wires every button, configuring the phone and
     * tablet variant of each and using R.bool.portrait_only to choose which one shows.
     * handleCourseDetailsResult calls it after every successful load, so adapters and listeners
     * are rebuilt each time.
     */
    @SuppressLint("SetTextI18n")
    private fun setupCourseDetailsUi() {
        val isInternetAvailable = isInternetAvailable(this)
        // Offline, for a course that is neither finished ("3") nor expired ("4"), the assigned
        // date window is checked; the outcome is only printed here.
        if (!isInternetAvailable && (courseDetailsGson.courseDetails!!.status != "3") && (courseDetailsGson.courseDetails!!.status != "4")) {
            if (!validateDate(
                    courseDetailsGson.assignCourseDetails!!.courseEndDate.toString(),
                    courseDetailsGson.assignCourseDetails!!.courseStartDate.toString()
                )
            ) {
                println(
                    "validated date in setup ui ${
                        validateDate(
                            courseDetailsGson.assignCourseDetails!!.courseEndDate.toString(),
                            courseDetailsGson.assignCourseDetails!!.courseStartDate.toString()
                        )
                    }"
                )
            }
        }

        findViewById<TextView>(R.id.txtCourseName).text = courseDetailsGson.courseDetails?.name
        // The flagged fromHtml overload exists from API 24; older devices use the deprecated
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            findViewById<TextView>(R.id.txtDescriptionDetail).text =
                Html.fromHtml(courseDetailsGson.courseDetails?.description, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            findViewById<TextView>(R.id.txtDescriptionDetail).text = Html.fromHtml(courseDetailsGson.courseDetails?.description)
        }

        applyCourseType(courseDetailsGson.courseDetails?.type)
        Typeface.createFromAsset(assets, "font/montserrat_regular.ttf")

        if (!resources.getBoolean(R.bool.portrait_only)) {
            findViewById<FloatingActionButton>(R.id.fabCourseTypeTablet).setOnClickListener {
                showCourseTypeInfo(this, it)
            }
        } else {

            findViewById<FloatingActionButton>(R.id.fabCourseType).setOnClickListener {
                showCourseTypeTooltip(this, it)
            }
        }

        // The download button shows only for courses with offline_availability "1", while online
        // and when the screen was not opened from the upcoming list.
        if (!fromUpcoming) {
            if (courseDetailsGson.courseDetails!!.offline_availability == "1") {
                if (isInternetAvailable(this)) {
                    findViewById<ImageView>(R.id.ivDownloadCourse).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.ivDownloadCourse).setImageResource(R.drawable.ic_download)
                    findViewById<ImageView>(R.id.ivDownloadCourse).backgroundTintList = ColorStateList.valueOf(getBrandColor())
                    findViewById<ImageView>(R.id.ivDownloadCourse).imageTintList = ColorStateList.valueOf(
                        ContextCompat.getColor(
                            this,
                            R.color.white
                        )
                    )
                } else {
                    findViewById<ImageView>(R.id.ivDownloadCourse).visibility = View.GONE
                }
            } else {
                findViewById<ImageView>(R.id.ivDownloadCourse).visibility = View.GONE
            }
        } else {
            findViewById<ImageView>(R.id.ivDownloadCourse).visibility = View.GONE
        }

        Glide.with(this@CourseDetailsActivity)
            .applyDefaultRequestOptions(
                GlideImageHelper.instance.getDefaultRequestOptions(
                    R.drawable.ic_photo_placeholder,
                    R.drawable.ic_photo_placeholder
                )
            )
            .load(courseDetailsGson.courseDetails?.courseThum)
            .into(findViewById<ImageView>(R.id.imgCourseDetail))



        findViewById<Button>(R.id.btnCourseDetail).text = labelMap["view_details"]
        findViewById<Button>(R.id.btnCourseDetail).background.setTint(getBrandColor())
        findViewById<Button>(R.id.btnCourseDetail).setOnClickListener {
            onCourseInfoClick(this@CourseDetailsActivity, it)
        }

        // btnCourse and the unenroll FAB both go through handleUnenrollClick, which chooses
        // between the unenroll dialog and a message from unenrollBtn and unEnrollAllowed.
        findViewById<Button>(R.id.btnCourse).setOnClickListener { view ->
            handleUnenrollClick(this@CourseDetailsActivity, view)
        }

        findViewById<ClansFloatingActionButton>(R.id.fabUnEnrollButton).setOnClickListener { view ->
            handleUnenrollClick(this@CourseDetailsActivity, view)
        }

        // The certificate button shows only when certificateValid is true, the course status is
        // "3" and certificateId is not "0"; otherwise both phone and tablet buttons are hidden.
        // certificateValid!! throws when the reply lacks it.
        if (resources.getBoolean(R.bool.portrait_only)) {
            if (!courseDetailsGson.certificateValid!!) {
                findViewById<ClansFloatingActionButton>(R.id.fabCourseCertificate).visibility = View.GONE
                findViewById<ClansFloatingActionButton>(R.id.fabCourseCertificateTablet).visibility = View.GONE
            } else if (courseDetailsGson.courseDetails?.status != "3") {
                findViewById<ClansFloatingActionButton>(R.id.fabCourseCertificate).visibility = View.GONE
                findViewById<ClansFloatingActionButton>(R.id.fabCourseCertificateTablet).visibility = View.GONE
            } else if (courseDetailsGson.courseDetails?.certificateId.toString() == "0") {
                findViewById<ClansFloatingActionButton>(R.id.fabCourseCertificate).visibility = View.GONE
                findViewById<ClansFloatingActionButton>(R.id.fabCourseCertificateTablet).visibility = View.GONE
            } else {
                findViewById<ClansFloatingActionButton>(R.id.fabCourseCertificateTablet).visibility = View.GONE
                findViewById<ClansFloatingActionButton>(R.id.fabCourseCertificate).visibility = View.VISIBLE
                findViewById<ClansFloatingActionButton>(R.id.fabCourseCertificate).colorNormal = getBrandColor()
                findViewById<ClansFloatingActionButton>(R.id.fabCourseCertificate).labelText = labelMap["certificate"]

                findViewById<ClansFloatingActionButton>(R.id.fabCourseCertificate).setOnClickListener {
                    onCertificateClick(this@CourseDetailsActivity, it)
                }
            }
        } else {

            if (!courseDetailsGson.certificateValid!!) {
                findViewById<ClansFloatingActionButton>(R.id.fabCourseCertificate).visibility = View.GONE
                findViewById<ClansFloatingActionButton>(R.id.fabCourseCertificateTablet).visibility = View.GONE
            } else if (courseDetailsGson.courseDetails?.status != "3") {
                findViewById<ClansFloatingActionButton>(R.id.fabCourseCertificate).visibility = View.GONE
                findViewById<ClansFloatingActionButton>(R.id.fabCourseCertificateTablet).visibility = View.GONE
            } else if (courseDetailsGson.courseDetails?.certificateId.toString() == "0") {
                findViewById<ClansFloatingActionButton>(R.id.fabCourseCertificate).visibility = View.GONE
                findViewById<ClansFloatingActionButton>(R.id.fabCourseCertificateTablet).visibility = View.GONE
            } else {
                findViewById<ClansFloatingActionButton>(R.id.fabCourseCertificate).visibility = View.GONE
                findViewById<ClansFloatingActionButton>(R.id.fabCourseCertificateTablet).visibility = View.VISIBLE
                findViewById<ClansFloatingActionButton>(R.id.fabCourseCertificateTablet).colorNormal = getBrandColor()
                findViewById<ClansFloatingActionButton>(R.id.fabCourseCertificateTablet).labelText = labelMap["certificate"]
                findViewById<ClansFloatingActionButton>(R.id.fabCourseCertificateTablet).setOnClickListener {
                    onTabletCertificateClick(it)
                }
            }
        }


        if (!resources.getBoolean(R.bool.portrait_only)) {
            findViewById<ClansFloatingActionButton>(R.id.fabAskTheExpertButtonTablet).colorNormal = getBrandColor()
            findViewById<ClansFloatingActionButton>(R.id.fabAskTheExpertButtonTablet).labelText = labelMap["ask_the_expert"]

            // Ask the expert appears whenever the expert workflow status is anything but "0". The
            // tablet button opens it through onInstructorsClick and the phone button through
            // onLaunchSessionClick, and both reach showAskTheExpertDialog.
            if (SharedPreferenceUtil.expertWorkFlowStatus != "0") {
                println("ask the expert id is ${courseDetailsGson.courseDetails!!.instructorId}")

                val isElearningWithInstructor =
                    (courseDetailsGson.courseDetails!!.type.equals("0")) && courseDetailsGson.courseDetails!!.instructorId != "0"
                Log.e("temp1, temp2 : ", "$isElearningWithInstructor - ${true}")
                findViewById<ClansFloatingActionButton>(R.id.fabAskTheExpertButtonTablet).visibility = View.VISIBLE
                findViewById<ClansFloatingActionButton>(R.id.fabAskTheExpertButtonTablet).setOnClickListener {
                    onInstructorsClick(it)
                }
            } else {
                findViewById<ClansFloatingActionButton>(R.id.fabAskTheExpertButtonTablet).visibility = View.GONE
            }
        } else {
            findViewById<ClansFloatingActionButton>(R.id.fabAskTheExpertButton).colorNormal = getBrandColor()
            findViewById<ClansFloatingActionButton>(R.id.fabAskTheExpertButton).labelText = labelMap["ask_the_expert"]

            if (SharedPreferenceUtil.expertWorkFlowStatus != "0") {
                println("ask the expert id is ${courseDetailsGson.courseDetails!!.instructorId}")

                val isElearningWithInstructor = (courseDetailsGson.courseDetails!!.type.equals("0")
                        && courseDetailsGson.courseDetails!!.instructorId != "0")
                Log.e("temp1, temp2 : ", "$isElearningWithInstructor - ${true}")
                findViewById<ClansFloatingActionButton>(R.id.fabAskTheExpertButton).visibility = View.VISIBLE
                findViewById<ClansFloatingActionButton>(R.id.fabAskTheExpertButton).setOnClickListener {
                    onLaunchSessionClick(it)
                }
            } else {
                findViewById<ClansFloatingActionButton>(R.id.fabAskTheExpertButton).visibility = View.GONE
            }
        }

        // The notes buttons are always shown; both handlers request the note and open the dialog
        // only once previousNote holds a value.
        if (!resources.getBoolean(R.bool.portrait_only)) {
            findViewById<ClansFloatingActionButton>(R.id.fabAddNotesButtonTablet).colorNormal = getBrandColor()
            findViewById<ClansFloatingActionButton>(R.id.fabAddNotesButtonTablet).labelText = labelMap["notes"]
            findViewById<ClansFloatingActionButton>(R.id.fabAddNotesButtonTablet).visibility = View.VISIBLE
            findViewById<ClansFloatingActionButton>(R.id.fabAddNotesButton).visibility = View.GONE
            findViewById<ClansFloatingActionButton>(R.id.fabAddNotesButtonTablet).setOnClickListener {
                onNoteLinkClick(it)
            }
        } else {
            findViewById<ClansFloatingActionButton>(R.id.fabAddNotesButton).colorNormal = getBrandColor()
            findViewById<ClansFloatingActionButton>(R.id.fabAddNotesButton).labelText = labelMap["notes"]
            findViewById<ClansFloatingActionButton>(R.id.fabAddNotesButton).visibility = View.VISIBLE
            findViewById<ClansFloatingActionButton>(R.id.fabAddNotesButtonTablet).visibility = View.GONE
            findViewById<ClansFloatingActionButton>(R.id.fabAddNotesButton).setOnClickListener {
                onNoteClick(it)
            }
        }

        if (!resources.getBoolean(R.bool.portrait_only)) {
            findViewById<ClansFloatingActionButton>(R.id.fabShareButtonTablet).colorNormal = getBrandColor()
            findViewById<ClansFloatingActionButton>(R.id.fabShareButtonTablet).labelText = "Share"
            findViewById<ClansFloatingActionButton>(R.id.fabShareButtonTablet).visibility = View.VISIBLE
            findViewById<ClansFloatingActionButton>(R.id.fabCourseShare).visibility = View.GONE
            findViewById<ClansFloatingActionButton>(R.id.fabShareButtonTablet).setOnClickListener {
                onShareLinkClick(it)
            }
        } else {
            findViewById<ClansFloatingActionButton>(R.id.fabCourseShare).colorNormal = getBrandColor()
            findViewById<ClansFloatingActionButton>(R.id.fabCourseShare).labelText = "Share"
            if (courseDetailsGson.wantToShareCourse.equals("1")) {
                findViewById<ClansFloatingActionButton>(R.id.fabCourseShare).visibility = View.VISIBLE
            } else {
                findViewById<ClansFloatingActionButton>(R.id.fabCourseShare).visibility = View.GONE
            }
            findViewById<ClansFloatingActionButton>(R.id.fabCourseShare).visibility = View.VISIBLE
            findViewById<ClansFloatingActionButton>(R.id.fabShareButtonTablet).visibility = View.GONE
            findViewById<ClansFloatingActionButton>(R.id.fabCourseShare).setOnClickListener {
                onShareClick(it)
            }
        }

        //demo material
        if (!resources.getBoolean(R.bool.portrait_only)) {


            findViewById<ClansFloatingActionButton>(R.id.fabDemoMaterialTablet).colorNormal = getBrandColor()
            findViewById<ClansFloatingActionButton>(R.id.fabDemoMaterial).visibility = View.GONE
            findViewById<ClansFloatingActionButton>(R.id.fabDemoMaterialTablet).labelText = labelMap["demo_material"]
            // demoMaterialFlag must be exactly true; null or false hides the demo button.
            if (courseDetailsGson.courseDetails?.demoMaterialFlag == true) {
                findViewById<ClansFloatingActionButton>(R.id.fabDemoMaterialTablet).visibility = View.VISIBLE
            } else {
                findViewById<ClansFloatingActionButton>(R.id.fabDemoMaterialTablet).visibility = View.GONE
            }
            findViewById<ClansFloatingActionButton>(R.id.fabDemoMaterialTablet).setOnClickListener {
                handleDemoClick(this@CourseDetailsActivity, it)
            }
        } else {

            findViewById<ClansFloatingActionButton>(R.id.fabDemoMaterial).colorNormal = getBrandColor()
            findViewById<ClansFloatingActionButton>(R.id.fabDemoMaterialTablet).visibility = View.GONE
            findViewById<ClansFloatingActionButton>(R.id.fabDemoMaterial).labelText = labelMap["demo_material"]

            if (courseDetailsGson.courseDetails?.demoMaterialFlag == true) {
                findViewById<ClansFloatingActionButton>(R.id.fabDemoMaterial).visibility = View.VISIBLE
            } else {
                findViewById<ClansFloatingActionButton>(R.id.fabDemoMaterial).visibility = View.GONE
            }

            findViewById<ClansFloatingActionButton>(R.id.fabDemoMaterial).setOnClickListener {
                onDemoMaterialClick(it)
            }
        }

        //course rules
        if (!resources.getBoolean(R.bool.portrait_only)) {
            findViewById<ClansFloatingActionButton>(R.id.fabCourseRules).visibility = View.GONE

            // The rules button appears only for a course with at least one module;
            // modulesDetails!! throws when the list is null.
            if (courseDetailsGson.modulesDetails?.size!! <= 0) {
                findViewById<ClansFloatingActionButton>(R.id.fabCourseRulesTablet).visibility = View.GONE
            } else {
                findViewById<ClansFloatingActionButton>(R.id.fabCourseRulesTablet).visibility = View.VISIBLE
                findViewById<ClansFloatingActionButton>(R.id.fabCourseRulesTablet).colorNormal = getBrandColor()
                println("rules label is ${labelMap["rule"]}")
                findViewById<ClansFloatingActionButton>(R.id.fabCourseRulesTablet).labelText = labelMap["rule"]
                findViewById<ClansFloatingActionButton>(R.id.fabCourseRulesTablet).setOnClickListener {
                    onTabletCourseRulesClick(this@CourseDetailsActivity, it)
                }
            }
        } else {
            findViewById<ClansFloatingActionButton>(R.id.fabCourseRulesTablet).visibility = View.GONE
            if (courseDetailsGson.modulesDetails?.size!! <= 0) {
                findViewById<ClansFloatingActionButton>(R.id.fabCourseRules).visibility = View.GONE
            } else {
                findViewById<ClansFloatingActionButton>(R.id.fabCourseRules).visibility = View.VISIBLE
                findViewById<ClansFloatingActionButton>(R.id.fabCourseRules).colorNormal = getBrandColor()
                println("rules label is ${labelMap["rule"]}")
                findViewById<ClansFloatingActionButton>(R.id.fabCourseRules).labelText = labelMap["rule"]
                findViewById<ClansFloatingActionButton>(R.id.fabCourseRules).setOnClickListener {
                    onCourseRulesClick(this@CourseDetailsActivity, it)
                }
            }
        }

        if (courseDetailsGson.modulesDetails?.size!! > 0) {
            // A single module with moduleId "0" stands for a session, so the section is titled
            // session_details; otherwise learning_assets is used.
            if (courseDetailsGson.modulesDetails?.size!! == 1 && (courseDetailsGson.modulesDetails?.get(
                    0
                )?.moduleId == "0")
            )
                findViewById<TextView>(R.id.txtLearningObjects).text = labelMap["session_details"]
            else findViewById<TextView>(R.id.txtLearningObjects).text = labelMap["learning_assets"]
            findViewById<RecyclerView>(R.id.recyclerViewLearningObject).layoutManager =
                LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)

        } else {
            findViewById<RecyclerView>(R.id.recyclerViewLearningObject).visibility = View.GONE
            findViewById<TextView>(R.id.txtLearningObjects).text = labelMap["no_material_available"]
        }


        // With more than one folder, a picker appears and the list shows only the first folder's
        // modules; with one folder or none, every module is listed.
        if (courseDetailsGson.allFolders?.size!! > 1) {

            findViewById<TextInputLayout>(R.id.edtSelectFolderInputLayout).hint = labelMap["select"]
            findViewById<ConstraintLayout>(R.id.folderLayout).visibility = View.VISIBLE
            findViewById<TextInputEditText>(R.id.edtSelectFolder).setText(courseDetailsGson.allFolders!![0].folderName)

            var assetList = ArrayList<ModulesDetail>()
            // Modules are matched to the first folder by folderId, so a module whose folderId
            // names no folder never appears in this mode.
            courseDetailsGson.modulesDetails?.filterTo(assetList) {
                courseDetailsGson.allFolders!![0].id == it.folderId
            }

            val courseType = courseDetailsGson.courseDetails?.type ?: "0"
            findViewById<RecyclerView>(R.id.recyclerViewLearningObject).adapter = LearningObjectAdapter(
                this,
                labelMap,
                fromUpcoming,
                courseDetailsGson,
                courseType,
                assetList,
                object : LearningObjectAdapter.LearningObjectAdapterListener {
                    override fun showAssestsInfoPopUp(moduleDetail: ModulesDetail) {
                        showAssetInfo(moduleDetail)
                    }

                    override fun launchAsset(moduleDetail: ModulesDetail, position: Int) {
                        // A moduleId "0" entry opens a session. State "0" opens the single session
                        // through openSession when sessionDetails has a sessionId. State "1" opens
                        // the classroom session named by the module's classroomSessionId when
                        // sessionDetailsNew has session details; a null sessionDetailsNew throws
                        // at !! and the catch opens the learning object instead. Every other case
                        // opens the learning object.
                        if (moduleDetail.moduleId == "0") {
                            try {
                                if (courseDetailsGson.courseDetails?.isAllSessionAllowed != null) {
                                    allSessionAllowedState =
                                        courseDetailsGson.courseDetails?.isAllSessionAllowed.toString()
                                } else {
                                    allSessionAllowedState = "0"
                                }
                            } catch (e: Exception) {
                                allSessionAllowedState = "0"
                            }

                            // instructorField counts only when it is exactly true; a null value
                            // leaves it false.
                            var isInstructorField = false
                            try {
                                if (courseDetailsGson.instructorField != null) {
                                    isInstructorField = courseDetailsGson.instructorField!!
                                }

                            } catch (e: Exception) {

                            }

                            if (allSessionAllowedState != null) {
                                if (allSessionAllowedState == "0" && !isInstructorField) {
                                    if (courseDetailsGson.sessionDetails != null) {
                                        if (courseDetailsGson.sessionDetails!!.sessionId != null) {
                                            openSession(position)
                                        } else {
                                            openLearningObject(
                                                assetList,
                                                moduleDetail,
                                                position,
                                                courseDetailsGson
                                            )
                                        }
                                    } else {
                                        openLearningObject(
                                            assetList,
                                            moduleDetail,
                                            position,
                                            courseDetailsGson
                                        )
                                    }

                                } else if (allSessionAllowedState == "1" && isInstructorField) {

                                    try {
                                        if (courseDetailsGson.sessionDetailsNew!!.sessionDetails != null) {

                                            openClassroomSession(
                                                moduleDetail.classroomSessionId.toString(),
                                                position
                                            )

                                        }
                                    } catch (e: Exception) {
                                        openLearningObject(
                                            assetList,
                                            moduleDetail,
                                            position,
                                            courseDetailsGson
                                        )
                                    }
                                } else if (allSessionAllowedState == "1" && !isInstructorField) {
                                    try {
                                        if (courseDetailsGson.sessionDetailsNew!!.sessionDetails != null) {

                                            openClassroomSession(
                                                moduleDetail.classroomSessionId.toString(),
                                                position
                                            )

                                        }
                                    } catch (e: Exception) {
                                        openLearningObject(
                                            assetList,
                                            moduleDetail,
                                            position,
                                            courseDetailsGson
                                        )
                                    }

                                } else if (allSessionAllowedState == "0" && isInstructorField) {

                                    if (courseDetailsGson.sessionDetails != null) {
                                        if (courseDetailsGson.sessionDetails!!.sessionId != null) {
                                            openSession(position)
                                        } else {
                                            openLearningObject(
                                                assetList,
                                                moduleDetail,
                                                position,
                                                courseDetailsGson
                                            )
                                        }
                                    } else {
                                        openLearningObject(
                                            assetList,
                                            moduleDetail,
                                            position,
                                            courseDetailsGson
                                        )
                                    }
                                } else {
                                    openLearningObject(
                                        assetList,
                                        moduleDetail,
                                        position,
                                        courseDetailsGson
                                    )
                                }
                            } else {
                                openLearningObject(
                                    assetList,
                                    moduleDetail,
                                    position,
                                    courseDetailsGson
                                )
                            }

                        } else {
                            // Any other module opens LearningObjectActivity with the current
                            // folder's list and the tapped position, which indexes into that list.
                            println("asset list $assetList")
                            println("asset list $moduleDetail")
                            val intent =
                                Intent(this@CourseDetailsActivity, LearningObjectActivity::class.java)
                            intent.putExtra(
                                AppConstants.ASSET_LIST,
                                assetList as Serializable
                            )
                            intent.putExtra(
                                "course_detail_model",
                                courseDetailsGson
                            )
                            intent.putExtra(AppConstants.MODULE_DETAIL, moduleDetail as Serializable)
                            intent.putExtra(AppConstants.POSITION, position)
                            intent.putExtra(getString(R.string.from_upcoming), fromUpcoming)
                            startActivity(intent)
                        }
                    }
                },
                false,
                courseDetailsGson.lpCoursePreRequisite
            )

            // The folder picker is rebuilt from allFolders on each tap; the heading text is fixed
            // here rather than read from the label map.
            findViewById<TextInputEditText>(R.id.edtSelectFolder).setOnClickListener {
                val alertDialog =
                    AlertDialog.Builder(this@CourseDetailsActivity, R.style.CustomAlertDialogTheme)

                val view = View.inflate(this@CourseDetailsActivity, R.layout.dialog_picker, null)

                // The first create() result is dropped, and a second dialog is created from the
                // same builder after setView, so the dialog that is shown contains the picker
                // view.
                var dialog: AlertDialog? = alertDialog.create()

                alertDialog.setView(view)

                if (dialog != null) {
                    dialog = null
                }

                dialog = alertDialog.create()

                val listView = view.findViewById<ListView>(
                    R.id.listView
                )
                val btnCancel = view.findViewById<Button>(
                    R.id.btnCancel
                )
                val btnDone = view.findViewById<Button>(
                    R.id.btnDone
                )
                val tvHeading = view.findViewById<TextView>(
                    R.id.tvHeading
                )

                tvHeading.text = "Select folder"


                var folderNamesList = java.util.ArrayList<String>()
                for (folder in courseDetailsGson.allFolders!!) {
                    folderNamesList.add(folder.folderName.orEmpty())
                }

                val arrayAdapter = ArrayAdapter(
                    this@CourseDetailsActivity,
                    android.R.layout.simple_list_item_1,
                    folderNamesList
                )
                listView!!.adapter = arrayAdapter
                // Row i lists the modules of allFolders[i]; rows and folders line up because the
                // names were added to folderNamesList in allFolders order.
                listView.onItemClickListener =
                    AdapterView.OnItemClickListener { adapterView, view, i, l ->
                        println("selected is ${folderNamesList[i]}")
                        findViewById<TextInputEditText>(R.id.edtSelectFolder).setText(folderNamesList[i])

                        // assetList is cleared and refilled in place, so the earlier adapter and
                        // its listeners, which hold the same list object, see the new folder's
                        // modules too.
                        assetList.clear()
                        courseDetailsGson.modulesDetails?.filterTo(assetList) {
                            courseDetailsGson.allFolders!![i].id == it.folderId
                        }

                        // A new adapter and listener replace the old ones. The listener repeats
                        // the session rules above, and here a null sessionDetails under state "1"
                        // also falls back to the learning object.
                        findViewById<RecyclerView>(R.id.recyclerViewLearningObject).adapter = LearningObjectAdapter(
                            this@CourseDetailsActivity,
                            labelMap,
                            fromUpcoming,
                            courseDetailsGson,
                            courseType,
                            assetList,
                            object : LearningObjectAdapter.LearningObjectAdapterListener {
                                override fun launchAsset(moduleDetail: ModulesDetail, position: Int) {

                                    if (moduleDetail.moduleId == "0") {

                                        try {
                                            if (courseDetailsGson.courseDetails?.isAllSessionAllowed != null) {
                                                allSessionAllowedState =
                                                    courseDetailsGson.courseDetails?.isAllSessionAllowed.toString()
                                            } else {
                                                allSessionAllowedState = "0"
                                            }
                                        } catch (e: Exception) {
                                            allSessionAllowedState = "0"
                                        }

                                        var isInstructorField = false
                                        try {
                                            if (courseDetailsGson.instructorField != null) {
                                                isInstructorField = courseDetailsGson.instructorField!!
                                            }

                                        } catch (e: Exception) {

                                        }

                                        if (allSessionAllowedState != null) {
                                            if (allSessionAllowedState == "0" && !isInstructorField) {
                                                if (courseDetailsGson.sessionDetails != null) {
                                                    if (courseDetailsGson.sessionDetails!!.sessionId != null) {
                                                        openSession(position)
                                                    } else {
                                                        openLearningObject(
                                                            assetList,
                                                            moduleDetail,
                                                            position,
                                                            courseDetailsGson
                                                        )
                                                    }
                                                } else {
                                                    openLearningObject(
                                                        assetList,
                                                        moduleDetail,
                                                        position,
                                                        courseDetailsGson
                                                    )
                                                }

                                            } else if (allSessionAllowedState == "1" && isInstructorField) {

                                                try {
                                                    if (courseDetailsGson.sessionDetailsNew!!.sessionDetails != null) {
                                                        openClassroomSession(
                                                            moduleDetail.classroomSessionId.toString(),
                                                            position
                                                        )
                                                    } else {
                                                        openLearningObject(
                                                            assetList,
                                                            moduleDetail,
                                                            position,
                                                            courseDetailsGson
                                                        )
                                                    }
                                                } catch (e: Exception) {
                                                    openLearningObject(
                                                        assetList,
                                                        moduleDetail,
                                                        position,
                                                        courseDetailsGson
                                                    )
                                                }
                                            } else if (allSessionAllowedState == "1" && !isInstructorField) {

                                                try {
                                                    if (courseDetailsGson.sessionDetailsNew!!.sessionDetails != null) {
                                                        openClassroomSession(
                                                            moduleDetail.classroomSessionId.toString(),
                                                            position
                                                        )
                                                    } else {
                                                        openLearningObject(
                                                            assetList,
                                                            moduleDetail,
                                                            position,
                                                            courseDetailsGson
                                                        )
                                                    }
                                                } catch (e: Exception) {
                                                    openLearningObject(
                                                        assetList,
                                                        moduleDetail,
                                                        position,
                                                        courseDetailsGson
                                                    )
                                                }
                                            } else if (allSessionAllowedState == "0" && isInstructorField) {

                                                if (courseDetailsGson.sessionDetails != null) {
                                                    if (courseDetailsGson.sessionDetails!!.sessionId != null) {
                                                        openSession(position)
                                                    } else {
                                                        openLearningObject(
                                                            assetList,
                                                            moduleDetail,
                                                            position,
                                                            courseDetailsGson
                                                        )
                                                    }
                                                } else {
                                                    openLearningObject(
                                                        assetList,
                                                        moduleDetail,
                                                        position,
                                                        courseDetailsGson
                                                    )
                                                }
                                            } else {
                                                openLearningObject(
                                                    assetList,
                                                    moduleDetail,
                                                    position,
                                                    courseDetailsGson
                                                )
                                            }
                                        } else {
                                            openLearningObject(
                                                assetList,
                                                moduleDetail,
                                                position,
                                                courseDetailsGson
                                            )
                                        }

                                    } else {
                                        println("asset list $assetList")
                                        val intent =
                                            Intent(this@CourseDetailsActivity, LearningObjectActivity::class.java)
                                        intent.putExtra(
                                            AppConstants.ASSET_LIST,
                                            assetList as Serializable
                                        )
                                        intent.putExtra(
                                            "course_detail_model",
                                            courseDetailsGson
                                        )
                                        intent.putExtra(getString(R.string.from_upcoming), fromUpcoming)

                                        intent.putExtra(AppConstants.MODULE_DETAIL, moduleDetail as Serializable)
                                        intent.putExtra(AppConstants.POSITION, position)
                                        startActivity(intent)
                                    }
                                }

                                override fun showAssestsInfoPopUp(moduleDetail: ModulesDetail) {
                                    showAssetInfo(moduleDetail)
                                }
                            },
                            false,
                            courseDetailsGson.lpCoursePreRequisite
                        )

                        dialog?.dismiss()
                    }
                dialog.show()

                // Cancel and Done only dismiss; a folder choice is applied as soon as its row is
                // tapped.
                btnCancel?.setOnClickListener {

                    dialog.dismiss()
                }

                btnDone?.setOnClickListener {

                    dialog.dismiss()
                }


            }

        } else {
            // With one folder or none, the adapter gets modulesDetails itself while the listener
            // hands the copy in assetList to LearningObjectActivity.
            val courseType = courseDetailsGson.courseDetails?.type ?: "0"
            val assetList = ArrayList<ModulesDetail>()
            assetList.addAll(courseDetailsGson.modulesDetails!!)
            findViewById<RecyclerView>(R.id.recyclerViewLearningObject).adapter = LearningObjectAdapter(
                this,
                labelMap,
                fromUpcoming,
                courseDetailsGson,
                courseType,
                courseDetailsGson.modulesDetails!!,
                object : LearningObjectAdapter.LearningObjectAdapterListener {
                    override fun showAssestsInfoPopUp(moduleDetail: ModulesDetail) {
                        showAssetInfo(moduleDetail)
                    }

                    override fun launchAsset(moduleDetail: ModulesDetail, position: Int) {
                        // In the unfiltered list a moduleId "0" entry opens the single session
                        // when sessionDetails has a sessionId, without the isAllSessionAllowed
                        // checks; otherwise it opens the learning object.
                        if (moduleDetail.moduleId == "0") {
                            if (courseDetailsGson.sessionDetails != null) {
                                if (courseDetailsGson.sessionDetails!!.sessionId != null) {
                                    openSession(position)
                                } else {
                                    openLearningObject(
                                        assetList,
                                        moduleDetail,
                                        position,
                                        courseDetailsGson
                                    )
                                }
                            } else {
                                openLearningObject(
                                    assetList,
                                    moduleDetail,
                                    position,
                                    courseDetailsGson
                                )
                            }

                        } else {
                            val intent =
                                Intent(this@CourseDetailsActivity, LearningObjectActivity::class.java)
                            intent.putExtra(
                                AppConstants.ASSET_LIST,
                                assetList as Serializable
                            )
                            intent.putExtra(
                                "course_detail_model",
                                courseDetailsGson
                            )
                            intent.putExtra(getString(R.string.from_upcoming), fromUpcoming)
                            intent.putExtra(AppConstants.MODULE_DETAIL, moduleDetail as Serializable)
                            intent.putExtra(AppConstants.POSITION, position)
                            startActivity(intent)
                        }
                    }
                },
                false,
                courseDetailsGson.lpCoursePreRequisite
            )
        }

    }

    /**
     * Shows the close icon while the phone menu is open and the more icon when it is closed,
     * tinted white either way.
     */
    private fun updateFabMenuIcon(activity: CourseDetailsActivity,isOpen:Boolean) {
        activity.findViewById<FloatingActionMenu>(R.id.fabMenu)
            .getMenuIconView()
            .setImageResource(if (isOpen) R.drawable.ic_close_large else R.drawable.ic_more)
        activity.findViewById<FloatingActionMenu>(R.id.fabMenu).menuIconView.setColorFilter(
            ContextCompat.getColor(activity, R.color.white));
    }

    /**
     * Shows courseType, the label set by applyCourseType, in a tooltip at the end side of
     * fabCourseType; a new tooltip is built on every tap.
     */
    private fun showCourseTypeTooltip(activity: CourseDetailsActivity,view: View) {
        val tooltip = SimpleTooltip.Builder(activity)
            .anchorView(activity.findViewById<FloatingActionButton>(R.id.fabCourseType))
            .gravity(Gravity.END)
            .animated(false)
            .textColor(R.color.white)
            .transparentOverlay(false)
            .ignoreOverlay(true)
            .showArrow(false)
            .animated(false)
            .contentView(R.layout.layout_tooltip)
            .backgroundColor(ContextCompat.getColor(activity, R.color.white))
            .transparentOverlay(false)
            .build()
        tooltip.findViewById<TextView>(R.id.textViewTooltip).setText(activity.courseType)
        tooltip.show()
    }

    private fun updateTabletFabMenuIcon(activity: CourseDetailsActivity,isOpen:Boolean) {
        activity.findViewById<FloatingActionMenu>(R.id.fabMenuTablet)
            .getMenuIconView()
            .setImageResource(if (isOpen) R.drawable.ic_close_large else R.drawable.ic_more)
        activity.findViewById<FloatingActionMenu>(R.id.fabMenuTablet).menuIconView.setColorFilter(
            ContextCompat.getColor(activity, R.color.white));
    }
    /**
     * Tooltip for a tap on the tablet course type button, built the same way as
     * showCourseTypeTooltip.
     */
    private fun showCourseTypeInfo(activity: CourseDetailsActivity,view: View) {
        val tooltip = SimpleTooltip.Builder(activity)
            .anchorView(activity.findViewById<FloatingActionButton>(R.id.fabCourseType))
            .gravity(Gravity.END)
            .animated(false)
            .textColor(R.color.white)
            .transparentOverlay(false)
            .ignoreOverlay(true)
            .showArrow(false)
            .animated(false)
            .contentView(R.layout.layout_tooltip)
            .backgroundColor(ContextCompat.getColor(activity, R.color.white))
            .transparentOverlay(false)
            .build()
        tooltip.findViewById<TextView>(R.id.textViewTooltip).setText(activity.courseType)
        tooltip.show()
    }

    /**
     * Reads the launch extras. It runs in onCreate and again on every onResume, so courseId,
     * learningPathId and the flags follow the intent the activity currently holds.
     */
    private fun readIntentExtras() {
        courseId = intent.getStringExtra("courseId")
        // intent.extras!! throws if the activity was started without any extras. A missing
        // "l_path_id" leaves learningPathId empty.
        learningPathId = if (intent.extras!!.containsKey("l_path_id")) {
            intent.getStringExtra("l_path_id") ?: ""
        } else {
            ""
        }

        isOfflineMode = intent.getBooleanExtra(getString(R.string.fromMessageDetails), false)

        fromUpcoming = intent.getBooleanExtra(getString(R.string.from_upcoming), false)
        // activeFragmentName changes only when the "load fragment" extra is present; otherwise it
        // keeps its previous value.
        if (intent?.extras?.getString("load fragment") != null) {
            activeFragmentName = intent?.extras?.getString("load fragment") ?: "learning fragment"
        }


    }

    private fun onCourseInfoClick(activity: CourseDetailsActivity, view: View) {
        activity.showCourseInfoDialog(activity.courseDetailsGson.courseDetails)
    }

    /**
     * The back and forum icons share this activity's onClick, which branches on the view id.
     */
    private fun setupHeader() {
        findViewById<TextView>(R.id.txtHeaderTitle).text = getLabelMap()["course_details"]
        findViewById<ImageView>(R.id.imgBack).setOnClickListener(this)
        findViewById<ImageView>(R.id.imgDiscussionForum).setOnClickListener(this)

    }

    /**
     * Same decision as handleUnenrollClick, taken only when btnCourse's text equals the unenroll
     * label.
     */
    private fun onCourseButtonClick(activity: CourseDetailsActivity, view: View) {
        if (activity.findViewById<Button>(R.id.btnCourse).text == activity.getLabelMap()["unenroll"]) {
            val message = when {
                activity.courseDetailsGson.courseDetails?.unenrollBtn == 1 -> {
                    if (activity.courseDetailsGson.unEnrollAllowed != 1) {
                        if (isInternetAvailable(activity)) {
                            activity.showUnEnrollDialog()
                            return
                        }
                        activity.getLabelMap()["functionality_not_available"]
                    } else {
                        activity.getLabelMap()["unenroll_new_msg"]
                    }
                }
                activity.courseDetailsGson.courseDetails?.unenrollBtn == 2 -> {
                    activity.getLabelMap()["unenroll_new_msg"]
                }
                else -> return
            }
            activity.showMessage(message!!)
        }
    }

    /**
     * previousNote!! requires a non-null note. A note typed in the dialog goes to saveNote through
     * the listener.
     */
    private fun showAddNotesDialog(previousNote: String?) {

        val addNotesAdapterListener = object : AddNotesDialog.AddNotesAdapterListener {
            override fun addNotes(notesText: String) {
                saveNote(notesText)
            }
        }


        val dialog =
            AddNotesDialog(this@CourseDetailsActivity, previousNote!!, addNotesAdapterListener)
        val wmlp = WindowManager.LayoutParams()
        wmlp.copyFrom(dialog.window?.attributes)
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT
        val back = ColorDrawable(Color.TRANSPARENT)
        val inset = InsetDrawable(back, 60)
        dialog.window!!.setBackgroundDrawable(inset)
        dialog.show()
        dialog.window?.setAttributes(wmlp)
    }

    /**
     * unenrollBtn 1 with unEnrollAllowed other than 1 opens the unenroll dialog when online and
     * shows functionality_not_available when offline. unenrollBtn 1 with unEnrollAllowed 1, or
     * unenrollBtn 2, shows unenroll_new_msg. Any other unenrollBtn, null included, does nothing.
     * The chosen label must exist, or !! throws.
     */
    private fun handleUnenrollClick(activity: CourseDetailsActivity,view: View) {
        val message = when {
            activity.courseDetailsGson.courseDetails?.unenrollBtn == 1 -> {
                if (activity.courseDetailsGson.unEnrollAllowed != 1) {
                    if (isInternetAvailable(activity)) {
                        activity.showUnEnrollDialog()
                        return
                    }
                    activity.getLabelMap()["functionality_not_available"]
                } else {
                    activity.getLabelMap()["unenroll_new_msg"]
                }
            }
            activity.courseDetailsGson.courseDetails?.unenrollBtn == 2 -> {
                activity.getLabelMap()["unenroll_new_msg"]
            }
            else -> return
        }
        activity.showMessage(message!!)
    }

    /**
     * Opens the ask-the-expert form. instructorList is taken from courseDetailsGson, courseId!!
     * and sessionIdValue!! must be non-null, and instructorField == true is passed as a flag.
     * Online submissions go through buildParamsMap and submitQueryFile; attachments go through the
     * PICK_FILE result.
     */
    private fun showAskTheExpertDialog(courseIdValue: String?, sessionIdValue: String?, instructors: ArrayList<Instructors>) {
        instructorList = courseDetailsGson.instructorList!!
        val askTheExpertDialog = AskTheExpertDialog(
            this@CourseDetailsActivity,
            courseId!!,
            sessionIdValue!!,
            courseDetailsGson.instructorField == true,
            instructorList!!,
            object :
                AskTheExpertDialog.LearningObjectAdapterListener {
                override fun getParameters(
                    filePath: String,
                    courseId: String,
                    titleStr: String,
                    descriptionStr: String,
                    sessionId: String,
                    queryId: String,
                    status: String,
                    instructorIdValue: Int
                ) {

                    if (isInternetAvailable(this@CourseDetailsActivity)) {

                        val paramsMap = buildParamsMap(
                            filepath = filePath,
                            courseId = courseId,
                            titleStr = titleStr,
                            descriptionStr = descriptionStr,
                            sessionId = sessionId,
                            queryId = "",
                            status = "",
                            instructorValue = instructorIdValue.toString()
                        )
                        submitQueryFile(paramsMap)

                    } else {
                        showMessage(
                            getLabelMap()["functionality_not_available"]!!
                        )
                    }
                }

                override fun showErrorMessage(message: String) {
                    displayMessage(message)
                }

                override fun showFileAttachment() {

                    if (isInternetAvailable(this@CourseDetailsActivity)) {
                        val intent = Intent()
                        intent.type = "*/*"
                        intent.action = Intent.ACTION_GET_CONTENT
                        // The picked file returns to onActivityResult with AppConstants.PICK_FILE,
                        // where CalculateFileSize checks its type and size.
                        startActivityForResult(intent, AppConstants.PICK_FILE)
                    } else {
                        showMessage(getLabelMap()["functionality_not_available"]!!)
                    }
                }

                override fun showInstuctorListPopUp(instructorList: ArrayList<Instructors>) {
                    showInstructorFilter(instructorList)
                }
            })
        val wmlp = WindowManager.LayoutParams()
        wmlp.copyFrom(askTheExpertDialog.window?.attributes)
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT
        val back = ColorDrawable(Color.TRANSPARENT)
        val inset = InsetDrawable(back, 60)
        askTheExpertDialog.window!!.setBackgroundDrawable(inset)
        askTheExpertDialog.show()
        askTheExpertDialog.window?.setAttributes(wmlp)
    }

    /**
     * Phone certificate tap. Without limitless the file is AbaraApp.folder/<completion id>.pdf:
     * online, an existing file is deleted and downloaded again and a missing one is downloaded;
     * offline, an existing file opens in the PDF viewer and a missing one is only logged. With
     * limitless the path comes from Realm, and offline a stored path without an extension shows
     * certificate_not_available.
     */
    private fun onCertificateClick(activity: CourseDetailsActivity,view: View) {
        activity.certificateStatus = 0
        if (!activity.limitless) {
            // For completion id 42 and a folder of /files the path is /files//42.pdf; java.io.File
            // collapses the doubled separator.
            val path = "" + AbaraApp.folder + File.separator + "/" + activity.courseCompletionId + ".pdf"
            val file = File(path)
            println("is limitless on click ${activity.limitless}")
            if (file.exists() && isInternetAvailable(activity)) {
                file.deleteRecursively()
                if (!activity.limitless) {
                    activity.downloadCertificate(false)
                } else {
                    activity.downloadCertificate(true)
                }
            } else if (file.exists() && !isInternetAvailable(activity)) {
                if (activity.limitless) {
                    val realmDb = RealmDb()
                    val offlinePdfViewerActivity = Intent(activity, OfflinePdfViewerActivity::class.java)
                    offlinePdfViewerActivity.putExtra(
                        activity.getString(R.string.link),
                        realmDb.readLimitlessPath(activity.courseCompletionId)
                    )
                    activity.startActivity(offlinePdfViewerActivity)
                } else {
                    activity.openPdfViewer(path)
                }
            } else if (!file.exists() && isInternetAvailable(activity)) {
                if (!activity.limitless) {
                    activity.downloadCertificate(false)
                } else {
                    activity.downloadCertificate(true)
                }
            } else {
                println("certificate not available")
            }
        } else {
            val realmDb = RealmDb()
            var link = ""

            // If readLimitlessPath throws, link stays empty, File("") does not exist, and the
            // online case downloads the certificate again.
            try {
                link = realmDb.readLimitlessPath(activity.courseCompletionId)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val file = File(link)
            if (file.exists() && isInternetAvailable(activity)) {
                file.deleteRecursively()
                if (!activity.limitless) {
                    activity.downloadCertificate(false)
                } else {
                    activity.downloadCertificate(true)
                }
            } else if (file.exists() && !isInternetAvailable(activity)) {
                    val offlinePdfViewerActivity =
                        Intent(activity, OfflinePdfViewerActivity::class.java)
                    offlinePdfViewerActivity.putExtra(
                        activity.getString(R.string.link),
                        link
                    )
                    activity.startActivity(offlinePdfViewerActivity)

            } else if (!file.exists() && isInternetAvailable(activity)) {
                    activity.downloadCertificate(true)
            } else {
                println("certificate not available")

                // The message shows only when a stored path exists but has no file extension; an
                // empty link stays silent.
                if (!TextUtils.isEmpty(link)) {
                    if (TextUtils.isEmpty(FilenameUtils.getExtension(link))) {
                        activity.showMessage(activity.getLabelMap()["certificate_not_available"]!!)
                    }
                }
            }
        }
    }

    /**
     * On Module click displays Assets Info dialog
     *
     * @param module the clicked module
     */
    fun showModuleDialog(module: ModulesDetail) {
        // moduleId "0" entries show session information. When isAllSessionAllowed is anything but
        // "0", one dialog opens for each entry in sessionDetailsHashMap whose key equals the
        // module's classroomSessionId; otherwise the single sessionDetails is shown if it has a
        // sessionId. instructorField false, true or null all go through these same steps.
        if (module.moduleId == "0") {
            if (courseDetailsGson.instructorField == false) {
                if (courseDetailsGson.courseDetails?.isAllSessionAllowed != "0") {
                    // sessionDetailsNew!! throws when the reply lacks it.
                    val sessionDetailsMap = courseDetailsGson.sessionDetailsNew!!.sessionDetailsHashMap
                    if (sessionDetailsMap != null) {
                        for ((id, sessionDetails) in sessionDetailsMap) {
                            if (id == "${module.classroomSessionId}") {
                                val sessionDialog: Dialog = ClassroomSessionAssetsInfoDialog(
                                    this, sessionDetails, module, courseDetailsGson.courseDetails
                                )
                                val layoutParams = WindowManager.LayoutParams()
                                layoutParams.copyFrom(sessionDialog.window?.attributes)
                                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
                                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
                                val insetDrawable = InsetDrawable(ColorDrawable(Color.TRANSPARENT), 60)
                                sessionDialog.window!!.setBackgroundDrawable(insetDrawable)
                                sessionDialog.show()
                                sessionDialog.window?.attributes = layoutParams
                            }
                        }
                    }
                    return
                }
                if (courseDetailsGson.sessionDetails == null) return
                if (courseDetailsGson.sessionDetails!!.sessionId == null) return
                val assetsAlertDialog: Dialog = ClassroomSessionAssetsInfoDialog(
                    this, courseDetailsGson.sessionDetails!!, module, courseDetailsGson.courseDetails
                )
                val layoutParams = WindowManager.LayoutParams()
                layoutParams.copyFrom(assetsAlertDialog.window?.attributes)
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
                val insetDrawable = InsetDrawable(ColorDrawable(Color.TRANSPARENT), 60)
                assetsAlertDialog.window!!.setBackgroundDrawable(insetDrawable)
                assetsAlertDialog.show()
                assetsAlertDialog.window?.attributes = layoutParams
            } else {
                if (courseDetailsGson.instructorField == false) return
                if (courseDetailsGson.courseDetails?.isAllSessionAllowed != "0") {
                    val sessionDetailsMap = courseDetailsGson.sessionDetailsNew!!.sessionDetailsHashMap
                    if (sessionDetailsMap != null) {
                        for ((id, sessionDetails) in sessionDetailsMap) {
                            if (id == "${module.classroomSessionId}") {
                                val sessionDialog: Dialog = ClassroomSessionAssetsInfoDialog(
                                    this, sessionDetails, module, courseDetailsGson.courseDetails
                                )
                                val layoutParams = WindowManager.LayoutParams()
                                layoutParams.copyFrom(sessionDialog.window?.attributes)
                                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
                                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
                                val insetDrawable = InsetDrawable(ColorDrawable(Color.TRANSPARENT), 60)
                                sessionDialog.window!!.setBackgroundDrawable(insetDrawable)
                                sessionDialog.show()
                                sessionDialog.window?.attributes = layoutParams
                            }
                        }
                    }
                    return
                }
                if (courseDetailsGson.sessionDetails == null) return
                if (courseDetailsGson.sessionDetails!!.sessionId == null) return
                val assetsAlertDialog: Dialog = ClassroomSessionAssetsInfoDialog(
                    this, courseDetailsGson.sessionDetails!!, module, courseDetailsGson.courseDetails
                )
                val layoutParams = WindowManager.LayoutParams()
                layoutParams.copyFrom(assetsAlertDialog.window?.attributes)
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
                val insetDrawable = InsetDrawable(ColorDrawable(Color.TRANSPARENT), 60)
                assetsAlertDialog.window!!.setBackgroundDrawable(insetDrawable)
                assetsAlertDialog.show()
                assetsAlertDialog.window?.attributes = layoutParams
            }

        } else {
            // Other modules show AssetsInfoDialog; its answer action opens the launch_answersheet
            // path under base_url in WebAssessmentActivity for this module.
            val assetsAlertDialog: Dialog = AssetsInfoDialog(
                this,
                module,
                object : AssetsInfoDialog.AssetsInfoDialogListener {
                    override fun onAssetAnswerClickListener() {
                        openWebAssessment(
                            "${SharedPreferenceUtil.readString("base_url")}/api/my_courses/launch_answersheet",
                            module.moduleId!!
                        )
                    }
                }
            )
            val layoutParams = WindowManager.LayoutParams()
            layoutParams.copyFrom(assetsAlertDialog.window?.attributes)
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            val insetDrawable = InsetDrawable(ColorDrawable(Color.TRANSPARENT), 60)
            assetsAlertDialog.window!!.setBackgroundDrawable(insetDrawable)
            assetsAlertDialog.show()
            assetsAlertDialog.window?.attributes = layoutParams
        }
    }

    /**
     * Tablet twin of onCertificateClick with the same local file, Realm path, connectivity and
     * download rules, reached from fabCourseCertificateTablet.
     */
    private fun onTabletCertificateClick(v: View) {
        certificateStatus = 0
        if (!limitless) {
            val path = AbaraApp.folder.toString() + File.separator + '/' + courseCompletionId + ".pdf"
            val file = File(path)
            println("is limitless on click $limitless")
            if (file.exists() && isInternetAvailable(this)!!) {
                file.deleteRecursively()
                if (!limitless) {
                    downloadCertificate(false)
                } else {
                    downloadCertificate(true)
                }
            } else if (file.exists() && !isInternetAvailable(this)!!) {
                if (limitless) {
                    val realmDb = RealmDb()
                    val intent = Intent(this, OfflinePdfViewerActivity::class.java)
                    intent.putExtra(
                        getString(R.string.link),
                        realmDb.readLimitlessPath(courseCompletionId)
                    )
                    startActivity(intent)
                } else {
                    openPdfViewer(path)
                }
            } else if (!file.exists() && isInternetAvailable(this)!!) {
                if (!limitless) {
                    downloadCertificate(false)
                } else {
                    downloadCertificate(true)
                }
            } else {
                println("certificate not available")
            }
        } else {
            var filePath = ""
            val realmDb = RealmDb()
            try {
                filePath = realmDb.readLimitlessPath(courseCompletionId)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val file = File(filePath)
            if (file.exists() && isInternetAvailable(this)!!) {
                file.deleteRecursively()
                if (!limitless) {
                    downloadCertificate(false)
                } else {
                    downloadCertificate(true)
                }
            } else if (file.exists() && !isInternetAvailable(this)!!) {
                val intent = Intent(this, OfflinePdfViewerActivity::class.java)
                intent.putExtra(getString(R.string.link), filePath)
                startActivity(intent)
            } else if (!file.exists() && isInternetAvailable(this)!!) {
                downloadCertificate(true)
            } else {
                println("certificate not available")
                if (!TextUtils.isEmpty(filePath) && TextUtils.isEmpty(
                        FilenameUtils.getExtension(
                            filePath
                        )
                    )
                ) {
                    showMessage(labelMap["certificate_not_available"]!!)
                }
            }
        }
    }

    /**
     * Shows course information with progressBarPercentage; courseDetailsInfo and sessionDetails
     * must both be non-null, or !! throws.
     */
    private fun showCourseInfoDialog(courseDetailsInfo: CourseDetails_?) {
        val instructorsInfoDialog: Dialog = CourseInforDetailsDialog(
            this,
            courseDetailsInfo!!,
            courseDetailsGson.sessionDetails!!,
            progressBarPercentage
        )
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(instructorsInfoDialog.window?.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        val insetDrawable = InsetDrawable(ColorDrawable(Color.TRANSPARENT), 60)
        instructorsInfoDialog.window!!.setBackgroundDrawable(insetDrawable)
        instructorsInfoDialog.show()
        instructorsInfoDialog.window?.attributes = layoutParams
    }

    /**
     * Phone ask-the-expert tap. It needs a connection and a loaded sessionDetails; the session id,
     * or "0" when it is null, is passed to the dialog whatever instructorField holds, and
     * instructorList!! must be non-null.
     */
    private fun onLaunchSessionClick(view: View) {
        if (!isInternetAvailable(this)!!) {
            showMessage(labelMap["functionality_not_available"]!!)
        } else {
            val sessionId = courseDetailsGson.sessionDetails!!.sessionId
            val instructors = courseDetailsGson.instructorList
            val sessionIdValue =
                if (courseDetailsGson.instructorField != null && courseDetailsGson.instructorField!!) {
                    courseDetailsGson.sessionDetails!!.sessionId ?: "0"
                } else {
                    courseDetailsGson.sessionDetails!!.sessionId ?: "0"
                }
            showAskTheExpertDialog(
                courseId,
                sessionIdValue,
                instructors!!
            )
        }
    }

    private fun displayMessage(message: String) {
        showMessage(message)
    }

    private fun onInstructorsClick(view: View) {
        if(!isInternetAvailable(this)){
            showMessage(labelMap["functionality_not_available"] as String)
        } else {
            val courseIdValue = courseId
            val sessionIdValue = if (courseDetailsGson.instructorField == true) {
                courseDetailsGson.sessionDetails!!.sessionId ?: "0"
            } else {
                courseDetailsGson.sessionDetails!!.sessionId ?: "0"
            }
            showAskTheExpertDialog(courseIdValue, sessionIdValue, courseDetailsGson.instructorList!!)
        }
    }

    /**
     * Row 0 leaves instructorId as it is; any row n above 0 stores n - 1, so row 3 gives 2.
     */
    private fun showInstructorFilter(instructorList: ArrayList<Instructors>) {
        val dialog = FilterInstructorList(this, instructorList,
            object : FilterInstructorList.FilterDialogListener {
                override fun onFilterSelected(item: String, position: Int) {
                    if (position > 0) {
                        instructorId = position-1
                    }
                }
            })

        // Set Dialog Properties
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window?.attributes)
        // FILL_PARENT is the older name for MATCH_PARENT and has the same value.
        layoutParams.width = WindowManager.LayoutParams.FILL_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT

        // Show Dialog
        val color = ColorDrawable(Color.TRANSPARENT)
        val inset = InsetDrawable(color, 60)
        dialog.window!!.setBackgroundDrawable(inset)
        dialog.show()

        dialog.window?.attributes = layoutParams
    }


    /**
     * If no notes reply has been delivered before the isInitialized check, previousNote is still
     * uninitialized and this tap opens nothing; once a reply has set it, the dialog opens with
     * that note.
     */
    private fun onNoteClick(view: View) {
        if(!isInternetAvailable(this)){
            showMessage(labelMap["functionality_not_available"] as String)
        } else {
            observeCourseNotes()
            if (::previousNote.isInitialized) {
                showAddNotesDialog(previousNote)
            }
        }
    }

    private fun showCourseRules() {
        val dialog = CourseRulesDialog(this, courseDetailsGson)

        // Set Dialog Properties
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window?.attributes)
        layoutParams.width = WindowManager.LayoutParams.FILL_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT

        // Show Dialog
        val color = ColorDrawable(Color.TRANSPARENT)
        val inset = InsetDrawable(color, 60)
        dialog.window!!.setBackgroundDrawable(inset)
        dialog.show()

        dialog.window?.attributes = layoutParams
    }

    /**
     * Tablet twin of onNoteClick, with the same connection and previousNote checks.
     */
    private fun onNoteLinkClick(view: View) {
        if(!isInternetAvailable(this)){
            showMessage(labelMap["functionality_not_available"] as String)
        } else {
            observeCourseNotes()
            if (::previousNote.isInitialized) {
                showAddNotesDialog(previousNote)
            }
        }
    }

    /**
     * Shares shareLink through the dialog's actions. Each app action builds an ACTION_SEND text
     * intent, finds a resolving activity whose lower-cased package name starts with the given
     * prefix, pins the intent to it and starts it; with no match a toast says the app is missing.
     * Email uses a mailto: intent, and the link action copies the text to the clipboard.
     */
    private fun showShareDialog(shareLink : String) {
        val shareAdapterListener = object : ShareDialog.ShareAdapterListener {
            override fun linkedInLogin(message: String) {
                var intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                intent.putExtra(Intent.EXTRA_TEXT, message);
                val pm: PackageManager = packageManager
                // queryIntentActivities with flags 0 lists the activities that accept this intent;
                // from Android 11 only packages visible to this app are returned.
                val activityList = pm.queryIntentActivities(intent,0)
                var linkedInAppFound = false
                for(app in activityList)
                {
                    if(app.activityInfo.packageName.lowercase(Locale.getDefault()).startsWith("com.linkedin"))
                    {
                        // setPackage sends the intent straight to that app, so no chooser appears.
                        intent.setPackage(app.activityInfo.packageName)
                        linkedInAppFound = true
                        break
                    }
                }
                if (linkedInAppFound) {
                    startActivity(intent)
                } else {
                    Toast.makeText(this@CourseDetailsActivity, "LinkedIn app not Insatlled in your mobile", Toast.LENGTH_LONG).show()
                }
            }

            override fun shareEmail(message: String) {
                // ACTION_SENDTO with a mailto: Uri is answered only by mail apps; the recipient
                // list is empty and the subject is the course name, or empty when that is null.
                val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf<String>())
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, courseDetailsGson.courseDetails?.name ?: "")
                emailIntent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(emailIntent);
            }

            override fun shareFacebook(message: String) {
                var facebookintent = Intent(Intent.ACTION_SEND)
                facebookintent.type = "text/plain"

                val strTitle: String = message
                val strAppLink: String = message

                facebookintent.putExtra(Intent.EXTRA_TITLE, strTitle);
                facebookintent.putExtra(Intent.EXTRA_TEXT, strAppLink);

                var facebookAppFound = false
                val matches: List<ResolveInfo> = packageManager.queryIntentActivities(facebookintent, 0)

                for (info in matches) {
                    if (info.activityInfo.packageName.lowercase(Locale.getDefault()).startsWith(FACEBOOK_PACKAGE_NAME)) {
                        facebookintent.setPackage(info.activityInfo.packageName)
                        facebookAppFound = true
                        break
                    }
                }
                if (facebookAppFound) {
                    startActivity(facebookintent)
                } else {
                    Toast.makeText(this@CourseDetailsActivity, "Facebook app not Insatlled in your mobile", Toast.LENGTH_LONG).show()
                }
            }

            override fun shareLink(message: String) {
                var clipboard = getSystemService(
                    Context.CLIPBOARD_SERVICE
                ) as ClipboardManager
                // The clip label is the fixed text "label"; the message is the text that gets
                // pasted.
                var clip = ClipData.newPlainText("label", message);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(this@CourseDetailsActivity, "Link is copied Successfully", Toast.LENGTH_LONG).show()
            }

            override fun shareTwetter(message: String) {
                var intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                intent.putExtra(Intent.EXTRA_TEXT, message);
                val pm: PackageManager = packageManager
                val activityList = pm.queryIntentActivities(intent,0)
                var twitterAppFound = false
                for(app in activityList)
                {
                    if(app.activityInfo.packageName.lowercase(Locale.getDefault()).startsWith(
                            TWITTER_PACKAGE_NAME))
                    {
                        intent.setPackage(app.activityInfo.packageName)
                        twitterAppFound = true
                        break
                    }
                }
                if (twitterAppFound) {
                    startActivity(intent)
                } else {
                    Toast.makeText(this@CourseDetailsActivity, "Twitter app not Insatlled in your mobile", Toast.LENGTH_LONG).show()
                }
            }
        }

        val dialog = ShareDialog(this, shareLink, shareAdapterListener)

        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window?.attributes)
        layoutParams.width = WindowManager.LayoutParams.FILL_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT

        val color = ColorDrawable(Color.TRANSPARENT)
        val inset = InsetDrawable(color, 60)
        dialog.window!!.setBackgroundDrawable(inset)
        dialog.show()

        dialog.window?.attributes = layoutParams
    }

    private fun onShareClick(view: View) {
        if(!isInternetAvailable(this)){
            showMessage(labelMap["functionality_not_available"] as String)
        } else {
            showShareDialog(courseDetailsGson.shareDeepLink.toString())
        }
    }

    /**
     * On confirm, the connection is checked again and unEnroll is called. A true status closes the
     * dialog and ends this screen with unenrolled true; a false or null reply only hides the
     * loader and leaves the dialog open.
     */
    private fun showUnEnrollDialog() {
        val unEnrollDialog = UnEnrollDialog(this, object : UnEnrollDialog.UnEnrollDialogListener {
            override fun unEnrollCourse(dialog: UnEnrollDialog) {
                loadingProgressBar.showProgress()
                if(!isInternetAvailable(this@CourseDetailsActivity)){
                    loadingProgressBar.hideProgress()
                    dialog.dismiss()
                    showMessage(labelMap["functionality_not_available"] as String)
                } else {
                    // The course id sent comes from courseDetails, not from the courseId extra,
                    // and both !! need a loaded course with an id.
                    courseDetailsViewModel.unEnroll(courseDetailsGson.courseDetails!!.courseId!!)
                        .observe(this@CourseDetailsActivity) { it ->
                        val activity = this@CourseDetailsActivity
                        activity.loadingProgressBar.hideProgress()
                        if (it != null && it.status!!) {
                            dialog.dismiss()
                            activity.finishWithResult(true)
                            activity.finish()
                            Toast.makeText(activity, it.message, Toast.LENGTH_SHORT)
                                .show()
                        }
                    }
                }
            }
        })
        unEnrollDialog.show()
        unEnrollDialog.window!!.setLayout(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
    }

    private fun onShareLinkClick(view: View) {
        if(!isInternetAvailable(this)){
            showMessage(labelMap["functionality_not_available"] as String)
        } else {
            showShareDialog(courseDetailsGson.shareDeepLink.toString())
        }
    }

    /**
     * unenrollBtn 0 hides btnCourse; any other value, null included, shows it with the unenroll
     * label and the brand tint.
     */
    private fun updateUnenrollButton(courseDetails: CourseDetails) {
        val shouldHideButton = courseDetails.courseDetails?.unenrollBtn == 0

        if (shouldHideButton) {
            findViewById<Button>(R.id.btnCourse).visibility = View.GONE
        } else {
            findViewById<Button>(R.id.btnCourse).visibility = View.VISIBLE
            findViewById<Button>(R.id.btnCourse).text = labelMap["unenroll"]
            findViewById<Button>(R.id.btnCourse).background.setTint(getBrandColor())
        }
    }

    private fun onDemoMaterialClick(view: View) {
        if (!demoClicked) {
            demoClicked = true
        } else {
            showToastShort(getString(R.string.please_wait_while_demo_material_will_open))
            return
        }
        openDemoMaterial()
    }

    /**
     * Each start observes the connectivity LiveData: connected hides the offline panel, reads
     * reason_default and reloads the course details; disconnected shows the offline panel.
     * courseId!! needs the courseId extra.
     */
    override fun onStart() {
        super.onStart()
        courseDetailsViewModel.isConnected.observe(this) { isConnected ->
            if (isConnected == true) {
                showNoInternet(false)
                methodType = SharedPreferenceUtil.readString("reason_default")
                observeCourseDetails(courseId!!)
                return@observe
            }
            showNoInternet(true)
        }
    }

    /**
     * Shows a launch asset in a non-cancellable dialog. Image links load into the image view with
     * Glide; anything else loads in the web view with JavaScript and DOM storage on. Closing opens
     * showConfirmationDialog, whose answers save status "2" or "1". The argument must be a
     * LaunchAssets, or the cast throws ClassCastException.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun showVideoDialog(launchAssets: Any?) {
        val dialog = Dialog(this@CourseDetailsActivity)
        dialog.setContentView(R.layout.dialog_webview)
        dialog.setCancelable(false)

        val ivClose: ImageView = dialog.findViewById(R.id.ivClose)
        val ivDialogImage: NetworkImageView = dialog.findViewById(R.id.ivDialogImage)
        val courseName: TextView = dialog.findViewById(R.id.tvCourseName)
        val webView: WebView = dialog.findViewById(R.id.webView)
        val progressBar: ProgressBar = dialog.findViewById(R.id.progressBar)

        val data: LaunchAssets = launchAssets as LaunchAssets
        courseName.text = data.name
        // link!! and the !! on the MIME type throw when the asset has no link or the helper cannot
        // type it.
        val typeCheck = Utils.getMimeType(data.link!!)
        if (typeCheck!!.contains("image")) {
            ivDialogImage.visibility = View.VISIBLE
            webView.visibility = View.GONE

            val manager: RequestManager = Glide.with(this).applyDefaultRequestOptions(
                GlideImageHelper.getInstance().getDefaultRequestOptions(
                    R.drawable.file_mp4, R.drawable.file_mp4
                )
            )
            manager
                .load(data.link!!)
                .into(ivDialogImage)
        } else {
            webView.loadUrl(data.link.toString())
        }

        // hide the loader once the page is loaded
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                progressBar.visibility = View.GONE
            }
        }
        webView.webChromeClient = MyWebChromeClient()
        webView.settings.javaScriptEnabled = true
        webView.settings.allowFileAccess = true
        webView.isVerticalScrollBarEnabled = true
        webView.settings.domStorageEnabled = true
        webView.isHorizontalScrollBarEnabled = true
        webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        webView.settings.useWideViewPort = true
        // File access stays on for the page, while pages loaded from file URLs cannot read other
        // files or other origins.
        webView.settings.allowFileAccessFromFileURLs = false
        webView.settings.allowUniversalAccessFromFileURLs = false
        dialog.show()

        ivClose.setOnClickListener {
            dialog.dismiss()
            showConfirmationDialog()
        }
    }

    private fun handleDemoClick(activity: CourseDetailsActivity, view: View) {
        if (!activity.demoClicked) {
            activity.demoClicked = true
            activity.openDemoMaterial()
        } else {
            activity.showToastShort(activity.getString(R.string.please_wait_while_demo_material_will_open))
        }
    }

    /**
     * The phone and tablet rules buttons both just show the course rules again.
     */
    private fun onCourseRulesClick(activity: CourseDetailsActivity, view: View?) {
        activity.showCourseRules()
    }


    /**
     * Local-file counterpart of showVideoDialog for downloaded audio: the module name goes into
     * tvUnEnroll, the file path loads in the VideoEnabledWebView, and closing opens the
     * confirmation dialog. data.file!! must be non-null.
     */
    @SuppressLint("SetJavaScriptEnabled", "NewApi")
    private fun showOfflineModuleDialog(data: ModulesDetail) {
        val dialog = Dialog(this@CourseDetailsActivity)
        dialog.setContentView(R.layout.dialog_webview)
        dialog.setCancelable(false)

        dialog.findViewById<TextView>(R.id.tvUnEnroll).text = data.name

        val typeCheck = Utils.getMimeType(data.file!!)
        if (typeCheck!!.contains("image")) {
            dialog.findViewById<NetworkImageView>(R.id.ivDialogImage).visibility =
                View.VISIBLE
            dialog.findViewById<VideoEnabledWebView>(R.id.webView).visibility = View.GONE

            val manager: RequestManager = Glide.with(this).applyDefaultRequestOptions(
                GlideImageHelper.getInstance().getDefaultRequestOptions(
                    R.drawable.file_mp4, R.drawable.file_mp4
                )
            )
            manager
                .load(data.file!!)
                .into(findViewById<NetworkImageView>(R.id.ivDialogImage))
        } else {
            dialog.findViewById<VideoEnabledWebView>(R.id.webView)
                .loadUrl(data.file.toString())
        }


        // hide the loader once the page is loaded
        dialog.findViewById<VideoEnabledWebView>(R.id.webView).webViewClient =
            object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    dialog.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                }
            }
        dialog.findViewById<VideoEnabledWebView>(R.id.webView).webChromeClient =
            MyWebChromeClient()
        dialog.findViewById<VideoEnabledWebView>(R.id.webView).settings.javaScriptEnabled =
            true
        dialog.findViewById<VideoEnabledWebView>(R.id.webView).settings.allowFileAccess =
            true
        dialog.findViewById<VideoEnabledWebView>(R.id.webView).isVerticalScrollBarEnabled =
            true
        dialog.findViewById<VideoEnabledWebView>(R.id.webView).settings.domStorageEnabled =
            true
        dialog.findViewById<VideoEnabledWebView>(R.id.webView).isHorizontalScrollBarEnabled =
            true
        dialog.findViewById<VideoEnabledWebView>(R.id.webView).scrollBarStyle =
            View.SCROLLBARS_INSIDE_OVERLAY
        dialog.findViewById<VideoEnabledWebView>(R.id.webView).settings.useWideViewPort =
            true
        dialog.findViewById<VideoEnabledWebView>(R.id.webView).settings.allowFileAccessFromFileURLs =
            false
        dialog.findViewById<VideoEnabledWebView>(R.id.webView).settings.allowUniversalAccessFromFileURLs =
            false
        dialog.show()

        dialog.findViewById<ImageView>(R.id.ivUnEnrollClose).setOnClickListener {
            dialog.dismiss()
            showConfirmationDialog()
        }
    }

    private fun submitRating(course: String?, rating: String?) {
        // The string "0.0" in selectedRating means no star was chosen. course and rating must be
        // non-null once past this check.
        if (selectedRating == "0.0") {
            Toast.makeText(
                this@CourseDetailsActivity,
                "Please select rating value..",
                Toast.LENGTH_SHORT
            ).show()
        } else {
            val activity: CourseDetailsActivity = this
            // The reply goes to onRatingSubmitted with the course id so the details reload after a
            // successful rating.
            courseDetailsViewModel.addCourseRating(course!!, rating!!).observe(this)
            { rating: CourseRating? ->
                onRatingSubmitted(
                    activity, course, rating
                )
            }
        }
    }

    private fun onTabletCourseRulesClick(activity: CourseDetailsActivity, view: View?) {
        activity.showCourseRules()
    }


    /**
     * A true status shows the thanks label and reloads the details; a false status shows
     * error_processing. A null reply finishes the screen when online and shows the offline panel
     * when offline. Exceptions in the status branch are swallowed.
     */
    private fun onRatingSubmitted(
        activity: CourseDetailsActivity, course: String, rating: CourseRating?
    ) {
        activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        if (rating != null) {
            try {
                if (rating.status == true) {

                    activity.findViewById<ConstraintLayout>(R.id.mainLayout).visibility = View.VISIBLE
                    activity.courseRating = rating
                    activity.findViewById<TextView>(R.id.txtCourseRating).text = activity.labelMap["thanks_rating"]
                    activity.findViewById<ConstraintLayout>(R.id.layoutButton).visibility = View.VISIBLE
                    activity.observeCourseDetails(course)
                } else {
                    Toast.makeText(
                        activity,
                        activity.labelMap["error_processing"],
                        Toast.LENGTH_SHORT
                    ).show()
                }


            } catch (e: Exception) {

            }
            activity.showNoInternet(false)
        } else if (isInternetAvailable(activity)) {
            // If the internet is available but the response is empty
            Toast.makeText(
                activity,
                activity.labelMap["the_service_is_currently_not_available"],
                Toast.LENGTH_SHORT
            ).show()
            activity.finish()
        } else {
            // If there is no internet

            activity.showNoInternet(true)
        }
    }

    /**
     * Folder picker variant that keeps its list in a Ref.ObjectRef: choosing a folder puts a new
     * list in element, so every holder of the Ref sees it. Taps in its adapter open
     * showOfflineModuleDialog instead of the online launch paths.
     */
    private fun showFolderPicker(
        activity: CourseDetailsActivity,
        assetList: Ref.ObjectRef<ArrayList<ModulesDetail>>,
        type: String,
        view: View,
    ) {
        val dialog = FolderCourseListDialog(
            activity,
            activity.courseDetailsGson.allFolders!!,
            object : FolderCourseListDialog.FolderDialogListener {
                override fun onFolderSelected(item: AllFolder, position: Int) {
                    activity.findViewById<TextInputEditText>(R.id.edtSelectFolder)
                        .setText(item.folderName)
                    assetList.element = arrayListOf()
                    activity.courseDetailsGson.modulesDetails?.let {
                        for (module in it) {
                            if (module.folderId == item.id) {
                                assetList.element.add(module)
                            }
                        }
                    }
                    activity.findViewById<RecyclerView>(R.id.recyclerViewLearningObject)
                        .adapter = LearningObjectAdapter(
                        activity,
                        activity.labelMap,
                        activity.fromUpcoming,
                        activity.courseDetailsGson,
                        type,
                        assetList.element,
                        object : LearningObjectAdapter.LearningObjectAdapterListener {
                            override fun launchAsset(moduleDetail: ModulesDetail, position: Int) {
                                activity.showOfflineModuleDialog(moduleDetail)
                            }

                            override fun showAssestsInfoPopUp(moduleDetail: ModulesDetail) {
                                activity.showAssetInfo(moduleDetail)
                            }
                        }, lpPreRequisite = activity.courseDetailsGson.lpCoursePreRequisite
                    )
                }
            },
        )
        dialog.show()
    }

    /**
     * Online, the note goes through updateNotes. Offline, the update_note request is stored in
     * Realm and the note is copied into the cached course's addNote. When the cache has no
     * addNote, the ?. chain changes nothing and the cached course is saved back as it was read;
     * courseId!! needs the extra.
     */
    private fun saveNote(noteText: String) {
        val reqParam: JSONObject = JSONObject()
        reqParam.put("course_id", courseDetailsGson.courseDetails?.courseId)
        reqParam.put("note", noteText)

        if (!isInternetAvailable(this)) {
            val realmClass = RealmDb()
            realmClass.saveApiRequest(
                SharedPreferenceUtil.getBaseUrl() + "/api/my_courses/update_note",
                AddNote::class.java,reqParam
            )
            // Handle offline scenario
            val details = realmClass.readRealmCourseDetail(courseId!!, CourseDetails::class.java)

            val addNote = details?.addNote
            addNote?.success = true
            addNote?.note = noteText
            addNote?.courseId = courseId
            details?.addNote = addNote

            realmClass.saveCourseDetails(courseId!!, Gson().toJson(details), CourseDetails::class.java)
        } else {
            // Handle online scenario
            courseDetailsViewModel.updateNotes(courseId!!, noteText)
                .observe(this) { result -> handleAddNoteResponse(result) }
        }
    }

    /**
     * Opens the non-cancellable audio dialog for strUrl. isPaused is reset so the first tap loads
     * the track fresh; the play button toggles through onPlayPauseClick and the icon goes through
     * onPlayAudioClick.
     */
    fun audioPlayer(context: Context, strUrl: String, strTitle: String) {
        isPaused = false
        // initialize alert dialog
        val builder = AlertDialog.Builder(context)
        builder.setCancelable(false)

        // set custom layout
        val mInflater = LayoutInflater.from(context)
        val playerView = mInflater.inflate(R.layout.layout_audio_player, null, false)
        // set custom layout to dialog
        builder.setView(playerView)
        findViewById<TextView>(R.id.tvMediaTitle).text = strTitle

        // icon click listener
        val audioIcon = playerView.findViewById<ImageView>(R.id.ivAudioIcon)
        val audioClickListener = View.OnClickListener { view -> onPlayAudioClick(strTitle, context, view) }
        // on icon click event
        audioIcon.setOnClickListener(audioClickListener)

        // button play and pause
        val btnPlayPause = playerView.findViewById<ImageView>(R.id.btnPlayAudio)
        btnPlayPause.setBackgroundResource(R.drawable.ic_play_white)

        // on button click event
        btnPlayPause.setOnClickListener {
            onPlayPauseClick(
                playerView, context, strUrl, it
            )
        }
        // audioDialog is reassigned on every call, so stopAudioPlayer dismisses only the latest
        // dialog.
        audioDialog = builder.create()
        audioDialog.show()

        // seek the media player to the position where the user released the seek bar
        findViewById<SeekBar>(R.id.playerSeekbar).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            // Seeks only when the user lets go of the bar, so dragging does not seek on every
            // step. MediaPlayer.seekTo takes milliseconds, so the bar's progress is read as a
            // position in ms.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                mediaPlayer.seekTo(seekBar!!.progress)
            }
        })

    }

    /**
     * View models come from NewInstanceFactory, which returns fresh instances not kept in this
     * activity's ViewModelStore, so they do not outlive a configuration change. labelMap is loaded
     * before setupHeader reads labels, and the views are styled before any data arrives; loading
     * itself starts in onStart and onResume.
     */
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
        // The progress bar's background layer gets a 2 px brand-colored stroke and its progress
        // layer a brand tint; handleCourseDetailsResult recolors both by course status later.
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

        // Pulling down calls onSwipeRefresh, which reloads the course details.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .setColorSchemeColors(SharedPreferenceUtil.getBrandColor())

        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            onSwipeRefresh(this)
        }
        // The offline panel's text is filled once here; setOfflineMode only toggles visibility
        // afterwards.
        showOfflineMessage()
        // Starts observing the login history for this activity's lifetime.
        loginHistory()
    }

    fun loginHistory() {
        // A null history, or a false status, logs the user out. A null status throws.
        navigationItemsViewModel.loginHistory.observe(this, { history ->
            if (history == null) {

                logoutApp(false)
                return@observe
            }
            if (!history.status!!) {
                logoutApp(false)
            }
        })
    }

    /**
     * Logs out while keeping a few values: base URL, brand color, username and the SSO flags are
     * read first, preferences are cleared, then base URL, brand color and logged_in false are
     * written back. A normal logout restores the SSO flags and username; isAuthentication true
     * sets SSO URL status and clears SSO login. Offline it only shows a toast.
     */
    fun logoutApp(isAuthentication: Boolean) {
        if (isInternetAvailable(this)) {
            disableFCM()
            RealmDb().deleteRealmDatabases()
            val baseUrl = SharedPreferenceUtil.getBaseUrl()
            val brandColor = SharedPreferenceUtil.getBrandColor()
            val username = SharedPreferenceUtil.getUsername()
            val isSSOLoggedIn = SharedPreferenceUtil.isSSOLoggedIn()
            val isSSOURL = SharedPreferenceUtil.isSSOURL()
            // logoutUser sends the logout request; its own success path also clears preferences
            // and restarts at the splash screen.
            logoutUser()
            OneSignal.setSubscription(false)
            SharedPreferenceUtil.clear()
            SharedPreferenceUtil.remove("courses sort key")
            SharedPreferenceUtil.remove("catalog sort key")
            SharedPreferenceUtil.writeString("base_url", baseUrl)
            SharedPreferenceUtil.writeInt("brand_color", brandColor)
            SharedPreferenceUtil.setBool("logged_in", false)
            if (!isAuthentication) {
                if (isSSOLoggedIn) {
                    SharedPreferenceUtil.saveSSOLoginStatus(true)
                }
                if (isSSOURL) {
                    SharedPreferenceUtil.saveSSOURLStatus(true)
                }
                if (!username.isNullOrEmpty()) {
                    SharedPreferenceUtil.saveUserName(username)
                }
            } else {
                SharedPreferenceUtil.saveSSOURLStatus(true)
                SharedPreferenceUtil.saveSSOLoginStatus(false)
            }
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
        // Audio always stops first. An open phone menu is only closed; otherwise the course id and
        // status go back to the caller.
        stopAudioPlayer()
        if (findViewById<FloatingActionMenu>(R.id.fabMenu).isOpened) {
            findViewById<FloatingActionMenu>(R.id.fabMenu).close(true)
        } else {
            val intent = Intent()
            intent.putExtra("course_id", courseId)
            intent.putExtra("course_status_value", courseStatus)
            // setResult must run before super.onBackPressed() finishes the activity, or the caller
            // gets no course_id or status. courseStatus stays empty until course details load.
            setResult(Activity.RESULT_OK, intent)
            super.onBackPressed()
            overridePendingTransition(
                0, R.anim.fab_slide_out_to_right
            )
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.imgBack -> {
                onBackPressed()
            }
            R.id.imgDiscussionForum -> {
                val intent = Intent(this, DiscussionForumActivity::class.java)
                intent.putExtra("courseId", courseId)
                // The forum receives learningPathId under the extra key l_path_id.
                intent.putExtra("l_path_id", learningPathId)
                startActivity(intent)
            }

        }
    }

    /**
     * After stop() a MediaPlayer must be prepared again before it can restart; the next tap does
     * that by building a new player, because isPaused is false at this point.
     */
    override fun onCompletion(mp: MediaPlayer?) {
        mediaPlayer.stop()
        findViewById<ImageView>(R.id.btnPlayAudio).setBackgroundResource(R.drawable.ic_play_white)
        findViewById<SeekBar>(R.id.playerSeekbar).removeCallbacks(onEverySecond)
        // Pinning progress to max on completion shows the audio as fully heard.
        findViewById<SeekBar>(R.id.playerSeekbar).progress=findViewById<SeekBar>(R.id.playerSeekbar).max
    }

    /**
     * The seek bar's max becomes the duration in ms, so its progress and seekTo use the same unit,
     * and everySecondRunnable starts.
     */
    override fun onPrepared(mp: MediaPlayer?) {
        audioDuration = mediaPlayer.duration
        findViewById<SeekBar>(R.id.playerSeekbar).max = audioDuration
        findViewById<SeekBar>(R.id.playerSeekbar).removeCallbacks(everySecondRunnable)
        findViewById<SeekBar>(R.id.playerSeekbar).postDelayed(everySecondRunnable, 1000)
    }

    /**
     * Downloads the audio into the app folder unless it is already there, then plays it.
     * Returns the local path of the audio file.
     */
    fun downLoadAudioFile(title: String, url: String, context: Context): String {
        // Stored under the last 15 characters of the URL, the same naming rule as downLoadFile and
        // openModuleContent; a URL shorter than 15 characters makes substring throw.
        val localPath =
            AbaraApp.folder.toString() + File.separator + url.substring(url.length - 15)

        val root = AbaraApp.folder.toString() + File.separator

        val audioFile = File(localPath)
        if (Utils.checkPermissionForStorage(context)) {
            if (!audioDownloadStarted) {
                audioDownloadStarted = true
                if (!audioFile.exists()) {
                    val fileName = url.substring(url.length - 15)
                    // The download goes to root plus fileName, which is the same path as audioFile,
                    // so the exists() check above finds it next time.
                    AndroidNetworking.initialize(SyncObjectServerFacade.getApplicationContext())
                    AndroidNetworking.download(url, root, fileName)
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

                                // onDownloadStart belongs to android.webkit.DownloadListener,
                                // which this object implements alongside the AndroidNetworking
                                // listener.
                                handler.post { showPlayingAudioToast(context) }
                            }

                            // A failed download deletes whatever partial file was written, so the
                            // next exists() check does not find it.
                            override fun onError(anError: ANError?) {
                                handler.post { deleteFile(audioFile) }
                            }
                        })
                } else {
                    handler.post { playAudioFromDirectory(audioFile, title) }
                }
            } else {
                // While an earlier download is under way, a further call shows the playing-shortly
                // toast only if the file is still missing.
                handler.post { showPlayingAudioToast(audioFile, context) }
            }
        }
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

    /**
     * Returns the local path when the file already exists, or when storage permission is missing.
     * Otherwise it starts the download and returns null, and onDownloaded runs on completion so
     * the caller can try again; on a download error nothing further happens.
     */
    fun downLoadFile(url: String, onDownloaded: () -> Unit): String? {
        val localPath =
            AbaraApp.folder.toString() + File.separator + url.substring(url.length - 15)

        val root = AbaraApp.folder.toString() + File.separator

        val file = File(localPath)
        if (Utils.checkPermissionForStorage(this)) {
            if (!file.exists()) {
                val fileName = url.substring(url.length - 15)
                AndroidNetworking.initialize(SyncObjectServerFacade.getApplicationContext())
                AndroidNetworking.download(url, root, fileName)
                    .setTag("downloadTest")
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .startDownload(object : DownloadListener,
                        com.androidnetworking.interfaces.DownloadListener {

                        override fun onDownloadComplete() {
                            // openDemoMaterial passes itself here, so it runs again and this time
                            // finds the file.
                            onDownloaded()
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
                // The file is not there yet; onDownloaded runs once it is.
                return null
            }
        }
        // Without storage permission the file may be missing.
        return file.toString()
    }

    fun isYoutubeUrl(youTubeURl: String): Boolean {
        val pattern = "^(http(s)?:\\/\\/)?((w){3}.)?youtu(be|.be)?(\\.com)?\\/.+"
        return youTubeURl.isNotEmpty() && Regex(pattern).matches(youTubeURl)
    }

    /**
     * Three request codes are handled: 101 from external file viewers, 301 from the offline SCORM
     * and YouTube players, and PICK_FILE from the attachment picker. Any other code is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 101) {
            if (resultCode != Activity.RESULT_OK) {
                showConfirmationDialog()
            }
        } else if (requestCode == 301) {
            var hasScormData = false
            if (data != null && data.hasExtra("scormData")) {
                // scormData is read before the status, so saveModuleProgress knows whether to send
                // SCORM data. An empty extra string makes JSONObject("") throw JSONException.
                // Without a status extra nothing is saved, and a null status value defaults to
                // "1".
                scormData = JSONObject(data.getStringExtra("scormData") ?: "")
                hasScormData = true
            }
            if (data != null && data.hasExtra("status")) {
                saveModuleProgress(data.getStringExtra("status") ?: "1", hasScormData)
            }
            // onResume is called directly to refresh the screen; the system still calls onResume
            // itself afterwards, since onActivityResult runs before the activity resumes.
            onResume()
        } else if (requestCode == AppConstants.PICK_FILE) {
            if (data != null && data.data != null) {
                try {
                    fileUri = data.data!!
                    CalculateFileSize(fileUri).execute()
                } catch (e: Exception) {
                    e.printStackTrace()
                    showToastShort(getString(R.string.unable_to_get_file))
                }
            }
        }
    }

    /**
     * Audio stops whenever the screen loses the foreground, including when a player or viewer
     * activity is opened.
     */
    override fun onPause() {
        stopAudioPlayer()
        super.onPause()
    }

    /**
     * Stops audio, removes the ticker from both the handler and the seek bar's queue, releases the
     * player and stops the Volley queue only if one was created.
     */
    override fun onDestroy() {
        stopAudioPlayer()
        handler.removeCallbacks(everySecondRunnable)
        findViewById<SeekBar>(R.id.playerSeekbar).removeCallbacks(everySecondRunnable)
        mediaPlayer.release()
        if (requestQueueHolder.isInitialized()) requestQueue.stop()
        super.onDestroy()
    }

    /**
     * Every item reports itself handled by returning true, ids not listed included. addNote opens
     * only after a notes reply has set previousNote.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        lastOptionSelectedTime = SystemClock.elapsedRealtime()

        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }

            R.id.addNote -> {
                if (this::previousNote.isInitialized) {
                    showAddNotesDialog(previousNote)
                }
            }

            R.id.viewDemo -> {
                // As with the demo buttons, a tap while the demo material is opening only shows the
                // wait toast.
                if (!demoClicked) {
                    demoClicked = true
                    openDemoMaterial()
                } else {
                    showToastShort(getString(R.string.please_wait_while_demo_material_will_open))
                }
            }
        }

        return true
    }

    /**
     * addNote must exist in R.menu.course_details, or the !! throws.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.course_details, menu)
        addNoteMenuItem = menu.findItem(R.id.addNote)!!

        super.onPrepareOptionsMenu(menu)
        return true
    }

    fun onButtonsClicked(v: View?) {

    }

    /**
     * Runs on each return to the screen and when setupDownloadButton or onActivityResult call it
     * directly: re-reads extras, reloads details and builds a new rating dialog whose chosen value
     * is submitted at once.
     */
    override fun onResume() {
        super.onResume()
        readIntentExtras()
        findViewById<TextView>(R.id.txtCourseRating).text=labelMap.get("rate_course")
        observeCourseDetails(courseId)
        val rateDialog = RateTheCourseDialog(this, object : RateTheCourseDialog.CourseRatingDialogListener {
            override fun onCourseRatingSelected(item: String) {
                selectedRating = item
                Log.e("rating value", selectedRating)
                submitRating(courseId, item)
            }
        })
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(rateDialog.window?.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        val background = ColorDrawable(Color.TRANSPARENT)
        val insetBackground = InsetDrawable(background, 60)
        rateDialog.window!!.setBackgroundDrawable(insetBackground)
        rateDialog.window?.attributes = layoutParams
        if (rateDialog.isShowing) {
            rateDialog.dismiss()
        }
        // Touching the rating bar shows the dialog and disables the bar; a disabled view no longer
        // passes touches to its OnTouchListener, so later touches do not open it again.
        findViewById<AppCompatRatingBar>(R.id.rbCourseRating).setOnTouchListener { view, event ->
            onRatingTouch(rateDialog, view, event)
        }
    }

    private fun onRatingTouch(dialog: RateTheCourseDialog, view: View, event: MotionEvent?) : Boolean {
        dialog.show()
        view.isEnabled = false
        return false
    }

    /**
     * Shows the service-unavailable label, or the error's text when that label is missing, and
     * stops the refresh indicator.
     */
    private fun onCertificateError(error: VolleyError) {
        loadingProgressBar.hideProgress()
        setErrorMessage(error)
        removeSwipeRefresh()

    }

    private fun onCertificateResponse(response: ByteArray?) {
        loadingProgressBar.hideProgress()
        removeSwipeRefresh()

        var certificatePath:String = save(response!!)
        if (Utils.checkPermissionForStorage(this)) {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.setDataAndType(Uri.fromFile(File(certificatePath)), MimeTypes.PDF)
            startActivity(intent)
        } else {
            showMessage("Give Permission")
        }
    }

    /**
     * Posts body to the view_certificate endpoint with lang_id added and the stored token as the
     * Authorization header; methodName serves only as the request tag. The retry policy starts at
     * 15000 ms with one retry and multiplier 1, so the retry's timeout becomes 15000 + 15000 × 1 =
     * 30000 ms. When not connected the request is not queued and the loader hides.
     */
    fun postRequestForPdf(methodName: String, body: JSONObject) {
        var url: String = SharedPreferenceUtil.baseUrl + "/api/my_courses/view_certificate"
        body.put("lang_id", SharedPreferenceUtil.readString("language_id"))
        val headers = HashMap<String, String>()
        headers["Authorization"] = SharedPreferenceUtil.readString("token_type").toString() + " " + SharedPreferenceUtil.readString("access_token").toString()
        headers["Content-Type"] = "application/json"
        println("certificate pdf request $body and url is $url")

        val mInputStreamVolleyRequest: InputStreamVolleyRequest =
            InputStreamVolleyRequest(Request.Method.POST, url,
                Response.Listener<ByteArray?> { response -> onCertificateResponse(response) },
            Response.ErrorListener { error -> onCertificateError(error) }, headers,body)

        mInputStreamVolleyRequest.retryPolicy = DefaultRetryPolicy(
            15000,
            1,  1f
        )

        mInputStreamVolleyRequest.tag = methodName

        if (Utils.isConnected(this)) {
            requestQueue.add(mInputStreamVolleyRequest)
        } else {
            loadingProgressBar.hideProgress()
        }
    }

    /**
     * Writes the bytes to AbaraApp.folder/<completion id>.pdf, and FileOutputStream replaces any
     * earlier file there. Write failures are only printed, and the path is returned either way.
     */
    fun save(response: ByteArray): String {
        val targetPath = AbaraApp.folder + File.separator.toString() + "/"+ courseCompletionId    +".pdf"
        var certificateFile = File(targetPath)
        try {
            val output = BufferedOutputStream(FileOutputStream(certificateFile))
            output.write(response)
            output.flush()
            output.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return certificateFile.path
    }

    /**
     * Writes to the same path as save, with the same steps and the same failure handling.
     */
    fun saveFile(response: ByteArray): String {
        val targetPath = AbaraApp.folder + File.separator.toString() + "/"+ courseCompletionId +".pdf"
        var certificateFile = File(targetPath)
        try {
            val output = BufferedOutputStream(FileOutputStream(certificateFile))
            output.write(response)
            output.flush()
            output.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return certificateFile.path
    }

    /**
     * Yes records the current module as status "2" and No as "1", both through the non-SCORM path
     * of saveModuleProgress, so moduleId must already be set.
     */
    fun showConfirmationDialog() {
        val confirmationDialog =
            ConfirmationDialog(this@CourseDetailsActivity, false, object : ConfirmationDialog.ConfirmationDialogListener {
                override fun onYesButtonClicked() {
                    saveModuleProgress("2", false)
                }
                override fun onNoButtonClicked() {
                    saveModuleProgress("1", false)

                }
            })
        confirmationDialog.show()
    }

    /**
     * A playing player is paused and stopped, and after stop() it needs prepare() before any
     * restart. The dialog is dismissed either way if it was ever created. Exceptions, such as
     * IllegalStateException from a released player, are printed.
     */
    fun stopAudioPlayer() {
        try {
            if (mediaPlayer.isPlaying) {
                findViewById<SeekBar>(R.id.playerSeekbar).removeCallbacks(onEverySecond)
                mediaPlayer.pause()
                mediaPlayer.stop()
                if (this::audioDialog.isInitialized) audioDialog.dismiss()
            } else {
                if (this::audioDialog.isInitialized) audioDialog.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * These one-line aliases route the names used by the handlers to the methods above, without
     * logic of their own.
     */
    private fun downloadCertificate(isLimitless: Boolean) = fetchCertificate(isLimitless)

    private fun openSession(position: Int) = openSessionDetail(position)

    private fun openClassroomSession(sessionId: String, position: Int) =
        openSessionDetailWithId(sessionId, position)

    private fun showAssetInfo(module: ModulesDetail) = showModuleDialog(module)

    /**
     * The "no internet" layout is the offline panel, shown in place of the main layout.
     */
    private fun showNoInternetLayout(show: Boolean) = setOfflineMode(show)

    private fun showNoInternet(show: Boolean) = showNoInternetLayout(show)

    private fun toggleNoInternetView(show: Boolean) = showNoInternetLayout(show)

    private fun showCertificate(path: String) = openPdfViewer(path)

    private fun downloadCourse() = openDownloadAssets()

    private fun openVideoLink(url: String) = launchYoutubePlayer(null, url)

    private fun openMediaPlayer(
        src: String,
        type: String,
        isLearningObject: Boolean,
        moduleID: String,
        mimoTypeVal: String
    ) = openDemoMaterial(src, type, isLearningObject, moduleID, mimoTypeVal)

    private fun setErrorMessage(error: VolleyError) =
        showMessage(labelMap["the_service_is_currently_not_available"] ?: error.toString())

    private fun removeSwipeRefresh() {
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
    }

    private fun demoMaterialDialogCallback() = object : DemoMaterialDialog.DemoMaterialAdapterListener {
        override fun addDemo(message: String) {
            showToastShort(message)
        }
    }

    /**
     * Hides the progress once the reference material is downloaded and opens it with a viewer.
     */
    private fun downloadReferenceMaterialCallback(
        context: Context,
        activity: CourseDetailsActivity,
        file: File
    ) = object : com.androidnetworking.interfaces.DownloadListener {
        override fun onDownloadComplete() {
            activity.loadingProgressBar.hideProgress()
            activity.openFileWithViewer(file)
        }

        override fun onError(anError: ANError?) {
            activity.loadingProgressBar.hideProgress()
            Toast.makeText(context, activity.getString(R.string.unable_to_get_file), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Returning true tells the WebView this client has taken the file chooser request; this
     * override does not invoke filePathCallback.
     */
    class MyWebChromeClient : WebChromeClient() {
        override fun onShowFileChooser(
            webView: WebView,
            filePathCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: FileChooserParams
        ): Boolean {
            super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
            return true
        }
    }

    /**
     * Checks a picked attachment off the main thread: it reads the size from the provider, maps
     * the MIME type to an extension and returns a real path or a marker string that onPostExecute
     * turns into a message. AsyncTask is deprecated from API 30 and runs on its shared serial
     * executor.
     */
    inner class CalculateFileSize(val uri: Uri) : AsyncTask<Void, Void, String>() {
        val extTypes: Array<String>
        lateinit var extension: String

        init {
            // The extensions accepted after the MIME mapping below; anything else is reported as
            // an invalid format.
            this.extTypes =
                arrayOf(
                    "doc",
                    "xls",
                    "xlsx",
                    "docx",
                    "ppt",
                    "pptx",
                    "pdf",
                    "jpg",
                    "gif",
                    "png",
                    "jpeg",
                    "mp3",
                    "mp4"
                )
        }

        override fun onPreExecute() {
            super.onPreExecute()
            loadingProgressBar.showProgress()
        }

        override fun doInBackground(vararg params: Void?): String? {
            var size = ""
            var filePath = ""
            val cursor: Cursor? = contentResolver.query(uri, null, null, null, null)

            if (cursor != null) {
                cursor.use { c ->
                    val nameIndex: Int = c.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    val sizeIndex: Int = c.getColumnIndex(OpenableColumns.SIZE)
                    // A provider without a SIZE column, or an empty cursor, leaves size empty;
                    // cursor.use closes the cursor even if reading throws.
                    if (sizeIndex != -1 && c.moveToFirst())
                        size = c.getLong(sizeIndex).toString()
                }
            }
            val ext = contentResolver.getType(uri) ?: ""
            Log.e("extension", ext)
            // The part after the slash names the type: audio/mpeg maps to mp3, application/msword
            // to doc, application/vnd.ms-excel to xls, application/vnd.ms-powerpoint to ppt, and
            // the openxml types ending in .document, .presentation or .sheet to docx, pptx and
            // xlsx. image/jpeg gives jpeg and video/mp4 gives mp4 directly.
            extension = ext.substringAfterLast("/")
            if (ext == "audio/mpeg") {
                extension = "mp3"
            } else if (extension.contains("powerpoint")) {
                extension = "ppt"
            } else if (extension.substringAfterLast('.').equals("document")) {
                extension = "docx"
            } else if (extension.contains("msword")) {
                extension = "doc"
            } else if (extension.contains("excel")) {
                extension = "xls"
            } else if (extension.contains("presentation")) {
                extension = "pptx"
            } else if (extension.contains("sheet")) {
                extension = "xlsx"
            }

            if (extTypes.contains(extension)) {
                // An unknown size counts as Double.MAX_VALUE and always fails the limit of
                // UPLOAD_SIZE_LIMIT times BYTES. A null real path becomes an empty string, which
                // onPostExecute reports as an invalid format.
                if((size.toDoubleOrNull() ?: Double.MAX_VALUE) <= (AppConstants.UPLOAD_SIZE_LIMIT * AppConstants.BYTES)){
                    val realPath = RealFilePath.getPath(this@CourseDetailsActivity, uri)
                    filePath = realPath ?: ""
                    this@CourseDetailsActivity.filePath = realPath ?: ""
                }else{
                    filePath = "invalid file size"
                }
            } else {
                filePath = "invalid file format"
            }

            return filePath
        }

        /**
         * Stores the result in the activity's filePath, which submitQueryFile later uploads, and
         * shows the name after the last slash, so /storage/emulated/0/Download/report.pdf shows
         * report.pdf.
         */
        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            loadingProgressBar.hideProgress()
            filePath = result!!

            try {
                // An empty result means no real path was found for an accepted type.
                if (filePath == "invalid file format" || filePath == "") {
                    showMessage(labelMap["upload_valid_file_format_short"]!!)
                } else if (filePath == "invalid file size") {
                    showMessage(labelMap["upload_permissible_file_size"]!!)
                } else {
                    findViewById<TextView>(R.id.tvUploadedFileQuery).text = filePath.substring(filePath.lastIndexOf('/') + 1)
                }
            } catch (e: Exception) {
                loadingProgressBar.hideProgress()
                e.printStackTrace()
                Toast.makeText(this@CourseDetailsActivity, "Unable to get file", Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    /**
     * The companion's helpers take the activity as a parameter and can reach its private members,
     * because a companion object shares its class's private scope.
     */
    companion object {
        private const val TAG = "CourseDetailsActivity"

        /**
         * Online SCORM save result: hides the loader and reloads the details only when status is
         * true; a null status throws at !!.
         */
        private fun onScormDataSaved(activity: CourseDetailsActivity, condition: Condition?) {
            activity.loadingProgressBar.hideProgress()
            if (condition != null) {
                if (condition.status!!) {
                    activity.observeCourseDetails(activity.courseId)
                }
            }
        }

        /**
         * Non-SCORM save results go to onConditionResponse, which also stops any audio before
         * reloading.
         */
        private fun onModuleStatusSaved(activity: CourseDetailsActivity, condition: Condition?) =
            activity.onConditionResponse(condition)

        /**
         * Applies one course details response to this activity. A null response means the request
         * returned nothing, and the connectivity check decides what the user sees. A response with
         * status false ends the activity with a result. The courseId argument is returned to the
         * caller under the course_id extra.
         */
        private fun handleCourseDetailsResult(context: CourseDetailsActivity, courseId: String, response: CourseDetails?){
            // Stop the refresh indicator
            context.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false

            if (response != null){
                if (response.status == true){

                    context.findViewById<ConstraintLayout>(R.id.mainLayout).visibility = View.VISIBLE

                    context.courseDetailsGson = response
                    // courseCompletionId!! throws for a successful reply without an id, before the
                    // UI setup below has run.
                    context.courseCompletionId =
                        context.courseDetailsGson.courseDetails!!.courseCompletionId!!

                    context.limitless =
                        if (context.courseDetailsGson.courseDetails?.certificateId == 9999999) true else false

                    // courseStatus is what onBackPressed returns to the caller; status!! must be
                    // non-null.
                    context.courseStatus = context.courseDetailsGson.courseDetails!!.status!!

                    // demoMaterial!! throws when the field is null; an empty string leaves
                    // hasDemoMaterial as it was.
                    val demoMaterial: String =
                        context.courseDetailsGson.courseDetails!!.demoMaterial!!
                    if (demoMaterial.isNotEmpty()) {
                        context.hasDemoMaterial = true
                    }

                    context.findViewById<ConstraintLayout>(R.id.layoutButton).visibility = View.VISIBLE

                    // Full UI setup
                    context.setupCourseDetailsUi()
                    // invalidateOptionsMenu makes the system call onPrepareOptionsMenu again
                    // before the menu is next shown.
                    context.invalidateOptionsMenu()
                    context.updateUnenrollButton(context.courseDetailsGson)
                    context.observeCourseNotes()
                    context.findViewById<ConstraintLayout>(R.id.layoutButton).visibility = View.VISIBLE

                    // Labels (description)
                    context.findViewById<TextView>(R.id.txtDescription).text =
                        context.labelMap["description"]

                    // Progress
                    context.findViewById<ProgressBar>(R.id.progressbar).visibility = View.VISIBLE
                    // setProgressbarStatus writes the status text into txtCourseStatus using the
                    // label map.
                    setProgressbarStatus(
                        context,
                        context.courseDetailsGson.courseDetails?.status!!,
                        context.labelMap,
                        context.findViewById(R.id.txtCourseStatus)
                    )

                    Log.e("Status Value397 :", context.courseDetailsGson.courseDetails?.status!!.toString())
                    try {
                        // The status picks the bar colors: "0" not_started, "1" in_progress, "2"
                        // and "3" completed, "4" and "6" not_completed, "5" in_evaluation. Other
                        // values keep the brand colors set in onCreate, and a failing cast or
                        // lookup is swallowed.
                        val statusval: String = context.courseDetailsGson.courseDetails?.status!!
                        if (statusval == "0") {
                            val layerDrawable =
                                context.findViewById<ProgressBar>(R.id.progressbar).progressDrawable as LayerDrawable
                            val background =
                                layerDrawable.findDrawableByLayerId(android.R.id.background) as GradientDrawable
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

                    // lpCourseCompletionPercentage must be non-null in every successful reply,
                    // since this log line reads it with !! outside any try.
                    Log.e("progress LP",context.courseDetailsGson.lpCourseCompletionPercentage!!.toString())

                    try {
                        // Type "3" takes the learning path percentage and every other type takes
                        // the course percentage. If either value is null or fails conversion, the
                        // catch leaves the bar and progressBarPercentage unchanged, which is empty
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
                        // Rating shows only when wantToRateCourse is "1". A rating above 0 shows
                        // the thanks text with the stored stars; a rating of 0 shows the rate
                        // prompt. A null rating throws at !! and the catch hides the rating
                        // layout.
                        if (context.courseDetailsGson.wantToRateCourse == "1") {
                            if (context.courseDetailsGson.courseDetails?.rating!! > 0) {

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
                        // Recommendations load only when isRecommendedCourseAllowed is "1", asking
                        // for page "1" with a limit of "8" and the course keywords as the type;
                        // the layout is set visible in both branches.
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
                        context.findViewById<ImageView>(R.id.imgDiscussionForum).visibility = View.VISIBLE
                    } else {
                        context.findViewById<ImageView>(R.id.imgDiscussionForum).visibility = View.GONE
                    }

                } else {
                    // A false status ends the screen with course_status_value "-1", showing the
                    // server message or error_processing.
                    val errorMessage: String? = if (response.message.isNullOrEmpty()) {
                        context.labelMap["error_processing"]
                    } else {
                        response.message!!
                    }
                    Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show()

                    val intent = Intent()
                    intent.putExtra("course_id", courseId)
                    intent.putExtra("course_status_value", "-1")
                    context.setResult(RESULT_OK, intent)
                    context.finish()
                }

                // After any non-null reply the offline panel is hidden, even when the activity is
                // finishing.
                context.showNoInternetLayout(false)
            } else {
                // Simple connectivity check
                val connected: Boolean = context.isInternetAvailable()
                // A null reply while online is treated as a service failure: toast and finish.
                // Offline, the offline panel is shown instead.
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

        /**
         * Companion variant that saves the bytes and opens them in the in-app PDF viewer through
         * showCertificate, while the member version hands them to an external app.
         */
        private fun onCertificateResponse(activity: CourseDetailsActivity, response: ByteArray) {
            Log.d("Response ", response.toString())
            println("Response $response")
            val imageFilePath: String = activity.save(response)
            println("#### Certificate Saved ####")
            activity.loadingProgressBar.hideProgress()
            activity.showCertificate(imageFilePath)
        }

        /**
         * Logs the error and hides the loader; nothing is shown to the user.
         */
        private fun onCertificateError(activity: CourseDetailsActivity, error: VolleyError) {
            Log.d("Response ", error.toString())
            println("Error Response $error")
            activity.loadingProgressBar.hideProgress()
        }

        /**
         * Reloads only while the layout reports refreshing, which holds during a user pull;
         * handleCourseDetailsResult turns the indicator off again.
         */
        private fun onSwipeRefresh(activity: CourseDetailsActivity) {
            if (activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing) {
                activity.observeCourseDetails(activity.courseId)
            }
        }

        /**
         * Opens the rating dialog when the stored rating is "0" or less and the learner has
         * finished an object or the course. rating and checkLearnerCompletedObject compare as
         * strings, lexicographically: "0" <= "0" holds, "3.0" <= "0" does not, "1" > "0" holds.
         * Null values throw at !!, and the touch is always consumed.
         */
        private fun onRatingTouch(
            activity: CourseDetailsActivity,
            rateDialog: RateTheCourseDialog,
            view: View?,
            event: MotionEvent?
        ): Boolean {
            if (activity.rating <= "0" && activity.courseDetailsGson.courseDetails?.checkLearnerCompletedObject!! > "0") {
                rateDialog.show()
            }
            if (activity.rating <= "0" && activity.courseDetailsGson.courseDetails?.checkLearnerCourseCompleted!! > 0) {
                rateDialog.show()
            }
            return true
        }
    }
}
