package com.prilatec.learninghub.mycourses.views

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.volley.toolbox.NetworkImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.LearningObjectAdapter
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.components.VideoEnabledWebView
import com.prilatec.learninghub.dialogs.FolderCourseListDialog
import com.prilatec.learninghub.models.coursedetails.AddNote
import com.prilatec.learninghub.models.coursedetails.AllFolder
import com.prilatec.learninghub.models.coursedetails.CourseDetails
import com.prilatec.learninghub.models.coursedetails.CourseRating
import com.prilatec.learninghub.models.coursedetails.ModulesDetail
import com.prilatec.learninghub.models.lauchassests.LaunchAssets
import com.prilatec.learninghub.mycourses.viewmodels.CourseDetailsViewModel
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.utils.GlideImageHelper
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.isInternetAvailable
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class CourseDetailsActivity : BaseActivity(), MediaPlayer.OnPreparedListener,
    MediaPlayer.OnCompletionListener, View.OnClickListener {

    private var courseId: String? = null
    private var fromUpcoming: Boolean = false

    private lateinit var courseDetailsViewModel: CourseDetailsViewModel
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var audioDialog: AlertDialog
    private lateinit var methodType: String
    private var courseRating: CourseRating? = null
    private var demoClicked: Boolean = false
    private lateinit var selectedRating: String
    private lateinit var courseType: String

    private lateinit var courseDetailsGson: CourseDetails


    override fun onStart() {
        super.onStart()
        // Each connected emission sets methodType and loads the course. Any other value, including
        // null, shows the no-internet view.
        courseDetailsViewModel.isConnected.observe(this) { isConnected ->
            if (isConnected == true) {
                showNoInternet(false)
                methodType = SharedPreferenceUtil.getReasonDefault()
                // courseId must be set before onStart, or this throws.
                observeCourseDetails(courseId!!)
                return@observe
            }
            showNoInternet(true)
        }
    }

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

        // The cast throws unless the caller passes a LaunchAssets.
        val data: LaunchAssets = launchAssets as LaunchAssets
        courseName.text = data.name
        // link and its MIME type must both be non-null. Image types go to the NetworkImageView
        // through Glide with file_mp4 as the default drawables; everything else loads in the
        // WebView.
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
        // File access stays on, but file URLs may not read other file or cross-origin content.
        webView.settings.allowFileAccessFromFileURLs = false
        webView.settings.allowUniversalAccessFromFileURLs = false
        dialog.show()

        // Closing the dialog dismisses it before asking for confirmation.
        ivClose.setOnClickListener {
            dialog.dismiss()
            showConfirmationDialog()
        }
    }

    /**
     * Only the first demo item is used. A null result, an empty list, an empty url or no
     * connection all give the same "not available" toast. A null demoMaterial throws.
     */
    private fun openDemoMaterial() {
        if (isInternetAvailable(this)) {

            courseDetailsViewModel.getCourseDetails(courseId!!).observe(this@CourseDetailsActivity)
            { results: CourseDetails? ->
                if (results != null) {
                    if (results.demoMaterial!!.isNotEmpty()) {
                        if (results.demoMaterial[0].url == "") {
                            Toast.makeText(
                                this@CourseDetailsActivity,
                                labelMap["demo_material_not_available"],
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            showVideoDialog(results.demoMaterial[0])
                        }
                    } else {
                        Toast.makeText(
                            this@CourseDetailsActivity,
                            labelMap["demo_material_not_available"],
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                } else {
                    Toast.makeText(
                        this@CourseDetailsActivity,
                        labelMap["demo_material_not_available"],
                        Toast.LENGTH_SHORT
                    ).show()
                }

            }
        } else {
            Toast.makeText(
                this@CourseDetailsActivity,
                labelMap["demo_material_not_available"],
                Toast.LENGTH_SHORT
            ).show()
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
     * Only the first tap opens demo material. demoClicked is never cleared in this class, so later
     * taps only show the wait message.
     */
    private fun handleDemoClick(activity: CourseDetailsActivity, view: View) {
        if (!activity.demoClicked) {
            activity.demoClicked = true
            activity.openDemoMaterial()
        } else {
            val seconds90 =
                activity.getString(R.string.please_wait_while_demo_material_will_open)
            activity.showToastShort(seconds90)
        }
    }

    /**
     * Reload and refresh both just show the course rules again.
     */
    private fun onReloadClick(activity: CourseDetailsActivity, view: View?) {
        activity.showCourseRules()
    }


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
        // The string "0.0" in selectedRating means no star was chosen. selectedRating is lateinit
        // and must be set before this runs, and course and rating must be non-null once past this
        // check.
        if (selectedRating == "0.0") {
            Toast.makeText(
                this@CourseDetailsActivity,
                "Please select rating value..",
                Toast.LENGTH_SHORT
            ).show()
        } else {
            // Kept as a named reference so the observer lambda can pass the activity on.
            val activity: CourseDetailsActivity = this
            courseDetailsViewModel.addCourseRating(course!!, rating!!).observe(this)
            { rating: CourseRating? ->
                onRatingSubmitted(
                    activity, course, rating
                )
            }
        }
    }

    private fun onRefreshClick(activity: CourseDetailsActivity, view: View?) {
        activity.showCourseRules()
    }


    /**
     * The refresh spinner is stopped first so it clears on every path. A non-null response always
     * hides the no-internet view, even when status is false.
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
                    // Reloads course details so the screen reflects the new rating.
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
     * Each folder pick rebuilds the list from scratch. It keeps only modulesDetails whose folderId
     * equals the folder's id and installs a new adapter. assetList is an ObjectRef so the listener
     * can swap in the new list. allFolders must be non-null; a null modulesDetails gives an empty
     * list.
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
                        for (item2 in it) {
                            if (item2.folderId == item.id) {
                                assetList.element.add(item2)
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
                        object : LearningObjectAdapter.OnItemClickListener {
                            override fun onPdfPreviewClick(url: String) {
                                handlePdfPreviewClick(activity, url, view)
                            }

                            // Inside this callback, view is the tapped item view and shadows the
                            // picker's view parameter, so both view arguments passed on are that
                            // item view.
                            override fun onPlayPauseClick(url: String, view: View, name: String) {
                                handlePlayPauseClick(activity, url, view, name, view)
                            }

                            override fun onPdfDownloadClick(url: String) {
                                handlePdfDownloadClick(activity, url, view)
                            }

                            override fun onClick(docFile: ModulesDetail) {
                                activity.moduleCompleted(docFile)
                            }

                            override fun onVideoClick(data: ModulesDetail) {
                                activity.showOfflineModuleDialog(data)
                            }

                        }, lpCoursePreRequisite = activity.courseDetailsGson.lpCoursePreRequisite
                    )
                }
            },
        )
        dialog.show()
    }

    private fun saveNote(stringResponse: String) {
        val reqParam: JSONObject = JSONObject()
        // Reads courseDetailsGson, so course details must have loaded before a note is saved.
        reqParam.put("course_id", courseDetailsGson.courseDetails?.courseId)
        reqParam.put("note", stringResponse)

        // Offline, the request is queued in Realm with its full URL, and the cached CourseDetails
        // is patched so the note shows at once. If the cache has no addNote, nothing about the
        // note changes.
        if (!isInternetAvailable(this)) {
            val realmClass = RealmDb()
            realmClass.saveApiRequest(
                SharedPreferenceUtil.getBaseUrl() + "/api/my_courses/update_note",
                AddNote::class.java,reqParam
            )
            // Handle offline scenario
            val details = realmClass.readRealmCourseDetail(courseId!!, CourseDetails::class.java)

            // addNote is changed in place and written back through the same details object, then
            // saved as JSON.
            val addNote = details?.addNote
            addNote?.success = true
            addNote?.note = stringResponse
            addNote?.courseId = courseId
            details?.addNote = addNote

            realmClass.saveCourseDetails(courseId!!, Gson().toJson(details), CourseDetails::class.java)
        } else {
            // Handle online scenario
            courseDetailsViewModel.updateNotes(courseId!!, stringResponse)
                .observe(this) { result -> handleAddNoteResponse(result) }
        }
    }


    fun audioPlayer(context1: Context, strUrl: String, strTitle: String) {
        // initialize alert dialog
        val builder = AlertDialog.Builder(context1)
        builder.setCancelable(false)

        // set custom layout
        val mInflater = LayoutInflater.from(context1)
        // Inflated with no parent; the dialog supplies the layout params when the view is set.
        val v = mInflater.inflate(R.layout.layout_audio_player, null, false)
        // set custom layout to dialog
        builder.setView(v)
        findViewById<TextView>(R.id.tvMediaTitle).text = strTitle

        // icon click listener
        val audioIcon = v.findViewById<ImageView>(R.id.ivAudioIcon)
        val audioClickListener = View.OnClickListener { view -> onPlayAudioClick(this@CourseDetailsActivity, strTitle, context1, view) }
        // on icon click event
        audioIcon.setOnClickListener(audioClickListener)

        // button play and pause
        val btnPlayPause = v.findViewById<ImageView>(R.id.btnPlayAudio)
        // The button starts in the play state until playback begins.
        btnPlayPause.setBackgroundResource(R.drawable.ic_play_white)

        // on button click event
        btnPlayPause.setOnClickListener {
            onPlayPauseClick(
                this@CourseDetailsActivity, v, context1, strUrl, it
            )
        }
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
            // position in ms. mediaPlayer is lateinit and must be set before the first release.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                mediaPlayer.seekTo(seekBar!!.progress)
            }
        })

    }


}
