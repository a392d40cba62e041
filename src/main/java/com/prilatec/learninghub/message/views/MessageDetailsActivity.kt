/*
 * Shows one inbox or sent message and routes the user from its links and attachment to other
 * screens. onCreate reads the email id and inbox id from the launching intent, then
 * loadMessageDetails observes the matching view-model request. On a valid result,
 * bindMessageDetails fills the header, the To and CC lines, the attachment row, the HTML body in a
 * WebView and the reply buttons. Taps on links in the body go to a course lookup, the dashboard or
 * an external viewer. The navigationStarted flag is shared between the WebView client and
 * openCourse so that only one course lookup is pending at a time.
 */
package com.prilatec.learninghub.message.views

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.lifecycle.ViewModelProvider
import com.prilatec.learninghub.R
import com.prilatec.learninghub.classroom.view.MediaPlayerActivity
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.commonactivities.YoutubePlayerActivity
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.components.MySpannable
import com.prilatec.learninghub.components.VideoEnabledWebChromeClient
import com.prilatec.learninghub.learningpath.view.LearningPathDetailActivity
import com.prilatec.learninghub.message.viewmodels.MessageDetailsViewModel
import com.prilatec.learninghub.models.messagedetails.MessageDetails
import com.prilatec.learninghub.mycourses.views.CourseDetailsActivity
import com.prilatec.learninghub.myqueries.views.QueryChatActivity
import com.prilatec.learninghub.navigation.views.NavigationActivity
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.splashpage.views.SplashScreenActivity
import com.prilatec.learninghub.utils.DownloadFileHelper
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.getBrandColor
import com.prilatec.learninghub.utils.getYoutubeVideoId
import com.prilatec.learninghub.utils.isInternetAvailable
import com.prilatec.learninghub.utils.openFile
import de.hdodenhof.circleimageview.CircleImageView
import java.io.File
import java.io.IOException
import java.net.URL
import java.net.URLConnection
import java.util.regex.Pattern
import org.apache.commons.lang3.StringUtils
import org.jetbrains.anko.doAsync

/**
 * Implements View.OnClickListener only for the header back icon, which onClick sends to
 * onBackPressed.
 */
class MessageDetailsActivity : BaseActivity(), View.OnClickListener {

    /**
     * Set true only in bindMessageDetails, when the mail's isCustomMail is "1"; setupButtons reads
     * it together with isSent.
     */
    private var customMail: Boolean = false
    private lateinit var messageDetailsViewModel: MessageDetailsViewModel
    /**
     * Holds the last bound inbox result; the View More dialog reads this first and uses
     * sentMessageDetails only when this is null.
     */
    var inboxMessageDetails: MessageDetails? = null
    var sentMessageDetails: MessageDetails? = null
    /**
     * True when the inbox id is the literal "Sent". It hides the reply button and stops
     * onBackPressed from returning a result.
     */
    private var isSent: Boolean = false
    private lateinit var loadingProgressBar: LoadingProgressBar
    private var emailId: String = ""
    /**
     * Either the literal "Sent", which selects the sent-message request, or an inbox id that is
     * passed to the inbox request and handed back to the caller on back.
     */
    private var inboxId: String = ""
    /**
     * Read from the intent, then replaced by the sender id of each bound mail; forwarded to the
     * reply screen.
     */
    private var fromUserId: String = ""
    private var unreadCount = 0
    /**
     * Copied from the bound details and passed as "query_id" when the reply-to-query button is
     * tapped.
     */
    private var queryId: String? = null
    /**
     * Set by the WebView client before a course lookup and cleared when the lookup emits, so
     * repeated taps start no second lookup.
     */
    var navigationStarted = false
    private var videoChromeClient = VideoEnabledWebChromeClient()

    /**
     * Shows the progress bar and observes one of two requests with this activity as owner: the
     * sent request when inboxId is "Sent", otherwise the inbox request with both ids. Each
     * emission hides the progress bar before it is checked.
     */
    private fun loadMessageDetails() {
        loadingProgressBar.showProgress()
        if (inboxId == "Sent") {
            messageDetailsViewModel.getSentMessageDetails(emailId).observe(this) { details ->
                loadingProgressBar.hideProgress()
                // A null result or a false status shows the offline panel instead of binding, so
                // the earlier views keep their layout defaults.
                if (details == null || !details.status!!) {
                    setOfflineVisible(true)
                    return@observe
                }
                sentMessageDetails = details
                bindMessageDetails(details)
            }
        } else {
            messageDetailsViewModel.getInboxMessageDetails(emailId, inboxId).observe(this) { details ->
                loadingProgressBar.hideProgress()
                if (details == null || !details.status!!) {
                    setOfflineVisible(true)
                    return@observe
                }

                inboxMessageDetails = details

                bindMessageDetails(details)
            }
        }
    }

    /**
     * Only a logged-in session reads extras; otherwise the splash screen opens and this activity
     * finishes. The other extras are read only when an email id extra is present, so without it
     * every field keeps its previous value and callers skip loading while emailId stays empty.
     */
    private fun readIntentExtras(intent: Intent) {
        if (SharedPreferenceUtil.getBool("logged_in")) {
            if (intent.getStringExtra(getString(R.string.email_id)) != null) {
                emailId = intent.extras?.getString(getString(R.string.email_id)).orEmpty()
                inboxId = intent.extras?.getString(getString(R.string.inbox_id)).orEmpty()

                isSent = inboxId == "Sent"

                // fromUserId is replaced only when the extra exists, because bindMessageDetails
                // sets it again from the mail.
                if (intent.getStringExtra(getString(R.string.fromUserId)) != null) {
                    fromUserId = intent.extras?.getString(getString(R.string.fromUserId)).orEmpty()
                }
            }
        } else {
            redirectToSplash()
        }
    }

    /**
     * Shows the full recipient list from the View More span in a scrollable layout; the OK button
     * has no listener, so it only dismisses the dialog.
     */
    internal fun showLongTextDialog(title: String, message: String) {
        val dialogBuilder: AlertDialog.Builder
        val inflater = LayoutInflater.from(this)
        val dialogView = inflater.inflate(R.layout.dialog_long_text_info, null)
        val textMessage = dialogView.findViewById<TextView>(R.id.textMessage)
        textMessage.text = message
        dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setTitle(title)
        dialogBuilder.setView(dialogView)
        dialogBuilder.setPositiveButton("OK", null)
        dialogBuilder.create().show()
    }

    private fun setOfflineVisible(visible: Boolean) {
        findViewById<RelativeLayout>(R.id.offlineContent).visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Fills every view from one result. The attachment row is hidden first and shown only for a
     * non-empty attachment, and the stored unread counter is decreased. The To and CC lines are
     * built, the body is wrapped in HTML for the WebView, and customMail and queryId are set
     * before setupButtons reads them.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun bindMessageDetails(messageDetails: MessageDetails) {
        findViewById<TextView>(R.id.tvMsgTitle).setText(messageDetails.mailSubject)
        findViewById<TextView>(R.id.tvFrom).setText(messageDetails.fromEmail)
        var fName: String? = ""
        var lName: String? = ""
        findViewById<ConstraintLayout>(R.id.viewAttachmentLayout).visibility=View.GONE

        // Initials take the first letter of each name part; an empty part adds nothing, so "Ana"
        // with an empty last name gives "A".
        if (messageDetails.mail!!.fromName!!.isNotEmpty()) {
            fName = messageDetails.mail!!.fromName!!.substring(0, 1)

        }
        if (messageDetails.mail!!.fromLname!!.isNotEmpty()) {
            lName = messageDetails.mail!!.fromLname!!.substring(0, 1)

        }

        findViewById<TextView>(R.id.tvFromInit).setText(fName + lName)


        fromUserId = messageDetails.mail!!.fromUserId.toString()


        if (!messageDetails.ifAnyAttachment.isNullOrEmpty()) {//check messageDetails.ifAnyAttachment is null or empty

            findViewById<ConstraintLayout>(R.id.viewAttachmentLayout).visibility=View.VISIBLE

            Log.e("attachement Blank1", "${messageDetails.ifAnyAttachment}")



        }

        // The icon comes from the MIME type of the attachment URL string; any type that
        // setFileIcon does not list gets its default drawable.
        setFileIcon(Utils.getMimeType(messageDetails.ifAnyAttachment.toString()))


        // A stored count above zero is lowered by one in both RealmDb and the preference, so "5"
        // becomes "4" in both. A value that toInt cannot parse throws and is caught, so neither
        // store changes.
        try {
            unreadCount = SharedPreferenceUtil.readString("unreadCount").toInt()
            if (unreadCount > 0) {
                RealmDb().updateCounts(getString(R.string.unread_count), (unreadCount - 1).toString())
                SharedPreferenceUtil.remove("unreadCount")
                SharedPreferenceUtil.writeString("unreadCount", (unreadCount - 1).toString())

            }
        } catch (e: Exception) {

        }

        // Builds the label followed by comma-separated addresses, e.g. ["a@x", "b@x"] gives "<cc
        // label>: a@x, b@x". The resize listener runs at the next layout, so registering it before
        // setText still truncates the new text.
        if (!messageDetails.ccEmail!!.isEmpty()) {
            val msgCc = StringBuilder()
            msgCc.append(getLabelMap()["cc"] + ": ")
            val ccList: List<String> = messageDetails.ccEmail!!
            for (i in ccList.indices) {
                msgCc.append(ccList[i])
                if (i != ccList.size - 1) {
                    msgCc.append(", ")
                }
            }

            makeTextViewResizable(findViewById(R.id.tvCC), 3, "View More", true)

            findViewById<TextView>(R.id.tvCC).setText(msgCc)
        } else {
            findViewById<TextView>(R.id.tvCC).visibility = View.GONE
        }
        // Same joining as the CC line; the full lists stay in the details object for the View More
        // dialog.
        if (!messageDetails.toEmail!!.isEmpty()) {
            val msgTo = StringBuilder()
            msgTo.append(getLabelMap()["to"] + ": ")
            val toList: List<String> = messageDetails.toEmail!!
            for (i in toList.indices) {
                msgTo.append(toList[i])
                if (i != toList.size - 1) {
                    msgTo.append(", ")
                }
            }
            findViewById<TextView>(R.id.tvTo).setText(msgTo)
            makeTextViewResizable(findViewById(R.id.tvTo), 3, "View More", true)
        } else {
            findViewById<TextView>(R.id.tvTo).visibility = View.GONE
        }
        findViewById<TextView>(R.id.tvDate).setText(getOnlytimeFromDate(messageDetails.mailDate))


        if (!messageDetails.ifAnyAttachment.isNullOrEmpty()) {//check messageDetails.ifAnyAttachment is null or empty

            findViewById<ConstraintLayout>(R.id.viewAttachmentLayout).visibility=View.VISIBLE


            var size = 0
            // Fetch the attachment's content length in the background
            doAsync {
                try {

                    val urlResource = URL(messageDetails.ifAnyAttachment.toString())


                    val connection: URLConnection = urlResource.openConnection()
                    size = connection.contentLength
                    runOnUiThread {
                    }

                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
        // The listener is set even when the row is hidden, but a hidden row cannot receive taps.
        findViewById<ConstraintLayout>(R.id.viewAttachmentLayout).setOnClickListener {
            onAttachmentClick(messageDetails,it)

        }

        // Replace the first link target with a styled call-to-action button
        val anchorContent: String? = StringUtils.substringBetween(messageDetails.mailBody.toString(), "<a href = ", "</a>")
        // substringBetween finds the text between the first literal "<a href = " and the next
        // "</a>". Only bodies using that exact spacing change. The found text is wrapped in single
        // quotes and followed by an inline button style and the click_here label. That result then
        // replaces the first occurrence of the found text in the body.
        var removeHref = messageDetails.mailBody.toString()
        var ctaButton: String
        if (!anchorContent.isNullOrEmpty()) {
            ctaButton = ("'" + anchorContent
                    + "' style='text-decoration:none;width: 80px;height: 10px;background: #3e3f41;padding: 10px;text-align: center;border-radius: 5px;color: white;font-weight: bold;'>"
                    + getLabelMap()["click_here"])
            removeHref = messageDetails.mailBody.toString().replaceFirst(anchorContent, ctaButton, false)
        }
        // Wraps the body in a full document whose @font-face loads the regular font from the app's
        // assets and applies it to the body.
        val mailBody = ("<html >"
                + "\n"
                + "<head>"
                + "\n"
                + "<style type=\"text/css\">"
                + "\n"
                + "@font-face {"
                + "\n"
                + "    font-family: MyFont;"
                + "\n"
                + "    src: url(\"file:///android_asset/font/montserrat_regular.ttf\")"
                + "\n"
                + "}"
                + "\n"
                + "body {"
                + "\n"
                + "    font-family: MyFont;"
                + "\n"
                + "}"
                + "\n"
                + "</style>"
                + "\n"
                + "</head>"
                + "\n"
                + "<body>"
                + "\n"
                + removeHref
                + "</body>"
                + "\n"
                + "</html>")
        // Enables DOM storage and JavaScript for the body, keeps cross access from file URLs off,
        // and clears the cache before each load.
        findViewById<WebView>(R.id.tvMsgBody).getSettings().setDomStorageEnabled(true)
        findViewById<WebView>(R.id.tvMsgBody).getSettings().setJavaScriptEnabled(true)
        findViewById<WebView>(R.id.tvMsgBody).getSettings().setAllowFileAccessFromFileURLs(false)
        findViewById<WebView>(R.id.tvMsgBody).getSettings().setAllowUniversalAccessFromFileURLs(false)
        findViewById<WebView>(R.id.tvMsgBody).clearCache(true)
        findViewById<WebView>(R.id.tvMsgBody).getSettings().setLoadsImagesAutomatically(true)
        findViewById<WebView>(R.id.tvMsgBody).setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY)
        findViewById<WebView>(R.id.tvMsgBody).getSettings().setBuiltInZoomControls(false)
        // Both overloads route links the same way and return true, so the WebView never navigates
        // away itself. A link containing the base URL with "my_course" in its path starts a course
        // lookup, e.g. <base>/my_course?course_id=7. Any other base-URL link opens the dashboard,
        // and every other link goes to an external viewer.
        findViewById<WebView>(R.id.tvMsgBody).setWebViewClient(object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                super.shouldOverrideUrlLoading(view, request)

                val url: Uri = request!!.url
                val urlString: String = request.url.toString()
                if (urlString.contains(SharedPreferenceUtil.getBaseUrl())) {
                    if (url.path!!.contains(other = "my_course")) {
                        if (!navigationStarted) {
                            navigationStarted = true
                            openCourse(url)
                        }
                    } else openDashboard()
                } else {
                    openExternalUrl(url)
                }
                return true
            }

            // The String overload is the form that older WebView versions call; it repeats the
            // routing above.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                val uri: Uri = Uri.parse(url)
                if (url!!.contains(SharedPreferenceUtil.getBaseUrl())) {
                    if (uri.path!!.contains(other = "my_course")) {
                        if (!navigationStarted) {
                            navigationStarted = true
                            openCourse(uri)
                        }
                    } else openDashboard()
                } else {
                    openExternalUrl(uri)
                }
                return true
            }
        })
        findViewById<WebView>(R.id.tvMsgBody).getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW)
        findViewById<WebView>(R.id.tvMsgBody).loadDataWithBaseURL("", mailBody, "text/html", "utf-8", null)

        // customMail is only ever set true here; setupButtons combines it with isSent to decide
        // whether to show the reply button.
        if (messageDetails.mail!!.isCustomMail == "1") {
            this.customMail = true
        }
        queryId = messageDetails.queryId
        setupButtons()
    }

    private fun onAttachmentClick(messageDetails: MessageDetails,view: View) {
        downloadAndOpenAttachment(messageDetails)
    }

    /**
     * Fills the offline panel's title, parsed as HTML, and its description, then tints its icon
     * with the brand color. Whether the panel is shown is left to setOfflineVisible.
     */
    private fun setupOfflineView() {
        findViewById<TextView>(R.id.tvOfflineTitle).text =
            HtmlCompat.fromHtml(getLabelMap()["content_is_not_available_offline"]!!, HtmlCompat.FROM_HTML_MODE_LEGACY)
        findViewById<TextView>(R.id.tvNoDataDescription).text = getLabelMap()["content_app"]
        findViewById<CircleImageView>(R.id.ivOffline).setColorFilter(getBrandColor(), PorterDuff.Mode.SRC_IN)
    }

    /**
     * The header is set up first. Extras are read before loading because loadMessageDetails
     * depends on emailId and inboxId.
     */
    private fun initViews() {
        setupHeader()
        readIntentExtras(intent)
        if (emailId.isNotEmpty()) loadMessageDetails()
    }

    /**
     * Waits for layout through a one-shot global layout listener that removes itself before
     * running. When the text has at least maxLine lines, it is cut at the end of line maxLine and
     * the expand text is appended. The result is re-parsed as HTML and given a clickable span.
     * Text with fewer lines is kept whole and gets no suffix, so it has no span.
     */
    private fun makeTextViewResizable(tv: TextView, maxLine: Int, expandText: String, viewMore: Boolean) {
        if (tv.tag == null) {
            tv.tag = tv.text
        }
        val vto: ViewTreeObserver = tv.viewTreeObserver
        vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val obs: ViewTreeObserver = tv.viewTreeObserver
                obs.removeOnGlobalLayoutListener(this)
                val text: String
                var lineEndIndex = 0
                if (maxLine == 0) {
                    lineEndIndex = tv.layout.getLineEnd(0)
                    text = (tv.text.subSequence(0, lineEndIndex - expandText.length + 1).toString() + " " + expandText)
                } else if (maxLine > 0 && tv.lineCount >= maxLine) {
                    // Example: maxLine 3, the third line ending at index 120 and "View More" being
                    // 9 characters gives subSequence(0, 112) plus " View More".
                    lineEndIndex = tv.layout.getLineEnd(maxLine - 1)
                    text = (tv.text.subSequence(0, lineEndIndex - expandText.length + 1).toString() + " " + expandText)
                } else {
                    lineEndIndex = tv.layout.getLineEnd(tv.layout.lineCount - 1)
                    text = tv.text.subSequence(0, lineEndIndex).toString()
                }
                tv.text = text
                tv.movementMethod = LinkMovementMethod.getInstance()
                val input = HtmlCompat.fromHtml(tv.text.toString(), HtmlCompat.FROM_HTML_MODE_LEGACY)
                tv.setText(
                    addClickablePartTextViewResizable(input, tv, lineEndIndex, expandText, viewMore),
                    TextView.BufferType.SPANNABLE
                )
            }
        })
    }

    /**
     * Clears the task and starts a new one, so back from the dashboard does not return here; the
     * extra tells NavigationActivity which fragment to load.
     */
    private fun openDashboard() {
        val launchDashboard = Intent(this, NavigationActivity::class.java)
        launchDashboard.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        launchDashboard.putExtra("load fragment", "dashboard fragment")
        startActivity(launchDashboard)
    }

    /**
     * Every course_id query value is collected into a HashSet. Its string form, such as "[7, 9]",
     * has the brackets removed, so "7, 9" goes to the lookup and into the courseId extra, and a
     * single id gives "7". Course type "3" opens the learning path screen and any other type opens
     * course details. A null result opens nothing but still clears the flag.
     */
    private fun openCourse(url: Uri) {
        val courseIdsList = url.getQueryParameters("course_id").toHashSet()
        val courseIds = courseIdsList.toString()
        loadingProgressBar.showProgress()
        messageDetailsViewModel.getCourseType(courseIds.removeSurrounding("[", "]")).observe(this) { condition ->
            loadingProgressBar.hideProgress()
            // The lookup is over, so a later tap on a course link opens it again.
            navigationStarted = false
            if (condition != null) {
                val intent = Intent(this, if (condition.courseType == "3"
                ) LearningPathDetailActivity::class.java else CourseDetailsActivity::class.java).also {
                    it.putExtra(getString(R.string.fromMessageDetails),true)
                    it.putExtra("course state", "enrolled")
                    it.putExtra("courseId", courseIds.removeSurrounding("[", "]"))
                }
                startActivity(intent)
                // No enter animation; the closing screen slides out to the left.
                overridePendingTransition(0, R.anim.fab_slide_out_to_left)
            }
        }
    }

    private fun openImage(absolutePath: String) {
        val imageFileIntent = Intent(this, MediaPlayerActivity::class.java).also {
            it.putExtra("image", absolutePath)
            it.putExtra("IS_LEARNING_OBJECT",false)
        }
        startActivity(imageFileIntent)
    }

    /**
     * An empty fullScreenInd extra and a false IS_LEARNING_OBJECT flag go to the player with the
     * local path.
     */
    private fun openVideo(filePath: String?) {
        val videoIntent = Intent(this, MediaPlayerActivity::class.java).also {
            it.putExtra("fullScreenInd","")
            it.putExtra("IS_LEARNING_OBJECT",false)
            it.putExtra("video", filePath)
        }
        startActivity(videoIntent)
    }

    /**
     * Replying needs a connection; the email id and sender id let the reply screen address the
     * message.
     */
    private fun replyToMessage() {
        if (isInternetAvailable(this)) {
            val replyIntent = Intent(this, ReplyMessageActivity::class.java)
            replyIntent.putExtra(getString(R.string.email_id), emailId)
            replyIntent.putExtra(getString(R.string.fromUserId), fromUserId)
            startActivity(replyIntent)
        } else {
            showMessage(getLabelMap()["functionality_not_available"]!!)
        }
    }

    /**
     * finish() removes this screen so that back from the splash does not return here.
     */
    private fun redirectToSplash() {
        val openSplash = Intent(this, SplashScreenActivity::class.java)
        startActivity(openSplash)
        finish()
    }

    private fun openYoutube(videoId: String) {
        val youtubeIntent = Intent(this, YoutubePlayerActivity::class.java)
        youtubeIntent.putExtra(getString(R.string.youtube_id), videoId)
        startActivity(youtubeIntent)
    }

    private fun openMedia(fileStr: String) {
        val file: String
        if (fileStr.contains("youtube", ignoreCase = true)) {
            if (fileStr.contains("iframe")) {
                val p = Pattern.compile("src=\"([^\"]+)\"")
                val m = p.matcher(fileStr)
                m.find() // match the string
                file = m.group(1).toString()
            } else {
                file = fileStr
            }
            if (!file.isNullOrEmpty()) openYoutube(file.getYoutubeVideoId())
        } else openVideo(fileStr)
    }

    /**
     * Labels come from the label map and both buttons are tinted with the brand color, which needs
     * their backgrounds to be GradientDrawable. The query button is always hidden. The reply
     * button shows only for a received custom mail.
     */
    private fun setupButtons() {
        findViewById<Button>(R.id.btnReply).text = getLabelMap()["reply"]
        findViewById<Button>(R.id.replyToQuery).text = getLabelMap()["reply_to_query"]
        findViewById<TextView>(R.id.tvViewAttachment).text = "View Attachment"

        findViewById<Button>(R.id.replyToQuery).visibility= View.GONE
        (findViewById<Button>(R.id.btnReply).background as GradientDrawable).setColor(getBrandColor())
        (findViewById<Button>(R.id.replyToQuery).background as GradientDrawable).setColor(getBrandColor())
        findViewById<Button>(R.id.btnReply).visibility = if (customMail && !isSent) View.VISIBLE else View.GONE
        findViewById<Button>(R.id.btnReply).setOnClickListener(::onReplyClick)
        findViewById<Button>(R.id.replyToQuery).setOnClickListener(::onReplyToQueryClick)

    }

    private fun onReplyClick(view: View) {
        replyToMessage()
    }

    private fun onReplyToQueryClick(view: View) {
        val queryIntent = Intent(this, QueryChatActivity::class.java)
        queryIntent.putExtra("query_id", queryId)
        startActivity(queryIntent)
    }


    /**
     * Several MIME types share an icon, such as the Excel variants; a null or unlisted type gets
     * the default drawable.
     */
    private fun setFileIcon(mimeType: String?) {


        findViewById<ImageView>(R.id.ivFileType).setImageDrawable(ContextCompat.getDrawable(this,when (mimeType) {
            "application/pdf" -> R.drawable.file_pdf
            "application/vnd.openxmlformats-officedocument.presentationml.presentation" -> R.drawable.file_ppt
            "application/vnd.ms-powerpoint" -> R.drawable.file_pptx
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document" -> R.drawable.file_docx
            "application/pptx" -> R.drawable.file_pptx
            "application/msword" -> R.drawable.file_docx
            "video/mp4" -> R.drawable.file_mp4
            "audio/mpeg" -> R.drawable.file_mp3
            "application/xls", "application/vnd.ms-excel", "application/xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" -> R.drawable.file_xlsx
            else -> R.drawable.abara_logo
        }))

        findViewById<ImageView>(R.id.ivFileType).scaleType= ImageView.ScaleType.FIT_CENTER

    }

    private fun setupHeader() {
        findViewById<TextView>(R.id.txtHeaderTitle).text = getLabelMap()["message_details"]
        findViewById<ImageView>(R.id.imgBack).setOnClickListener(this)
    }

    /**
     * Gets a local path from DownloadFileHelper. An empty path without a connection shows the
     * offline message and stops. Otherwise JPEG and PNG files open in the image viewer, MP4 files
     * go through openMedia, and every other type goes to openFile with its MIME type.
     */
    private fun downloadAndOpenAttachment(messageDetails: MessageDetails) {
        val mimeType = Utils.getMimeType( messageDetails.ifAnyAttachment.toString())
        val filePath = DownloadFileHelper.instance.downloadFile(
            "filename", messageDetails.ifAnyAttachment.toString(), this
        )

        if (filePath.isEmpty() && !isInternetAvailable(this)) {
            getLabelMap()["content_is_not_available_offline"]?.let {
                showMessage(HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY).toString())
            }
            return
        }

        when (mimeType) {
            "image/jpeg", "image/jpg", "image/png" -> {
                openImage(filePath)
            }

            "video/mp4" -> {
                openMedia(filePath)

            }

            else -> {

                openFile(this,mimeType,filePath)

            }
        }

    }

    /**
     * Hands a non-app link to whichever installed activity handles ACTION_VIEW for it.
     */
    private fun openExternalUrl(url: Uri) {
        val externalIntent = Intent(Intent.ACTION_VIEW, url)
        startActivity(externalIntent)
    }

    /**
     * Places one MySpannable over the first occurrence of spanableText, which must match the
     * suffix that makeTextViewResizable appended. A tap on tvCC or tvTo opens a dialog listing
     * every address of that field, one per line, under its label.
     */
    fun addClickablePartTextViewResizable(
        strSpanned: Spanned,
        tv: TextView,
        maxLine: Int,
        spanableText: String,
        viewMore: Boolean
    ): SpannableStringBuilder? {
        val str: String = strSpanned.toString()
        val ssb = SpannableStringBuilder(strSpanned)
        if (str.contains(spanableText)) {
            ssb.setSpan(object : MySpannable(false) {
                override fun onClick(widget: View) {
                    if (viewMore) {
                        if (widget.id == R.id.tvCC || widget.id == R.id.tvTo) {
                            val msgList = StringBuilder()
                            // Inbox details take priority; sent details are read only when no
                            // inbox result was bound.
                            val messageDetailsBean = inboxMessageDetails ?: sentMessageDetails!!
                            val toList: List<String> =
                                if (widget.id == R.id.tvCC) messageDetailsBean.ccEmail!! else messageDetailsBean.toEmail!!
                            for (i in toList.indices) {
                                msgList.append(toList[i])
                                if (i != toList.size - 1) {
                                    msgList.append("\n")
                                }
                            }
                            val labelId = if (widget.id == R.id.tvCC ) "cc" else "to"
                            val label = "${getLabelMap()[labelId]}:"
                            showLongTextDialog( label, msgList.toString())
                        }
                    }
                }
            }, str.indexOf(spanableText), str.indexOf(spanableText) + spanableText.length, 0)
        }
        return ssb
    }


    /**
     * Recursively deletes the app cache directory; any exception is caught, so a partial delete
     * ends quietly.
     */
    fun deleteCache() {
        try {
            val dir: File = cacheDir
            deleteDir(dir)
        } catch (e: Exception) {
        }
    }

    /**
     * Deletes depth first and stops at the first child that fails, returning false. A file is
     * deleted directly, and a null or missing path returns false. For example, a directory holding
     * sub/b.txt loses b.txt, then sub, then itself.
     */
    fun deleteDir(dir: File?): Boolean {
        if (dir != null && dir.isDirectory) {
            val children: Array<String> = dir.list()!!
            for (i in children.indices) {
                val success = deleteDir(File(dir, children[i]))
                if (!success) {
                    return false
                }
            }
            return dir.delete()
        } else return dir != null && dir.isFile && dir.delete()
    }

    /**
     * An inbox message returns RESULT_OK with its inbox id so the caller can refresh that item; a
     * sent message returns no result.
     */
    override fun onBackPressed() {
        if (!isSent) {
            val receiveData = Intent()
            receiveData.putExtra(getString(R.string.inbox_id), inboxId)
            setResult(RESULT_OK, receiveData)
        }
        super.onBackPressed()
    }

    override fun onClick(view: View?) {
        if (view?.id == R.id.imgBack) {
            onBackPressed()
        }
    }

    /**
     * The progress bar and the view model must exist before initViews, because loadMessageDetails
     * uses both. NewInstanceFactory builds a fresh view model without a ViewModelStore, so each
     * onCreate gets a new one.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_theme_message_details)
        loadingProgressBar = LoadingProgressBar(this)
        messageDetailsViewModel = ViewModelProvider.NewInstanceFactory().create(MessageDetailsViewModel::class.java)
        initViews()
        setupOfflineView()
    }

    /**
     * The new extras are read before loading, but setIntent is not called, so getIntent still
     * returns the intent that created the screen.
     */
    override fun onNewIntent(intent: Intent) {
        readIntentExtras(intent)
        // The message handed in is shown, as when the screen is created.
        if (emailId.isNotEmpty()) loadMessageDetails()
        super.onNewIntent(intent)
    }

    /**
     * The toolbar home item acts as back; every item is reported as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return true
    }
}
