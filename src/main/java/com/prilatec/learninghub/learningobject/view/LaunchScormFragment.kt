/*
 * Shows a learning module's link in a WebView and records the module's completion status. Online,
 * the status goes through CourseDetailsViewModel; without a connection, the request is stored and
 * the cached course details are patched in RealmDb. onViewCreated builds the label map, progress
 * bar and view model, then loadArguments fills link and the ids, and only then does
 * initializeWebView choose and load the URL, so that order must hold. Pages that open a new window
 * are moved into a second WebView, newWebView, and mWebView is hidden. markModuleStatus is called
 * from outside, for example by ConfirmationListener with "1" or "2".
 */
package com.prilatec.learninghub.learningobject.view

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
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
import android.widget.Toast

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

import java.lang.reflect.Method
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import org.json.JSONObject

@Suppress("DEPRECATION")
class LaunchScormFragment : Fragment() {
    /**
     * Set by loadArguments, from file_local_url if present or else from the link-keyed argument,
     * and read by initializeWebView, so it must be filled first.
     */
    lateinit var link: String
    /**
     * courseId, moduleId and courseCompletionId are assigned only when their arguments exist.
     * Marking a status without them throws UninitializedPropertyAccessException in either the
     * online or the offline path.
     */
    lateinit var courseId: String
    /**
     * Holds the LaunchAssets passed under the link key; its link field becomes link.
     */
    lateinit var gson: LaunchAssets
    lateinit var moduleId: String
    lateinit var courseCompletionId: String
    private lateinit var loadingProgressBar: LoadingProgressBar
    private lateinit var courseDetailsViewModel: CourseDetailsViewModel
    /**
     * Read by the date helpers, where the values under "n_a" (and in validateDate also "na") mark
     * a missing bound.
     */
    lateinit var labelMap: HashMap<String,String>
    private var courseDetails:CourseDetails ? =null


    /**
     * status must parse as an Int, such as "1" or "2", because both paths call toInt and would
     * throw NumberFormatException otherwise. Offline, the toast shows at once after the local save
     * and does not wait for any server reply.
     */
    fun markModuleStatus(status:String){
        if(isInternetAvailable(requireActivity()) ){
            loadingProgressBar.showProgress()
            // Observing with viewLifecycleOwner ties the result to the fragment's view, so this
            // may only be called while the view exists. The progress bar is hidden on every
            // emission, and the toast appears only when the returned status is true.
            courseDetailsViewModel.updateModuleStatus(courseId,moduleId,courseCompletionId, status.toInt()).observe(viewLifecycleOwner) {
                loadingProgressBar.hideProgress()
                if(it != null) {
                    if (it.status!!) {
                        Toast.makeText(requireContext(), "finish", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }else{
            saveStatusOffline(status)
            Toast.makeText(requireContext(), "finish", Toast.LENGTH_SHORT).show()
        }
    }
    /**
     * Every call here goes through requireView, so this runs only after the view is created (from
     * onViewCreated). The progress shown below is hidden by onPageFinished or, for popups, by
     * onCreateWindow.
     */
    @SuppressLint("ObsoleteSdkInt", "SetJavaScriptEnabled")
    private fun initializeWebView() {
        // Calling repetitive functions all at one place
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Keeps the renderer at bound priority, and the true flag lets the system lower it
            // while the WebView is not visible.
            requireView().findViewById<WebView>(R.id.mWebView).setRendererPriorityPolicy(
                WebView.RENDERER_PRIORITY_BOUND, true
            )
        }

        loadingProgressBar.showProgress()
        // Third-party cookies are enabled only for this WebView.
        CookieManager.getInstance().setAcceptThirdPartyCookies(requireView().findViewById(R.id.mWebView), true)
        // History and cache, including disk files because of the true flag, are cleared so that
        // each launch starts fresh.
        requireView().findViewById<WebView>(R.id.mWebView)?.clearHistory()
        requireView().findViewById<WebView>(R.id.mWebView)?.clearCache(true)
        // A 1 percent initial scale, together with the wide viewport and overview mode set below,
        // opens the page zoomed out to fit the width.
        requireView().findViewById<WebView>(R.id.mWebView)?.setInitialScale(1)
        requireView().findViewById<WebView>(R.id.mWebView)?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        requireView().findViewById<WebView>(R.id.mWebView)?.settings?.builtInZoomControls = true
        requireView().findViewById<WebView>(R.id.mWebView)?.isHorizontalScrollBarEnabled = true
        requireView().findViewById<WebView>(R.id.mWebView)?.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        requireView().findViewById<WebView>(R.id.mWebView)?.isVerticalScrollBarEnabled = true
        // Without multiple-window support, WebView would not call onCreateWindow below, and popups
        // would not reach newWebView.
        requireView().findViewById<WebView>(R.id.mWebView).settings.setSupportMultipleWindows(true)
        requireView().findViewById<WebView>(R.id.mWebView)?.settings?.setAllowContentAccess(true)
        requireView().findViewById<WebView>(R.id.mWebView)?.settings?.javaScriptCanOpenWindowsAutomatically=true
        // A fixed user agent string replaces the default; the same string is set on newWebView so
        // that both views identify themselves alike.
        requireView().findViewById<WebView>(R.id.mWebView)?.settings?.userAgentString = "Mozilla/5.0 (Linux; Android 4.4.4; Nexus 5 Build/_BuildID_) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/36.0.1985.135 Mobile Safari/537.36"
        requireView().findViewById<WebView>(R.id.mWebView)?.settings?.loadWithOverviewMode = true
        requireView().findViewById<WebView>(R.id.mWebView)?.settings?.javaScriptEnabled = true
        requireView().findViewById<WebView>(R.id.mWebView)?.settings?.allowFileAccess = true
        requireView().findViewById<WebView>(R.id.mWebView)?.settings?.domStorageEnabled = true
        requireView().findViewById<WebView>(R.id.mWebView)?.settings?.useWideViewPort = true
        // Pages loaded from file URLs may read other file URLs but not content from other origins.
        requireView().findViewById<WebView>(R.id.mWebView)?.settings?.allowFileAccessFromFileURLs = true
        requireView().findViewById<WebView>(R.id.mWebView)?.settings?.allowUniversalAccessFromFileURLs = false
        requireView().findViewById<WebView>(R.id.mWebView)?.settings?.mediaPlaybackRequiresUserGesture = false
        // HTTPS pages may not load HTTP sub-resources in this view.
        requireView().findViewById<WebView>(R.id.mWebView)?.settings?.mixedContentMode =
            WebSettings.MIXED_CONTENT_NEVER_ALLOW
        requireView().findViewById<WebView>(R.id.mWebView)?.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri?>?>,
                fileChooserParams: FileChooserParams
            ): Boolean {
                super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
                return true
            }

            // Hides mWebView, shows and configures newWebView, and hands it to WebView through the
            // transport message so that the popup's content loads there. No method in this class
            // makes mWebView visible again. Returning true reports that a window was created.
            override fun onCreateWindow(
                view: WebView?,
                isDialog: Boolean,
                isUserGesture: Boolean,
                resultMsg: Message?
            ): Boolean {
                loadingProgressBar.hideProgress()
                requireView().findViewById<WebView>(R.id.mWebView).visibility = View.GONE
                requireView().findViewById<WebView>(R.id.newWebView).visibility = View.VISIBLE

                requireView().findViewById<WebView>(R.id.newWebView)?.setInitialScale(1)
                requireView().findViewById<WebView>(R.id.newWebView)?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                requireView().findViewById<WebView>(R.id.newWebView)?.settings?.builtInZoomControls = true
                requireView().findViewById<WebView>(R.id.newWebView)?.isHorizontalScrollBarEnabled = true
                requireView().findViewById<WebView>(R.id.newWebView)?.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
                requireView().findViewById<WebView>(R.id.newWebView)?.isVerticalScrollBarEnabled = true
                requireView().findViewById<WebView>(R.id.newWebView)?.settings?.setAllowContentAccess(true)
                requireView().findViewById<WebView>(R.id.newWebView)?.settings?.javaScriptCanOpenWindowsAutomatically=true
                requireView().findViewById<WebView>(R.id.newWebView)?.settings?.userAgentString = "Mozilla/5.0 (Linux; Android 4.4.4; Nexus 5 Build/_BuildID_) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/36.0.1985.135 Mobile Safari/537.36"
                requireView().findViewById<WebView>(R.id.newWebView)?.settings?.loadWithOverviewMode = true
                requireView().findViewById<WebView>(R.id.newWebView)?.settings?.javaScriptEnabled = true
                requireView().findViewById<WebView>(R.id.newWebView)?.settings?.allowFileAccess = true
                requireView().findViewById<WebView>(R.id.newWebView)?.settings?.domStorageEnabled = true
                requireView().findViewById<WebView>(R.id.newWebView)?.settings?.useWideViewPort = true
                requireView().findViewById<WebView>(R.id.newWebView)?.settings?.allowFileAccessFromFileURLs = true
                requireView().findViewById<WebView>(R.id.newWebView)?.settings?.allowUniversalAccessFromFileURLs = false
                requireView().findViewById<WebView>(R.id.newWebView)?.settings?.mediaPlaybackRequiresUserGesture = false
                requireView().findViewById<WebView>(R.id.newWebView)?.settings?.mixedContentMode =
                    WebSettings.MIXED_CONTENT_NEVER_ALLOW
                requireView().findViewById<WebView>(R.id.newWebView)?.settings?.loadsImagesAutomatically = true
                (resultMsg?.obj as WebView.WebViewTransport).webView = (requireView().findViewById(R.id.newWebView))
                resultMsg.sendToTarget()

                // Keeps every navigation inside newWebView and clears any pending progress
                // indicator.
                requireView().findViewById<WebView>(R.id.newWebView)?.webViewClient = object : WebViewClient() {
                    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                        loadingProgressBar.hideProgress()
                        view?.loadUrl(url.toString())
                        return true
                    }
                }
                return true
            }
        }
        requireView().findViewById<WebView>(R.id.mWebView)?.webViewClient = object : WebViewClient() {
            // Hiding progress here balances the showProgress call at the start of
            // initializeWebView.
            override fun onPageFinished(view: WebView?, url: String?) {
                loadingProgressBar.hideProgress()
                super.onPageFinished(view, url)
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }


            // Only the WebResourceRequest overload is overridden, so below API N the default
            // WebViewClient handling applies to link clicks.
            @RequiresApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(
                view: WebView,
                url: WebResourceRequest
            ): Boolean {
                // Forcing the WebView to open links in it, and not in the Chrome
                // application (or any other web browser installed on the device)
                view.loadUrl(url.url.toString())
                return true
            }


            // When the system killed the renderer to reclaim memory, mWebView is removed from
            // webContainer and destroyed, and true keeps the app running. Later findViewById calls
            // for it then return null, which the ?. calls in onPause and onResume tolerate.
            // Returning false after a real crash lets WebView end the app process.
            @RequiresApi(Build.VERSION_CODES.O)
            override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
                if (!detail!!.didCrash()) {
                    Log.e("MY_APP_TAG", "System killed the WebView rendering process " +
                            "to reclaim memory. Recreating...")

                    val browser = requireView().findViewById<WebView>(R.id.mWebView)
                    if (browser != null) {
                        (requireView().findViewById<RelativeLayout>(R.id.webContainer)).removeView(browser)
                        browser.destroy()
                    }

                    return true // The app continues executing.
                }

                // Rendering process crashed.
                Log.e("MY_APP_TAG", "The WebView rendering process crashed!")
                return false
            }
        }

        // Sets the same mixed-content mode again by reflection; any exception is swallowed, which
        // leaves the value set earlier in place.
        try {
            val m: Method = WebSettings::class.java.getMethod("setMixedContentMode", Int::class.java)

            m.invoke(requireView().findViewById<WebView>(R.id.mWebView)!!.settings, WebSettings.MIXED_CONTENT_NEVER_ALLOW)
        } catch (e: Exception) {
        }

        val urlToload :String = if(link.contains("https") || link.contains("http")){
            if(requireArguments().get("file_local_url")== null){
                if(Utils.getMimeType(link)!=null){
                    val mimeType = Utils.getMimeType(link)
                    if(mimeType != null && mimeType.contains("application")){
                        requireView().findViewById<WebView>(R.id.mWebView)?.loadUrl("https://docs.google.com/viewer?url=${Uri.encode(link)}")
                        return
                    }else{
                        link
                    }
                }else{
                    link
                }
            }else{
                "file:///${link}"
            }
        }else{
            "https://docs.google.com/gview?embedded=true&url=${Uri.encode(link)}"
        }

        requireView().findViewById<WebView>(R.id.mWebView)?.loadUrl(urlToload)
    }

    /**
     * Pauses the WebView, pauses JavaScript timers (which affects every WebView in the process)
     * and stops any load before the fragment pauses; onResume reverses this.
     */
    override fun onPause() {
        requireView().findViewById<WebView>(R.id.mWebView)?.onPause()
        // Timer: Calls JS's pauseTimers()
        requireView().findViewById<WebView>(R.id.mWebView)?.pauseTimers()
        requireView().findViewById<WebView>(R.id.mWebView)?.stopLoading()
        super.onPause()
    }
    override fun onResume() {
        // Timer: Calls JS's resumeTimers()
        requireView().findViewById<WebView>(R.id.mWebView)?.resumeTimers()
        requireView().findViewById<WebView>(R.id.mWebView)?.onResume()
        super.onResume()
    }
    fun destroyWebView() {
    }

    override fun onLowMemory() {
        super.onLowMemory()
        println("##### on Low Memory ####")
    }
    /**
     * file_local_url takes precedence over the link key. Keys built with getString(R.string...)
     * only match if the caller used the same resource strings.
     */
    private fun loadArguments() {
        requireArguments().apply {
            if(get("file_local_url")!= null){
                link= get("file_local_url") as String
            }else{
                if(get(getString(R.string.link)) != null){
                    gson=get(getString(R.string.link)) as LaunchAssets
                    link=gson.link!!
                }else{
                    link=get(getString(R.string.link)) as String
                }
            }
            if (get(getString(R.string.courseId)) != null) {
                courseId=get(getString(R.string.courseId)) as String
            }
            if (get(getString(R.string.moduleId)) != null) {
                moduleId=get(getString(R.string.moduleId)) as String
            }
            if (get(getString(R.string.completionId)) != null) {
                courseCompletionId=get(getString(R.string.completionId)) as String
            }
            var courseDetailModel: CourseDetails? =null
            // The bundle must hold course_detail_model, because the cast to non-null CourseDetails
            // fails on a missing value.
            courseDetailModel = get("course_detail_model") as CourseDetails
            courseDetails = get("course_detail_model") as CourseDetails


        }
    }

    /**
     * Builds the same body as the online update_module_status call, with empty date fields and the
     * status as an Int. It stores the body with its endpoint URL and the Condition class through
     * saveApiRequest. Then it updates the matching module in the cached course details so the
     * local copy shows the new status.
     */
    private fun saveStatusOffline(status:String){
        val moduleStatus = JSONObject()
        moduleStatus.put("course_id",courseId)
        moduleStatus.put("module_id",moduleId)
        moduleStatus.put("course_completion_id",courseCompletionId)
        moduleStatus.put("first_access_date","")
        moduleStatus.put("last_access_date","")
        moduleStatus.put("completion_date","")
        moduleStatus.put("course_first_access_date","")
        moduleStatus.put("course_last_access_date","")
        moduleStatus.put("course_completion_date","")
        moduleStatus.put("completion_status",status.toInt())
        moduleStatus.put("lang_id", SharedPreferenceUtil.readString("language_id"))
        val realmDb=RealmDb()
        realmDb.saveApiRequest(SharedPreferenceUtil.baseUrl+ "/api/my_courses/update_module_status",Condition::class.java,moduleStatus)

           val model=realmDb.readRealmCourseDetail(courseId,CourseDetails::class.java)
            model?.modulesDetails?.forEach {
                if(it.moduleId == moduleId){
                    // The module keeps the status as the original string, for example "2", while
                    // the request body holds the Int 2.
                    it.moduleStatus= status
                }
            }
            var courseDetailss: String = Gson().toJson(model)

            // Gson turns a null model into the text "null", which saveCourseDetailsLocally could
            // not parse as an object, so nothing is written when no cached details exist.
            if (model != null) saveCourseDetailsLocally(courseDetailss)


    }

    private fun saveCourseDetailsLocally(response:String){
       // The cache key comes from course_details.course_id inside the JSON; if that path is
       // missing, JSONObject throws a JSONException.
       val courseDetailsId=JSONObject(response).getJSONObject("course_details").get("course_id").toString()
       val realmDb=RealmDb()
       realmDb.saveCourseDetails(courseDetailsId,response,CourseDetails::class.java)

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Checks the orientation of the screen
        val orientation = newConfig.orientation
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.activity_web, container, false)
        requireActivity().requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED // Rotate the screen on auto rotate.



        return view
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        labelMap= Utils.getLabelMap(requireActivity())
        loadingProgressBar=LoadingProgressBar(requireActivity())
        // NewInstanceFactory creates the view model directly, so the instance is not kept in a
        // ViewModelStore and a new one is made every time the view is created.
        courseDetailsViewModel = ViewModelProvider.NewInstanceFactory().create(
            CourseDetailsViewModel::class.java)
        labelMap= Utils.getLabelMap(requireActivity())

        // Arguments must be loaded before initializeWebView, which reads link and the
        // file_local_url argument.
        loadArguments()
        initializeWebView()
    }


    /**
     * Returns whether the current time lies strictly inside the window. A bound equal to
     * labelMap's "n_a" or "na" counts as absent. If the map lacks those keys, the comparison with
     * null is always unequal, so both bounds count as present. A bound that is not in yyyy-MM-dd
     * HH:mm:ss throws ParseException.
     */
    @Throws(ParseException::class)
    fun validateDate(toDate:String,fromDate:String): Boolean {
        val cal = Calendar.getInstance().time

        val t= Log.d("Current date ",cal.toString())
        var dtf:DateFormat
        dtf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

        // Formatting and parsing again drops milliseconds, so the current time is compared at
        // whole-second precision.
        val date: Date? = dtf.parse(dtf.format(cal));

        println("label n_a date is ${labelMap["n_a"]} and date is to date $toDate >> from date $fromDate")
        if (toDate != labelMap["n_a"] && toDate != labelMap["na"] && fromDate != labelMap["n_a"] && fromDate !=labelMap["na"] ) {
            return date != null && date.before(dtf.parse(toDate)) && date.after(dtf.parse(fromDate))
        }else if (toDate != labelMap["n_a"] && toDate != labelMap["na"] ) {
            return date != null && date.before(dtf.parse(toDate))
        }else if(fromDate != labelMap["n_a"] && fromDate !=labelMap["na"]){
            return date != null && date.after(dtf.parse(fromDate))
        }else if(toDate == labelMap["n_a"] && fromDate == labelMap["n_a"]){
            return true
        }
        return false
    }

    /**
     * Works like validateDate, but the bounds must follow the stored date format plus " HH:mm:ss",
     * and only "n_a" marks a missing bound.
     */
    @Throws(ParseException::class)
    fun validateDateWithFormat(toDate:String,fromDate:String): Boolean {
        val cal = Calendar.getInstance().time

        var dtf:DateFormat
        dtf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        var dateString = dtf.format(cal)
        val getFormat= SharedPreferenceUtil.getDateFormat("yyyy-MM-dd HH:mm:ss")
        val format="$getFormat HH:mm:ss"
        val dtf1:DateFormat = SimpleDateFormat(format)
        val currentDateString=dtf1.format(cal)

        val date: Date? = dtf.parse(dateString);
        if (date != null) {
            // The current time is formatted and parsed again with the user format, so it keeps
            // only the fields that format holds before it is compared with the bounds.
            val currentDate: Date? = dtf1.parse(dtf1.format(date))
            if (toDate != labelMap["n_a"]  && fromDate != labelMap["n_a"]) {
                return currentDate != null && currentDate.before(dtf1.parse(toDate)) && currentDate.after(dtf1.parse(fromDate))
            }else if (toDate != labelMap["n_a"] ) {
                return currentDate != null && currentDate.before(dtf1.parse(toDate))
            }else if(fromDate != labelMap["n_a"] ){
                return currentDate != null && currentDate.after(dtf1.parse(fromDate))
            }else if(toDate == labelMap["n_a"] && fromDate == labelMap["n_a"]){
                return true
            }
        }
        return false
    }
}
