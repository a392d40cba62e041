package com.prilatec.learninghub.chromecustomutils;

import android.app.Activity;
import android.net.Uri;

/**
 * Custom Tabs helper; holds the fallback used when no Custom Tabs browser is available.
 */
public class CustomTabActivityHelper {

    /**
     * Opens the URI some other way, e.g. in an in-app WebView (WebviewFallback).
     */
    public interface CustomTabFallback {
        void openUri(Activity activity, Uri uri);
    }
}
