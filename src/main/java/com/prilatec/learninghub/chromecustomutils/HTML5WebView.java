/*
 * Wraps a WebView with JavaScript, DOM storage, zoom and wide-viewport settings inside a two-frame
 * layout inflated from custom_screen. The WebView sits in main_content, and HTML5 fullscreen views
 * such as video are swapped into fullscreen_custom_content. The inner chrome client hides the
 * WebView while a custom view is shown and restores it on hide. It tracks the shown view in
 * customView, which inCustomView and onKeyDown read. It also pushes page progress and title to the
 * hosting Activity and denies geolocation requests.
 */
package com.prilatec.learninghub.chromecustomutils;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.prilatec.learninghub.R;

public class HTML5WebView extends WebView {

    /**
     * Shared match-parent params used when adding custom_screen to the outer frame.
     */
    static final FrameLayout.LayoutParams FULL_SCREEN_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
    private Context context;

    private View customView;
    private FrameLayout customScreenLayout;
    private FrameLayout fullscreenContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private FrameLayout outerLayout;
    private FrameLayout mainContentFrame;

    private CustomWebChromeClient chromeClient;

    public HTML5WebView(Context context) {
        super(context);
        initialize(context);
    }

    public HTML5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public HTML5WebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context) {
        this.context = context;
        // The context must be an Activity; the chrome client casts it again to set title and
        // progress, and any other Context fails this cast with ClassCastException.
        Activity a = (Activity) context;

        outerLayout = new FrameLayout(context);
        customScreenLayout = (FrameLayout) LayoutInflater.from(a).inflate(R.layout.custom_screen, null);
        mainContentFrame = customScreenLayout.findViewById(R.id.main_content);
        fullscreenContainer = customScreenLayout.findViewById(R.id.fullscreen_custom_content);
        outerLayout.addView(customScreenLayout, FULL_SCREEN_PARAMS);


        WebSettings webSettings = getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSaveFormData(true);
        webSettings.setJavaScriptEnabled(true);

        // Configure Chrome Client.
        chromeClient = new CustomWebChromeClient();
        setWebChromeClient(chromeClient);
        setWebViewClient(new WebViewClient());
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webSettings.setDomStorageEnabled(true);

        // The WebView places itself inside main_content, so callers should add getLayout() to
        // their view tree rather than this view.
        mainContentFrame.addView(this);

    }

    public FrameLayout getLayout() {
        return outerLayout;
    }

    public void hideCustomView() {
        chromeClient.onHideCustomView();
    }

    public boolean inCustomView() {
        return (customView != null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a custom view is shown, or with no history, the key falls through to WebView's
        // default handling; otherwise back navigates the page history and the event is consumed.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (customView == null) {
                if ( canGoBack() ) {

                    goBack();
                    return true;
                }
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    private class CustomWebChromeClient extends WebChromeClient {

        private View loadingProgressView;

        @Override
        public void onProgressChanged(WebView view, int progress) {
            Activity a = (Activity) context;
            // WebView reports progress from 0 to 100 while the window progress feature expects 0
            // to 10000, so 45 becomes 4500.
            a.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, progress*100);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            Activity a = (Activity) context;
            a.setTitle(title);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            HTML5WebView.this.setVisibility(View.GONE);
            // Only one custom view is kept at a time: a second request is declined by reporting it
            // hidden at once.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            fullscreenContainer.addView(view);
            customView = view;
            customViewCallback = callback;
            fullscreenContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onHideCustomView() {
            System.out.println("customview hideeeeeeeeeeeeeeeeeeeeeeeeeee");

            // A hide with nothing shown is ignored, so hideCustomView can be called at any time.
            if (customView == null) {
                return;
            }

            customView.setVisibility(View.GONE);
            fullscreenContainer.removeView(customView);
            customView = null;
            fullscreenContainer.setVisibility(View.GONE);
            // Tells WebView the fullscreen view is gone so the page leaves fullscreen, then shows
            // the WebView again.
            customViewCallback.onCustomViewHidden();
            HTML5WebView.this.setVisibility(View.VISIBLE);
        }

        @Override
        public View getVideoLoadingProgressView() {

            // Inflated once on first request and reused for later videos.
            if (loadingProgressView == null) {
                LayoutInflater inflater = LayoutInflater.from(HTML5WebView.this.context);
                loadingProgressView = inflater.inflate(R.layout.video_loading_progress, null);
            }
            return loadingProgressView;
        }

        // Refuses geolocation to the requesting origin, as the user is not asked; the refusal is not retained.
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            callback.invoke(origin, false, false);
        }
    }


}
