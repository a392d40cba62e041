/*
 * Shows an assessment or answer sheet in a WebView and routes the page's alerts, file picker and
 * navigation back into the app. When the view is created, and again on resume if a pause cut a
 * load short, the fragment reads its arguments, builds a JSON body and configures the WebView.
 * Answer-sheet links are opened directly, with the ids as query parameters. Any other link is
 * POSTed with OkHttp, and the returned HTML or final URL goes to the WebView on its UI thread.
 * MyWebClient keeps the progress bar and pageLoading in step with loads and sends
 * launch_assessment links to the stored htmlBody. MyWebChromeClient turns alerts into a completion
 * message or a download, and keeps the file chooser callback that onActivityResult later answers.
 */
package com.prilatec.learninghub.learningobject.view

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.JsResult
import android.webkit.RenderProcessGoneDetail
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.annotation.RequiresApi
import androidx.fragment.app.Fragment

import com.prilatec.learninghub.R
import com.prilatec.learninghub.utils.DownloadFileHelper
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.showSuccessMessage

import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import org.json.JSONObject

class WebAssessmentFragment : Fragment() {

    /**
     * Comes from the arguments. On the answer-sheet path the query string is appended to it, which
     * is why both load paths read it fresh from the arguments first.
     */
    lateinit var link: String
    /**
     * Overwritten with the language_id preference before each request body is built.
     */
    var langId: String = "0"
    lateinit var courseId: String
    lateinit var moduleId: String
    lateinit var courseCompletionId: String
    lateinit var userId: String
    val TAG = "WebAssessmentActivity"

    /**
     * Request body for the POST path, rebuilt from the arguments on every load: course, module,
     * language and completion ids, plus is_mobile_app set to "1".
     */
    lateinit var postData: JSONObject

    /**
     * HTML returned by the last POST, reused when the page navigates to a launch_assessment URL.
     * The answer-sheet path sets it to an empty string so that this reuse never reads it
     * uninitialised.
     */
    private lateinit var htmlBody: String

    /**
     * Set by onShowFileChooser and cleared in onActivityResult once the result has been delivered.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    /**
     * Request code that ties the chooser started in launchFileChooser to its result in
     * onActivityResult.
     */
    private val fileChooserRequestCode = 1

    /** True from a page's start to its finish; onPause notes in loadStopped whether it stopped one. */
    private var pageLoading = false
    private var loadStopped = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.activity_web_assessment, container, false)
    }

    // The web view is gone once its renderer was killed (onRenderProcessGone), so it is reached
    // with ?. here.
    override fun onPause() {
        requireView().findViewById<WebView>(R.id.mWebViewAssessment)?.onPause()
        requireView().findViewById<WebView>(R.id.mWebViewAssessment)?.pauseTimers()
        // Read before stopLoading, so that onResume sees whether the pause interrupted a load in
        // progress.
        loadStopped = pageLoading
        requireView().findViewById<WebView>(R.id.mWebViewAssessment)?.stopLoading()
        super.onPause()
    }

    override fun onResume() {
        requireView().findViewById<WebView>(R.id.mWebViewAssessment)?.resumeTimers()
        requireView().findViewById<WebView>(R.id.mWebViewAssessment)?.onResume()
        // onViewCreated loads the assessment; it is loaded again only when onPause stopped its load,
        // so the answers on a loaded page stay.
        if (!loadStopped) return super.onResume()
        // Cleared first, so that a later resume with no new interrupted load skips the reload.
        loadStopped = false

        // Reading link from the arguments again, rather than reusing the field, keeps the query
        // string from being appended a second time to an answer-sheet link that was already
        // extended.
        link = requireArguments().get(getString(R.string.link)) as String
        courseId = requireArguments().get(getString(R.string.courseId)) as String
        moduleId = requireArguments().get(getString(R.string.moduleId)) as String
        courseCompletionId = requireArguments().get(getString(R.string.completionId)) as String
        userId = requireArguments().get(getString(R.string.userId)) as String
        langId =SharedPreferenceUtil.readString("language_id")
        postData = JSONObject()

        postData.put("course_id", courseId)
        postData.put("module_id", moduleId)
        postData.put("lang_id", langId)
        postData.put("course_completion_id", courseCompletionId)
        postData.put("is_mobile_app","1")
        configureWebView()

        if (link.contains("launch_answersheet")) {
            // Reload the answer sheet once after a short delay, if the screen still has its view
            Thread {
                try {
                    Thread.sleep(3000)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
                view?.findViewById<WebView>(R.id.mWebViewAssessment)?.post {
                    view?.findViewById<WebView>(R.id.mWebViewAssessment)?.reload()
                }
            }.start()
        }

        if (link.contains("launch_answersheet")) {
            htmlBody = ""
            link =
                link + "?course_id=" + courseId + "&module_id=" + moduleId + "&course_completion_id=" + courseCompletionId + "&user_id=" + userId + "&lang_id=" + langId
            requireView().findViewById<WebView>(R.id.mWebViewAssessment).post {

                try {
                    requireView().findViewById<WebView>(R.id.mWebViewAssessment).loadUrl(link)
                } catch (e: Exception) {
                }
            }
        } else {
            postDataToUrl(link)
        }

        super.onResume()

    }

    /**
     * The first load runs here because configureWebView and the load steps find the WebView
     * through requireView(), which needs the inflated layout.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        link = requireArguments().get(getString(R.string.link)) as String
        courseId = requireArguments().get(getString(R.string.courseId)) as String
        moduleId = requireArguments().get(getString(R.string.moduleId)) as String
        courseCompletionId = requireArguments().get(getString(R.string.completionId)) as String
        userId = requireArguments().get(getString(R.string.userId)) as String
        langId =SharedPreferenceUtil.readString("language_id")
        postData = JSONObject()

        postData.put("course_id", courseId)
        postData.put("module_id", moduleId)
        postData.put("lang_id", langId)
        postData.put("course_completion_id", courseCompletionId)
        postData.put("is_mobile_app","1")
        configureWebView()

        if (link.contains("launch_answersheet")) {
            // Reload the answer sheet once after a short delay, if the screen still has its view
            Thread {
                try {
                    // The sleep happens off the main thread. The reload is then posted to the
                    // WebView, since WebView calls must run on its UI thread.
                    Thread.sleep(3000)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
                view?.findViewById<WebView>(R.id.mWebViewAssessment)?.post {
                    view?.findViewById<WebView>(R.id.mWebViewAssessment)?.reload()
                }
            }.start()
        }

        if (link.contains("launch_answersheet")) {
            htmlBody = ""
            // Example: a link L with course 5, module 7, completion 9, user 3 and language 1
            // becomes L?course_id=5&module_id=7&course_completion_id=9&user_id=3&lang_id=1.
            link =
                link + "?course_id=" + courseId + "&module_id=" + moduleId + "&course_completion_id=" + courseCompletionId + "&user_id=" + userId + "&lang_id=" + langId
            // Posted so the load runs on the WebView's thread after the current frame; an
            // exception from loadUrl is ignored.
            requireView().findViewById<WebView>(R.id.mWebViewAssessment).post {

                try {
                    requireView().findViewById<WebView>(R.id.mWebViewAssessment).loadUrl(link)
                } catch (e: Exception) {
                }
            }
        } else {
            // Any other link goes through postDataToUrl, which sends postData as a JSON POST with
            // the stored token.
            postDataToUrl(link)
        }
    }

    /**
     * Sends postData as JSON to url with the stored authorization. When the asynchronous call
     * succeeds, the final URL decides how the WebView shows the result.
     */
    private fun postDataToUrl(url: String) {

        val logging: HttpLoggingInterceptor = HttpLoggingInterceptor()
        logging.level = HttpLoggingInterceptor.Level.BASIC


        val request: Request = Request.Builder()
            .url(url)
            .addHeader(
            "Authorization",
            SharedPreferenceUtil.readString("token_type")+" "+SharedPreferenceUtil.readString("access_token"))
            .post(RequestBody.create("application/json".toMediaTypeOrNull(), postData.toString())
        ).build()
        // A new client is built for each call. Connect, write and read may each take up to 500
        // seconds before the call ends in onFailure.
        val client: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(500, TimeUnit.SECONDS)
            .writeTimeout(500, TimeUnit.SECONDS)
            .readTimeout(500, TimeUnit.SECONDS)
            .addInterceptor(logging)
            .build()
        // enqueue runs the call on OkHttp's own threads, so this method returns at once and both
        // callbacks run off the main thread.
        client.newCall(request).enqueue(object : Callback {

            override fun onResponse(call: Call, response: Response) {
                // OkHttp follows redirects by default, so this is the URL of the last response and
                // can differ from url; it picks the branch below.
                val responseUrl = response.request.url.toString()
                // A response body can be read only once, so it is kept in htmlBody for later
                // launch_assessment navigations.
                htmlBody = response.body!!.string()
                println(">>> isndie " + responseUrl)
                println(">>> isndie " + htmlBody)
                println(">>> isndie " + url)
                // Posted to the WebView because this callback is not on the UI thread. If the
                // fragment has no view by then, nothing is loaded.
                view?.findViewById<WebView>(R.id.mWebViewAssessment)?.post {

                    // A launch_assessment result is shown from the fetched HTML, with url as the
                    // base so relative links resolve against the requested address. A
                    // launch_answersheet result also uses url as its history entry. Any other
                    // final URL is loaded afresh by the WebView itself.
                    if (responseUrl.contains("launch_assessment")) {
                        view?.findViewById<WebView>(R.id.mWebViewAssessment)?.loadDataWithBaseURL(url, htmlBody, "text/html; charset=utf-8",null, "about:blank")
                    } else {
                        if (responseUrl.contains("launch_answersheet")) {
                            view?.findViewById<WebView>(R.id.mWebViewAssessment)?.loadDataWithBaseURL(url, htmlBody, "text/html; charset=utf-8", "UTF-8", url)
                        } else {
                            view?.findViewById<WebView>(R.id.mWebViewAssessment)?.loadUrl(responseUrl)
                        }
                    }
                }
            }

            // A failed call is only logged; no page load follows.
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
            }
        })
    }


    /**
     * Applies the settings and both clients to the WebView. It runs before each load, so the
     * clients set here see the loads that follow.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun configureWebView() {
        Log.e("Load  130 ", "130 line")
        // Lets pages in the WebView keep cookies from domains other than the page's own.
        CookieManager.getInstance().setAcceptThirdPartyCookies(requireView().findViewById<WebView>(R.id.mWebViewAssessment), true)
            requireView().findViewById<WebView>(R.id.mWebViewAssessment)?.setInitialScale(1)
            requireView().findViewById<WebView>(R.id.mWebViewAssessment)?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            requireView().findViewById<WebView>(R.id.mWebViewAssessment)?.settings?.builtInZoomControls = true
            requireView().findViewById<WebView>(R.id.mWebViewAssessment).webChromeClient = MyWebChromeClient()
            requireView().findViewById<WebView>(R.id.mWebViewAssessment)?.isHorizontalScrollBarEnabled = true
            requireView().findViewById<WebView>(R.id.mWebViewAssessment)?.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY)
            requireView().findViewById<WebView>(R.id.mWebViewAssessment)?.isVerticalScrollBarEnabled = true
            requireView().findViewById<WebView>(R.id.mWebViewAssessment)?.settings?.allowContentAccess = true
            requireView().findViewById<WebView>(R.id.mWebViewAssessment)?.settings?.javaScriptCanOpenWindowsAutomatically = true
            // The Java runtime's http.agent string replaces the WebView's default user agent.
            val defaultUserAgent = System.getProperty("http.agent")
            requireView().findViewById<WebView>(R.id.mWebViewAssessment).settings.userAgentString = defaultUserAgent
            requireView().findViewById<WebView>(R.id.mWebViewAssessment)?.settings?.loadWithOverviewMode = true
            requireView().findViewById<WebView>(R.id.mWebViewAssessment)?.settings?.javaScriptEnabled = true
            requireView().findViewById<WebView>(R.id.mWebViewAssessment)?.settings?.allowFileAccess = true
            requireView().findViewById<WebView>(R.id.mWebViewAssessment)?.settings?.domStorageEnabled = true
            requireView().findViewById<WebView>(R.id.mWebViewAssessment)?.settings?.useWideViewPort = true
            requireView().findViewById<WebView>(R.id.mWebViewAssessment)?.settings?.mediaPlaybackRequiresUserGesture = false
            // Pages served over HTTPS cannot load HTTP subresources.
            requireView().findViewById<WebView>(R.id.mWebViewAssessment)?.settings?.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            requireView().findViewById<WebView>(R.id.mWebViewAssessment)?.settings?.loadsImagesAutomatically = true
            requireView().findViewById<WebView>(R.id.mWebViewAssessment).webViewClient = MyWebClient()
            requireView().findViewById<WebView>(R.id.mWebViewAssessment).webChromeClient = MyWebChromeClient()
        // Set last, so software rendering is the layer type in effect when this method returns.
        requireView().findViewById<WebView>(R.id.mWebViewAssessment).setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    }

    /**
     * Tracks page progress for the progress bar and for onPause/onResume, and keeps every
     * navigation inside this WebView.
     */
    inner class MyWebClient : WebViewClient() {

        /**
         * Fires for each resource, so the first resource already reveals the WebView and hides the
         * progress bar, before the page finishes.
         */
        override fun onLoadResource(view: WebView?, url: String?) {
            Log.e("url load",url.toString())
            view?.setVisibility(View.VISIBLE);
            requireView().findViewById<ProgressBar>(R.id.progressBarAssessment)?.setVisibility(View.GONE);
            super.onLoadResource(view, url)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            // Cleared when a page is done, so that a pause after this point does not make onResume
            // load the page again.
            pageLoading = false
            view!!.setVisibility(View.VISIBLE);
            requireView().findViewById<ProgressBar>(R.id.progressBarAssessment)?.setVisibility(View.GONE);

            super.onPageFinished(view, url)
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            pageLoading = true
            requireView().findViewById<ProgressBar>(R.id.progressBarAssessment)?.setVisibility(View.VISIBLE);

            super.onPageStarted(view, url, favicon)
        }

        /**
         * The older overload, also reached from the newer one below; it only logs the description.
         */
        override fun onReceivedError(
            view: WebView,
            errorCode: Int,
            description: String,
            failingUrl: String
        ) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            println("error is >>> $description")
        }

        @TargetApi(Build.VERSION_CODES.M)
        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            // Forwards the error's code and text, and the failing request's URL, to the older
            // overload.
            if (view != null) {
                onReceivedError(
                    view,
                    error!!.errorCode,
                    error.description.toString(),
                    request!!.url.toString()
                )
            }
            super.onReceivedError(view, request, error)
        }

        override fun onReceivedHttpError(
            view: WebView,
            request: WebResourceRequest,
            errorResponse: WebResourceResponse
        ) {
            super.onReceivedHttpError(view, request, errorResponse)
        }

        @RequiresApi(Build.VERSION_CODES.O)
        override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
            if(detail?.didCrash()!!) {
                Log.e("MY_APP_TAG", "The WebView rendering process crashed!")
            } else {
                Log.e("MY_APP_TAG","System killed the WebView rendering process " +
                "to reclaim memory. Recreating...")
                requireView().findViewById<WebView>(R.id.mWebViewAssessment)?.also {
                    requireView().findViewById<RelativeLayout>(R.id.webAssessmentContainer).removeView(it)
                    it.destroy()
                }
                return true
            }
            return false
        }

        @RequiresApi(Build.VERSION_CODES.N)
        override fun shouldOverrideUrlLoading(view: WebView, url: WebResourceRequest): Boolean {

            println("url is ${url.url}")
            if (url.url.toString().contains("launch_assessment")) {
                Log.e("Load Url1 ",url.url.toString())
                requireView().findViewById<WebView>(R.id.mWebViewAssessment).loadDataWithBaseURL(url.url.toString(), htmlBody, "text/html", "UTF-8", url.url.toString())
            } else {
                if (!url.url.toString().contains("launch_answersheet")) {
                    Log.e("Load Url13 ",url.url.toString())
                }
                view.loadUrl(url.url.toString())
            }

            return true
        }


        /**
         * String overload with the same routing. The launch_answersheet branch and the other
         * branch both load the URL in view, and nothing is loaded when view is null.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {

            Log.e("Url 202",url.toString())
            if(url != null && url.contains("launch_assessment")){
                Log.e("Load Url 2",url.toString())
                requireView().findViewById<WebView>(R.id.mWebViewAssessment).loadDataWithBaseURL(url.toString(), htmlBody, "text/html; charset=utf-8", "UTF-8", url.toString())
            } else {
                if(url != null && url.contains("launch_answersheet")){
                    if(view != null) {
                        view.loadUrl(url.toString())
                    }
                } else {
                    Log.e("Load Url 23",url.toString())
                    if(view != null) {
                        view.loadUrl(url.toString())
                    }
                }
            }


            return true
        }
    }

    inner class MyWebChromeClient : WebChromeClient() {
        /**
         * Returning true means the page's alert shows no dialog and waits on result; each branch
         * confirms it so the script goes on. "close" in any letter case, or exactly "true", counts
         * as completion. So "CLOSE" matches, but "TRUE" goes to the download branch.
         */
        override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
            super.onJsAlert(view, url, message, result)
            println("js alert is $message")
            if (message.equals("close", true) || message == "true") {

                result.confirm()
                showSuccessMessage(requireActivity(),"You have completed successfully.")
            }else{
                // Any other alert message is treated as a file to download
                Thread {
                    // downloadFile is called with the alert message, on a new thread, only when
                    // Utils.checkPermissionForStorage returns true.
                    if (Utils.checkPermissionForStorage(activity)){
                        DownloadFileHelper.getInstance().downloadFile("",message,requireActivity())
                    }
                }.also {
                    // Confirmed before the thread starts, so the page resumes without waiting for
                    // the download.
                    result.confirm()
                    it.start()
                }
            }

            return true

        }


        // -- Handling input[type="file"] requests --
        override fun onShowFileChooser(
            webView: WebView,
            filePathCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: FileChooserParams
        ): Boolean {
            // The callback is kept on the fragment so onActivityResult can answer it. Returning
            // true tells WebView the result will come through that callback.
            super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
            this@WebAssessmentFragment.filePathCallback = filePathCallback
            Log.e("File path", filePathCallback.toString())
            launchFileChooser()
            return true
        }

        private fun launchFileChooser() {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            // Any MIME type is offered, whatever accept types the page asked for in
            // fileChooserParams.
            intent.type = "*/*"
            startActivityForResult(Intent.createChooser(intent, "File Browser"), fileChooserRequestCode)
        }
    }

    // The picked file (none when cancelled) goes to the page, which can then open the chooser again.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == fileChooserRequestCode) {
            // takeIf drops the data unless the result is RESULT_OK, so only a successful pick
            // yields a one-element array.
            filePathCallback?.onReceiveValue(data?.data?.takeIf { resultCode == Activity.RESULT_OK }?.let { arrayOf(it) })
            filePathCallback = null
        }
    }
}
