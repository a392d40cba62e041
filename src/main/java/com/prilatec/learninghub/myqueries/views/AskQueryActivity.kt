/*
 * Screen for writing a new query on a course: the user enters a title and a rich-text description,
 * may attach one file, then submits. A file pick runs from onClickButton through the system
 * content picker and onActivityResult to the CalculateFileSize task. That task checks the file's
 * type and size off the main thread and stores its local path in filePath. On submit, title and
 * description are validated, a string map is built by buildQueryParams and sent with the file
 * through QueryChatViewModel, and the screen closes on success. onCreate must run first, since it
 * sets up the view model, the progress bar and the courseId and sessionId the request carries.
 */
package com.prilatec.learninghub.myqueries.views

import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.provider.OpenableColumns
import android.text.TextUtils
import android.util.Log
import android.view.ActionMode
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.prilatec.learninghub.R
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.myqueries.viewmodels.QueryChatViewModel
import com.prilatec.learninghub.utils.AppConstants
import com.prilatec.learninghub.utils.RealFilePath
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.brandColor
import com.prilatec.learninghub.utils.isInternetAvailable
import java.io.File
import kotlinx.android.synthetic.main.activity_ask_query.*

class AskQueryActivity : BaseActivity() {
    private lateinit var loadingProgressBar: LoadingProgressBar
    private lateinit var queryChatViewModel: QueryChatViewModel
    // Set only in onActionModeStarted; onMyMenuClicked relies on it having been set there first.
    private lateinit var mActionMode: ActionMode
    private lateinit var fileUri: Uri
    // Stays empty until CalculateFileSize accepts a file; submission sends it both as local_path
    // and as the uploaded File.
    private var filePath = ""
    private var courseId = ""
    // Stays "0" unless the launching intent carries a session_id extra.
    private var sessionId = "0"
    private var title = ""
    // Kept current by the editor's text-change listener, not read from the view at submit time.
    private var description = ""

    // Every value is a string. submitQuery passes empty query_id and status for a new query, and a
    // null or empty stored language id becomes "".
    private fun buildQueryParams(filepath: String, courseId: String, title: String, description: String, sessionId:String,qryId:String,status:String):HashMap<String, String>
    {
        val dataMap = HashMap<String, String>()
        dataMap["course_id"] = courseId
        dataMap["title"] = title
        val languageId = SharedPreferenceUtil.readString("language_id")
        dataMap["lang_id"] = if (languageId.isNullOrEmpty()) "" else languageId
        dataMap["description"] = description
        dataMap["session_id"] = sessionId
        dataMap["query_id"] = qryId
        dataMap["status"] = status
        dataMap["local_path"] = filepath
        dataMap["strip_text"] = "1"
        return dataMap
    }

    // Reports only the first problem found, in this order: both fields empty, then title alone,
    // then description alone. Example: title "Help" with an empty description shows
    // please_enter_description and sends nothing.
    private fun submitQuery()
    {
        if (!isInternetAvailable(this))
            showMessage(labelMap["functionality_not_available"]!!)
        else
        {
            // The title is trimmed, so one made only of spaces counts as empty; description is
            // checked untrimmed.
            title = etTitleQuery.text.toString().trim()
            var isErrorDisplayed = false
            if (TextUtils.isEmpty(title) && description.isNullOrEmpty())
            {
                showMessage(labelMap["please_enter_title_description"].toString())
                isErrorDisplayed = true
            }
            else
            {
                if (TextUtils.isEmpty(title))
                {
                    showMessage(labelMap["please_enter_title"]!!)
                    isErrorDisplayed = true
                }
                else
                {
                    if (description.isNullOrEmpty())
                    {
                        showMessage(labelMap["please_enter_description"]!!)
                        isErrorDisplayed = true
                    }
                }
            }
            if (!isErrorDisplayed)
                sendQuery(buildQueryParams(filePath, courseId, title, description,sessionId,"",""))
        }
    }

    // The progress bar stays up until the LiveData emits. A null condition or a false status shows
    // the generic unavailable message and keeps the screen open.
    private fun sendQuery(map: java.util.HashMap<String, String>)
    {
        loadingProgressBar.showProgress()
        // The file goes under the form key "select_file", and the observer is bound to this
        // activity's lifecycle.
        queryChatViewModel.sendQuery(map,File(filePath),"select_file").observe(this, { condition ->
            loadingProgressBar.hideProgress()
            if (condition != null && condition.status!!)
            {
                Toast.makeText(this, condition.message, Toast.LENGTH_SHORT).show()
                finish()
            }
            else
            Toast.makeText(this, labelMap["the_service_is_currently_not_available"], Toast.LENGTH_SHORT).show()
        })
    }

    // Each button background is cast to GradientDrawable, so the layout must give those views
    // shape drawables or the cast throws.
    private fun applyLabelsAndColors()
    {
        val selectFileBg = tvSelectFileQuery.background as GradientDrawable
        val cancelBg = tvCancelQuery.background as GradientDrawable
        val askBg = tvAskQuery.background as GradientDrawable
        toolbar.setBackgroundColor(brandColor)
        selectFileBg.setColor(ContextCompat.getColor(this,R.color.colorPrimaryDark))
        cancelBg.setColor(ContextCompat.getColor(this,R.color.colorPrimaryDark))
        askBg.setColor(brandColor)

        tvSelectFileQuery.text = labelMap["select_file"]
        tvNewMsgNoteQuery.text = labelMap["announcement_upload_file_format_note"]
        tvAskQuery.text = labelMap["ask"]
        tvCancelQuery.text = labelMap["cancel"]
        tvTitleQuery.text = labelMap["title"]
        tvDescriptionLbl.text = labelMap["description"]

        // This listener is the only place description is updated.
        etQuery.setOnTextChangeListener {
            description = it
        }
    }

    // The home arrow set here is handled by onOptionsItemSelected.
    private fun setupActionBar()
    {
        setSupportActionBar(toolbar)
        supportActionBar?.title = labelMap["new_query"]
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(getDrawable(R.drawable.back))
    }

    // Replaces the menu of any starting action mode with the custom formatting menu and keeps the
    // mode so onMyMenuClicked can close it. A null mode throws inside the try and is only logged,
    // and super still runs.
    override fun onActionModeStarted(mode: ActionMode?) {
        try {
            mActionMode = mode!!
            mActionMode.menu.clear()
            menuInflater.inflate(R.menu.menu_my_custom, mActionMode.menu)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        super.onActionModeStarted(mode)
    }

    // Reads the picked file's size and type; returns its local path or an error marker.
    inner class CalculateFileSize(val uri: Uri) :
        AsyncTask<Void, Void, String>() {
        /**
         * Compared against an extension derived from the MIME type, not from the file name.
         */
        private val allowedExtensions = arrayOf(
            "doc",
            "xls",
            "xlsx",
            "docx",
            "ppt",
            "pptx",
            "pdf",
            "jpg", "gif",
            "png", "jpeg", "mp3", "mp4"
        )
        lateinit var extension: String

        fun getExtTypes():Array<String>
        {
            return allowedExtensions
        }
        /**
         * Size comes from the provider's SIZE column. If the cursor is null, lacks that column or
         * has no rows, size stays "" and the later check treats the file as too large.
         */
        override fun doInBackground(vararg params: Void?): String? {
            var size:String?=""
            val returnCursor = contentResolver.query(uri, null, null, null, null)
            if (returnCursor != null) {
                returnCursor.use {
                    val nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    val sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE)
                    if (sizeIndex != -1 && returnCursor.moveToFirst())
                        size = returnCursor.getLong(sizeIndex).toString()
                }
            }
            // An unknown MIME type becomes "", which yields no allowed extension and so "invalid
            // file format".
            val mimeType = contentResolver.getType(uri) ?: ""
            Log.e("extension", mimeType)
            // audio/mpeg maps to mp3; otherwise the subtype is taken, e.g. image/png gives png.
            // Vendor types are then matched in order. For example,
            // application/vnd.openxmlformats-officedocument.wordprocessingml.document gives docx
            // because its last dot segment is "document". The order decides ties: a subtype
            // containing both "excel" and "sheet" becomes xls.
            extension = if (mimeType == "audio/mpeg") "mp3" else mimeType.substringAfterLast("/")
            if (extension.contains("powerpoint"))
                extension = "ppt"
            else
            {
                if (extension.substringAfterLast('.') == "document")
                {
                    extension = "docx"
                }
                else
                    if (extension.contains("msword"))
                    {
                        extension = "doc"
                    }
                    else
                    {
                        if (extension.contains("excel"))
                        {
                            extension = "xls"
                        }
                        else
                            if (extension.contains("presentation"))
                            {
                                extension = "pptx"
                            }
                            else
                            {
                                if (extension.contains("sheet"))
                                    extension = "xlsx"
                            }
                    }



            }

            return if (allowedExtensions.contains(extension)) {
                // The byte limit is UPLOAD_SIZE_LIMIT times BYTES, and a size exactly at the limit
                // passes. An unparsable size becomes Double.MAX_VALUE, so it fails.
                if ((size?.toDoubleOrNull() ?: Double.MAX_VALUE) <= AppConstants.UPLOAD_SIZE_LIMIT * AppConstants.BYTES) {
                    // A path that cannot be resolved becomes "", which onPostExecute reports as a
                    // format error.
                    RealFilePath.getPath(this@AskQueryActivity, uri) ?: ""
                } else {
                    "invalid file size"
                }
            } else {
                "invalid file format"
            }
        }

        override fun onPreExecute() {
            super.onPreExecute()
            loadingProgressBar.showProgress()
        }

        /**
         * Sorts the result into the two error markers, empty, or a path. Only a path updates
         * filePath and shows the name after the last slash, e.g. /storage/x/notes.pdf shows
         * notes.pdf. A rejected pick leaves any earlier filePath in place.
         */
        override fun onPostExecute(filePath: String?) {
            super.onPostExecute(filePath)
            loadingProgressBar.hideProgress()
            val picked = filePath!!
            try {
                if (picked == "invalid file format" || picked == "") {
                    showMessage(labelMap["upload_valid_file_format_short"]!!)
                } else if (picked == "invalid file size") {
                    showMessage(labelMap["upload_permissible_file_size"]!!)
                } else {
                    this@AskQueryActivity.filePath = picked
                    tvUploadedFileQuery.text = this@AskQueryActivity.filePath.substring(this@AskQueryActivity.filePath.lastIndexOf('/') + 1)
                }
            } catch (e: Exception) {
                loadingProgressBar.hideProgress()
                e.printStackTrace()
                Toast.makeText(this@AskQueryActivity, "Unable to get file", Toast.LENGTH_SHORT).show()
            }

        }
    }


    // resultCode is not checked; the request must be PICK_FILE and carry a data URI before the
    // size task starts.
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode == AppConstants.PICK_FILE && intent != null && intent.data != null) {
            try {
                fileUri = intent.data!!
                CalculateFileSize(fileUri).execute()
            } catch (e: Exception) {
                e.printStackTrace()
                showToastShort(getString(R.string.unable_to_get_file))
            }
        }
        super.onActivityResult(requestCode, resultCode, intent)
    }

    // Matches the clicked view against the three buttons by identity, and other views do nothing.
    fun onClickButton(view: View) {
        when (view) {
            tvAskQuery -> {
                if (isInternetAvailable(this))
                    submitQuery()
                else
                    showMessage(labelMap["functionality_not_available"]!!)
            }
            tvCancelQuery -> {
                onBackPressed()
            }
            tvSelectFileQuery -> {
                if (isInternetAvailable(this)) {
                    val intent = Intent()
                    intent.type = "*/*"
                    intent.action = Intent.ACTION_GET_CONTENT
                    startActivityForResult(intent, AppConstants.PICK_FILE)
                } else
                    showMessage(labelMap["functionality_not_available"]!!)
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ask_query)
        val factory = ViewModelProvider.NewInstanceFactory()
        // create builds a new instance directly instead of going through a ViewModelProvider
        // store, so it is not kept across configuration changes.
        queryChatViewModel = factory.create(QueryChatViewModel::class.java)
        loadingProgressBar = LoadingProgressBar(this)
        // The course id extra is keyed by a string resource; a missing extra becomes the text
        // "null" through toString.
        courseId = intent.getStringExtra(getString(R.string.course_id)).toString()
        // extras!! throws if the intent has no extras at all.
        if(intent.extras!!.containsKey("session_id"))
            sessionId=intent.getStringExtra("session_id").toString()
        // Runs after setContentView so the synthetic view references resolve.
        setupActionBar()
        applyLabelsAndColors()
    }

    // Applies the chosen formatting on the editor, then closes the mode stored by
    // onActionModeStarted. Unmatched ids still close it.
    fun onMyMenuClicked(item: MenuItem) {
        when (item.itemId) {
            R.id.action_bold -> {
                etQuery.setBold()
            }
            R.id.action_italic -> {
                etQuery.setItalic()
            }
            R.id.action_underline -> {
                etQuery.setUnderline()
            }
            R.id.action_align_left -> {
                etQuery.setAlignLeft()
            }
            R.id.action_align_center -> {
                etQuery.setAlignCenter()
            }
            R.id.action_align_right -> {
                etQuery.setAlignRight()
            }
        }
        mActionMode.finish()
    }

    // Any options item, not only home, triggers back navigation.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        onBackPressed()
        return super.onOptionsItemSelected(item)
    }
}
