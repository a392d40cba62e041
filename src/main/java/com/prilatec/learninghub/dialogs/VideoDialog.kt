/*
 * Shows one launch asset in a dialog, titled with its name. If the MIME type derived from the
 * asset's link contains "image", Glide loads the link into an image view and the web view is
 * hidden. Otherwise the link is opened in the web view. The web view's client keeps the page
 * hidden behind a progress bar until content first shows, and it keeps followed links inside the
 * same web view.
 */
package com.prilatec.learninghub.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient

import com.bumptech.glide.Glide
import com.prilatec.learninghub.R
import com.prilatec.learninghub.models.lauchassests.LaunchAssets
import com.prilatec.learninghub.mycourses.views.CourseDetailsActivity
import com.prilatec.learninghub.utils.GlideImageHelper
import com.prilatec.learninghub.utils.Utils
import kotlinx.android.synthetic.main.dialog_webview.*

class VideoDialog(context: Context, private val launchAssets: LaunchAssets) : Dialog(context) {

    // The layout must be set before initializeViews, because the synthetic view references used
    // there are looked up in the dialog's content view.
    init {
        setContentView(R.layout.dialog_webview)
        initializeViews()
    }

    private fun initializeViews() {
        tvUnEnroll.text = launchAssets.name
        // Both the link and the derived MIME type are force-unwrapped, so a null link or a null
        // type result throws here.
        val mediaType = Utils.getMimeType(launchAssets.link!!)
        if (mediaType!!.contains("image")) {
            ivDialogImage.visibility = View.VISIBLE
            webView.visibility = View.GONE
            Glide.with(context)
                .applyDefaultRequestOptions(
                    GlideImageHelper.getInstance().getDefaultRequestOptions(
                        R.drawable.abara_logo,
                        R.drawable.abara_logo
                    )
                )
                .load(launchAssets.link!!).into(ivDialogImage)
        } else {
            webView.loadUrl(launchAssets.link!!)
        }
        webView.webViewClient = object : WebViewClient() {
            // This works with onPageCommitVisible: the web view stays hidden and progressBar1
            // shows from the start of each load until the new page first paints.
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                progressBar1.visibility = View.VISIBLE
                webView.visibility = View.GONE
            }

            override fun onPageCommitVisible(view: WebView, url: String) {
                super.onPageCommitVisible(view, url)
                progressBar1.visibility = View.GONE
                webView.visibility = View.VISIBLE
            }

            // Loading the URL here and returning true keeps navigation in this web view instead of
            // handing the link to another app.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                view.loadUrl(url)
                return true
            }
        }
        webView.webChromeClient = CourseDetailsActivity.MyWebChromeClient()
        webView.settings.javaScriptEnabled = true
        webView.settings.allowFileAccess = true
        webView.isVerticalScrollBarEnabled = true

        webView.settings.domStorageEnabled = true
        webView.isHorizontalScrollBarEnabled = true
        webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        webView.settings.useWideViewPort = true
        webView.settings.allowFileAccessFromFileURLs = false
        webView.settings.allowUniversalAccessFromFileURLs = false
    }
}
