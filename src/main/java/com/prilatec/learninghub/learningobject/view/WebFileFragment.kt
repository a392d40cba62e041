/*
 * Shows a course file in a WebView and records the learner's module status online or offline.
 * onViewCreated builds the progress bar and view model, reads the fragment arguments into the link
 * and id fields, then configures the WebView and chooses how to load the link. Pop-up windows
 * opened by the page go to a second WebView that replaces the first on screen. When a confirmation
 * listener calls updateModuleStatus, the status goes to the view model if the device is online.
 * Otherwise the request is queued in RealmDb and the cached course details are patched and saved
 * again.
 */
package com.prilatec.learninghub.learningobject.view

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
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
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.prilatec.learninghub.R
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.models.condition.Condition
import com.prilatec.learninghub.models.coursedetails.CourseDetails
import com.prilatec.learninghub.models.lauchassests.LaunchAssets
import com.prilatec.learninghub.mycourses.viewmodels.CourseDetailsViewModel
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.isInternetAvailable
import com.google.gson.Gson

import org.json.JSONObject

class WebFileFragment: Fragment() {
    /**
     * Set only when the link argument arrives as a LaunchAssets object; holds that object, not a
     * Gson instance.
     */
    lateinit var gson: LaunchAssets
    lateinit var link: String
    lateinit var courseId: String
    /**
     * courseId, moduleId and courseCompletionId are assigned only when their arguments are
     * present. updateModuleStatus and the offline save read all three, so they throw if called
     * while any is unassigned.
     */
    lateinit var courseCompletionId: String
    private var courseDetails: CourseDetails? = null
    lateinit var moduleId: String

    private lateinit var courseDetailsViewModel: CourseDetailsViewModel

    lateinit var loadingProgressBar: LoadingProgressBar
    
    lateinit var labelMap: HashMap<String, String>

    @SuppressLint("ObsoleteSdkInt", "SetJavaScriptEnabled", "NewApi")
    private fun initializeWebView() {

        // Binds the renderer's priority to the app's, and lowers it while the view is not visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            var webView: WebView = requireView().findViewById<WebView>(R.id.mWebView)
            webView.setRendererPriorityPolicy(
                WebView.RENDERER_PRIORITY_BOUND,
                true
            )
        }

        // The progress bar stays up until a page finishes loading or a pop-up window is created.
        loadingProgressBar.showProgress()

        // Lets the main WebView keep third-party cookies, which pages embedded from other hosts
        // may need.
        CookieManager.getInstance().setAcceptThirdPartyCookies(view?.findViewById(R.id.mWebView), true)

        view?.findViewById<WebView>(R.id.mWebView)?.clearHistory()
        view?.findViewById<WebView>(R.id.mWebView)?.clearCache(true)
        // Scale 1 together with loadWithOverviewMode and useWideViewPort makes the page zoom out
        // to fit the screen width.
        view?.findViewById<WebView>(R.id.mWebView)?.setInitialScale(1)
        view?.findViewById<WebView>(R.id.mWebView)?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        view?.findViewById<WebView>(R.id.mWebView)?.settings?.builtInZoomControls = true
        view?.findViewById<WebView>(R.id.mWebView)?.isHorizontalScrollBarEnabled = true
        view?.findViewById<WebView>(R.id.mWebView)?.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        view?.findViewById<WebView>(R.id.mWebView)?.isVerticalScrollBarEnabled = true
        // Together with javaScriptCanOpenWindowsAutomatically, this sends window.open and
        // target="_blank" requests to onCreateWindow instead of loading them in the same view.
        requireView().findViewById<WebView>(R.id.mWebView).settings.setSupportMultipleWindows(true)
        view?.findViewById<WebView>(R.id.mWebView)?.settings?.allowContentAccess = true
        view?.findViewById<WebView>(R.id.mWebView)?.settings?.javaScriptCanOpenWindowsAutomatically = true
        view?.findViewById<WebView>(R.id.mWebView)?.settings?.userAgentString = "Mozilla/5.0 (Linux; Android 4.4.4; Nexus 5 Build/_BuildID_) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/36.0.1985.135 Mobile Safari/537.36"
        view?.findViewById<WebView>(R.id.mWebView)?.settings?.loadWithOverviewMode = true
        view?.findViewById<WebView>(R.id.mWebView)?.settings?.javaScriptEnabled = true
        view?.findViewById<WebView>(R.id.mWebView)?.settings?.allowFileAccess = true
        view?.findViewById<WebView>(R.id.mWebView)?.settings?.domStorageEnabled = true
        view?.findViewById<WebView>(R.id.mWebView)?.settings?.useWideViewPort = true
        view?.findViewById<WebView>(R.id.mWebView)?.settings?.allowFileAccessFromFileURLs = true
        view?.findViewById<WebView>(R.id.mWebView)?.settings?.allowUniversalAccessFromFileURLs = false
        view?.findViewById<WebView>(R.id.mWebView)?.settings?.mediaPlaybackRequiresUserGesture = false
        view?.findViewById<WebView>(R.id.mWebView)?.settings?.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW

        // Pop-ups swap the main WebView for newWebView. That view gets the same settings as the
        // main one, plus automatic image loading.
        view?.findViewById<WebView>(R.id.mWebView)?.webChromeClient = object : WebChromeClient() {
            override fun onCreateWindow(
                view: WebView?,
                isDialog: Boolean,
                isUserGesture: Boolean,
                resultMsg: Message?
            ): Boolean {
                // The main view is hidden, not destroyed, so its page and state stay behind the
                // pop-up.
                loadingProgressBar.hideProgress()
                requireView().findViewById<WebView>(R.id.mWebView).visibility = View.GONE
                requireView().findViewById<WebView>(R.id.newWebView).visibility = View.VISIBLE
                requireView().findViewById<WebView>(R.id.newWebView)?.setInitialScale(1)
                requireView().findViewById<WebView>(R.id.newWebView)?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                requireView().findViewById<WebView>(R.id.newWebView)?.settings?.builtInZoomControls = true
                requireView().findViewById<WebView>(R.id.newWebView)?.isHorizontalScrollBarEnabled = true
                requireView().findViewById<WebView>(R.id.newWebView)?.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                requireView().findViewById<WebView>(R.id.newWebView)?.isVerticalScrollBarEnabled = true
                requireView().findViewById<WebView>(R.id.newWebView)?.settings?.allowContentAccess = true
                requireView().findViewById<WebView>(R.id.newWebView)?.settings?.javaScriptCanOpenWindowsAutomatically = true
                requireView().findViewById<WebView>(R.id.newWebView)?.settings?.userAgentString = "Mozilla/5.0 (Linux; Android 4.4.4; Nexus 5 Build/_BuildID_) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/36.0.1985.135 Mobile Safari/537.36"
                requireView().findViewById<WebView>(R.id.newWebView)?.settings?.loadWithOverviewMode = true
                requireView().findViewById<WebView>(R.id.newWebView)?.settings?.javaScriptEnabled = true
                requireView().findViewById<WebView>(R.id.newWebView)?.settings?.allowFileAccess = true
                requireView().findViewById<WebView>(R.id.newWebView)?.settings?.domStorageEnabled = true
                requireView().findViewById<WebView>(R.id.newWebView)?.settings?.useWideViewPort = true
                requireView().findViewById<WebView>(R.id.newWebView)?.settings?.allowFileAccessFromFileURLs = true
                requireView().findViewById<WebView>(R.id.newWebView)?.settings?.allowUniversalAccessFromFileURLs = false
                requireView().findViewById<WebView>(R.id.newWebView)?.settings?.mediaPlaybackRequiresUserGesture = false
                requireView().findViewById<WebView>(R.id.newWebView)?.settings?.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
                requireView().findViewById<WebView>(R.id.newWebView)?.settings?.loadsImagesAutomatically = true

                // The new window opens only once its WebView is set on the transport and the
                // message is sent, so these three steps must stay in this order.
                val transport = resultMsg?.obj as WebView.WebViewTransport
                transport.webView = requireView().findViewById<WebView>(R.id.newWebView)
                resultMsg.sendToTarget()
                // Every navigation inside the pop-up loads in newWebView itself, so links never
                // leave for an external browser.
                requireView().findViewById<WebView>(R.id.newWebView).webViewClient = object : WebViewClient() {
                    override fun shouldOverrideUrlLoading(
                        view: WebView?,
                        url: String?
                    ): Boolean {
                        loadingProgressBar.hideProgress()
                        Log.e("URL==", url.toString())
                        view?.loadUrl(url.toString())
                        return true
                    }
                }
                // Returning true tells WebView that a window was created for the request.
                return true
            }

            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams
            ): Boolean {
                super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
                return true
            }
        }

        // The main view's client loads every navigation in place and clears the progress bar when
        // a page completes.
        view?.findViewById<WebView>(R.id.mWebView)?.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                loadingProgressBar.hideProgress()
                super.onPageFinished(view, url)
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
           }

            // Loads the requested URL in the same view and returns true so the system does not
            // hand it to another app.
            @RequiresApi(Build.VERSION_CODES.M)
            override fun shouldOverrideUrlLoading(
                view: WebView,
                url: WebResourceRequest
            ): Boolean {
                view.loadUrl(url.url.toString())
                return true
            }

            // Handle web view render process crash
            @RequiresApi(Build.VERSION_CODES.M)
            override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
                // Returning false here lets the WebView default apply, which ends the app process
                // after a renderer crash.
                if (detail!!.didCrash()) {
                    // normal crash
                    Log.e("MY_APP_TAG", "The WebView rendering process crashed!")
                    return false
                } else {
                    // system killed the renderer
                    Log.e("MY_APP_TAG", "System killed the WebView rendering process " + "to reclaim memory. Recreating...")
                    // Returning true without removing and destroying this view would leave a
                    // WebView whose renderer is gone. Once removed, later lookups of mWebView in
                    // this fragment find nothing.
                    val view = requireView().findViewById<WebView>(R.id.mWebView)

                    if (view !== null) {
                        requireView().findViewById<RelativeLayout>(R.id.webContainer).removeView(view)
                        view.destroy()
                    }
                    return true
                }
            }

        }
        // Sets mixed-content mode a second time through reflection, with the same value as the
        // direct setter above. Any lookup or invoke exception is swallowed.
        try {
            val method = WebSettings::class.java.getMethod(
                "setMixedContentMode", *arrayOf<Class<*>>(
                    Int::class.java
                )
            )
            method.invoke(
                view?.findViewById<WebView>(R.id.mWebView)?.settings,
                WebSettings.MIXED_CONTENT_NEVER_ALLOW
            )
        } catch (ignored: Exception) {
        }


        if(requireArguments().get("file_local_url") === null && !link.contains("https") && !link.contains("http")) {
            view?.findViewById<WebView>(R.id.mWebView)
                ?.loadUrl("https://docs.google.com/gview?embedded=true&url=" + link)
        } else if(requireArguments().get("file_local_url") !== null) {
            view?.findViewById<WebView>(R.id.mWebView)
                ?.loadUrl("file:///" + link)
        } else if(Utils.getMimeType(link) !== null && Utils.getMimeType(link)!!.contains("application")) {
            view?.findViewById<WebView>(R.id.mWebView)
                ?.loadUrl("https://docs.google.com/viewer?url=" + Uri.encode(link))
        } else {
            view?.findViewById<WebView>(R.id.mWebView)
                ?.loadUrl(link)
        }

    }

    /**
     * Fills the link and id fields from the fragment arguments, and must run before
     * initializeWebView, which reads link.
     */
    private fun loadArguments() {
        // The link comes from the first source present: the local file path string, then the link
        // argument as a LaunchAssets (its link property), otherwise the same link argument cast to
        // String.
        link = if(requireArguments().get("file_local_url") !== null) {
            requireArguments().get("file_local_url") as String
        } else if(requireArguments().get(getString(R.string.link)) !== null) {
            gson = requireArguments().get(getString(R.string.link)) as LaunchAssets
            gson.link!!
        } else {
            requireArguments().get(getString(R.string.link)) as String
        }

        if (requireArguments().get(getString(R.string.courseId)) != null) {
            courseId = requireArguments().get(getString(R.string.courseId)) as String
        }

        if (requireArguments().get(getString(R.string.moduleId)) != null) {
            moduleId = requireArguments().get(getString(R.string.moduleId)) as String
        }
        if (requireArguments().get(getString(R.string.completionId)) != null) {
            courseCompletionId = requireArguments().get(getString(R.string.completionId)) as String
        }



        if(requireArguments().get("course_detail_model") !== null) {
            courseDetails = requireArguments().get("course_detail_model") as CourseDetails
        }

    }

    /**
     * Called by WebFileConfirmationListener with "1" or "2". The value must parse as an integer,
     * since both paths call toInt().
     */
    fun updateModuleStatus(value: String) {
        if ( requireActivity().isInternetAvailable()) {
            loadingProgressBar.showProgress()
            // The LiveData observer is tied to the fragment's lifecycle and only hides the
            // progress bar. Nothing from the response reaches the screen.
            courseDetailsViewModel.updateModuleStatus(courseId, moduleId, courseCompletionId, value.toInt()).observe(this){ response ->
                loadingProgressBar.hideProgress()
                if (response != null) {
                    response.status!!
                }
            }
        } else {
            // Offline, nothing is sent now; the request is stored for later and the local copy is
            // patched.
            saveModuleStatusOffline(value)
        }
    }

    /**
     * Builds the same fields the online update needs, with every date left as an empty string. The
     * request is queued through RealmDb against the update_module_status endpoint, with Condition
     * as its response type.
     */
    private fun saveModuleStatusOffline(value: String) {
        val request = JSONObject()
        request.put("course_id", courseId)
        request.put("module_id", moduleId)
        request.put("course_completion_id", courseCompletionId)
        request.put("first_access_date", "")
        request.put("last_access_date", "")
        request.put("completion_date", "")
        request.put("course_first_access_date", "")
        request.put("course_last_access_date", "")
        request.put("course_completion_date", "")
        request.put("completion_status", value.toInt())
        request.put("lang_id", SharedPreferenceUtil.readString("language_id"))

        val realm = RealmDb()
        realm.saveApiRequest("${SharedPreferenceUtil.baseUrl}/api/my_courses/update_module_status", Condition::class.java, request)

        // Patches the cached course details in memory. Every module whose moduleId matches gets
        // the new status, and a module list of null is skipped.
        val savedCourseDetails = realm.readRealmCourseDetail(courseId, CourseDetails::class.java)
        if(savedCourseDetails?.modulesDetails !== null) {
            savedCourseDetails.modulesDetails?.forEach { moduleDetails ->
                if(moduleDetails.moduleId == moduleId) {
                    moduleDetails.moduleStatus = value
                }
            }
        }

        // Without a cached course there is nothing to save back, though the API request above is
        // still queued.
        if (savedCourseDetails == null) return
        // Reserializing with Gson must keep a "course_details" object holding "course_id".
        // saveCourseDetailsOffline reads the storage key from there and throws a JSONException if
        // either is missing.
        val responseString = Gson().toJson(savedCourseDetails)
        saveCourseDetailsOffline(responseString)
    }

    private fun saveCourseDetailsOffline(response: String) {
        val realmDb = RealmDb()
        realmDb.saveCourseDetails(JSONObject(response).getJSONObject("course_details").get("course_id").toString(), response, CourseDetails::class.java)
    }



    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.activity_web, container, false)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        println("##### on Low Memory ####")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return super.onOptionsItemSelected(item)
    }


    override fun onPause() {
        // Pausing the WebView and its timers stops scripts and media while the fragment is hidden.
        // pauseTimers acts on every WebView in the process, so onResume must call resumeTimers to
        // undo it.
        requireView().findViewById<WebView>(R.id.mWebView)?.onPause()
        requireView().findViewById<WebView>(R.id.mWebView)?.pauseTimers()
        requireView().findViewById<WebView>(R.id.mWebView)?.stopLoading()
        super.onPause()
    }

    override fun onResume() {
        requireView().findViewById<WebView>(R.id.mWebView)?.resumeTimers()
        requireView().findViewById<WebView>(R.id.mWebView)?.onResume()
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The progress bar and view model must exist before loadArguments and initializeWebView
        // run, since initializeWebView shows the progress bar immediately.
        loadingProgressBar = LoadingProgressBar(requireActivity())
        courseDetailsViewModel = ViewModelProvider.NewInstanceFactory().create(CourseDetailsViewModel::class.java)
        labelMap = Utils.getLabelMap(activity)
        loadArguments()
        initializeWebView()
    }


}
