/*
 * Opens the URL passed in the "URL" extra in a JavaScript-enabled WebView under a brand-coloured
 * toolbar titled with the "announcement" label. The page communicates back through JavaScript
 * alerts. "close" (any case) or "true" ends the activity, and any other alert text is handed to
 * DownloadFileHelper on a background thread, provided storage permission is granted. The WebView's
 * timers and loading are paused and resumed along with the activity. The action bar is hidden in
 * landscape and shown again in portrait.
 */
package com.prilatec.learninghub.commonactivities

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider

import com.prilatec.learninghub.R
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.mycourses.viewmodels.CourseDetailsViewModel
import com.prilatec.learninghub.utils.DownloadFileHelper
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.getBrandColor

class TempWebFileActivity : BaseActivity() {
    private var webView: WebView? = null

    private lateinit var loadingProgressBar: LoadingProgressBar
    private lateinit var courseDetailsViewModel: CourseDetailsViewModel

    private val retryLimit: Int = 20
    lateinit var link: String

    /**
     * Reads the title from labelMap, so onCreate must load the label map before calling this.
     */
    private fun setUpToolbar() {
        window.statusBarColor = getBrandColor()
        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(getBrandColor())
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.title = labelMap["announcement"]
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(getDrawable(R.drawable.back))
        window.statusBarColor = getBrandColor()


    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val newOrientation: Int = newConfig.orientation
        // Hiding the action bar in landscape gives the page the full height. Any other orientation
        // value leaves it as it is.
        if (newOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            supportActionBar?.hide();
        } else if (newOrientation == Configuration.ORIENTATION_PORTRAIT) {
            supportActionBar?.show();
        }
    }

    @SuppressLint("SetJavaScriptEnabled", "ObsoleteSdkInt")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        labelMap = Utils.getLabelMap(this)
        loadingProgressBar = LoadingProgressBar(this)
        courseDetailsViewModel = ViewModelProvider.NewInstanceFactory().create(CourseDetailsViewModel::class.java)
        labelMap = Utils.getLabelMap(this)
        setUpToolbar()
        val link = intent.getStringExtra("URL")

        webView = findViewById(R.id.mWebView)
        // A plain WebViewClient keeps navigation inside this WebView instead of handing it to an
        // external browser. The chrome client is what receives the page's alerts.
        webView?.webViewClient = WebViewClient()
        webView?.webChromeClient = MyWebChromeClient()
        webView?.settings?.javaScriptEnabled = true
        webView?.loadUrl(link.toString())


    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(com.prilatec.learninghub.R.menu.menu_close_asset, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Every menu item, including the close item from menu_close_asset, acts as back.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        onBackPressed()
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        // pauseTimers pauses JavaScript timers for all WebViews in the process, not just this one.
        // stopLoading also cancels any page load in progress while the activity is in the
        // background.
        webView?.onPause()
        webView?.pauseTimers()
        webView?.stopLoading()
        super.onPause()
    }

    override fun onResume() {
        // Resumes the timers and the view, undoing onPause.
        webView?.resumeTimers()
        webView?.onResume()
        super.onResume()
    }

    inner class MyWebChromeClient : WebChromeClient() {
        /**
         * If the storage permission check fails, the message is dropped without any feedback.
         */
        private fun downloadFromMessage(baseActivity: TempWebFileActivity, message: String) {
            if (Utils.checkPermissionForStorage(baseActivity)) {
                DownloadFileHelper.instance.downloadFile("", message, baseActivity)

            }

        }

        override fun onJsAlert(
            view: WebView,
            url: String,
            message: String,
            result: JsResult
        ): Boolean {
            // Returning true tells WebView the alert was handled, so no dialog appears. Each
            // branch must call result.confirm(), or the page's script stays blocked waiting on the
            // alert.
            super.onJsAlert(view, url, message, result)
            if (message.equals("close", ignoreCase = true) || message == "true") {
                result.confirm()
                finish()
            } else {
                val baseActivity = this@TempWebFileActivity
                // The download runs off the UI thread. The alert is confirmed first, so the page
                // continues while the download proceeds.
                val thread = Thread { downloadFromMessage(baseActivity, message) }
                result.confirm()
                thread.start()
            }

            return true
        }


        override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
            super.onShowCustomView(view, callback)
        }
    }


}
