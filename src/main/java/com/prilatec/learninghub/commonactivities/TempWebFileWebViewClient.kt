/*
 * Keeps every link navigation inside the same WebView by reloading the requested URL there.
 */
package com.prilatec.learninghub.commonactivities

import android.webkit.WebView
import android.webkit.WebViewClient

class TempWebFileWebViewClient : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        view?.loadUrl(url.toString())
        return true
    }

}
