package com.prilatec.learninghub.mycourses.views

import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.provider.OpenableColumns
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.prilatec.learninghub.R
import com.prilatec.learninghub.application.AbaraApp
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.dialogs.ConfirmationDialog
import com.prilatec.learninghub.dialogs.RateTheCourseDialog
import com.prilatec.learninghub.models.Instructors
import com.prilatec.learninghub.models.coursedetails.CourseRating
import com.prilatec.learninghub.utils.AppConstants
import com.prilatec.learninghub.utils.RealFilePath
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.volley.InputStreamVolleyRequest

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import org.json.JSONObject

class CourseDetailsActivity : BaseActivity(), MediaPlayer.OnPreparedListener,
    MediaPlayer.OnCompletionListener, View.OnClickListener {
    private var courseRating: CourseRating? = null
    private var mediaPlayer: MediaPlayer = MediaPlayer()
    private var courseId: String? = null
    private var filePath: String = ""
    private lateinit var audioDialog: AlertDialog
    lateinit var loadingProgressBar: LoadingProgressBar

    lateinit var previousNote: String

    var progressBarPercentage: String = ""
    private var selectedRating: String = ""
    var rating: String = ""

    private lateinit var noteSaved: String
    private lateinit var scormInstallationGuideArray: List<ScormInstallationGuideModel>
    private lateinit var scormProgressVisibilityArray: List<ProgressTrackerVisibilityModel>
    var lastViewedModuleId: String = ""
    var lastViewedModuleUrl: String = ""
    var lastViewedModuleName: String = ""
    var instructorId: Int = 0
    lateinit var instructorList: ArrayList<Instructors>
    var courseType: String = ""
    private val layoutManager: LinearLayoutManager by lazy { LinearLayoutManager(this) }
    private val downloadDialogView: View by lazy { getLayoutInflater().inflate(R.layout.custom_dialog_download, null) }
    /**
     * The dialog is built on first use. Its bar runs from 0 to 100, and it cannot be cancelled by
     * the user.
     */
    private val downloadProgressDialog: AppCompatDialog by lazy { AppCompatDialog(this).apply {
        setTitle("Downloading file...")
        setContentView(downloadDialogView)
        downloadDialogView.findViewById<ProgressBar>(R.id.progressBar).max=100
        setCancelable(false)
    } }

    private lateinit var courseCompletionId: String

    // Moves the audio seek bar along with playback once a second
    private val onEverySecond = object : Runnable {
        override fun run() {
            val seekBar = findViewById<SeekBar>(R.id.playerSeekbar)
            // currentPosition is in milliseconds, so the seek bar max has to be in the same unit
            // for the completion ratio to hold.
            seekBar.progress = mediaPlayer.currentPosition
            if (mediaPlayer.isPlaying) {
                seekBar.postDelayed(this, 1000)
            }
        }
    }
    override fun onPrepared(mediaPlayer: MediaPlayer) {
        loadingProgressBar.hideProgress()

        findViewById<PlayPauseButton>(R.id.playPauseButton).visibility=View.VISIBLE
        mediaPlayer.start()

            findViewById<PlayPauseButton>(R.id.playPauseButton).setListener {
                doOnceOnAudioStart(mediaPlayer)
                Log.e("isPlaying",""+mediaPlayer.isPlaying)
                findViewById<PlayPauseButton>(R.id.playPauseButton).mPlay(mediaPlayer,mediaPlayer.isPlaying)

            }
        doOnceOnAudioStart(mediaPlayer)
    }
    private val ignoredAudioExtensions = listOf("mp3","wav")

    override fun onCompletion(p0: MediaPlayer?) {
        findViewById<SeekBar>(R.id.playerSeekbar).removeCallbacks(onEverySecond)
        // Pinning progress to max on completion lets the later completion check treat the audio as
        // fully heard.
        findViewById<SeekBar>(R.id.playerSeekbar).progress=findViewById<SeekBar>(R.id.playerSeekbar).max
    }
    override fun onButtonsClicked(v: View?) {

    }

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
        // A transparent background inset by 60 px leaves a margin around the full-width dialog.
        val insetBackground = InsetDrawable(background, 60)
        rateDialog.window!!.setBackgroundDrawable(insetBackground)
        rateDialog.window?.attributes = layoutParams
        if (rateDialog.isShowing) {
            rateDialog.dismiss()
        }
        // Returning false lets the touch still reach the rating bar. Disabling the bar stops later
        // touches from opening the dialog again.
        findViewById<AppCompatRatingBar>(R.id.rbCourseRating).setOnTouchListener { view, event ->
            onRatingTouch(rateDialog, view, event)
        }
    }

    private fun observeCourseDetails(courseId: String?) {
        mCourseDetailsViewModel.observeViewModel().observe(this, Observer { it ->
            if (it.status.equals(false)) {
                showMessage(it.error)
                return@Observer
            }
            LocalBroadcastManager.getInstance(this)
                .registerReceiver(
                    mMessageReceiver, IntentFilter(AppConstants.SCORM_NOTIFICATION)
                );
            if (it.data != null) {
                last_viewed_module_id=it.data.last_viewed_module_id.toString()
                lastViewedModuleId=it.data.last_viewed_module_id.toString()
                this@CourseDetailsActivity.mCourseDetailsList = it.data.module
                this@CourseDetailsActivity.mTempCourseDetailsList = it.data.module
                setSectionTitle()
                setCourseDetails(it)
            }
        })
        mCourseDetailsViewModel.getCourseDetails(courseId, SharedPreferenceUtil.readString("lang_id")!!)
    }

    private fun onRatingTouch(dialog: RateTheCourseDialog, view: View, event: MotionEvent?) : Boolean {
        dialog.show()
        view.isEnabled = false
        return false
    }

    private fun submitRating(courseId: String?, rating: String) {
        mCourseDetailsViewModel.observeCourseRatingViewModel()
            .observe(this@CourseDetailsActivity, Observer {
                if (!it.status!!) {
                    showMessage(it.error!!)
                    return@Observer
                }
                showMessage(it.success!!)
                Log.e("rating msg",it.success!!)
                // A successful rating triggers a new fetch of the course details, so the shown
                // rating reflects the submitted one.
                mCourseDetailsViewModel.getCourseDetails(courseId, SharedPreferenceUtil.readString("lang_id")!!)
            })
        mCourseDetailsViewModel.getCourseRating(
            courseId.toString(),
            SharedPreferenceUtil.readString("lang_id")!!,
            rating,
        )
    }

    private fun observeModuleRating(
        moduleId: String?,
        recordRating: String?,
        previousNoteData: String?,
        progress_bar_percentage: String,
        rating: String?
    ) {
        mCourseDetailsViewModel.observeModuleRatingViewModel().observe(this@CourseDetailsActivity, Observer {
            if (!it.status!!) {
                showMessage(it.error!!)
                return@Observer
            }
            showMessage(it.success!!)
        })
        mCourseDetailsViewModel.getModuleRating(moduleId!!, SharedPreferenceUtil.readString("lang_id")!!,
            recordRating!!, previousNoteData!!, progress_bar_percentage,rating!!
        )
    }



    private fun onCertificateError(error: VolleyError) {
        loadingProgressBar.hideProgress()
        setErrorMessage(error)
        removeSwipeRefresh(view)

    }

    private fun onCertificateResponse(response: ByteArray?) {
        loadingProgressBar.hideProgress()
        removeSwipeRefresh(view)

        // The PDF is written before the permission check, so it is on disk even when the viewer is
        // not opened.
        var certificatePath:String = save(response!!)
        if (Utils.isFilePermissionsGiven(this)) {
            val i = Intent()
            i.action = Intent.ACTION_VIEW
            i.setDataAndType(Uri.fromFile(File(certificatePath)), MimeTypes.PDF)
            startActivity(i)
        } else {
            showMessage("Give Permission")
        }
    }

    fun postRequestForPdf(methodName: String, body: JSONObject) {
        var url: String = SharedPreferenceUtil.baseUrl + "/api/my_courses/view_certificate"
        // This adds lang_id to the caller's JSONObject itself.
        body.put("lang_id", SharedPreferenceUtil.readString("lang_id"))
        val headers = HashMap<String, String>()
        headers["Authorization"] = SharedPreferenceUtil.readString("token_type").toString() + " " + SharedPreferenceUtil.readString("access_token").toString()
        headers["Content-Type"] = "application/json"
        println("certificate pdf request $body and url is $url")

        val mInputStreamVolleyRequest: InputStreamVolleyRequest =
            InputStreamVolleyRequest(Request.Method.POST, url,
                Response.Listener<ByteArray?> { response -> onCertificateResponse(response) },
            Response.ErrorListener { error -> onCertificateError(error) }, headers,body)

        // The timeout is 15 s with one retry and backoff 1. Volley doubles the timeout for the
        // retry, so there are at most two attempts, at 15 s and then 30 s.
        mInputStreamVolleyRequest.retryPolicy = DefaultRetryPolicy(
            15000,
            1,  1f
        )

        // The tag lets pending certificate requests be cancelled by methodName.
        mInputStreamVolleyRequest.tag = methodName

        if (Utils.isConnected(this)) {
            getRequestQueue().add(mInputStreamVolleyRequest)
        } else {
            // When offline, no request is queued and only the progress bar is hidden.
            loadingProgressBar.hideProgress()
        }
    }

    fun save(response: ByteArray): String {
        // The file is named after courseCompletionId. FileOutputStream truncates, so a repeat
        // download replaces the earlier PDF.
        val targetPath = AbaraApp.folder + File.separator.toString() + "/"+ courseCompletionId    +".pdf"
        var myScreenshot = File(targetPath)
        try {
            val output = BufferedOutputStream(FileOutputStream(myScreenshot))
            output.write(response)
            output.flush()
            output.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return myScreenshot.path
    }

    fun saveFile(response: ByteArray): String {
        val targetPath = AbaraApp.folder + File.separator.toString() + "/"+ courseCompletionId +".pdf"
        var myScreenshot = File(targetPath)
        try {
            val output = BufferedOutputStream(FileOutputStream(myScreenshot))
            output.write(response)
            output.flush()
            output.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return myScreenshot.path
    }
    override fun onBackPressed() {
        stopAudioPlayer()
        super.onBackPressed()
    }

    fun showConfirmationDialog() {
        val confirmationDialog =
            ConfirmationDialog(this@CourseDetailsActivity, false, object : ConfirmationDialog.ConfirmationDialogListener {
                override fun onYesButtonClicked() {
                    // A "yes" answer saves note "2" and a "no" answer saves note "1"; both go
                    // through the non-SCORM path.
                    saveModuleProgress("2", false)
                }
                override fun onNoButtonClicked() {
                    saveModuleProgress("1", false)

                }
            })
        confirmationDialog.show()
    }

    private fun saveModuleProgress(note: String, isScormResponse: Boolean) {
        courseType=course_player_item.data!!.module[lastPosition].course_type.toString()
        previousNote = course_player_item.data!!.module[lastPosition].note.toString()
        noteSaved = note

        findViewById<TextView>(R.id.txtCourseRating).visibility=View.VISIBLE
        findViewById<AppCompatRatingBar>(R.id.rbRatedValue).visibility=View.VISIBLE
        findViewById<AppCompatRatingBar>(R.id.rbCourseRating).visibility=View.GONE
        findViewById<AppCompatButton>(R.id.btnMarkAsCompleted).visibility=View.VISIBLE


        Log.e( "rating_given", course_player_item.data!!.rating_given.toString())
        // rating_given "0" maps to "yes" and anything else to "no". The value travels as the last
        // CourseRating field.
        if (course_player_item.data!!.rating_given.toString() == "0")
        {
            rating= "yes"
        }else{
            rating="no"
        }

        // This matches the filename as a substring, not just its ending, so any name containing
        // "mp3" or "wav" counts as restricted audio.
        val isFormatRestricted = ignoredAudioExtensions.any { course_player_item.data!!.module[lastPosition].filename!!.contains(it) }
        // Only mp3 and wav modules skip this check. Every other module must pass the seek bar
        // test, or the user is told to keep playing and nothing is saved.
        if (!isFormatRestricted && findViewById<SeekBar>(R.id.playerSeekbar).progress/findViewById<SeekBar>(R.id.playerSeekbar).max<0.90) {
            // The message waits one second on the main looper before it appears.
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    showMessage(labelMap["keep_playing_to_receive_credit"])
                },
                1 * 1000.toLong()
            )
        }else{
        // For a SCORM response, packaged or html modules are not marked here. The user is asked to
        // complete the individual slides instead.
        if (isScormResponse) {
            if ((course_player_item.data!!.module[lastPosition].filename!!.contains("zip") or course_player_item.data!!.module[lastPosition].filename!!.contains("rar") or course_player_item.data!!.module[lastPosition].filename!!.contains("html") or
                        (course_player_item.data!!.module[lastPosition].filename!!.contains("tbz"))) or
                    (course_player_item.data!!.module[lastPosition].filename!!.contains("zip"))) {
                showMessage(labelMap["track_individual_slides_completion"])
                return
            }
        }

            mCourseDetailsViewModel.observeModuleRatingViewModel().observe(this, Observer {
                if (!it.status!!) {
                    showMessage(it.error!!)
                    return@Observer
                }
                if (it.note_added_status!! == "inserted") {
                    showMessage(labelMap["add"])
                } else if (it.note_added_status!! == "updated") {
                    showMessage(labelMap["update"])
                }

            })
        // A progress_bar_percentage of "0" blocks saving and shows keep_guard. Any other value is
        // reported as "100" in the CourseRating below.
        if (course_player_item.data!!.module[lastPosition].progress_bar_percentage!! != "0") {

            onTrackersMarkedAsCompleted(AppConstants.SLIDES, isScormResponse)

            if (!isFormatRestricted) {
                var previousRecordRating =
                    course_player_item.data!!.module[lastPosition].record_rating.toString()
                var record_rating =
                    previousRecordRating + "," + (findViewById<SeekBar>(R.id.playerSeekbar).progress / (1000))
                courseRating = CourseRating(
                    course_player_item.data!!.module[lastPosition].course_id.toString(),
                    course_player_item.data!!.module[lastPosition].user_id.toString(),
                    record_rating,
                    noteSaved,
                    "100",
                    rating
                )
                mCourseDetailsViewModel.ratingObject = courseRating
                mCourseDetailsViewModel.ratingObject = courseRating
            }else{
                courseRating = CourseRating(
                    course_player_item.data!!.module[lastPosition].course_id.toString(),
                    course_player_item.data!!.module[lastPosition].user_id.toString(),
                    null,
                    noteSaved,
                    "100",
                    rating
                )
                mCourseDetailsViewModel.ratingObject = courseRating
                mCourseDetailsViewModel.ratingObject = courseRating
            }
        } else {
            showMessage(labelMap["keep_guard"])
        }
        }

    }

    override fun onDestroy() {
        stopAudioPlayer()
        super.onDestroy()
    }

    fun stopAudioPlayer() {
        // The catch covers IllegalStateException, which MediaPlayer.isPlaying throws once the
        // player is released or not yet initialized.
        try {
            if (mediaPlayer.isPlaying) {
                findViewById<SeekBar>(R.id.playerSeekbar).removeCallbacks(onEverySecond)
                // Pausing comes before stop, and the seek bar ticker is removed first, so it stops
                // posting updates.
                mediaPlayer.pause()
                mediaPlayer.stop()
                // audioDialog is lateinit, so it is dismissed only if it was ever assigned.
                if (this::audioDialog.isInitialized) audioDialog.dismiss()
            } else {
                if (this::audioDialog.isInitialized) audioDialog.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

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
     * The content resolver query and path lookup run off the main thread. The progress bar is
     * shown and hidden on the main thread around them.
     */
    inner class CalculateFileSize(val uri: Uri) : AsyncTask<Void, Void, String>() {
        val extTypes: Array<String>
        lateinit var extension: String

        init {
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
                    c.moveToFirst()
                    val d = c.getLong(sizeIndex)
                    size = d.toString()
                }
            }
            val ext = contentResolver.getType(uri)!!
            Log.e("extension", ext)
            // This maps the MIME subtype to an extension. For example, "application/vnd.ms-excel"
            // gives "vnd.ms-excel", which becomes "xls", and "image/png" stays "png".
            extension = contentResolver.getType(uri)!!.substringAfterLast("/")
            if (extension.contains("powerpoint")) {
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

            // Failures come back as the sentinel strings "invalid file format" and "invalid file
            // size". onPostExecute compares against these exact strings.
            if (extTypes.contains(extension)) {
                // The limit is multiplied by 1,000,000, so it is in decimal megabytes. A limit of
                // 5 allows files up to 5,000,000 bytes.
                if(size.toDouble() <= (AppConstants.UPLOAD_SIZE_LIMIT * 1000000)){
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

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            loadingProgressBar.hideProgress()
            // This assigns the activity's filePath, because the inner class has no field of that
            // name. After a rejected file it holds a sentinel string, not a path.
            filePath = result!!

            try {
                // An empty result means RealFilePath returned null, and it is reported as a bad
                // format.
                if (filePath == "invalid file format" || filePath == "") {
                    showMessage(labelMap["upload_valid_file_format_short"]!!)
                } else if (filePath == "invalid file size") {
                    showMessage(labelMap["upload_permissible_file_size"]!!)
                } else {
                    // Only the name after the last slash is shown, so "/storage/x/notes.pdf"
                    // displays as "notes.pdf".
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
}
