package com.prilatec.learninghub.components

import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient

/**
 * Shows a web page's full-screen video in activityVideoView while hiding activityNonVideoView,
 * and swaps them back when the video leaves full screen. The no-argument form has no containers,
 * so it declines full-screen requests.
 */
open class VideoEnabledWebChromeClient() : WebChromeClient() {

    private var activityNonVideoView: View? = null
    private var activityVideoView: ViewGroup? = null
    private var loadingView: View? = null
    private var videoView: View? = null
    private var videoViewCallback: CustomViewCallback? = null
    private var onToggledFullscreen: ((Boolean) -> Unit)? = null

    @Suppress("UNUSED_PARAMETER")
    constructor(
        activityNonVideoView: View,
        activityVideoView: ViewGroup,
        loadingView: View?,
        webView: VideoEnabledWebView
    ) : this() {
        this.activityNonVideoView = activityNonVideoView
        this.activityVideoView = activityVideoView
        this.loadingView = loadingView
    }

    /**
     * The callback gets true on entering full screen and false on leaving it.
     */
    fun setOnToggledFullscreen(callback: (Boolean) -> Unit) {
        onToggledFullscreen = callback
    }

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        val container = activityVideoView
        if (container == null || videoView != null) {
            callback.onCustomViewHidden()
            return
        }
        videoView = view
        videoViewCallback = callback
        activityNonVideoView?.visibility = View.INVISIBLE
        container.addView(
            view,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        container.visibility = View.VISIBLE
        onToggledFullscreen?.invoke(true)
    }

    override fun onHideCustomView() {
        val view = videoView ?: return
        val callback = videoViewCallback
        // Cleared first, so a nested onHideCustomView from the callback does nothing.
        videoView = null
        videoViewCallback = null
        activityVideoView?.let {
            it.removeView(view)
            it.visibility = View.INVISIBLE
        }
        activityNonVideoView?.visibility = View.VISIBLE
        callback?.onCustomViewHidden()
        onToggledFullscreen?.invoke(false)
    }

    override fun getVideoLoadingProgressView(): View? = loadingView ?: super.getVideoLoadingProgressView()
}
