/*
 * Shows a course asset or file in a WebView and records the module's completion status when the
 * user leaves. onCreate applies labels, builds the toolbar, reads intent extras into link and the
 * course, module and completion ids, then configures the WebView and chooses how to load link: as
 * a local file URL, through an external document viewer, or directly. Pages that open a new window
 * are routed into a second WebView that takes the first one's place on screen. Leaving goes
 * through onBackPressed: local files close at once, scorm assets close after a delay, and anything
 * else asks through a dialog. The chosen status then goes to the view model when online, or is
 * queued in RealmDb with the cached course details patched when offline.
 */
package com.prilatec.learninghub.commonactivities

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.CookieManager
import android.webkit.RenderProcessGoneDetail
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import com.prilatec.learninghub.R
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.dialogs.ConfirmationDialog
import com.prilatec.learninghub.models.condition.Condition
import com.prilatec.learninghub.models.coursedetails.CourseDetails
import com.prilatec.learninghub.models.lauchassests.LaunchAssets
import com.prilatec.learninghub.mycourses.viewmodels.CourseDetailsViewModel
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.brandColor
import com.prilatec.learninghub.utils.isInternetAvailable
import com.google.gson.Gson
import org.json.JSONObject
import java.lang.reflect.Method

class WebFileActivity : BaseActivity() {

    /**
     * Target to load. readIntentExtras always sets it before initializeWebView reads it, taking
     * the local file path, the parcelable's link or a plain string extra, and falling back to an
     * empty string when the extra lacks a value.
     */
    lateinit var link: String
    /**
     * Assigned only when the intent carries a LaunchAssets parcelable under the link key, so
     * onBackPressed and onCreateOptionsMenu check isInitialized before reading moduleType.
     */
    lateinit var gson: LaunchAssets
    private lateinit var loadingProgressBar: LoadingProgressBar
    private lateinit var courseDetailsViewModel: CourseDetailsViewModel
    private var courseDetails: CourseDetails? = null
    /**
     * courseId, moduleId and courseCompletionId are assigned only when the matching extras exist.
     * updateModuleStatus and saveModuleStatusLocally read all three, so reaching them without
     * those extras throws UninitializedPropertyAccessException.
     */
    lateinit var courseId: String
    lateinit var moduleId: String
    lateinit var courseCompletionId: String

    @SuppressLint("SetJavaScriptEnabled", "ObsoleteSdkInt")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)

        setLabelMap(Utils.getLabelMap(this))

        loadingProgressBar = LoadingProgressBar(this)

        // Calling create on the factory directly builds a fresh instance that is not stored in
        // this activity's ViewModelStore, so it does not survive recreation.
        courseDetailsViewModel =
            ViewModelProvider.NewInstanceFactory().create(CourseDetailsViewModel::class.java)

        setLabelMap(Utils.getLabelMap(this))

        // The label map must be set before setupToolbar reads the announcement title.
        // readIntentExtras runs after the action bar exists so a LaunchAssets name can replace
        // that title, and before initializeWebView, which reads link.
        setupToolbar()

        readIntentExtras()
        initializeWebView()
    }

    private fun setupToolbar() {
        // toll bar
        window.statusBarColor = brandColor
        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(brandColor)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // Default title from the label map; readIntentExtras overwrites it with the asset name
        // when a LaunchAssets extra is present.
        supportActionBar?.title = getLabelMap()["announcement"]
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(getDrawable(R.drawable.back))
        window.statusBarColor = brandColor
    }

    @SuppressLint("ObsoleteSdkInt", "SetJavaScriptEnabled")
    private fun initializeWebView() {
        // On API 26 and above, the renderer keeps a bound priority; the true flag lets that
        // priority drop while the view is not visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val webView = findViewById<WebView>(R.id.mWebView)
            webView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_BOUND, true)
        }

        loadingProgressBar.showProgress()
        // Third-party cookies are accepted for the main view only; newWebView never receives this
        // setting.
        CookieManager.getInstance().setAcceptThirdPartyCookies(findViewById(R.id.mWebView), true)
        // History and the disk cache, included because of the true flag, are cleared so each
        // launch fetches the content fresh.
        findViewById<WebView>(R.id.mWebView)?.clearHistory()
        findViewById<WebView>(R.id.mWebView)?.clearCache(true)
        // A scale of 1 together with loadWithOverviewMode and useWideViewPort starts pages fully
        // zoomed out to the screen width, while built-in zoom controls let the user zoom back in.
        findViewById<WebView>(R.id.mWebView)?.setInitialScale(1)
        findViewById<WebView>(R.id.mWebView)?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        findViewById<WebView>(R.id.mWebView)?.settings?.builtInZoomControls = true
        findViewById<WebView>(R.id.mWebView)?.isHorizontalScrollBarEnabled = true
        findViewById<WebView>(R.id.mWebView)?.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        findViewById<WebView>(R.id.mWebView)?.isVerticalScrollBarEnabled = true
        // Multiple-window support plus javaScriptCanOpenWindowsAutomatically route window.open and
        // target=_blank links to onCreateWindow below instead of loading them in place.
        findViewById<WebView>(R.id.mWebView).settings.setSupportMultipleWindows(true)
        findViewById<WebView>(R.id.mWebView)?.settings?.allowContentAccess = true
        findViewById<WebView>(R.id.mWebView)?.settings?.javaScriptCanOpenWindowsAutomatically =
            true
        findViewById<WebView>(R.id.mWebView)?.settings?.userAgentString =
            "Mozilla/5.0 (Linux; Android 4.4.4; Nexus 5 Build/_BuildID_) " +
                    "AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/36.0.1985.135 Mobile Safari/537.36"
        findViewById<WebView>(R.id.mWebView)?.settings?.loadWithOverviewMode = true
        findViewById<WebView>(R.id.mWebView)?.settings?.javaScriptEnabled = true
        findViewById<WebView>(R.id.mWebView)?.settings?.allowFileAccess = true
        findViewById<WebView>(R.id.mWebView)?.settings?.domStorageEnabled = true
        findViewById<WebView>(R.id.mWebView)?.settings?.useWideViewPort = true
        findViewById<WebView>(R.id.mWebView)?.settings?.allowFileAccessFromFileURLs = true
        findViewById<WebView>(R.id.mWebView)?.settings?.allowUniversalAccessFromFileURLs = false
        findViewById<WebView>(R.id.mWebView)?.settings?.mediaPlaybackRequiresUserGesture = false

        // Blocks http subresources on https pages; the reflective call further down sets the same
        // mode again.
        findViewById<WebView>(R.id.mWebView)?.settings?.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW


        findViewById<WebView>(R.id.mWebView)?.webChromeClient = object : WebChromeClient() {

            // Replaces the main view with newWebView, configured like the main view with its own
            // settings. Both views stay in the layout, and only their visibility changes.
            override fun onCreateWindow(
                view: WebView?,
                isDialog: Boolean,
                isUserGesture: Boolean,
                resultMsg: Message?
            ): Boolean {
                loadingProgressBar.hideProgress()
                findViewById<WebView>(R.id.mWebView).visibility = (View.GONE)


                findViewById<WebView>(R.id.newWebView).visibility = (View.VISIBLE)
                findViewById<WebView>(R.id.newWebView)?.setInitialScale(1)
                findViewById<WebView>(R.id.newWebView)?.setLayerType(
                    View.LAYER_TYPE_HARDWARE,
                    null
                )
                findViewById<WebView>(R.id.newWebView)?.settings?.builtInZoomControls = true
                findViewById<WebView>(R.id.newWebView)?.isHorizontalScrollBarEnabled = true
                findViewById<WebView>(R.id.newWebView)?.scrollBarStyle =
                    View.SCROLLBARS_INSIDE_OVERLAY
                findViewById<WebView>(R.id.newWebView)?.isVerticalScrollBarEnabled = true
                findViewById<WebView>(R.id.newWebView)?.settings?.allowContentAccess = true
                findViewById<WebView>(R.id.newWebView)?.settings?.javaScriptCanOpenWindowsAutomatically =
                    true
                findViewById<WebView>(R.id.newWebView)?.settings?.userAgentString =
                    "Mozilla/5.0 (Linux; Android 4.4.4; Nexus 5 Build/_BuildID_) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/36.0.1985.135 Mobile Safari/537.36"
                findViewById<WebView>(R.id.newWebView)?.settings?.loadWithOverviewMode = true
                findViewById<WebView>(R.id.newWebView)?.settings?.javaScriptEnabled = true
                findViewById<WebView>(R.id.newWebView)?.settings?.allowFileAccess = true
                findViewById<WebView>(R.id.newWebView)?.settings?.domStorageEnabled = true
                findViewById<WebView>(R.id.newWebView)?.settings?.useWideViewPort = true
                findViewById<WebView>(R.id.newWebView)?.settings?.allowFileAccessFromFileURLs = true
                findViewById<WebView>(R.id.newWebView)
                    ?.settings?.allowUniversalAccessFromFileURLs = false
                findViewById<WebView>(R.id.newWebView)?.settings?.mediaPlaybackRequiresUserGesture =
                    false

                findViewById<WebView>(R.id.newWebView)?.settings?.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW

                findViewById<WebView>(R.id.newWebView)?.settings?.loadsImagesAutomatically = true

                // The message carries a WebViewTransport. Assigning newWebView and sending the
                // message hands the popup's content to that view, and returning true tells WebView
                // that the window was created.
                val transport = resultMsg?.obj as WebView.WebViewTransport
                transport.webView = findViewById<WebView>(R.id.newWebView)
                resultMsg.sendToTarget()
                // Inside the popup, every navigation reloads in the same view. Only the String
                // overload of shouldOverrideUrlLoading is overridden here.
                findViewById<WebView>(R.id.newWebView).webViewClient = object : WebViewClient() {
                    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                        loadingProgressBar.hideProgress()
                        Log.e("URL==", url.toString())
                        view?.loadUrl(url.toString())
                        return true
                    }
                }
                return true
            }

            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams
            ): Boolean {
                // Delegates to the base implementation but reports the chooser as handled by
                // returning true.
                super.onShowFileChooser(
                    webView,
                    filePathCallback,
                    fileChooserParams
                )
                return true
            }
        }
        findViewById<WebView>(R.id.mWebView)?.webViewClient = object : WebViewClient() {
            // Hides the progress indicator shown before loading begins; popup loads hide it in
            // onCreateWindow instead.
            override fun onPageFinished(view: WebView?, url: String?) {
                loadingProgressBar.hideProgress()
                super.onPageFinished(view, url)
            }

            override fun onPageStarted(
                view: WebView,
                url: String,
                favicon: Bitmap?
            ) {
                super.onPageStarted(view, url, favicon)
            }

            // A crash only logs and returns false, which lets WebView end the app process. A
            // system kill removes the view from webContainer and destroys it, returning true so
            // the app keeps running. After that, lookups of mWebView return null.
            @RequiresApi(Build.VERSION_CODES.O)
            override fun onRenderProcessGone(
                view: WebView?,
                detail: RenderProcessGoneDetail?
            ): Boolean {
                // The renderer crashed! Figure out if it crashed or if it was killed by the system for taking too much memory.
                if (detail!!.didCrash()) {
                    Log.e("MY_APP_TAG", "The WebView rendering process crashed!")
                } else {
                    Log.e(
                        "MY_APP_TAG",
                        "System killed the WebView rendering process to reclaim memory. Recreating..."
                    )
                    val webView = findViewById<WebView>(R.id.mWebView)

                    if (webView != null) {
                        findViewById<RelativeLayout>(R.id.webContainer).removeView(webView)
                        webView.destroy()
                    }
                    return true
                }
                return false
            }

            // Keeps every navigation in the main view by loading the request URL itself and
            // returning true. This overload exists only from API 24.
            @RequiresApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(
                view: WebView,
                url: WebResourceRequest
            ): Boolean {
                view.loadUrl(url.url.toString())
                return true
            }
        }


        // Sets mixed-content mode again through reflection by method name. Any failure, such as a
        // missing method, is swallowed and leaves the earlier setting in place.
        try {
            val m: Method = WebSettings::class.java.getMethod(
                "setMixedContentMode",
                Integer.TYPE
            )
            m.invoke(findViewById<WebView>(R.id.mWebView)?.getSettings(), WebSettings.MIXED_CONTENT_NEVER_ALLOW)
        } catch (ignored: Exception) {

        }

        if (intent.getStringExtra("file_local_url") == null && !link.contains("https") && !link.contains("http")) {
            findViewById<WebView>(R.id.mWebView)?.loadUrl("https://docs.google.com/gview?embedded=true&url=$link")
        } else if (intent.getStringExtra("file_local_url") == null) {
            val type = Utils.getMimeType(link)

            if (type != null && type.contains("application")) {
                findViewById<WebView>(R.id.mWebView)?.loadUrl("https://docs.google.com/viewer?url=" + Uri.encode(link))
            } else {
                findViewById<WebView>(R.id.mWebView)?.loadUrl(link)
            }
        } else findViewById<WebView>(R.id.mWebView)?.loadUrl("file:///" + link)
    }


    /**
     * The local file extra wins over the LaunchAssets parcelable, which wins over a plain string
     * link extra.
     */
    private fun readIntentExtras() {
        val localUrl = intent.getStringExtra("file_local_url")

        if (localUrl != null) {
            link = intent.extras?.getString("file_local_url") ?: ""
        } else if (intent.getParcelableExtra<LaunchAssets>(getString(R.string.link)) != null) {
            // Requires the parcelable's link to be non-null; otherwise the !! throws during
            // onCreate.
            gson = intent.getParcelableExtra(getString(R.string.link))!!
            link = gson.link!!
            supportActionBar?.title = gson.name
        } else {
            link = intent.extras?.getString(getString(R.string.link)) ?: ""
        }
        if (intent.getStringExtra(getString(R.string.courseId)) != null) {
            courseId = intent.extras?.getString(getString(R.string.courseId)) ?: ""
        }
        if (intent.getStringExtra(getString(R.string.moduleId)) != null) {
            moduleId = intent.extras?.getString(getString(R.string.moduleId)) ?: ""
        }
        if (intent.getStringExtra(getString(R.string.completionId)) != null) {
            courseCompletionId = intent.extras?.getString(getString(R.string.completionId)) ?: ""
        }

        if (intent.hasExtra("course_detail_model")) {
            courseDetails = intent.getParcelableExtra("course_detail_model")
        }
    }

    fun destroyWebView() {
    }

    /**
     * Removes the view from its container before destroying it, so no destroyed WebView remains
     * attached to the layout, then hides progress and closes.
     */
    private fun cleanUpAndFinish(context: WebFileActivity) {
        val webView = context.findViewById<WebView>(R.id.mWebView)
        if (webView != null) {
            context.findViewById<RelativeLayout>(R.id.webContainer)
                .removeView(webView)
            webView.removeAllViews()
            webView.destroy()
        }

        loadingProgressBar.hideProgress()
        finish()
    }

    /**
     * Local files close without recording status. For scorm assets, progress is shown and cleanup
     * runs after 3000 ms. Everything else asks for a completion status, and any exception along
     * the way falls back to finishing.
     */
    override fun onBackPressed() {
        try {
            if (intent.getStringExtra("file_local_url") != null) {
                finish()
            } else if (this::gson.isInitialized && gson.moduleType == "scorm") {
                loadingProgressBar.showProgress()
                Handler().postDelayed({
                    cleanUpAndFinish(this)
                }, 3000)
            } else {
                showConfirmationDialog()
            }
        } catch (e: Exception) {
            finish()
        }
    }

    /**
     * Landscape hides the action bar and portrait shows it; any other orientation value leaves it
     * unchanged.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        when (newConfig.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                supportActionBar!!.hide()
            }
            Configuration.ORIENTATION_PORTRAIT -> {
                supportActionBar!!.show()
            }
        }
    }

    /**
     * For non-scorm LaunchAssets, the close item is shown and the home/up arrow is removed, so
     * closing goes through the menu item instead.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_close_asset, menu)

        val item = menu.findItem(R.id.closeAsset)!!

        if ((this::gson.isInitialized && gson.moduleType != "scorm")) {
            item.isVisible = true
            supportActionBar?.setHomeButtonEnabled(false)
            supportActionBar?.setDisplayHomeAsUpEnabled(false)
            supportActionBar?.setDisplayShowHomeEnabled(false)
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        println("##### on Low Memory ####")
    }

    /**
     * Every menu item, including home/up and closeAsset, runs the back-press flow.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        onBackPressed()
        return super.onOptionsItemSelected(item)
    }

    /**
     * Pauses the view, pauses JavaScript timers, which applies to all WebViews in the process, and
     * stops any load in progress, so media and scripts halt in the background.
     */
    override fun onPause() {

        findViewById<WebView>(R.id.mWebView)?.onPause()
        findViewById<WebView>(R.id.mWebView)?.pauseTimers()

        findViewById<WebView>(R.id.mWebView)?.stopLoading()


        super.onPause()


    }

    /**
     * Reverses onPause: timers first, then the view itself.
     */
    override fun onResume() {
        findViewById<WebView>(R.id.mWebView).resumeTimers()
        findViewById<WebView>(R.id.mWebView).onResume()
        super.onResume()
    }

    /**
     * The Yes button submits status 2 and the No button submits status 1; both paths end in
     * updateModuleStatus.
     */
    private fun showConfirmationDialog() {
        val dialog = ConfirmationDialog(
            this,
            false,
            object : ConfirmationDialog.ConfirmationDialogListener {
                override fun onYesButtonClicked() {
                    updateModuleStatus("2")
                }

                override fun onNoButtonClicked() {
                    updateModuleStatus("1")
                }
            })
        dialog.show()
    }

    /**
     * status must parse as an integer, since both branches call toInt. Online, the activity stays
     * open unless the observed result reports status true. Offline, the status is stored and the
     * activity closes at once.
     */
    private fun updateModuleStatus(status: String) {

        if (isInternetAvailable(this)) {
            loadingProgressBar.showProgress()

            courseDetailsViewModel.updateModuleStatus(
                courseId, moduleId, courseCompletionId,
                status = status.toInt()
            ).observe(this) { result ->
                loadingProgressBar.hideProgress()
                // A null result or a false status only hides progress and leaves the user on this
                // screen; a null status field throws.
                if (result != null) {
                    if (result.status!!) {
                        finish()
                    }
                }
            }
        } else {
            saveModuleStatusLocally(status)
            finish()
        }
    }

    /**
     * Builds the same body the online call would send, with status as an integer, date fields as
     * empty strings and the stored language id.
     */
    private fun saveModuleStatusLocally(status: String) {
        val jsonBody = JSONObject()
        jsonBody.put("course_id", courseId)
        jsonBody.put("module_id", moduleId)
        jsonBody.put("course_completion_id", courseCompletionId)
        jsonBody.put("first_access_date", "")
        jsonBody.put("last_access_date", "")
        jsonBody.put("completion_date", "")
        jsonBody.put("course_first_access_date", "")
        jsonBody.put("course_last_access_date", "")
        jsonBody.put("course_completion_date", "")
        jsonBody.put("completion_status", status.toInt())
        jsonBody.put(
            "lang_id",
            SharedPreferenceUtil.readString("language_id")
        )

        val updateModuleDBObj = RealmDb()
        // Queues the request with its endpoint URL and body in RealmDb; the Condition class is
        // passed as the expected response type.
        updateModuleDBObj.saveApiRequest(
            SharedPreferenceUtil.baseUrl + "/api/my_courses/update_module_status",
            Condition::class.java, jsonBody

        )

        val response = updateModuleDBObj.readRealmCourseDetail(
            courseId,
            CourseDetails::class.java
        )

        // Patches the cached course details so the offline UI shows the new status for every
        // module whose id matches. Without a cached copy, nothing is patched or saved.
        response?.modulesDetails?.forEach { item ->
            if (item.moduleId == moduleId) {
                item.moduleStatus = status
            }
        }

        // This local Gson instance shadows the gson property, which holds the LaunchAssets.
        val gson = Gson()
        val OfflineObj = gson.toJson(response)
        if (response != null) saveCourseDetails(OfflineObj)


    }

    /**
     * Takes the storage key from course_details.course_id in the serialized JSON; getJSONObject
     * and get throw JSONException if either key is absent.
     */
    private fun saveCourseDetails(response: String) {
        val obj = JSONObject(response)
        val id = obj.getJSONObject("course_details").get("course_id").toString()

        val offlineDBObj =
            RealmDb()
        offlineDBObj.saveCourseDetails(
            id,
            response,
            CourseDetails::class.java
        )
    }
}
