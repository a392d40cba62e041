/*
 * Shows a reply form for one message and sends the reply with an optional attached file. On
 * creation it asks the view model for the original message, using ids from the launching intent.
 * Only after a successful answer does it fill in the recipient, a "Re:"-prefixed subject and a
 * quoted body, and wire up the upload, send and cancel buttons. A picked file goes through
 * CalculateFileSize, which checks its size and type on a background thread and stores the resolved
 * path in filePath for the send handler. A custom text-selection menu applies alignment and bold,
 * italic or underline formatting to the rich editor.
 */
package com.prilatec.learninghub.message.views

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.ColorStateList
import android.database.Cursor
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.text.Editable
import android.util.Log
import android.view.ActionMode
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.prilatec.learninghub.R
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.message.viewmodels.ReplyMessageViewModel
import com.prilatec.learninghub.models.condition.Condition
import com.prilatec.learninghub.models.replymessage.ReplyMessage
import com.prilatec.learninghub.utils.AppConstants
import com.prilatec.learninghub.utils.RealFilePath
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.isInternetAvailable
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import jp.wasabeef.richeditor.RichEditor
import org.json.JSONObject
import java.io.File

class ReplyMessageActivity : BaseActivity(), View.OnClickListener {

    lateinit var replyMessageViewModel: ReplyMessageViewModel
    lateinit var loadingProgressbar: LoadingProgressBar

    /**
     * Holds the loaded original message and is set only when the detail request reports status
     * true. The send button reads its email as the recipient, and that button is only wired after
     * this assignment.
     */
    lateinit var replyGson: ReplyMessage
    // request code of the file picker
    val PICK_FILE = 987
    /**
     * Assigned in onActionModeStarted and finished in onMyMenuClicked. Being lateinit, it throws
     * if read before any action mode has started.
     */
    lateinit var mActionMode: ActionMode
    lateinit var fileUri: Uri


    /**
     * Path of the last accepted file as resolved by CalculateFileSize. It stays empty until a
     * valid pick succeeds, and the send handler wraps it in a File either way.
     */
    var filePath = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_theme_reply_message)
        initViews()
    }

    private fun initViews() {
        // Calling the factory's create directly gives a fresh instance rather than one held in the
        // activity's ViewModelStore.
        replyMessageViewModel = ViewModelProvider.NewInstanceFactory().create(ReplyMessageViewModel::class.java)

        loadingProgressbar = LoadingProgressBar(this)
        findViewById<TextView>(R.id.txtHeaderTitle).text = labelMap["reply"]
        findViewById<ImageView>(R.id.imgBack).setOnClickListener(this)
        loadReplyDetail()
    }

    /**
     * Loads the details of the message being replied to and fills the form.
     */
    private fun loadReplyDetail() {
        loadingProgressbar.showProgress()
        val obj = JSONObject()
        // Both ids are read from intent extras whose keys are string resources.
        obj.put("id", intent.getStringExtra(getString(R.string.email_id)))
        obj.put("from_user_id", intent.getStringExtra(getString(R.string.fromUserId)))

        replyMessageViewModel.getReplyMessageDetail(obj).observe(this@ReplyMessageActivity) {
            loadingProgressbar.hideProgress()
            // status is force-unwrapped, so a null status throws. On false, the main layout is not
            // made visible here and the upload, send and cancel listeners are never set.
            if (it.status!!) {
                replyGson = it
                findViewById<ConstraintLayout>(R.id.mainLayout).visibility = View.VISIBLE
                findViewById<TextInputLayout>(R.id.tvReplyLabelTo).hint = labelMap["to"]
                findViewById<TextInputLayout>(R.id.tvReplyLabelSubject).hint = labelMap["subject"]
                findViewById<TextInputEditText>(R.id.tvReplyTo).setText(it.email)

                findViewById<TextInputLayout>(R.id.tvReplyLabelTo).setBoxStrokeColor(ContextCompat.getColor(this,R.color.colorLightThemeSubTextColor))
                findViewById<TextInputLayout>(R.id.tvReplyLabelTo).setHintTextColor(ColorStateList.valueOf(ContextCompat.getColor(this,R.color.colorLightThemeSubTextColor)))

                findViewById<TextInputLayout>(R.id.tvReplyLabelSubject).setBoxStrokeColor(ContextCompat.getColor(this,R.color.colorLightThemeSubTextColor))
                findViewById<TextInputLayout>(R.id.tvReplyLabelSubject).setHintTextColor(ColorStateList.valueOf(ContextCompat.getColor(this,R.color.colorLightThemeSubTextColor)))

                // For example, a subject of "Exam" becomes "Re:Exam", with no space after the
                // colon.
                findViewById<TextInputEditText>(R.id.etReplySubject).setText(Editable.Factory.getInstance().newEditable("Re:" + it.subject))
                findViewById<EditText>(R.id.tvLblMessage).setText(labelMap["message"])
                // Five pairs of line breaks and a horizontal rule sit above the quoted original,
                // leaving room at the top for the new reply text.
                val replyMsg = "<br></br><br></br><br></br><br></br><br></br><hr> ${it.message}"
                println("message string is $replyMsg")
                findViewById<RichEditor>(R.id.etReplyMessage).html = replyMsg


                findViewById<TextView>(R.id.tvReplyNote).text = labelMap["query_upload_file_format_note"]
                findViewById<Button>(R.id.btnSend).text = labelMap["send"]
                findViewById<Button>(R.id.btnCancel).text = labelMap["cancel"]

                findViewById<ImageView>(R.id.imgUpload).setOnClickListener(this)
                findViewById<Button>(R.id.btnSend).setOnClickListener(this)
                findViewById<Button>(R.id.btnCancel).setOnClickListener(this)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful pick carrying a non-null Uri is handled; cancelled picks and other
        // request codes just reach super.
        if (requestCode == PICK_FILE && resultCode == RESULT_OK && data != null && data.data != null) {
            try {
                fileUri = data.data!!

                // The task shows the progress bar in onPreExecute and hides it in onPostExecute,
                // so the UI is blocked during the check.
                CalculateFileSize(fileUri).execute()
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(this, "Unable to get file", Toast.LENGTH_SHORT).show()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Checks size and type of the picked file and resolves its path off the main thread.
     */
    inner class CalculateFileSize(val uri: Uri) : AsyncTask<Void, Void, String>() {
        lateinit var extension: String
        /**
         * Allowed extensions, compared against a name derived from the MIME type, not from the
         * file name.
         */
        val extTypes = arrayOf("doc", "xls", "xlsx", "docx", "ppt", "pptx", "pdf", "jpg", "gif", "png", "jpeg", "mp3", "mp4")
        override fun doInBackground(vararg params: Void?): String {
            var fileSize = ""
            // The size comes from the provider's SIZE column. If the query returns null, the
            // column is missing or the cursor is empty, fileSize stays empty.
            contentResolver.query(uri, null, null, null, null)?.use {
                val nameIndex = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                val sizeIndex = it.getColumnIndex(OpenableColumns.SIZE)
                if (sizeIndex != -1 && it.moveToFirst())
                    fileSize = it.getLong(sizeIndex).toString()
            }
            val mimeType = contentResolver.getType(uri) ?: ""
            Log.e("extension", mimeType)
            // Takes the MIME subtype, then maps long office subtypes to short extensions. For
            // example, image/jpeg gives jpeg, while
            // application/vnd.openxmlformats-officedocument.wordprocessingml.document ends in
            // ".document" and becomes docx.
            extension = mimeType.substringAfterLast("/")
            if (mimeType == "audio/mpeg") {
                extension = "mp3"
            } else if (extension.contains("powerpoint")) {
                extension = "ppt"
            } else if (extension.substringAfterLast('.').equals("document")) {
                extension = "docx"
            } else if (extension.contains("msword")) {
                extension = "doc"
            } else if (extension.contains("excel")) {
                extension = "xls"
            } else if (extension.contains("presentation")) {
                extension = "pptx"
            } else if (extension.contains("sheet")) {
                extension = "xlsx"
            }

            // An unknown size turns into Double.MAX_VALUE, so it fails the limit check. The result
            // is a resolved path, an empty string when RealFilePath returns null, or one of two
            // marker strings that onPostExecute compares literally.
            return if ((fileSize.toDoubleOrNull() ?: Double.MAX_VALUE) <= AppConstants.UPLOAD_SIZE_LIMIT * AppConstants.BYTES) {
                if (extTypes.contains(extension)) {
                    RealFilePath.getPath(this@ReplyMessageActivity, uri) ?: ""
                } else {
                    "invalid file format"
                }
            } else {
                "invalid file size"
            }
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            loadingProgressbar.hideProgress()
            val path = result ?: ""
            try {
                // An unresolvable path arrives as the empty string and is reported the same way as
                // a rejected file type.
                if (path == "invalid file format" || path == "") {
                    showMessage(labelMap["upload_valid_file_format_short"]!!)
                } else if (path != "invalid file size") {
                    // Only a valid result replaces filePath, so a rejected pick leaves any earlier
                    // selection in place.
                    filePath = path
                    // Shows only the part after the last slash; for example,
                    // /storage/docs/notes.pdf displays notes.pdf.
                    findViewById<TextView>(R.id.tvSelectedFileName).text = filePath.substring(filePath.lastIndexOf('/') + 1)
                } else {
                    showMessage(labelMap["upload_permissible_file_size"]!!)
                }
            } catch (e: Exception) {
                loadingProgressbar.hideProgress()
                e.printStackTrace()
                Toast.makeText(this@ReplyMessageActivity, "Unable to get file", Toast.LENGTH_SHORT).show()
            }
        }

        override fun onPreExecute() {
            super.onPreExecute()
            loadingProgressbar.showProgress()
        }
    }


    /**
     * Resolves a content Uri through the MediaStore DATA column, or a file Uri through its path.
     * It returns null for other schemes, for an empty cursor, or when the query or column lookup
     * throws, since that exception is swallowed. A null uri throws at the first line.
     */
    @SuppressLint("Recycle")
    fun getPath(uri: Uri?): String? {
        uri!!
        if ("content".equals(uri.scheme, ignoreCase = true)) {
            val projection = arrayOf(
                MediaStore.Images.Media.DATA
            )
            var cursor: Cursor? = null
            try {
                cursor = contentResolver.query(uri, projection, null, null, null)
                val column_index: Int = cursor!!.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index)
                }
            } catch (e: Exception) {
            }
        } else if ("file".equals(uri.scheme, ignoreCase = true)) {
            return uri.path
        }
        return null
    }

    override fun onClick(p0: View?) {
        // p0 is force-unwrapped. Clicks only arrive from views registered with this activity as
        // listener.
        when (p0!!.id) {
            R.id.imgUpload -> {
                val i = Intent()
                // Any MIME type is offered here; the filtering happens afterwards in
                // CalculateFileSize.
                i.type = "*/*"
                i.action = Intent.ACTION_GET_CONTENT
                startActivityForResult(i, PICK_FILE)
            }
            R.id.btnSend -> {
                if (isInternetAvailable(this@ReplyMessageActivity)) {
                    // Only the subject must be non-empty; the body and the attachment are not
                    // checked before sending.
                    if (findViewById<TextInputEditText>(R.id.etReplySubject).text.toString().isNotEmpty()) {
                        loadingProgressbar.showProgress()
                        val map = HashMap<String, String>()
                        map["to"] = replyGson.email.toString()
                        map["lang_id"] = SharedPreferenceUtil.readString(getString(R.string.language_id)).toString()
                        // cc is always sent as an empty value.
                        map["cc"] = ""
                        map["subject"] = findViewById<TextInputEditText>(R.id.etReplySubject).text.toString()
                        map["message_text"] = findViewById<RichEditor>(R.id.etReplyMessage).html.toString()
                        map["message_text"] = findViewById<RichEditor>(R.id.etReplyMessage).html.toString()
                        Log.e("map values",map.toString())
                        Log.e("fileKey","userfile")
                        Log.e("file",File(filePath).toString())
                        // The attachment goes under the field name userfile and is built from
                        // filePath even when no file was picked.
                        replyMessageViewModel.replyMessage(map, File(filePath), "userfile").observe(this@ReplyMessageActivity) {
                            loadingProgressbar.hideProgress()
                            // A null response shows the generic error label. Otherwise the
                            // server's message is shown, and the screen closes only when status is
                            // true.
                            if (it != null) {
                                showConditionMessage(it)
                                if (it.status!!) {
                                    onBackPressed()
                                }
                            } else
                                Toast.makeText(this@ReplyMessageActivity, labelMap["error_processing"], Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        showMessage(labelMap["please_enter_subject"]!!)
                    }
                } else {
                    showMessage(labelMap["functionality_not_available"]!!)
                }
            }
            // Cancel and the header back icon both leave without sending.
            R.id.btnCancel,R.id.imgBack -> {
                onBackPressed()
            }
            else -> {
            }
        }
    }

    private fun showConditionMessage(condition: Condition) {
        Toast.makeText(this, condition.message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Every options item, whatever its id, closes the screen and reports the event as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        onBackPressed()
        return true
    }

    // replaces the contextual action bar menu with the custom formatting menu
    override fun onActionModeStarted(mode: ActionMode?) {
        try {
            // mode is force-unwrapped, so a null mode lands in the catch block and super still
            // runs.
            mActionMode = mode!!
            val menu = mode.menu
            menu.clear()
            val inflater: MenuInflater = menuInflater
            inflater.inflate(R.menu.menu_my_custom, menu)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onActionModeStarted(mode)
    }

    /**
     * Applies the chosen formatting to the reply editor's current selection, then ends the action
     * mode that onActionModeStarted stored.
     */
    fun onMyMenuClicked(item: MenuItem) {
        when (item.itemId) {
            R.id.action_align_center -> findViewById<RichEditor>(R.id.etReplyMessage)?.setAlignCenter()
            R.id.action_align_left -> findViewById<RichEditor>(R.id.etReplyMessage)?.setAlignLeft()
            R.id.action_align_right -> findViewById<RichEditor>(R.id.etReplyMessage)?.setAlignRight()
            R.id.action_bold -> findViewById<RichEditor>(R.id.etReplyMessage)?.setBold()
            R.id.action_italic -> findViewById<RichEditor>(R.id.etReplyMessage)?.setItalic()
            R.id.action_underline -> findViewById<RichEditor>(R.id.etReplyMessage)?.setUnderline()
        }
        // Runs after every item, including ids not matched above, so the custom menu always
        // closes. mActionMode must already be assigned.
        mActionMode.finish()
    }
}
