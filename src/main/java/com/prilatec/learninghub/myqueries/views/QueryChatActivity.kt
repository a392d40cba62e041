/*
 * Shows one query's comment thread as a chat, lets the user post a text comment or one picked
 * file, and lets a closed query be reopened. initViews reads the query id and starts
 * fetchQueryDetails. A successful fetch stores the response and status and copies its comments
 * into allCommentsList. UpdateFileSizes then fills each attachment's size on a background thread,
 * and only afterwards does setupChat bind the list. sendComment builds its form from the stored
 * queryChatResponse, so a fetch must have succeeded first. A picked file passes through
 * onActivityResult, CalculateFileSize and showAttachmentDialog before reaching sendComment.
 */
package com.prilatec.learninghub.myqueries.views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Dialog
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.provider.OpenableColumns
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.androidnetworking.AndroidNetworking
import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.QueriesChatAdapter
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.dialogs.OriginalQueryDialog
import com.prilatec.learninghub.dialogs.QueryInfoDetailsDialog
import com.prilatec.learninghub.models.querydetails.AllComment
import com.prilatec.learninghub.models.querydetails.QueryDetails
import com.prilatec.learninghub.myqueries.viewmodels.QueryChatViewModel
import com.prilatec.learninghub.navigation.views.NavigationActivity
import com.prilatec.learninghub.utils.AppConstants
import com.prilatec.learninghub.utils.RealFilePath
import com.prilatec.learninghub.utils.ResultCode
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.getBrandColor
import com.prilatec.learninghub.utils.hideKeyboard
import com.prilatec.learninghub.utils.isInternetAvailable

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File
import java.net.HttpURLConnection
import java.net.URL

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent

import org.json.JSONObject

/**
 * Acts as the single click listener for the back icon, info button, send button and reopen bar;
 * onClick dispatches on the view id.
 */
class QueryChatActivity : BaseActivity(), View.OnClickListener {

    lateinit var queryChatViewModel: QueryChatViewModel
    /**
     * Filled from the intent in initViews and sent with every details fetch and every comment.
     */
    var queryId: String = ""
    /**
     * Server status of the query, where "0" is shown as closed. It is reset on each fetch and set
     * locally to "1" when the reopen animation ends, and it is sent as the comment's "status".
     */
    var currentStatus: String = ""
    lateinit var adapter: QueriesChatAdapter
    /**
     * Replaced by the response's own comment list on each fetch, then mutated in place:
     * UpdateFileSizes writes sizes into it and setupChat reverses it before the adapter receives
     * it.
     */
    var allCommentsList: ArrayList<AllComment> = arrayListOf()
    /**
     * Stays null until the first successful fetch. sendComment and showQueryInfo dereference it
     * with !!, so both throw before then.
     */
    var queryChatResponse: QueryDetails? = null
    lateinit var loadingProgressbar: LoadingProgressBar
    lateinit var infoMenu: MenuItem
    /**
     * Written by CalculateFileSize from both its background and main-thread steps. It holds either
     * a resolved path or one of the marker strings "invalid file size" / "invalid file format".
     */
    var filePath = ""
    var sessionId: String = ""
    /**
     * Set when a comment is posted on a query whose server status is "0"; onBackPressed turns it
     * into REFRESH_QUERY_LIST_CODE so the caller knows to reload.
     */
    var refreshQueryList: Boolean = false
    /**
     * Read from the intent and handed back unchanged in the result intent.
     */
    var position: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_theme_query_chat)
        // Resize mode shrinks the layout when the keyboard opens, keeping the comment bar visible
        // above it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        findViewById<ConstraintLayout>(R.id.rootLayout).fitsSystemWindows = true
        initViews()
    }

    /**
     * Runs on a background thread because it opens a network connection per attachment, which
     * Android forbids on the main thread. It walks allCommentsList, not gson; gson is only handed
     * to setupChat once every size is known.
     */
    inner class UpdateFileSizes(val gson: QueryDetails) :
        AsyncTask<Void, Void, Void>() {
        override fun doInBackground(vararg params: Void?): Void? {
            for (i in allCommentsList.indices) {
                if (!TextUtils.isEmpty(allCommentsList[i].fileName)) {
                    val u = URL(allCommentsList[i].fileName)
                    val connection = u.openConnection()
                    // Only the response header is read; URLConnection reports -1 when the server
                    // gives no length.
                    val contentLength = connection.contentLength
                    (connection as? HttpURLConnection)?.disconnect()

                    allCommentsList[i].strFileSize = getFileSizeFromLong(contentLength.toLong())
                }
            }
            return null
        }

        override fun onPreExecute() {
            super.onPreExecute()
            loadingProgressbar.showProgress()
        }

        /**
         * setupChat is reached only from here, so the chat list appears only after every
         * attachment's size has been requested.
         */
        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            loadingProgressbar.hideProgress()
            Log.e("Askyntask : ", gson.toString())
            setupChat(gson)
        }
    }

    /**
     * Requires text, a file, or both; otherwise it shows the "enter description" label. On a
     * non-null server result with the network still up, it refetches the details, which rebuilds
     * the chat and hides the progress bar. Otherwise it shows the service-unavailable toast.
     */
    private fun sendComment(comment: String, filePath: String) {
        if (isInternetAvailable()) {
            if (comment.isNotEmpty() || filePath.isNotEmpty()) {
                findViewById<EditText>(R.id.edtCommentBox).text.clear()

                hideKeyboard()

                val requestHashMap = HashMap<String, String>()
                // Title, course id and previous status come from the last fetched details, not
                // from the UI.
                requestHashMap["title"] = queryChatResponse!!.queryDetails!!.title!!
                requestHashMap["course_id"] = queryChatResponse!!.queryDetails!!.courseId.toString()
                requestHashMap["description"] = comment
                // classroomDetails is read with safe calls, and toString() on a null id gives the
                // text "null".
                requestHashMap["session_id"] =
                    queryChatResponse!!.queryDetails?.classroomDetails?.id.toString()
                requestHashMap["query_id"] = queryId
                // status and previous_status differ after a reopen. Example: reopening a closed
                // query sends status "1" with previous_status "0".
                requestHashMap["status"] = currentStatus
                requestHashMap["lang_id"] = SharedPreferenceUtil.readString("language_id")
                requestHashMap["previous_status"] =
                    queryChatResponse!!.queryDetails!!.status!!
                if (filePath != "") {
                    requestHashMap["local_path"] = filePath
                }
                // A comment on a closed query changes its state, so the list screen is told to
                // refresh on return.
                if (queryChatResponse!!.queryDetails!!.status!! == "0") {
                    refreshQueryList = true
                }
                loadingProgressbar.showProgress()
                // A new LiveData observer is attached on each send, tied to this activity's
                // lifecycle. File(filePath) is built even for text-only sends, where the path is
                // "".
                queryChatViewModel.addQueryChatComment(requestHashMap, File(filePath), "file")
                    .observe(this, { s ->
                        if (s != null) {
                            if (isInternetAvailable()) {
                                fetchQueryDetails()
                                return@observe
                            }
                        } else {
                            loadingProgressbar.hideProgress()
                        }
                        Toast.makeText(
                            this,
                            getLabelMap()["the_service_is_currently_not_available"].toString(),
                            Toast.LENGTH_SHORT
                        ).show()
                    })
            }
            else {
                Toast.makeText(
                    this,
                    getLabelMap()["please_enter_description"],
                    Toast.LENGTH_SHORT
                ).show()
            }

        } else {
            val warning = getLabelMap()["functionality_not_available"]!!
            showMessage(warning)
        }
    }

    /**
     * Returning true from requestChildRectangleOnScreen skips RecyclerView's automatic scroll
     * toward a focused child. Scrolling is left to the explicit scrollToPosition calls in
     * setupChat.
     */
    val chatLayoutManager = object : LinearLayoutManager(this, RecyclerView.VERTICAL, false) {
        override fun requestChildRectangleOnScreen(
            parent: RecyclerView,
            child: View,
            rect: Rect,
            immediate: Boolean
        ): Boolean {
            return true
        }
    }

    /**
     * Swaps the offline placeholder and the list. When going offline it also hides the comment and
     * reopen bars; coming back online leaves those bars for fetchQueryDetails to choose.
     */
    private fun setOfflineMode(status: Boolean) {

        findViewById<RelativeLayout>(R.id.offlineContent).visibility =
            if (status) View.VISIBLE else View.GONE
        findViewById<RecyclerView>(R.id.recyclerView).visibility = if (status) View.GONE else View.VISIBLE

        if (findViewById<ConstraintLayout>(R.id.commentLayout).visibility == View.VISIBLE && status) {
            findViewById<ConstraintLayout>(R.id.commentLayout).visibility = View.GONE
        }

        if (findViewById<RelativeLayout>(R.id.reopenQueryLayout).visibility == View.VISIBLE && status) {
            findViewById<RelativeLayout>(R.id.reopenQueryLayout).visibility = View.GONE
        }

    }

    /**
     * Any null result from the view model is treated as a failure and shows the offline
     * placeholder; there is no separate error path.
     */
    private fun fetchQueryDetails() {
        val jsonObject = JSONObject()
        jsonObject.put("query_id", queryId)
        jsonObject.put("lang_id", SharedPreferenceUtil.readString("language_id")!!)
        loadingProgressbar.showProgress()
        queryChatViewModel.getQueryDetails(jsonObject)
            .observe(this, { querDetails ->
                if (querDetails != null) {
                    setOfflineMode(false)
                    loadingProgressbar.hideProgress()
                    queryChatResponse = querDetails
                    currentStatus = querDetails.queryDetails!!.status!!
                    findViewById<TextView>(R.id.txtTitleQueryDetail).text =
                        queryChatResponse!!.queryDetails!!.title!!
                    // The cast does not copy, so this list is the response's own; the later
                    // reverse() also reorders querDetails.allComments.
                    allCommentsList =
                        querDetails.allComments as ArrayList<AllComment>
                    UpdateFileSizes(querDetails).execute()

                    // Status "0" gets the reopen bar and lock icon; every other value gets the
                    // comment bar.
                    if(currentStatus == "0") {
                        showReopenLayout()
                        findViewById<ImageView>(R.id.imgQueryIcon).setImageResource(R.drawable.ic_lock)
                        findViewById<TextView>(R.id.txtQueryStatus).text = "Status : Close"
                    }
                    else {
                        showCommentLayout()
                        findViewById<ImageView>(R.id.imgQueryIcon).setImageResource(R.drawable.ic_unlock)
                        findViewById<TextView>(R.id.txtQueryStatus).text = "Status : Open"
                    }
                }
                else {
                    loadingProgressbar.hideProgress()
                    showOfflineContent()
                    setOfflineMode(true)
                }
            })
    }

    private fun showReopenLayout() {
      findViewById<RelativeLayout>(R.id.reopenQueryLayout).visibility = View.VISIBLE
      findViewById<ConstraintLayout>(R.id.commentLayout).visibility = View.GONE
    }

    /**
     * The offline title label is parsed as HTML in legacy mode; the image is tinted with the brand
     * color.
     */
    private fun showOfflineContent() {
        findViewById<TextView>(R.id.tvOfflineTitle).text =
            HtmlCompat.fromHtml(getLabelMap().get("content_is_not_available_offline")!!,HtmlCompat.FROM_HTML_MODE_LEGACY)
        findViewById<TextView>(R.id.tvNoDataDescription).text = getLabelMap().get("content_app")

        findViewById<CircleImageView>(R.id.ivOffline).setColorFilter(getBrandColor(), PorterDuff.Mode.SRC_IN)
    }

    private fun initViews() {
        // The extra's key is itself a string resource.
        queryId = intent.getStringExtra(getString(R.string.query_id)).toString()
        position = intent.getIntExtra(AppConstants.POSITION,0)
        // NewInstanceFactory.create() builds a plain instance outside any ViewModelStore, so a
        // recreated activity gets a new view model and fetches again.
        queryChatViewModel = ViewModelProvider.NewInstanceFactory().create(QueryChatViewModel::class.java)
        loadingProgressbar = LoadingProgressBar(this)
        findViewById<EditText>(R.id.edtCommentBox).hint = "Enter new query here."
        if (isInternetAvailable()) {
            fetchQueryDetails()
        } else {
            showOfflineContent()
            setOfflineMode(true)
        }
        findViewById<ImageView>(R.id.fabQueryInfo).backgroundTintList = ColorStateList.valueOf(getBrandColor())
        findViewById<ImageView>(R.id.floatingActionButton).backgroundTintList = ColorStateList.valueOf(getBrandColor())
        findViewById<ImageView>(R.id.fabQueryInfo).setOnClickListener(this)
        findViewById<ImageView>(R.id.floatingActionButton).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.reopenQueryLayout).setOnClickListener(this)
        setupHeader()

        val edtCommentBox = findViewById<EditText>(R.id.edtCommentBox)
        edtCommentBox.setOnTouchListener { v, event ->
            // a tap on the right-hand drawable opens the file picker
            if (event.action == MotionEvent.ACTION_UP) {
                // compoundDrawables is ordered left, top, right, bottom, so index 2 is the right
                // drawable. Example: a 600 px box with a 48 px icon reacts to ACTION_UP at x ≥
                // 552.
                if (event.x >= findViewById<EditText>(R.id.edtCommentBox).width - findViewById<EditText>(R.id.edtCommentBox).compoundDrawables[2].bounds.width()) {
                        val intent = Intent()
                        intent.type = "*/*"
                        intent.action = Intent.ACTION_GET_CONTENT
                        // The chosen content Uri arrives in onActivityResult under PICK_FILE.
                        startActivityForResult(intent, AppConstants.PICK_FILE)
                        return@setOnTouchListener true
                }
            }
            // Returning false lets the EditText handle the touch normally, for focus and cursor
            // placement.
            false
        }
    }

    /**
     * Slides the bar down by its own height while fading it out over 300 ms. Only when the
     * animation ends does it show the comment bar and set currentStatus to "1". The server learns
     * of the reopen only through the next comment's status.
     */
    private fun hideReopenLayout() {
        val reopenQueryLayout = findViewById<RelativeLayout>(R.id.reopenQueryLayout)
        reopenQueryLayout.animate().translationY(findViewById<RelativeLayout>(R.id.reopenQueryLayout).height.toFloat())
            .alpha(0.0f)
            .setDuration(300)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    showCommentLayout()
                    currentStatus = "1"
                }
            })
    }

    /**
     * Reverses the list in place, so the item the server sent first ends up at the last index,
     * which is where both scroll calls land. The keyboard listener scrolls there again each time
     * the keyboard opens.
     */
    private fun setupChat(gson: QueryDetails) {
        loadingProgressbar.hideProgress()
        allCommentsList.reverse()
        // fromUser is handed to the adapter together with the shared list.
        adapter =QueriesChatAdapter(this, allCommentsList, gson.queryDetails!!.fromUser!!)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = chatLayoutManager
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        KeyboardVisibilityEvent.setEventListener(this) {
            if (it) {
                findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(allCommentsList.size - 1)
            }
        }

        findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(allCommentsList.size - 1)

    }

    /**
     * Picks the confirmation dialog's icon from the short extension. Accepted types not listed
     * here, such as jpeg, xls, xlsx or pptx, fall to the unknown-file icon.
     */
    private fun setFileTypeIcon(extension: String, btmSheet : Dialog) {
        when (extension) {
            "doc", "docx" -> {
                btmSheet.findViewById<ImageView>(R.id.imgFileType).setImageResource(R.drawable.file_docx)
            }
            "pdf" -> {
                btmSheet.findViewById<ImageView>(R.id.imgFileType).setImageResource(R.drawable.file_pdf)
            }
            "png", "jpg" -> {
                btmSheet.findViewById<ImageView>(R.id.imgFileType).setImageResource(R.drawable.file_image)
            }
            "gif", "mp4" -> {
                btmSheet.findViewById<ImageView>(R.id.imgFileType).setImageResource(R.drawable.file_mp4)
            }
            "bmp" -> {
                btmSheet.findViewById<ImageView>(R.id.imgFileType).setImageResource(R.drawable.file_bmp)
            }
            "mp3" -> {
                btmSheet.findViewById<ImageView>(R.id.imgFileType).setImageResource(R.drawable.file_mp3)
            }
            "ppt" -> {
                btmSheet.findViewById<ImageView>(R.id.imgFileType).setImageResource(R.drawable.file_ppt)
            }
            else -> {
                btmSheet.findViewById<ImageView>(R.id.imgFileType).setImageResource(R.drawable.file_unknown)
            }
        }
    }

    private fun setupHeader() {
        findViewById<TextView>(R.id.txtHeaderTitle).text = "Query Details"
        findViewById<ImageView>(R.id.imgBack).setOnClickListener(this@QueryChatActivity)
        findViewById<ImageView>(R.id.imgDiscussionForum).visibility = View.GONE
    }

    private fun showCommentLayout() {
        findViewById<RelativeLayout>(R.id.reopenQueryLayout).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.commentLayout).visibility = View.VISIBLE
    }

    /**
     * Shows a confirmation dialog for a picked file. Submit sends the dialog's own comment text
     * with the file path, and an empty comment is accepted because the path is not empty. Example:
     * "/docs/notes.pdf" is labelled "notes.pdf".
     */
    private fun showAttachmentDialog(fileName: String, extension: String) {
        val btmSheet = Dialog(this)
        btmSheet.setContentView(R.layout.layout_attachment_confirmation)
        btmSheet.show()

        val file = fileName.substringAfterLast('/')
        btmSheet.findViewById<TextView>(R.id.txtFileName).text = file

        setFileTypeIcon(extension, btmSheet)

        btmSheet.findViewById<TextView>(R.id.txtSubmit).text =
            getLabelMap().get("submit")
        (btmSheet.findViewById<TextView>(R.id.txtSubmit).background as GradientDrawable).setColor(
            getBrandColor()
        )
        btmSheet.findViewById<EditText>(R.id.edtComment).hint =
            getLabelMap().get("add_comment")

        (btmSheet.findViewById<TextView>(R.id.txtCancel).background as GradientDrawable).setColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
        btmSheet.findViewById<TextView>(R.id.txtCancel).text =
            getLabelMap().get("cancel")

        btmSheet.findViewById<TextView>(R.id.txtSubmit).setOnClickListener {
            val commentText = btmSheet.findViewById<EditText>(R.id.edtComment).text.toString()
            sendComment(commentText, fileName)
            btmSheet.dismiss()
        }

        btmSheet.findViewById<TextView>(R.id.txtCancel).setOnClickListener {
            btmSheet.dismiss()
        }
    }

    /**
     * Copies the dialog window's attributes, widens them to full width with wrapped height, and
     * applies them after show(). The transparent background is inset by 60 px on every side,
     * leaving a margin around the dialog.
     */
    private fun showQueryInfo(courseDetails: QueryDetails?) {
        val dialog = QueryInfoDetailsDialog(this, courseDetails!!)
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window?.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        val transparentBackground = ColorDrawable(Color.TRANSPARENT)
        val inset = InsetDrawable(transparentBackground, 60)
        dialog.window!!.setBackgroundDrawable(inset)
        dialog.show()
        dialog.window?.attributes = lp
    }

    /**
     * On a background thread, reads the file's size and MIME type from the content resolver and
     * maps the type to a short extension. It accepts only extensions in extTypes and files within
     * UPLOAD_SIZE_LIMIT * BYTES. It returns the resolved path, or one of two marker strings that
     * onPostExecute turns into messages.
     */
    inner class CalculateFileSize(val uri: Uri) : AsyncTask<Void, Void, String>() {
        val extTypes = arrayOf(
            "doc",
            "xls",
            "xlsx",
            "docx",
            "ppt",
            "pptx",
            "pdf",
            "jpg",
            "gif",
            "png",
            "jpeg",
            "mp3",
            "mp4"
        )
        lateinit var extension: String
        override fun doInBackground(vararg params: Void?): String {
            val returnCursor = contentResolver.query(uri, null, null, null, null)
            val sizeText =
                returnCursor?.use {
                    it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    val indexSize = it.getColumnIndex(OpenableColumns.SIZE)
                    // Size is "" when the provider has no SIZE column or no row.
                    if (indexSize != -1 && it.moveToFirst()) it.getLong(indexSize).toString() else ""
                }
                    ?: ""


            val extens = contentResolver.getType(uri) ?: ""
            Log.e("extension", extens)
            // Keeps only the MIME subtype, for example "image/jpeg" gives "jpeg"; "audio/mpeg" gives "mp3".
            extension = if (extens == "audio/mpeg") "mp3" else extens.substringAfterLast("/")

            // Maps Office MIME subtypes to short names. Example:
            // "vnd.openxmlformats-officedocument.wordprocessingml.document" ends in ".document"
            // and becomes docx; "vnd.ms-excel" becomes xls; "...spreadsheetml.sheet" becomes xlsx.
            extension = when {
                extension.contains("powerpoint") -> "ppt"
                extension.substringAfterLast('.').equals("document") -> "docx"
                extension.contains("msword") -> "doc"
                extension.contains("excel") -> "xls"
                extension.contains("presentation") -> "pptx"
                extension.contains("sheet") -> "xlsx"
                else -> extension
            }


            return if (extTypes.contains(extension)) {
                // An unknown size becomes Double.MAX_VALUE, so such a file is always rejected as
                // too large.
                val fileSize = sizeText.toDoubleOrNull() ?: Double.MAX_VALUE
                if (fileSize <= AppConstants.UPLOAD_SIZE_LIMIT * AppConstants.BYTES) {
                    // An unresolvable path becomes "", which onPostExecute reports as an invalid
                    // format.
                    filePath = RealFilePath.getPath(this@QueryChatActivity, uri) ?: ""
                    filePath
                } else {
                    "invalid file size"
                }
            } else {
                "invalid file format"

            }
        }

        override fun onPreExecute() {
            super.onPreExecute()
            loadingProgressbar.showProgress()
        }

        /**
         * Only a real path opens the attachment dialog, using the extension set in doInBackground.
         * Both markers and "" show a label message instead. The catch also covers missing labels
         * hit by the !! lookups.
         */
        override fun onPostExecute(_filePath: String?) {
            super.onPostExecute(_filePath)
            loadingProgressbar.hideProgress()
            filePath = _filePath!!
            try {
                val message =
                    if (filePath == "invalid file format" || filePath == "") {
                        getLabelMap()["upload_valid_file_format_short"]!!
                    } else if (filePath == "invalid file size") {
                        getLabelMap()["upload_permissible_file_size"]!!
                    } else {
                        showAttachmentDialog(filePath, extension)
                        return
                    }
                showMessage(message)
            } catch (e: Exception) {
                loadingProgressbar.hideProgress()
                e.printStackTrace()
                Toast.makeText(this@QueryChatActivity, "Unable to get file", Toast.LENGTH_SHORT)
                    .show()
            }

        }
    }


    /**
     * Handles only PICK_FILE results that carry a data Uri; a cancelled pick returns no data and
     * is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == AppConstants.PICK_FILE) {
            if (data != null) {
                if (data.data != null) {
                    try {
                        CalculateFileSize(data.data!!).execute()
                    } catch (e: Exception) {
                        loadingProgressbar.hideProgress()
                    }

                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Cancels any network request tagged with the id of a comment still marked as downloading.
     * Matches are collected first and cancelled afterwards. It then finishes with the original
     * position and either the refresh code or 0, without calling super.
     */
    override fun onBackPressed() {

//       do cancel all download
        val downloadingComments = arrayListOf<AllComment>()
        allCommentsList.forEach {
            if (it.isDownloading) {
                downloadingComments.add(it)
            }
        }
        for (comment in downloadingComments) {
            AndroidNetworking.cancel(comment.id.toString())
        }
        val intent = Intent(this, NavigationActivity::class.java)
        intent.putExtra(AppConstants.POSITION,position)
        setResult(if(refreshQueryList) ResultCode.REFRESH_QUERY_LIST_CODE else 0,intent)
        finish()


    }

    /**
     * The toolbar home item goes through the same path as back. downloadInfo opens
     * OriginalQueryDialog with the first original query's description.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        if (item.itemId == R.id.downloadInfo) {

            val desc = queryChatResponse
                ?.queryDetails
                ?.originalQueryData
            // Without loaded details or a first original query entry with a description, no
            // dialog is shown. Only the first entry's description is shown.
            val description = desc?.firstOrNull()?.description ?: return super.onOptionsItemSelected(item)

            OriginalQueryDialog(
                this,
                description
            ).show()
        }
        return super.onOptionsItemSelected(item)

    }

    override fun onClick(v: View?) {
        when (v?.id) {

            R.id.imgBack -> {
                onBackPressed()
            }
            R.id.fabQueryInfo -> {
                showQueryInfo(queryChatResponse)
            }

            R.id.floatingActionButton -> {
                // The send button always posts text only, with an empty file path.
                sendComment(findViewById<EditText>(R.id.edtCommentBox).text.toString(), "")
            }
            R.id.reopenQueryLayout ->{
               hideReopenLayout()
            }
        }
    }
    
    /**
     * If the comment box still has focus when the screen returns, the keyboard is hidden.
     */
    override fun onResume() {
        super.onResume()
        if (findViewById<EditText>(R.id.edtCommentBox).isFocused) {
            hideKeyboard()
        }
    }
}
