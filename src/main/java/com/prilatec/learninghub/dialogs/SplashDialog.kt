/*
 * Shows a splash page as a dialog with its title, HTML description, a consent or "don't show
 * again" checkbox and a preview of an attached file whose MIME type, derived from the file URL,
 * picks both the preview and the action icon. The constructor reads the splash details, fills the
 * views, decides from isAgreed whether the dialog can be cancelled, and wires the click listeners.
 * Tapping the view icon reuses a previously downloaded file at filePath or downloads it into
 * AbaraApp.folder, then viewMedia routes it to a video or image activity, an audio dialog or an
 * external viewer. The checkbox state (isChecked) and filePath are shared between the listeners
 * and onClick, and the host learns that the user may leave through SplashDialogListener.
 */
package com.prilatec.learninghub.dialogs

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.webkit.DownloadListener
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.text.HtmlCompat
import androidx.lifecycle.ViewModelProvider

import com.android.volley.toolbox.NetworkImageView
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.bumptech.glide.Glide
import com.prilatec.learninghub.R
import com.prilatec.learninghub.application.AbaraApp
import com.prilatec.learninghub.classroom.view.MediaPlayerActivity
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.components.VideoEnabledWebChromeClient
import com.prilatec.learninghub.components.VideoEnabledWebView
import com.prilatec.learninghub.models.splashpage.SplashPage
import com.prilatec.learninghub.mycourses.views.MyCoursesVideoActivity
import com.prilatec.learninghub.navigation.views.NavigationActivity
import com.prilatec.learninghub.splashpage.viewmodels.SplashPageViewModel
import com.prilatec.learninghub.utils.DownloadFileHelper
import com.prilatec.learninghub.utils.GlideImageHelper
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.openFile

import io.realm.internal.SyncObjectServerFacade

import java.io.File
import java.util.regex.Matcher
import java.util.regex.Pattern

import org.jetbrains.anko.runOnUiThread

/*
* This is SplashDialog class used to display files in splash page
* */
class SplashDialog(private val context: NavigationActivity, var splashPage: SplashPage, private val splashDialogListener: SplashDialogListener) :
    Dialog(context), View.OnClickListener {
    /**
     * Stays null until downloadFile first runs; onClick uses it to reopen an earlier download
     * instead of fetching again.
     */
    var filePath: File? = null
    private lateinit var strTitle: String
    private lateinit var isAgreed: String
    private lateinit var loadingProgressBar: LoadingProgressBar
    private lateinit var splashPageViewModel: SplashPageViewModel
    /**
     * Mirrors the checkbox and is read by closeSplash to decide whether the terms may be accepted.
     */
    private var isChecked = false
    private lateinit var strUrl: String
    /**
     * Derived once from strUrl in init and reused by initializeSplashView and
     * initializeSplashDetails to pick the icon and the preview.
     */
    private var mimeType: String? = null
    private var labelMap = Utils.getLabelMap(context)
    /**
     * Holds the default client until setUpViewForVideo replaces it with one bound to this dialog's
     * layouts.
     */
    private var webChromeClient = VideoEnabledWebChromeClient()
    private var brandColor : Int = SharedPreferenceUtil.getBrandColor()
    init {
        // Must run before every findViewById call below, since the helper methods look up views
        // from this layout.
        setContentView(R.layout.activity_splash_page)
        loadingProgressBar = LoadingProgressBar(context)
        splashPageViewModel = ViewModelProvider.NewInstanceFactory().create(SplashPageViewModel::class.java)
        // The non-null assertions mean a splash page without a file, title or isAgreed value
        // throws during construction.
        strUrl = splashPage.splashPageDetails!!.file!!
        strTitle = splashPage.splashPageDetails!!.title!!
        isAgreed = splashPage.splashPageDetails!!.isAgreed!!
        mimeType = Utils.getMimeType(strUrl)
        // The result is not used here; viewFileContent, viewMedia and downloadFile check the
        // permission again before touching storage.
        Utils.checkPermissionForStorage(context)
        initializeViews()

        // When isAgreed is "1" the close icon becomes a check mark and back or outside taps cannot
        // dismiss the dialog, so only closeSplash can move on; any other value shows a close icon
        // and allows cancelling.
        setCancelable(if (isAgreed == "1") {
            findViewById<ImageView>(R.id.ivCloseSplash).setImageResource(R.drawable.ic_check)
            false
        } else {
            findViewById<ImageView>(R.id.ivCloseSplash).setImageResource(R.drawable.close_ic)
            true
        })
        initializeSplashView()
        initializeSplashDetails()
    }

    /*
    * this method is used to call Agree Terms and conditions api call when checkbox checked
    * */
    private fun callAgreeTermsApi() {
        // Progress is hidden on every emission, but the dialog is dismissed and the host notified
        // only when the response is non-null with status true; a null status throws through the
        // assertion.
        loadingProgressBar.showProgress()
        splashPageViewModel.updateTermsAndConditions().observe(context, { condition ->
            loadingProgressBar.hideProgress()
            condition?.let {
                if (condition.status!!) {
                    dismiss()
                    splashDialogListener.onNavigationToHome()
                }
            }
        })
    }

    /*
    * this method is used to call Dont show again api call when checkbox checked
    * */
    private fun callDontShowAgainApi() {
        loadingProgressBar.showProgress()
        // Triggered from the checkbox listener rather than the close icon, so the request goes out
        // as soon as the box is ticked in the non-"1" mode; success dismisses and notifies the
        // host like callAgreeTermsApi.
        splashPageViewModel.dontShowUpdateCall().observe(context, { condition ->
            loadingProgressBar.hideProgress()
            condition?.let {
                if (condition.status!!) {
                    dismiss()
                    splashDialogListener.onNavigationToHome()
                }
            }
        })
    }

    /*
  * this method is used to Change Image Icon dimension
  * */
    private fun changeIconSize() {
        // New RelativeLayout params carry no layout rules, so the icon view loses any positioning
        // from XML and takes full width with wrap-content height.
        val layout = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        findViewById<NetworkImageView>(R.id.ivSplashGifImageView).layoutParams = layout
    }

    /*
    * this method is used to closeSplash for display Splash screen
    * */
    private fun closeSplash() {
        // Without a wifi, cellular or ethernet transport nothing happens and no message is shown.
        // In "1" mode the checkbox must be ticked before the terms request is sent; otherwise a
        // toast asks the user to accept. Other modes hand straight to the listener.
        if (isInternetAvailable()) {
            if (isAgreed == "1") {
                if (isChecked) {
                    callAgreeTermsApi()
                } else {
                    Toast.makeText(context, labelMap["accept_terms_conditions_error"], Toast.LENGTH_SHORT).show()
                }
            } else {
                navigateToNavigationActivity()
            }
        }
    }

    /*
    * this method is used to initialize Splash View based on mime type
    * */
    private fun initializeSplashDetails() {
        // Any MIME type containing "image", for example "image/jpeg", is loaded by Glide into the
        // plain ImageView with ic_temp as placeholder and error image; other known types get a
        // file-type icon, and a null or empty type hides the whole preview layout.
        if (!mimeType.isNullOrEmpty() && mimeType!!.contains("image")) {
            findViewById<NetworkImageView>(R.id.ivSplashGifImageView).visibility = View.GONE
            findViewById<ImageView>(R.id.ivSplashImageView).visibility = View.VISIBLE
            Glide.with(context).applyDefaultRequestOptions(GlideImageHelper.getInstance().getDefaultRequestOptions(R.drawable.ic_temp, R.drawable.ic_temp))
                .load(strUrl).into(findViewById(R.id.ivSplashImageView))
        } else {
            if (!mimeType.isNullOrEmpty()) {
                setImageIcon()
            } else {
                findViewById<RelativeLayout>(R.id.nonVideoLayoutSplash).visibility = View.GONE
            }
        }
    }

    /*
    * this method is used to initialize Splash View based on mime type
    * */
    private fun initializeSplashView() {
        // PDF and other "application" types plus "video/mp4" get the view icon, audio types get a
        // play icon; in the last branch the view icon keeps its layout visibility but still
        // receives clicks, and the close icon is wired in every branch.
        if (mimeType != null && (mimeType!!.contains("application") || mimeType!!.contains("video/mp4"))) {
            findViewById<ImageView>(R.id.ivViewSplash).apply {
                visibility = View.VISIBLE
                setImageResource(R.drawable.ic_view_3x)
                setOnClickListener(this@SplashDialog)
            }
            findViewById<ImageView>(R.id.ivCloseSplash).setOnClickListener(this)
        } else if (mimeType?.contains("audio") == true) {
            findViewById<ImageView>(R.id.ivViewSplash).apply {
                visibility = View.VISIBLE
                setImageResource(R.drawable.ic_play_announcements)
                setOnClickListener(this@SplashDialog)
            }
            findViewById<ImageView>(R.id.ivCloseSplash).setOnClickListener(this)
        } else {
            findViewById<ImageView>(R.id.ivViewSplash).setOnClickListener(this)
            findViewById<ImageView>(R.id.ivCloseSplash).setOnClickListener(this)
        }
    }

    /*
     * this method is used to Initialize Views
     * */
    @SuppressLint("ObsoleteSdkInt")
    private fun initializeViews() {
        // The description is rendered as HTML in legacy mode, so markup from the server shows as
        // styled text.
        findViewById<TextView>(R.id.tvSplashDetail).text = HtmlCompat.fromHtml(splashPage.splashPageDetails!!.description!!, HtmlCompat.FROM_HTML_MODE_LEGACY)
        findViewById<TextView>(R.id.tvSplashTitle).text = splashPage.splashPageDetails?.title
        findViewById<CheckBox>(R.id.cbTerms).buttonTintList = ColorStateList.valueOf(brandColor)
        // The same checkbox serves two roles: with isAgreed "0" it is the "don't show again"
        // option, otherwise it shows the terms label from the splash details.
        findViewById<CheckBox>(R.id.cbTerms).text = if (isAgreed == "0") {
            labelMap["dont_show_again"]
        } else {
            splashPage.splashPageDetails!!.labelTermsConditions!!
        }
        // Unticking only updates isChecked; ticking in "0" mode sends the request immediately,
        // while in "1" mode the value waits for closeSplash.
        findViewById<CheckBox>(R.id.cbTerms).setOnCheckedChangeListener { _, checked ->
            isChecked = checked
            if (isChecked && isAgreed == "0") {
                callDontShowAgainApi()
            }
        }
    }

    /*
    * this method is used to navigate to Display Image Activity
    * */
    private fun navigateToImageActivity(absolutePath: String) {
        // The local file path goes under the "image" extra, with IS_LEARNING_OBJECT false.
        val intent = Intent(context, MediaPlayerActivity::class.java)
        intent.putExtra("image", absolutePath)
        intent.putExtra("IS_LEARNING_OBJECT", false)
        context.startActivity(intent)
    }

    /*
    * this method is used to navigate to Navigation Activity
    * */
    private fun navigateToNavigationActivity() {
       splashDialogListener.onNavigationToHome()
    }

    /*
    *  this method is used to open the media player for the video at filepath
    * */
    private fun navigateToVideoActivity(filePath: String) {
        // Same target activity as images, but the path goes under the "video" extra with an empty
        // fullScreenInd.
        val intent = Intent(context, MediaPlayerActivity::class.java)
        intent.putExtra("fullScreenInd", "")
        intent.putExtra("IS_LEARNING_OBJECT", false)
        intent.putExtra("video", filePath)
        context.startActivity(intent)
    }

    /*
    * this method is used to set ImageIcon
    * */
    private fun setImageIcon() {
        val imageview = findViewById<NetworkImageView>(R.id.ivSplashGifImageView)
        imageview.visibility = View.VISIBLE
        val ivSplashImageView = findViewById<ImageView>(R.id.ivSplashImageView)
        ivSplashImageView.visibility = View.GONE

        // Matching is on the exact MIME string, so each document type shows a fixed drawable as
        // the NetworkImageView's default image; a type not listed here leaves that view visible
        // with no icon set by this method.
        when (mimeType) {
            "application/pdf" -> {
                imageview.setDefaultImageResId(R.drawable.file_pdf)
                changeIconSize()
                imageview.scaleType = ImageView.ScaleType.FIT_CENTER
            }
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" -> {
                imageview.setDefaultImageResId(R.drawable.file_xlsx)
                changeIconSize()
                imageview.scaleType = ImageView.ScaleType.FIT_CENTER
            }
            "application/xls" -> {
                imageview.setDefaultImageResId(R.drawable.file_xlsx)
                changeIconSize()
                imageview.scaleType = ImageView.ScaleType.FIT_CENTER
            }
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document" -> {
                imageview.setDefaultImageResId(R.drawable.file_docx)
                changeIconSize()
                imageview.scaleType = ImageView.ScaleType.FIT_CENTER
            }
            "application/xlsx" -> {
                imageview.setDefaultImageResId(R.drawable.file_xlsx)
                changeIconSize()
                imageview.scaleType = ImageView.ScaleType.FIT_CENTER
            }
            "application/pptx" -> {
                imageview.setDefaultImageResId(R.drawable.file_pptx)
                changeIconSize()
                imageview.scaleType = ImageView.ScaleType.FIT_CENTER
            }
            "application/vnd.ms-powerpoint" -> {
                imageview.setDefaultImageResId(R.drawable.file_pptx)
                changeIconSize()
                imageview.scaleType = ImageView.ScaleType.FIT_CENTER
            }
            "application/vnd.openxmlformats-officedocument.presentationml.presentation" -> {
                imageview.setDefaultImageResId(R.drawable.file_ppt)
                changeIconSize()
                imageview.scaleType = ImageView.ScaleType.FIT_CENTER
            }
            "video/mp4" -> {
                imageview.setDefaultImageResId(R.drawable.file_mp4)
                changeIconSize()
                imageview.scaleType = ImageView.ScaleType.FIT_CENTER
            }
            "audio/mpeg" -> {
                imageview.setDefaultImageResId(R.drawable.file_mp3)
                changeIconSize()
                imageview.scaleType = ImageView.ScaleType.FIT_CENTER
            }
            "application/msword" -> {
                imageview.setDefaultImageResId(R.drawable.file_docx)
                changeIconSize()
                imageview.scaleType = ImageView.ScaleType.FIT_CENTER
            }
            "" -> {
                // In this branch the file is opened through viewFileContent right away and the web
                // view is made visible.
                imageview.scaleType = ImageView.ScaleType.FIT_CENTER
                viewFileContent()
                findViewById<VideoEnabledWebView>(R.id.webViewSplash).visibility = View.VISIBLE
            }

            "image/png" -> {
                // PNGs switch back to the plain ImageView, loaded by Glide with file_ppt as
                // placeholder and error image.
                Glide.with(context).applyDefaultRequestOptions(GlideImageHelper.getInstance().getDefaultRequestOptions(R.drawable.file_ppt, R.drawable.file_ppt))
                    .load(strUrl).into(ivSplashImageView)
                ivSplashImageView.visibility = View.VISIBLE
                imageview.visibility = View.GONE
            }
        }
    }

    /*
   * this method is used to setUp View For Video
   * */
    @SuppressLint("SetJavaScriptEnabled", "ObsoleteSdkInt", "InflateParams")
    private fun setUpViewForVideo(strUrl: String) {
        val mWebView = findViewById<VideoEnabledWebView>(R.id.webViewSplash)
        // A fixed user-agent string is sent and JavaScript is enabled so embedded players can run;
        // the web view is drawn on a hardware layer.
        mWebView.settings.userAgentString = "Mozilla/5.0 (Linux; Android 4.4; Nexus 5 Build/_BuildID_) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Mobile Safari/537.36"
        mWebView.settings.javaScriptEnabled = true
        findViewById<VideoEnabledWebView>(R.id.webViewSplash).setLayerType(View.LAYER_TYPE_HARDWARE, null)

        val loadingView = layoutInflater.inflate(R.layout.view_loading_video, null)
        val nonVideoLayout = findViewById<View>(R.id.nonVideoLayoutSplash)
        val videoLayout = findViewById<View>(R.id.videoLayoutSplash)
        val webView = findViewById<View>(R.id.webViewSplash)

        // The client gets the normal and full-screen layouts, a loading view and the web view so
        // full-screen video can swap between them; progress updates are ignored by the empty
        // override.
        webChromeClient = object : VideoEnabledWebChromeClient(
            nonVideoLayout as RelativeLayout,
            videoLayout as RelativeLayout,
            loadingView,
            webView as VideoEnabledWebView
        ) {
            override fun onProgressChanged(view: WebView, progress: Int) {

            }
        }
        findViewById<VideoEnabledWebView>(R.id.webViewSplash).webChromeClient = webChromeClient
        // InsideWebViewClient toggles the spinner and keeps navigation inside this web view.
        findViewById<VideoEnabledWebView>(R.id.webViewSplash).webViewClient = InsideWebViewClient()

        // For embed markup, everything from "src=" to the end is appended to a fixed iframe
        // opening tag with 100% width and height; for example input whose iframe tag holds src="A"
        // followed by "></iframe>" becomes the fixed tag followed by src="A"></iframe>. The string
        // must contain "src=" here, or substring throws. Plain URLs are loaded directly.
        if (strUrl.contains("iframe")) {
            val urlLink = strUrl.substring(strUrl.indexOf("src="), strUrl.length)
            val videoUrl = "<iframe width=\"100%\" height=\"100%\"$urlLink"
            findViewById<VideoEnabledWebView>(R.id.webViewSplash).loadDataWithBaseURL(null, videoUrl, "text/html", "utf-8", null)
        } else {
            findViewById<VideoEnabledWebView>(R.id.webViewSplash).loadUrl(strUrl)
        }
    }

    /*
    *  this method is used to show Audio Dialog
    * */
    private fun showAudio(filePath: String, strTitle: String) {
        // Audio plays in its own dialog on top of this one, titled with the splash title.
        AudioPlayerDialog(context, filePath, strTitle).show()
    }

    /*
    * this method is used to view File Content
    * */
    private fun viewFileContent() {
        // Requires storage permission, otherwise does nothing. Video content containing "youtube"
        // (any case) goes to MediaPlayerActivity under the "video" extra; other video goes to
        // MyCoursesVideoActivity under the key from R.string.link; anything else is handed to
        // openFile with its MIME type.
        if (Utils.checkPermissionForStorage(context)) {
            val mimeType = Utils.getMimeType(strUrl)
            val file = DownloadFileHelper.getInstance().downloadFile(strTitle, strUrl, context)
            var tag = "video"
            if (mimeType!!.contains(tag)) {
                var fileName = file
                val intent = if (fileName.contains("youtube", true)) {
                    if ((fileName.contains("iframe"))) {
                        // Pulls the first quoted src value out of iframe markup, so text holding
                        // src="A" yields A; if no src attribute is found, group throws because
                        // find failed.
                        val patternSrc: Pattern = Pattern.compile("src=\"([^\"]+)\"")
                        val m: Matcher = patternSrc.matcher(fileName)
                        m.find()
                        fileName = m.group(1)
                    }
                    Intent(context, MediaPlayerActivity::class.java)

                } else {
                    val newIntent = Intent(context, MyCoursesVideoActivity::class.java)
                    tag = context.getString(R.string.link)
                    newIntent
                }
                intent.putExtra(tag, fileName)
                context.startActivity(intent)
            } else {
                openFile(context, mimeType = mimeType, filePath = file)
            }
        }
    }

    /*
       * this method is used to view Media based on mime type
       * */
    fun viewMedia(filePath: File) {
        //check permission is granted or not
        if (Utils.checkPermissionForStorage(context)) {
            // The type comes from the file path and must be recognised, or the assertion throws.
            // Checks run in order: video, audio, then PNG/JPG/JPEG images; any other type, for
            // example image/gif, falls through to openFile.
            val type = Utils.getMimeType(filePath.absolutePath)!!

            when {
                type.contains("video") -> {
                    navigateToVideoActivity(filePath.absolutePath)
                }
                type.contains("audio") -> {
                    showAudio(filePath.absolutePath, strTitle)
                }
                type.contains("image/png") || type.contains("image/jpg") || type.contains("image/jpeg") -> {
                    navigateToImageActivity(filePath.absolutePath)
                }
                else -> {
                    openFile(context, type, filePath.absolutePath)
                }
            }
        }
    }

    /*
    * this method is used to DownloadFile by url
    * */
    fun downloadFile(url: String, context: Context, tag: String? = null) {
        // The file name is the text after the last slash, so a URL ending in docs/guide.pdf saves
        // as guide.pdf in AbaraApp.folder. filePath is set before the permission check, so onClick
        // relies on exists() rather than on null to know whether a download finished.
        val strFileName = url.substringAfterLast("/")
        filePath = File(AbaraApp.folder + File.separator + strFileName)
        if (Utils.checkPermissionForStorage(context)) {
            loadingProgressBar.showProgress()
            // Networking is initialised on every call before building the request.
            AndroidNetworking.initialize(SyncObjectServerFacade.getApplicationContext()) // Initialize Networking tool
            val anDownloadFile = AndroidNetworking.download(url, AbaraApp.folder + File.separator, strFileName) // downloading the file using the link
            anDownloadFile.setTag(tag) // passing tag to download file
            anDownloadFile.setPriority(Priority.MEDIUM) // setting priority to downloading file
            // The tag and medium priority are attached to the request; the callbacks below may run
            // off the main thread.
            anDownloadFile.build().startDownload(
                object : DownloadListener, com.androidnetworking.interfaces.DownloadListener { // build the listener
                    // set what to do when the download starts
                    override fun onDownloadStart(
                        url: String?,
                        userAgent: String?,
                        contentDisposition: String?,
                        mimetype: String?,
                        contentLength: Long,
                    ) {

                    }

                    // set what to do when the download completes
                    override fun onDownloadComplete() {
                        // Views and the progress bar are touched only inside runOnUiThread; on
                        // success the freshly saved file is opened through viewMedia.
                        context.runOnUiThread {
                            loadingProgressBar.hideProgress()
                            viewMedia(filePath!!)
                        }
                    }

                    // set what to do if there is an error during the download
                    override fun onError(anError: ANError?) {
                        // A partial file is removed on failure so the exists() check in onClick
                        // does not open it later.
                        if (filePath != null && filePath!!.exists()) {
                            filePath!!.delete()
                        }
                        context.runOnUiThread {
                            loadingProgressBar.hideProgress()
                            Toast.makeText(context, labelMap["the_service_is_currently_not_available"], Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            )
        }
    }

    /*
    * This method is used to get youtube video id
    * */
    fun getYoutubeVideoId(youtubeUrl: String?): String {
        // Returns an empty string unless the input is non-blank, starts with "http" and group 7 is
        // exactly 11 characters. For a URL ending in watch?v=abcdefghijk&t=5, the optional "?",
        // "v" and "=" after "watch?" are consumed and group 7 stops at the ampersand, giving
        // abcdefghijk.
        var videoId = ""
        if (youtubeUrl != null && youtubeUrl.trim { it <= ' ' }.isNotEmpty() && youtubeUrl.startsWith("http")) {
            val pattern = Pattern.compile(
                "^.*((youtu.be\\/)|(v\\/)|(\\/u\\/w\\/)|(embed\\/)|(watch\\?))\\??v?=?([^#\\&\\?]*).*",
                Pattern.CASE_INSENSITIVE
            )
            val matcher = pattern.matcher(youtubeUrl)
            if (matcher.matches()) {
                val matchedVideoId = matcher.group(7)
                if (matchedVideoId != null && matchedVideoId.length == 11) videoId = matchedVideoId
            }
        }
        return videoId
    }

    /*
    * this method is used to check whether a wifi, cellular or ethernet connection is available
    * */
    fun isInternetAvailable(): Boolean {
        // A missing service or no active network returns false. From Android M on, only wifi,
        // cellular or ethernet transports count, so other transports report no connection; older
        // versions accept only wifi or mobile network types. The check looks at transports, not at
        // whether the network actually reaches the internet.
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return false
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork) ?: return false
            when {
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                    true
                }
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                    true
                }
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> {
                    true
                }
                else -> false
            }
        } else {
            val activeNetworkInfo = connectivityManager.activeNetworkInfo ?: return false
            activeNetworkInfo.type == ConnectivityManager.TYPE_WIFI || activeNetworkInfo.type == ConnectivityManager.TYPE_MOBILE
        }
    }

    /**
     * The view must be non-null. The view icon reuses an existing downloaded file; if none exists
     * yet or it is gone, it downloads when online and otherwise shows the "functionality not
     * available" toast.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.ivCloseSplash -> {
                closeSplash()
            }
            R.id.ivViewSplash -> {
                filePath?.let {
                    if (it.exists()) {
                        viewMedia(it)
                    } else {
                        if (isInternetAvailable()) {
                            downloadFile(strUrl, context, "")
                        } else {
                            Toast.makeText(context, labelMap["functionality_not_available"], Toast.LENGTH_SHORT).show()
                        }
                    }
                } ?: run {
                    if (isInternetAvailable()) {
                        downloadFile(strUrl, context, "")
                    } else {
                        Toast.makeText(context, labelMap["functionality_not_available"], Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    /**
     * Implemented by the host to move on to the home screen; called after a successful terms or
     * "don't show again" request, and by closeSplash when no consent is required.
     */
    interface SplashDialogListener{
        fun onNavigationToHome()
    }

    /**
     * Keeps the video spinner and the web view in step: the page stays hidden while loading and is
     * shown once its content is committed.
     */
    private inner class InsideWebViewClient : WebViewClient() {
        override fun onPageCommitVisible(view: WebView?, url: String?) {
            super.onPageCommitVisible(view, url)
            findViewById<ProgressBar>(R.id.progressVideoViewSplash).visibility = View.GONE
            view!!.visibility = View.VISIBLE
        }

        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            findViewById<ProgressBar>(R.id.progressVideoViewSplash).visibility = View.VISIBLE
            view.visibility = View.GONE
        }

        /**
         * Returning true after loading the URL here keeps every link inside this web view instead
         * of an external browser.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // keep navigation inside the web view
            view.loadUrl(url)
            return true
        }
    }
}
