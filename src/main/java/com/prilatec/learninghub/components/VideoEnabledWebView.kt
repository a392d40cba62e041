package com.prilatec.learninghub.components

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * WebView used in layouts whose HTML5 videos go full screen through a
 * VideoEnabledWebChromeClient. Callers use only the WebView API.
 */
class VideoEnabledWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr)
