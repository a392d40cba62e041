/*
 * Shows a bundled HTML page in a WebView and exposes a WebAppInterface bridge to it under the name
 * AndroidInterface. The bridge is seeded with the course, module, completion, user and link values
 * read from the launching intent. An intent flag picks test13.html or test.html. Leaving by back
 * or by the menu shows progress, waits three seconds, blanks the page, then returns RESULT_OK.
 * That result carries the bridge's saved values and a numeric status mapped from the bridge's
 * stored status string. The inner clients hide progress when a page finishes and call the page's
 * showVersion function. They also swap failed "adobe" requests for an asset error page and
 * auto-confirm JavaScript alerts.
 */
package com.prilatec.learninghub.offlinescorm

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.widget.Toolbar

import com.prilatec.learninghub.R
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.components.VideoEnabledWebView
import com.prilatec.learninghub.utils.getBrandColor

import java.lang.reflect.InvocationTargetException

import org.apache.commons.io.IOUtils
import org.json.JSONObject

class OfflineScormActivity : BaseActivity() {

    /**
     * Assigned in onCreate before setupWebView shows it. onPageFinished and finishWithResult both
     * hide it later.
     */
    private lateinit var loadingProgressBar: LoadingProgressBar
    /**
     * Read from the "test1" extra, defaulting to false. It decides which asset page loads and is
     * also handed to the bridge.
     */
    var scorm13: Boolean = false

    var id: Long = 0L
    var link: String? = ""
    var courseId: String? = ""
    var moduleId: String? = ""
    var completionId: String? = ""
    var userId: String? = ""
    var fileName: String? = ""

    /**
     * Built once with this activity. The same instance is registered with the WebView and read
     * back in finishWithResult, so values the page saves through it are the ones returned.
     */
    var webInterface: WebAppInterface = WebAppInterface(this)

    /**
     * Turns the bridge's status string into the code returned to the caller. It is filled in
     * onCreate.
     */
    var scormResultMapping = JSONObject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offline_scorm)
         loadingProgressBar = LoadingProgressBar(this)
        findViewById<View>(R.id.tbOfflineScorm).setBackgroundColor(getBrandColor())
        setSupportActionBar(findViewById<View>(R.id.tbOfflineScorm) as Toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(getDrawable(R.drawable.back))
        // For example, a stored status of "passed" is returned as "3". Any string not listed here
        // falls back to "1" in finishWithResult.
        scormResultMapping.put("incomplete", "1")
        scormResultMapping.put("completed", "2")
        scormResultMapping.put("passed", "3")
        scormResultMapping.put("failed", "4")

    // These extras must be read before setupWebView, because setValues copies them into the
    // bridge. A missing "id" leaves 0.
    scorm13 = intent.getBooleanExtra("test1",false)
     id = intent.getLongExtra("id",0L)
    courseId = intent.extras?.getString(getString(R.string.courseId))
    moduleId = intent.getStringExtra(getString(R.string.moduleId))
    completionId = intent.getStringExtra(getString(R.string.completionId))
    userId = intent.getStringExtra(getString(R.string.userId))
    link = intent.getStringExtra(getString(R.string.link))
    fileName = intent.getStringExtra(getString(R.string.file_name))
    supportActionBar?.title = fileName
    setupWebView()
    }


    /**
     * Runs on the delayed handler posted by onBackPressed. It blanks the page first, then collects
     * the bridge's saved values and status. It sets the result before finishing, so the caller
     * receives both extras.
     */
    private fun finishWithResult(activity: OfflineScormActivity) {
        activity.findViewById<VideoEnabledWebView>(R.id.webView).loadUrl("about:blank")
        val returnIntent = Intent()
        returnIntent.putExtra("scormData", activity.webInterface.getSavedScormValues())
        val realmStatus = activity.webInterface.readRealmStatus()
        Log.d(activity.localClassName, "scorm final status $realmStatus")
        // Example: realmStatus "completed" gives "2", while "browsed" is not a key and gives "1".
        val status =
            if (activity.scormResultMapping.has(realmStatus)) activity.scormResultMapping.getString(
                realmStatus
            ) else "1"
        returnIntent.putExtra("status", status)
        activity.setResult(Activity.RESULT_OK, returnIntent)
        activity.loadingProgressBar.hideProgress()
        activity.finish()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        // Progress stays visible until onPageFinished hides it once the asset page loads.
        loadingProgressBar.showProgress()
        // The bridge gets its values and is registered before loadUrl at the end, so the page can
        // use it from its first script.
        webInterface.setValues(courseId, moduleId, completionId, userId, link, scorm13)
        findViewById<VideoEnabledWebView>(R.id.webView).addJavascriptInterface(
            webInterface,
            "AndroidInterface"
        )
        findViewById<VideoEnabledWebView>(R.id.webView).settings.javaScriptEnabled = true
        findViewById<VideoEnabledWebView>(R.id.webView).settings.allowFileAccess = true
        findViewById<VideoEnabledWebView>(R.id.webView).settings.useWideViewPort = true
        findViewById<VideoEnabledWebView>(R.id.webView).settings.allowContentAccess = true
        findViewById<VideoEnabledWebView>(R.id.webView).settings.domStorageEnabled = true
        findViewById<VideoEnabledWebView>(R.id.webView).setInitialScale(1)
        findViewById<VideoEnabledWebView>(R.id.webView).settings.allowFileAccessFromFileURLs = true
        findViewById<VideoEnabledWebView>(R.id.webView).settings.allowUniversalAccessFromFileURLs =
            false
        findViewById<VideoEnabledWebView>(R.id.webView).settings.javaScriptCanOpenWindowsAutomatically =
            true
        findViewById<VideoEnabledWebView>(R.id.webView).settings.userAgentString =
            "Mozilla/5.0 (Linux; Android 4.4.4; Nexus 5 Build/_BuildID_) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/36.0.1985.135 Mobile Safari/537.36";
        findViewById<VideoEnabledWebView>(R.id.webView).settings.loadWithOverviewMode = true
        findViewById<VideoEnabledWebView>(R.id.webView).settings.mediaPlaybackRequiresUserGesture =
            true
        findViewById<VideoEnabledWebView>(R.id.webView).settings.setLoadWithOverviewMode(true)
        findViewById<VideoEnabledWebView>(R.id.webView).settings.setUseWideViewPort(true)
        findViewById<VideoEnabledWebView>(R.id.webView).settings.pluginState =
            WebSettings.PluginState.ON
        // Both clients are installed before loadUrl, so the first load's finish and error events
        // reach them.
        findViewById<VideoEnabledWebView>(R.id.webView).webViewClient = ScormWebViewClient()
        findViewById<VideoEnabledWebView>(R.id.webView).webChromeClient = ScormChromeClient()
        findViewById<VideoEnabledWebView>(R.id.webView).setLayerType(View.LAYER_TYPE_HARDWARE, null);
        if (scorm13) {
            findViewById<VideoEnabledWebView>(R.id.webView).loadUrl("file:///android_asset/test13.html")
        } else {
            findViewById<VideoEnabledWebView>(R.id.webView).loadUrl("file:///android_asset/test.html")
        }
    }

    /**
     * Hides the up and home affordances, leaving closeAsset as the visible toolbar exit.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_close_asset, menu)
        val menuItem = menu.findItem(R.id.closeAsset)
        menuItem!!.isVisible = true
        supportActionBar?.setHomeButtonEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        supportActionBar?.setDisplayShowHomeEnabled(false)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Every item, closeAsset included, takes the same delayed close path as the back button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        onBackPressed()
        return true

    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<VideoEnabledWebView>(R.id.webView).loadUrl("about:blank")
    }

    /**
     * super is not called, so the activity ends only through finishWithResult after the 3000 ms
     * delay.
     */
    override fun onBackPressed() {
        loadingProgressBar.showProgress()
        val handler = Handler()
        handler.postDelayed({
            finishWithResult(
                this,
            )
        }, 3000)
    }

    /**
     * After the direct WebView calls, WebView.onPause is looked up by reflection and invoked. Any
     * lookup or invocation exception is swallowed, and super.onPause always runs.
     */
    override fun onPause() {
        if (findViewById<VideoEnabledWebView>(R.id.webView) != null) {
            findViewById<VideoEnabledWebView>(R.id.webView).setSoundEffectsEnabled(false)
            findViewById<VideoEnabledWebView>(R.id.webView).stopLoading()
            findViewById<VideoEnabledWebView>(R.id.webView).onPause()
            findViewById<VideoEnabledWebView>(R.id.webView)
                .pauseTimers()
            try {
                val cls = Class.forName("android.webkit.WebView")
                val m = cls.getMethod("onPause", null)
                m.invoke(findViewById<VideoEnabledWebView>(R.id.webView), null)
            } catch (e: ClassNotFoundException) {
            } catch (e: NoSuchMethodException) {
            } catch (e: InvocationTargetException) {
            } catch (e: IllegalAccessException) {
            }
        }
        super.onPause()
    }

    /**
     * Reverses onPause by re-enabling sound effects, restarting timers and resuming the view
     * before super.onResume.
     */
    override fun onResume() {
        if (findViewById<VideoEnabledWebView>(R.id.webView) != null) {
            findViewById<VideoEnabledWebView>(R.id.webView).setSoundEffectsEnabled(true)
            findViewById<VideoEnabledWebView>(R.id.webView).resumeTimers()
            findViewById<VideoEnabledWebView>(R.id.webView).onResume()
        }
        super.onResume()
    }

    private inner class ScormWebViewClient : WebViewClient() {
        /**
         * Returning false lets the WebView load every navigation itself.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            super.shouldOverrideUrlLoading(view, request)
            return false
        }

        /**
         * Hides the spinner first, then runs the page's showVersion function in the loaded
         * document.
         */
        override fun onPageFinished(view: WebView, url: String) {
            loadingProgressBar.hideProgress()
            view.loadUrl("javascript:(function () { showVersion();})()");
        }

        /**
         * Only failed requests whose URL contains "adobe" are replaced with errorpage.html, whose
         * %ERR_TITLE% placeholder gets the "flash_required" label. A missing label throws at the
         * `!!`. Other failures get the default handling.
         */
        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            println("error is " + request!!.url)
            val strRequestUrl = request.url.toString()
            //Page load failed - show custom error page
            if (strRequestUrl.contains("adobe")) {
                var html = assets.open("errorpage.html").use { IOUtils.toString(it) }
                val errTitle = labelMap.get("flash_required")!!
                html = html.replace("%ERR_TITLE%", errTitle)

                view!!.loadDataWithBaseURL(
                    "file:///assets/errorpage.html",
                    html, "text/html", "UTF-8", null
                )
            } else {
                super.onReceivedError(view, request, error)
            }
        }
    }

    private inner class ScormChromeClient : WebChromeClient() {
        /**
         * Logs the alert text and confirms it at once, so no dialog appears and the script
         * continues. Returning true marks the alert as handled.
         */
        override fun onJsAlert(
            view: WebView,
            url: String,
            message: String,
            result: JsResult
        ): Boolean {
            Log.d("LogTag", message)
            result.confirm();
            return true
        }
    }
}
