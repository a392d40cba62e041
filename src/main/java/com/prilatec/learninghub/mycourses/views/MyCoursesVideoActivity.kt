/*
 * Plays course material (a video link, a stored file or an HTML iframe snippet) in a
 * full-screen-capable VideoEnabledWebView, picking the source from whatever the intent carries
 * under the link key. onCreate sets up the layout, view model and label map, then loadIntentData
 * chooses the source and passes it to loadVideoUrl, which configures the web view and either loads
 * the iframe markup directly or defers to loadVideoSource. When a course and module id are
 * present, leaving asks for confirmation and reports status "2" or "1" through updateModuleStatus.
 * That call goes to the server, or is queued in Realm when offline, and the screen finishes.
 */
package com.prilatec.learninghub.mycourses.views

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import com.prilatec.learninghub.R
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.components.VideoEnabledWebChromeClient
import com.prilatec.learninghub.components.VideoEnabledWebView
import com.prilatec.learninghub.dialogs.ConfirmationDialog
import com.prilatec.learninghub.models.catalogdetails.CatalogDetails
import com.prilatec.learninghub.models.condition.Condition
import com.prilatec.learninghub.models.coursedetails.CourseDetails
import com.prilatec.learninghub.models.lauchassests.LaunchAssets
import com.prilatec.learninghub.models.messagedetails.MessageDetails
import com.prilatec.learninghub.mycourses.viewmodels.CourseDetailsViewModel
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.getBrandColor
import com.prilatec.learninghub.utils.isInternetAvailable
import com.google.gson.Gson
import java.io.File
import org.json.JSONObject

@Suppress("DEPRECATION")
class MyCoursesVideoActivity : BaseActivity() {

    private lateinit var loadingProgressBar: LoadingProgressBar
    /**
     * Starts as a bare client and is replaced in loadVideoUrl by one bound to this screen's
     * layouts and web view.
     */
    private var webChromeClient = VideoEnabledWebChromeClient()
    /**
     * Holds whichever parcel loadIntentData found. It stays unassigned in the plain-string branch,
     * so it may only be read inside the branch that set it.
     */
    private lateinit var selectedItem : Any
    private lateinit var courseDetailsViewModel : CourseDetailsViewModel
    /**
     * Set only in the launch-asset and plain-string branches. Together with moduleId being
     * non-empty, it decides whether back navigation shows the status dialog.
     */
    private var courseId: String? = null
    private var moduleId: String? = null
    /**
     * Assigned in the same two branches as courseId; a missing extra becomes the text "null"
     * through toString(). The other branches leave it unassigned, but they also leave courseId
     * null, so updateModuleStatus is never reached there.
     */
    private lateinit var courseCompletionId: String
    private var hasLaunchAssets : Boolean = false
    /**
     * Filled from the "course_detail_model" extra in the plain-string branch; saveOfflineStatus
     * uses a local of the same name, not this field.
     */
    private var courseDetails : CourseDetails? = null

    /**
     * The parcel type checks must come before the array-list check and the string fallback,
     * because all of them read the same link key. The first match decides the title, the source
     * and which ids are set.
     */
    private fun loadIntentData() {
        // A LaunchAssets parcel under the link key marks a launch-asset session
        // with the close icon and menu item.
        if(intent.getParcelableExtra<Parcelable>(getString(R.string.link)) is LaunchAssets) {
            hasLaunchAssets = true
            selectedItem = intent.getParcelableExtra<LaunchAssets>(getString(R.string.link))!!
            loadVideoUrl((selectedItem as LaunchAssets).link)
            findViewById<TextView>(R.id.txtHeaderTitle).text = (selectedItem as LaunchAssets).name
            courseId = intent.getStringExtra(getString(R.string.courseId))
            moduleId = intent.getStringExtra(getString(R.string.moduleId))
            courseCompletionId = intent.getStringExtra(getString(R.string.completionId)).toString()
        } else if(intent.getParcelableExtra<Parcelable>(getString(R.string.link)) is CourseDetails) {
            selectedItem = intent.getParcelableExtra<CourseDetails>(getString(R.string.link))!!
            findViewById<TextView>(R.id.txtHeaderTitle).text = getLabelMap()["demo_material"]
            loadVideoUrl((selectedItem as CourseDetails).courseDetails!!.demoMaterial!!)
        } else if(intent.getParcelableExtra<Parcelable>(getString(R.string.link)) is CatalogDetails) {
            selectedItem = intent.getParcelableExtra<CatalogDetails>(getString(R.string.link))!!
            findViewById<TextView>(R.id.txtHeaderTitle).text = getLabelMap()["demo_material"]
            loadVideoUrl((selectedItem as CatalogDetails).courseDetails!!.demoMaterial!!)
        } else if(intent.getParcelableArrayListExtra<Parcelable>(getString(R.string.link)) != null){
            val messageList = intent.getParcelableArrayListExtra<MessageDetails>(getString(R.string.link))!!
            selectedItem = messageList[0]
            // The title is the attachment's last seven characters, e.g. ".../video01.mp4" gives
            // "o01.mp4"; the attachment must have at least seven characters or substring throws.
            findViewById<TextView>(R.id.txtHeaderTitle).text = (selectedItem as MessageDetails).ifAnyAttachment!!.substring((selectedItem as MessageDetails).ifAnyAttachment!!.length-7)
            loadVideoUrl((selectedItem as MessageDetails).ifAnyAttachment)
        }else {
            findViewById<TextView>(R.id.txtHeaderTitle).text = getLabelMap()["demo_material"]
            courseId = intent.getStringExtra(getString(R.string.courseId))
            moduleId = intent.getStringExtra(getString(R.string.moduleId))
            courseDetails =
                intent.getParcelableExtra("course_detail_model")
            courseCompletionId = intent.getStringExtra(getString(R.string.completionId)).toString()
            loadVideoUrl(intent.getStringExtra(getString(R.string.link)))
        }
    }

    /**
     * value is "1" or "2" from the dialog and is converted with toInt. Offline, the update is
     * stored locally and the screen closes at once. Online, it closes only when the observed
     * result is non-null with status true; otherwise it stays open.
     */
    private fun updateModuleStatus(value: String){
        if(!isInternetAvailable(this))
        {
            saveOfflineStatus(value)
            finish()
            return
        }
        courseDetailsViewModel.updateModuleStatus(courseId!!, moduleId!!, courseCompletionId, value.toInt()).observe(this){
            if(it != null && it.status!!) {
                finish()
            }
        }
    }

    /**
     * Builds the same body the update endpoint takes, with blank date fields, and stores it
     * together with the endpoint URL through saveApiRequest. It then sets the matching module's
     * moduleStatus in the cached course detail and writes the whole object back as Gson JSON. The
     * "language_id" preference must exist, or the !! throws.
     */
    private fun saveOfflineStatus(status: String){
        val json = JSONObject()
        json.put("course_id", courseId)
        json.put("module_id", moduleId)
        json.put("course_completion_id", courseCompletionId)
        json.put("first_access_date", "")
        json.put("last_access_date", "")
        json.put("completion_date", "")
        json.put("course_first_access_date", "")
        json.put("course_last_access_date", "")
        json.put("course_completion_date", "")
        json.put("completion_status", status.toInt())
        json.put("lang_id", SharedPreferenceUtil.readString("language_id")!!)

        val realmDb = RealmDb()
        realmDb.saveApiRequest(SharedPreferenceUtil.baseUrl + "/api/my_courses/update_module_status", Condition::class.java, json)
        var courseDetails = realmDb.readRealmCourseDetail(courseId!!, CourseDetails::class.java)
        courseDetails?.modulesDetails?.forEach {
            if(it.moduleId == moduleId)
                it.moduleStatus = status
        }
        courseDetails?.let { saveCourseDetailsLocally(Gson().toJson(it)) }
    }

    /**
     * The response must contain a "course_details" object with a "course_id"; that id is the key
     * the full JSON string is saved under. Missing keys throw JSONException.
     */
    private fun saveCourseDetailsLocally(response: String) {
        val json = JSONObject(response)
        val jsonObj = json.getJSONObject("course_details")
        val realmDb = RealmDb()
        realmDb.saveCourseDetails(jsonObj.get("course_id").toString(), response, CourseDetails::class.java)
    }

    @SuppressLint("SetJavaScriptEnabled", "ObsoleteSdkInt", "InflateParams")
    private fun loadVideoUrl(strUrl: String?) {

        findViewById<VideoEnabledWebView>(R.id.enablevideoview).settings.userAgentString = "Mozilla/5.0 (Linux; Android 4.4.4; Nexus 5 Build/_BuildID_) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/36.0.1985.135 Mobile Safari/537.36"

        findViewById<VideoEnabledWebView>(R.id.enablevideoview).settings.javaScriptEnabled = true
        findViewById<VideoEnabledWebView>(R.id.enablevideoview).settings.allowFileAccess = true
        findViewById<VideoEnabledWebView>(R.id.enablevideoview).settings.allowFileAccessFromFileURLs = false
        findViewById<VideoEnabledWebView>(R.id.enablevideoview).settings.allowUniversalAccessFromFileURLs = false

        findViewById<VideoEnabledWebView>(R.id.enablevideoview).setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // Initialize the VideoEnabledWebChromeClient and set event handlers
        val nonVideoLayout = layoutInflater.inflate(R.layout.view_loading_video, null)

        val nonVideoLayout1 = findViewById<View>(R.id.nonVideoLayout1)

        val videoLayout1 = findViewById<View>(R.id.videoLayout1)

        val webView = findViewById<View>(R.id.enablevideoview)

        val mActivity: MyCoursesVideoActivity = this
        webChromeClient = object: VideoEnabledWebChromeClient(nonVideoLayout1 as RelativeLayout, videoLayout1 as RelativeLayout, nonVideoLayout, webView as VideoEnabledWebView ) {
            // Progress updates are ignored
            override fun onProgressChanged(view: WebView, progress: Int) {
            }
        }
        // Entering fullscreen forces landscape, ORs in the fullscreen and keep-screen-on flags and
        // dims system bars. Leaving returns to portrait and clears just those two bits with an
        // inverted mask, leaving every other window flag as it was.
        webChromeClient.setOnToggledFullscreen { fullscreen ->
            if (fullscreen) {
                mActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                val attrs = mActivity.window.attributes
                attrs.flags = attrs.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
                attrs.flags = attrs.flags or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                mActivity.window.attributes = attrs
                mActivity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE
            } else {
                mActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                val attrs = mActivity.window.attributes
                attrs.flags = attrs.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
                attrs.flags = attrs.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON.inv()
                mActivity.window.attributes = attrs
                mActivity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
            }
        }

        // Both clients must be attached before any load below, or the first page's callbacks are
        // missed.
        findViewById<VideoEnabledWebView>(R.id.enablevideoview).webChromeClient = webChromeClient

        findViewById<VideoEnabledWebView>(R.id.enablevideoview).webViewClient = VideoWebViewClient()

        Log.d("iframe ", strUrl.toString())
        // check strUrl have iframe tag or not
        if (strUrl!!.contains("iframe")) {
            //get src substring
            val url = strUrl.substring(strUrl.indexOf("src="), strUrl.length)
            val iframe = "<iframe width=\"100%\" height=\"100%\"" + url
            findViewById<VideoEnabledWebView>(R.id.enablevideoview).loadDataWithBaseURL(null, iframe, "text/html", "utf-8", null)
        } else {
            // Posting defers the load until the web view's message queue runs, after the layout
            // and clients above are in place.
            findViewById<VideoEnabledWebView>(R.id.enablevideoview).post {
                loadVideoSource(strUrl, mActivity)
            }
        }
    }

    private fun loadVideoSource(url: String, mActivity: MyCoursesVideoActivity) {
        if (url.contains("storage")) {
            val file=File(url)
            if(!file.exists())
            {
                val message = mActivity.getLabelMap()["file_not_available_msg"]!!
                mActivity.showMessage(message)
                return
            }
            mActivity.findViewById<VideoEnabledWebView>(R.id.enablevideoview).loadUrl("file://"+url)
        } else {
            mActivity.findViewById<VideoEnabledWebView>(R.id.enablevideoview).loadUrl(url)
        }
    }

    /**
     * Hides the web view and shows the spinner while a page starts, then reverses both once the
     * page first becomes visible, so half-rendered content is never shown.
     */
    private inner class VideoWebViewClient : WebViewClient() {
        override fun onPageCommitVisible(view: WebView?, url: String?) {
            super.onPageCommitVisible(view, url)
            findViewById<ProgressBar>(R.id.progressBarCourseVideo).visibility = View.GONE
            view!!.visibility = View.VISIBLE
        }

        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            findViewById<ProgressBar>(R.id.progressBarCourseVideo).visibility = View.VISIBLE
            view.visibility = View.GONE
        }

        /**
         * On API 24 and later this request-based overload is called. It loads the target in the
         * same web view and returns true so no other app takes the navigation.
         */
        @RequiresApi(Build.VERSION_CODES.N)
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            view.loadUrl(request.url.toString())
            return true
        }

        /**
         * Older-API counterpart of the overload above, with the same in-place loading.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }

        /**
         * Load, HTTP and SSL errors are only printed to standard output and then passed on to the
         * default handling; the spinner is not hidden on these paths.
         */
        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            super.onReceivedError(view, request, error)
            println("## ")
            println("## onReceivedError ERROR ## ")
        }

        override fun onReceivedHttpError(
            view: WebView?,
            request: WebResourceRequest?,
            errorResponse: WebResourceResponse?
        ) {
            super.onReceivedHttpError(view, request, errorResponse)
            println("## onReceivedHttpError ERROR ## ")
        }

        override fun onReceivedSslError(
            view: WebView?,
            handler: SslErrorHandler?,
            error: SslError?
        ) {
            super.onReceivedSslError(view, handler, error)
            println("## SSL ERROR ## ")
        }
    }

    /**
     * Runs after loadIntentData, so hasLaunchAssets is already known. The close icon routes
     * through onBackPressed, so it triggers the same status dialog as the back key.
     */
    private fun setupToolbar() {
        findViewById<View>(R.id.tbVideoView).visibility = View.VISIBLE
        if(hasLaunchAssets){
            findViewById<TextView>(R.id.txtHeaderTitle).text = ""
            findViewById<ImageView>(R.id.imgClose).visibility = View.VISIBLE
        }
        else{
            findViewById<TextView>(R.id.txtHeaderTitle).text = ""
        }

        findViewById<ImageView>(R.id.imgClose).setOnClickListener {
            onBackPressed()
        }
        findViewById<ImageView>(R.id.imgDiscussionForum).visibility = View.GONE
    }

    /**
     * WebView.pauseTimers and resumeTimers affect every WebView in the process, not only this one.
     */
    override fun onPause() {
        super.onPause()
        findViewById<VideoEnabledWebView>(R.id.enablevideoview).pauseTimers()
    }

    override fun onResume() {
        super.onResume()
        findViewById<VideoEnabledWebView>(R.id.enablevideoview).resumeTimers()
    }

    /**
     * Loading is stopped and the view destroyed before super.onDestroy, while the view can still
     * be found in the layout.
     */
    override fun onDestroy() {
        findViewById<VideoEnabledWebView>(R.id.enablevideoview).stopLoading()
        findViewById<VideoEnabledWebView>(R.id.enablevideoview).destroy()
        super.onDestroy()
    }

    /**
     * With courseId "c1" and moduleId "m1" the dialog is shown and the default back is skipped;
     * with either one null or empty, the screen closes normally.
     */
    override fun onBackPressed() {
        if(!courseId.isNullOrEmpty() && !moduleId.isNullOrEmpty()) {
            showConfirmationDialog()
            return
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_view)
        window.statusBarColor = getBrandColor()
        loadingProgressBar = LoadingProgressBar(this)
        // NewInstanceFactory.create builds a fresh view model that is not stored in this
        // activity's ViewModelStore.
        courseDetailsViewModel = ViewModelProvider.NewInstanceFactory().create(CourseDetailsViewModel::class.java)
        // Must precede loadIntentData, which reads titles and messages from the label map.
        setLabelMap(Utils.getLabelMap(this))
        setSupportActionBar(findViewById<View>(R.id.tbVideoView) as Toolbar)
        loadIntentData()
        setupToolbar()
    }

    /**
     * The close item becomes visible only for launch-asset sessions, which also hide the home and
     * up affordances.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_close_asset, menu)
        val item: MenuItem = menu.findItem(R.id.closeAsset)
        if(hasLaunchAssets) {
            item.isVisible = true
            supportActionBar?.let {
                it.setHomeButtonEnabled(false)
                it.setDisplayHomeAsUpEnabled(false)
                it.setDisplayShowHomeEnabled(false)
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Every menu item, including home, goes through onBackPressed and so through the status check.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        onBackPressed()
        return super.onOptionsItemSelected(item)
    }

    /**
     * The dialog maps Yes to status "2" and No to "1". Both paths call updateModuleStatus, so
     * either answer closes the screen once the update is stored or accepted.
     */
    private fun showConfirmationDialog() {
        val dialog = ConfirmationDialog(this, false,
            object: ConfirmationDialog.ConfirmationDialogListener{
                override fun onYesButtonClicked() {
                    updateModuleStatus("2")
                }

                override fun onNoButtonClicked() {
                    updateModuleStatus("1")
                }
            })
        dialog.show()
    }
}
