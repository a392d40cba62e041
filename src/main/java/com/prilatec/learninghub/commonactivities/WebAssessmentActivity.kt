/*
 * Shows an assessment in a WebView, taking one of two paths depending on the launch link. An
 * answer-sheet link gets the course parameters appended as a query string and is loaded directly,
 * and a background thread reloads it three seconds later. Any other link is POSTed with a JSON
 * body through OkHttp, and the returned HTML is rendered with loadDataWithBaseURL and kept in
 * `body`, which the WebViewClient reuses whenever navigation reaches a launch_assessment URL.
 * JavaScript alerts act as commands: "close" or "true" finishes the activity, and any other text
 * starts a download. File inputs open a system chooser, and onActivityResult hands its result back
 * to the saved callback.
 */
package com.prilatec.learninghub.commonactivities

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.JsResult
import android.webkit.RenderProcessGoneDetail
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.annotation.RequiresApi

import com.prilatec.learninghub.R
import com.prilatec.learninghub.utils.DownloadFileHelper
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils

import java.io.IOException
import java.util.concurrent.TimeUnit

import kotlin.collections.requireNoNulls

import kotlinx.android.synthetic.main.activity_web_assessment.*

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import org.json.JSONObject

class WebAssessmentActivity : BaseActivity() {

    val TAG = "WebAssessmentActivity"
    /**
     * All lateinit fields below are assigned in onCreate before the WebView is configured or any
     * load starts, so the callbacks never see them unset.
     */
    lateinit var link: String
    lateinit var courseId: String
    lateinit var moduleId: String
    lateinit var courseCompletionId: String
    lateinit var userId: String
    /**
     * Overwritten in onCreate from the "language_id" preference; "0" only holds before that.
     */
    var langId = "0"
    lateinit var postData: JSONObject
    /**
     * Saved by onShowFileChooser and answered in onActivityResult; a chooser result arriving
     * before any file input opened would touch it unassigned.
     */
    private lateinit var mUploadMessage: ValueCallback<Array<Uri>>
    /**
     * Holds the HTML from the POST response, or "" on the answer-sheet path; read by
     * loadHtmlIntoWebView and by both shouldOverrideUrlLoading overloads.
     */
    private lateinit var body: String
    private val fileChooserRequestCode = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_assessment)
        // An absent extra yields "" rather than null, so the "launch_answersheet" checks below
        // simply fail for a missing link.
        link = intent.extras?.getString(getString(R.string.link)) ?: ""
        courseId = intent.extras?.getString(getString(R.string.courseId)) ?: ""
        moduleId = intent.extras?.getString(getString(R.string.moduleId)) ?: ""
        courseCompletionId = intent.extras?.getString(getString(R.string.completionId)) ?: ""
        userId = intent.extras?.getString(getString(R.string.userId)) ?: ""
        langId = SharedPreferenceUtil.readString("language_id")
        // These values are sent as the JSON body in fetchAssessmentPage; the answer-sheet path
        // sends the same values in the query string instead.
        postData = JSONObject()
        postData.put("course_id", courseId)
        postData.put("module_id", moduleId)
        postData.put("lang_id", langId)
        postData.put("course_completion_id", courseCompletionId)
        postData.put("is_mobile_app", "1")
        // Must run before any load so the clients and settings apply to the first page.
        configureWebView()

        if (link.contains("launch_answersheet")) {
            // The sleep happens on this worker thread so the UI thread is not blocked during the
            // three-second wait.
            object : Thread() {
                override fun run() {
                    reloadAfterDelay(this@WebAssessmentActivity)
                }
            }.start()
        }
        if (link.contains("launch_answersheet")) {
            body = ""
            // Example: courseId "5", moduleId "7", completion "9", user "3", lang "0" turn
            // ".../launch_answersheet" into
            // ".../launch_answersheet?course_id=5&module_id=7&course_completion_id=9&user_id=3&lang_id=0".
            link += "?course_id=" + courseId + "&module_id=" + moduleId + "&course_completion_id=" + courseCompletionId + "&user_id=" + userId + "&lang_id=" + langId
            // Posted to the view's queue so loadUrl runs on the UI thread after layout setup.
            mWebViewAssessment.post { loadInitialLink(this@WebAssessmentActivity) }
        } else {
            fetchAssessmentPage(link)
        }
    }

    /**
     * Runs on the worker thread; if interrupted, it logs the exception and reloads without the
     * full delay.
     */
    private fun reloadAfterDelay(activity: WebAssessmentActivity) {
        try {
            Thread.sleep(3000)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        // WebView methods must be called on the UI thread, hence the post.
        activity.mWebViewAssessment.post { reloadWebView(activity) }
    }

    private fun reloadWebView(activity: WebAssessmentActivity) {
        activity.mWebViewAssessment.reload()
    }

    private fun loadInitialLink(activity: WebAssessmentActivity) {
        try {
            activity.mWebViewAssessment.loadUrl(activity.link)
        } catch (_: Exception) {
        }
    }

    /**
     * The call is enqueued asynchronously, so both callbacks run on an OkHttp worker thread, not
     * the UI thread.
     */
    private fun fetchAssessmentPage(url: String) {
        val httpLoggingInterceptor = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BASIC
        }
        // The Authorization header is the stored token_type, a space and access_token, for example
        // "Bearer abc123".
        val request: Request = Request.Builder()
            .url(url)
            .addHeader(
                "Authorization",
                SharedPreferenceUtil.readString("token_type") + " " + SharedPreferenceUtil.readString("access_token")
            )
            .post(
                RequestBody.create("application/json".toMediaTypeOrNull(), postData.toString())
            )
            .build()
        // Connect and write time out after 100 seconds; reads are allowed 300 seconds.
        val okHttpClient: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(100, TimeUnit.SECONDS)
            .readTimeout(300, TimeUnit.SECONDS)
            .addInterceptor(httpLoggingInterceptor)
            .build()
        okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                // Views can only be touched on the UI thread, so the failure handling is switched
                // there.
                runOnUiThread {
                    progressBarAssessment.visibility = View.GONE
                    Toast.makeText(this@WebAssessmentActivity, e.toString(), Toast.LENGTH_SHORT).show()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // This is the URL of the final request, so it reflects any redirect OkHttp
                // followed.
                val responseUrl = response.request.url.toString()
                // onResponse fires for any HTTP status, so an error page's HTML is stored and
                // rendered the same way.
                body = response.body!!.string()
                mWebViewAssessment.post { loadHtmlIntoWebView(responseUrl, this@WebAssessmentActivity, url) }
            }
        })
    }

    /**
     * Both launch_ branches render the stored HTML, using the original request URL as base and
     * history URL so relative links resolve against it. Any other final URL is loaded afresh by
     * the WebView as a new request without the JSON body.
     */
    private fun loadHtmlIntoWebView(responseUrl: String, activity: WebAssessmentActivity, url: String) {
        if (responseUrl.contains("launch_assessment")) {
            activity.mWebViewAssessment.loadDataWithBaseURL(url, activity.body, "text/html; charset=utf-8", "UTF-8", url)
        } else if (responseUrl.contains("launch_answersheet")) {
            activity.mWebViewAssessment.loadDataWithBaseURL(url, activity.body, "text/html; charset=utf-8", "UTF-8", url)
        } else {
            activity.mWebViewAssessment.loadUrl(responseUrl)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun configureWebView() {
        // Third-party cookies are allowed for this WebView in addition to first-party ones.
        CookieManager.getInstance().setAcceptThirdPartyCookies(mWebViewAssessment, true)
        mWebViewAssessment.webChromeClient = MyWebChromeClient()
        mWebViewAssessment.settings.javaScriptEnabled = true
        mWebViewAssessment.settings.allowFileAccess = true
        mWebViewAssessment.isVerticalScrollBarEnabled = true
        mWebViewAssessment.isHorizontalScrollBarEnabled = true
        mWebViewAssessment.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        mWebViewAssessment.settings.useWideViewPort = true
        // File access stays on for file URLs, but scripts in file: pages may not read other files
        // or other origins.
        mWebViewAssessment.settings.allowFileAccessFromFileURLs = false
        mWebViewAssessment.settings.allowUniversalAccessFromFileURLs = false
        mWebViewAssessment.settings.javaScriptCanOpenWindowsAutomatically = true
        // The user agent becomes the JVM's http.agent property instead of the WebView's default
        // string.
        val defaultUserAgent = System.getProperty("http.agent")
        mWebViewAssessment.settings.userAgentString = defaultUserAgent
        mWebViewAssessment.settings.loadWithOverviewMode = true
        mWebViewAssessment.webViewClient = MyWebClient()
        // Software rendering is used for this view.
        mWebViewAssessment.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    }

    inner class MyWebChromeClient : WebChromeClient() {
        /**
         * Returning true means the app handled the alert, so no dialog appears; confirm() lets the
         * page's script continue.
         */
        override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
            super.onJsAlert(view, url, message, result)
            if (message.equals("close", ignoreCase = true) || message == "true") {
                result.confirm()
                finish()
            } else {
                // The download runs on its own thread, and confirm() is called first so the page
                // is not kept waiting on it.
                val thread = Thread { startDownload(this@WebAssessmentActivity, message) }
                result.confirm()
                thread.start()
            }
            return true
        }

        /**
         * Returning true takes ownership of filePathCallback, which must later receive exactly one
         * onReceiveValue call from onActivityResult.
         */
        override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
            super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
            mUploadMessage = filePathCallback
            openFileChooser()
            return true
        }

        /**
         * When the storage permission check fails, nothing is downloaded and the alert text is
         * dropped.
         */
        private fun startDownload(activity: WebAssessmentActivity, message: String) {
            if (Utils.checkPermissionForStorage(activity)) {
                DownloadFileHelper.getInstance().downloadFile("", message, activity)
            }
        }

        /**
         * The chooser accepts any MIME type but only documents that can be opened as a stream.
         */
        private fun openFileChooser() {
            val i = Intent(Intent.ACTION_GET_CONTENT)
            i.addCategory(Intent.CATEGORY_OPENABLE)
            i.type = "*/*"
            startActivityForResult(Intent.createChooser(i, "File Browser"), fileChooserRequestCode)
        }
    }

    /*
     The object of this inner class is passed to 'setWebViewClient' method of the WebView, which will
     be the view for rendering the web pages
     */
    inner class MyWebClient : WebViewClient() {
        override fun onLoadResource(view: WebView?, url: String?) {
            super.onLoadResource(view, url)
        }

        /**
         * Reveals the WebView and hides the progress bar that onPageStarted showed.
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            view!!.visibility = View.VISIBLE
            progressBarAssessment!!.visibility = View.GONE
            super.onPageFinished(view, url)
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            progressBarAssessment.visibility = View.VISIBLE
            super.onPageStarted(view, url, favicon)
        }

        override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
            super.onReceivedHttpError(view, request, errorResponse)
        }

        /**
         * Returning true stops the WebView loading the request itself: a launch_assessment URL
         * re-renders the stored `body` without fetching, and every other URL is loaded through
         * loadUrl.
         */
        @RequiresApi(Build.VERSION_CODES.N)
        override fun shouldOverrideUrlLoading(view: WebView, url: WebResourceRequest): Boolean {
            if (url.url.toString().contains("launch_assessment")) {
                mWebViewAssessment.loadDataWithBaseURL(url.url.toString(), body, "text/html; charset=utf-8", "UTF-8", url.url.toString())
            } else if (url.url.toString().contains("launch_answersheet")) {
                view.loadUrl(url.url.toString())
            } else {
                view.loadUrl(url.url.toString())
            }
            return true
        }

        @Suppress("DEPRECATION")
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            if (url!!.contains("launch_assessment")) {
                mWebViewAssessment.loadDataWithBaseURL(url, body, "text/html; charset=utf-8", "UTF-8", url)
            } else if (url.contains("launch_answersheet")) {
                view!!.loadUrl(url)
            } else {
                view!!.loadUrl(url)
            }
            return true
        }

        override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
            return super.onRenderProcessGone(view, detail)
        }

        /**
         * Forwards the newer error callback to the legacy overload with its code, description and
         * URL.
         */
        @TargetApi(Build.VERSION_CODES.M)
        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            onReceivedError(view, error!!.errorCode, error.description.toString(), request!!.url.toString())
            super.onReceivedError(view, request, error)
        }

        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            super.onReceivedError(view, errorCode, description, failingUrl)
        }
    }

    /**
     * A cancelled chooser or missing data sends null, which resets the page's file input;
     * otherwise the single picked Uri is passed as a one-element array.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == fileChooserRequestCode) {
            if (data?.data == null || resultCode != Activity.RESULT_OK) {
                mUploadMessage.onReceiveValue(null)
            } else {
                if (data?.data != null) {
                    val results = arrayOf(data.data)
                    mUploadMessage.onReceiveValue(results.requireNoNulls())
                }
            }
        }
    }

    override fun onResume() {
        // resumeTimers affects all WebViews in the process, not only this one.
        mWebViewAssessment.resumeTimers()
        mWebViewAssessment.onResume()
        super.onResume()
    }

    override fun onPause() {
        // pauseTimers is process-wide as well, and stopLoading halts any load still in progress
        // while the activity is hidden.
        mWebViewAssessment.pauseTimers()
        mWebViewAssessment.stopLoading()
        super.onPause()
    }

    override fun onDestroy() {
        Runtime.getRuntime().gc()
        Runtime.getRuntime().gc()
        System.gc()
        super.onDestroy()
    }

    /**
     * The WebView is destroyed when the window detaches, so it cannot be used after this point.
     */
    public override fun onDetachedFromWindow() {
        if (mWebViewAssessment != null) {
            mWebViewAssessment.destroy()
        }
        super.onDetachedFromWindow()
    }
}
