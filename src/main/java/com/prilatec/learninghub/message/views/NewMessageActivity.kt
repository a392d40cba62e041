/*
 * Composes and sends a message with To and Cc recipients, a subject, a rich-text body and an
 * optional attachment. Recipients arrive from SelectRecipientActivity through onActivityResult as
 * whole lists that replace toRecipients or ccRecipients. Each tag field shows the first entry, and
 * a "more" link opens a dialog listing all of them. A picked file goes through the
 * CalculateFileSize task, which checks its size and type off the main thread and stores its path
 * in filePath. Send validates the form, then submitMessage comma-joins the recipients and hands
 * them with the file to NewMessageViewModel, closing the screen when a response arrives.
 */
package com.prilatec.learninghub.message.views

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.ColorStateList
import android.database.Cursor
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.provider.OpenableColumns
import android.text.TextUtils
import android.util.Log
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.prilatec.learninghub.R
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.components.TagsEditText
import com.prilatec.learninghub.dialogs.FilterCourseDialog
import com.prilatec.learninghub.dialogs.ViewMoreDialog
import com.prilatec.learninghub.message.viewmodels.NewMessageViewModel
import com.prilatec.learninghub.utils.AppConstants
import com.prilatec.learninghub.utils.RealFilePath
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.brandColor
import com.prilatec.learninghub.utils.isInternetAvailable
import com.google.android.material.floatingactionbutton.FloatingActionButton
import jp.wasabeef.richeditor.RichEditor
import org.apache.commons.lang3.ArrayUtils
import java.io.File

/**
 * Acts as its own click, spinner-selection and tag-change listener, so each callback below is
 * routed by view id or position rather than by separate listener objects.
 */
class NewMessageActivity : BaseActivity(), View.OnClickListener,
    AdapterView.OnItemSelectedListener, TagsEditText.TagsEditListener {

    /**
     * Set in onActionModeStarted; onMyMenuClicked finishes it, so a formatting item must only be
     * handled after an action mode has started or the lateinit read throws.
     */
    private lateinit var actionMode: ActionMode
    /**
     * When false, the To field shows only the first recipient and tvToMore reveals the rest; the
     * Cc flag below plays the same role for tagsEtCC.
     */
    private var isToExpanded = false
    private var isCcExpanded = false
    /**
     * Holds the Uri from the file picker while CalculateFileSize inspects it.
     */
    private lateinit var fileUri: Uri
    private var selectedFieldPosition = 0
    lateinit var loadingProgressBar: LoadingProgressBar
    lateinit var newMessageViewModel: NewMessageViewModel
    /**
     * Both recipient arrays start empty and are replaced wholesale by the picker results, by the
     * intent extra, or by onTagsChanged dropping their first entry.
     */
    private var ccRecipients: Array<String> = arrayOf()
    private var toRecipients: Array<String> = arrayOf()
    /**
     * Filled in setupViews; index 0 is the "select" placeholder, followed by the first-name and
     * last-name labels.
     */
    private val messageFieldOptions = ArrayList<String>()
    /**
     * These three codes are how onActivityResult tells the To picker, the Cc picker and the file
     * picker apart.
     */
    private val toRecipientRequestCode = 202
    private val ccRecipientRequestCode = 303
    private val uploadFileRequestCode = 987
    /**
     * Stays empty until a picked file passes the CalculateFileSize checks; submitMessage wraps it
     * in a File whether or not anything was attached.
     */
    private var filePath: String = ""
    /**
     * Scratch buffer used by onItemSelected to rebuild the body with a field token appended.
     */
    private var messageBody = ""
    /**
     * Holds the literal text "null" when no address was passed in, because toString on a null
     * String? yields that text.
     */
    private var toEmail : String=""

    /**
     * setContentView must come first, because setupHeader and setupViews look up views from that
     * layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_message_new_theme)
        setupHeader()
        setupViews()
    }

    private fun submitMessage() {
        loadingProgressBar.showProgress()
        val finalToRecipients = TextUtils.join(",", toRecipients)
        val finalCcRecipients = TextUtils.join(",", ccRecipients)
        val params: HashMap<String, String> = hashMapOf(
            "to" to finalToRecipients,
            "lang_id" to SharedPreferenceUtil.readString("language_id").toString(),
            "cc" to finalCcRecipients,
            "subject" to findViewById<EditText>(R.id.etSubject).text.toString(),
            "message_text" to findViewById<RichEditor>(R.id.wvMessage).html.toString()
        )
        // "userfile" is the name the attachment is sent under, next to the text parameters.
        newMessageViewModel.sendMessage(File(filePath), "userfile", params).observe(this) {
            loadingProgressBar.hideProgress()
            if (it != null) {
                Toast.makeText(this, it.message, Toast.LENGTH_SHORT).show()
                setResult(401)
                finish()
            } else {
                Toast.makeText(this, labelMap["error_processing"], Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun setupViews() {
        loadingProgressBar = LoadingProgressBar(this)
        // create builds a new view model instance directly instead of fetching one kept in this
        // activity's ViewModelStore.
        newMessageViewModel =
            ViewModelProvider.NewInstanceFactory().create(NewMessageViewModel::class.java)
        try {
            toEmail=intent?.getStringExtra(AppConstants.EMAILID).toString()
            toRecipients= arrayOf()
            println("to email $toEmail")
            if(toEmail!="null"){
                toRecipients= arrayListOf(toEmail).toTypedArray()
                findViewById<EditText>(R.id.tagsEditText).setText(toEmail)
            }else{
                findViewById<EditText>(R.id.tagsEditText).setText("")
            }

        }catch (e : Exception){
            findViewById<EditText>(R.id.tagsEditText).setText("")
            Log.e("toEmail","exception")
        }

        // Both buttons get the same background. Only Send is tinted, after mutate(), so the brand
        // tint does not spread to other users of the shared drawable; the cast assumes the
        // resource inflates to a GradientDrawable.
        findViewById<Button>(R.id.btnSend).setBackgroundResource(R.drawable.rounded_white_bg)
        findViewById<Button>(R.id.btnCancel).setBackgroundResource(R.drawable.rounded_white_bg)
        (findViewById<Button>(R.id.btnSend).background.mutate() as GradientDrawable).setTint(brandColor)
        findViewById<FloatingActionButton>(R.id.chipMsgSelectFile).backgroundTintList =
            ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorDialogHeader))
        findViewById<FloatingActionButton>(R.id.chipMsgSelectFile).imageTintList =
            ColorStateList.valueOf(ContextCompat.getColor(this, R.color.black))
        findViewById<TextView>(R.id.tvNewMsgNote).text =
            labelMap["announcement_upload_file_format_note"]
        findViewById<Button>(R.id.btnSend).text = labelMap["send"]
        findViewById<Button>(R.id.btnCancel).text = labelMap["cancel"]
        findViewById<EditText>(R.id.tvLabelTo).setText(labelMap["to"])
        findViewById<EditText>(R.id.tvLabelCc).setText(labelMap["cc"])
        findViewById<EditText>(R.id.edtMsgFieldInputLayout).setText(labelMap["message_fields"])

        // clear() keeps the options from doubling if this setup runs again, and each !! throws if
        // that label is missing from labelMap.
        messageFieldOptions.clear()
        messageFieldOptions.add(labelMap["select"]!!)
        messageFieldOptions.add(labelMap["first_name"]!!)
        messageFieldOptions.add(labelMap["last_name"]!!)
        findViewById<EditText>(R.id.edtMsgField).setText(messageFieldOptions[0])
        selectedFieldPosition = 0

        findViewById<EditText>(R.id.edtMsgField).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivNextTo).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivNextCC).setOnClickListener(this)
        findViewById<TextView>(R.id.tvToMore).setOnClickListener(this)
        findViewById<TextView>(R.id.tvCcMore).setOnClickListener(this)
        findViewById<Button>(R.id.btnCancel).setOnClickListener(this)
        findViewById<Button>(R.id.btnSend).setOnClickListener(this)
        findViewById<FloatingActionButton>(R.id.chipMsgSelectFile).setOnClickListener(this)

        findViewById<RichEditor>(R.id.wvMessage).setPlaceholder(labelMap["message"])
        // On every edit the editor takes focus again and updates its scroll position.
        findViewById<RichEditor>(R.id.wvMessage).setOnTextChangeListener {
            findViewById<RichEditor>(R.id.wvMessage).focusEditor()
            findViewById<RichEditor>(R.id.wvMessage).computeScroll()
        }
    }

    private fun onMessageFieldClicked() {
        showMessageFieldDialog()
    }

    /**
     * Sets the translated title, wires the back arrow to onClick, and hides the forum icon that
     * this screen does not use.
     */
    private fun setupHeader() {

        findViewById<TextView>(R.id.txtHeaderTitle).text = labelMap["new_message"]

        findViewById<ImageView>(R.id.imgBack).setOnClickListener(this)
        findViewById<ImageView>(R.id.imgDiscussionForum).visibility = View.GONE
    }

    /**
     * Lists every Cc recipient in a ViewMoreDialog. Picking an entry only resets
     * selectedFieldPosition. The window setup matches the other two dialog helpers: full width,
     * content height, and a transparent inset background.
     */
    private fun showCcMoreDialog() {
        val filterDialog = ViewMoreDialog(this, ccRecipients, "Cc", object :
            ViewMoreDialog.FilterDialogListener {
            override fun onFilterSelected(item: String, position: Int) {
                selectedFieldPosition = 0
            }
        })
        val layoutParams = WindowManager.LayoutParams()
        // The current window attributes are copied first so that only width and height change, and
        // the result is assigned to the window after show().
        layoutParams.copyFrom(filterDialog.window?.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT

        // InsetDrawable pads all four sides by 60 pixels with transparent colour, which leaves a
        // margin around the dialog's content.
        val insetDrawable = InsetDrawable(
            ColorDrawable(Color.TRANSPARENT),
            60
        )
        filterDialog.window!!.setBackgroundDrawable(insetDrawable)
        filterDialog.show()
        filterDialog.window?.attributes = layoutParams
    }

    /**
     * Offers the three messageFieldOptions. The when branches are empty, so the only visible
     * effect of a choice is that edtMsgField shows the chosen text.
     */
    private fun showMessageFieldDialog() {
        val filterDialog = FilterCourseDialog(this, messageFieldOptions, "", object :
            FilterCourseDialog.FilterDialogListener {
            override fun onFilterSelected(item: String, position: Int) {
                selectedFieldPosition = 0
                when (messageFieldOptions[position]) {
                    labelMap["select"] -> {

                    }
                    labelMap["first_name"] -> {

                    }
                    labelMap["last_name"] -> {

                    }
                }
                findViewById<EditText>(R.id.edtMsgField).setText(item)
            }

        })
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(filterDialog.window?.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT

        val insetDrawable = InsetDrawable(
            ColorDrawable(Color.TRANSPARENT),
            60
        )
        filterDialog.window!!.setBackgroundDrawable(insetDrawable)
        filterDialog.show()
        filterDialog.window?.attributes = layoutParams
    }

    /**
     * Same as showCcMoreDialog, but lists toRecipients under the "To" title.
     */
    private fun showToMoreDialog() {
        val filterDialog = ViewMoreDialog(this, toRecipients, "To", object :
            ViewMoreDialog.FilterDialogListener {
            override fun onFilterSelected(item: String, position: Int) {
                selectedFieldPosition = 0
            }
        })
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(filterDialog.window?.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT

        val insetDrawable = InsetDrawable(
            ColorDrawable(Color.TRANSPARENT),
            60
        )
        filterDialog.window!!.setBackgroundDrawable(insetDrawable)
        filterDialog.show()
        filterDialog.window?.attributes = layoutParams
    }

    @SuppressLint("Recycle")
    fun getPath(uri: Uri?): String? {
        // Get the path from the Uri
        if ("content".equals(uri!!.scheme, ignoreCase = true)) {
            val projection = arrayOf("_data")
            try {
                // use closes the cursor on every exit, including the early return from inside the
                // block.
                contentResolver.query(uri, projection, null, null, null)?.use { cursor: Cursor ->
                    val columnIndex = cursor.getColumnIndexOrThrow("_data")
                    if (cursor.moveToFirst()) {
                        return cursor.getString(columnIndex)
                    }
                }
            } catch (e: Exception) {
                // lookup failed; no path is returned
            }
        } else if ("file".equals(uri.scheme, ignoreCase = true)) {
            return uri.path
        }
        return null
    }

    /**
     * Replaces the editor's text-selection menu with menu_my_custom so the formatting actions
     * appear, and keeps the mode for onMyMenuClicked. A null mode throws at the !!, which is
     * caught, and super still runs.
     */
    override fun onActionModeStarted(mode: ActionMode?) {
        try {
            actionMode = mode!!
            val menu: Menu = mode.menu
            menu.clear()
            menuInflater.inflate(R.menu.menu_my_custom, menu)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onActionModeStarted(mode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only RESULT_OK results are handled. The pickers start from an empty list and the lists
        // are replaced only here, so a cancelled pick leaves them as they were.
        if (resultCode == RESULT_OK) {
            if (requestCode == toRecipientRequestCode) {
                val finalToRecipientList: ArrayList<String> =
                    data!!.getSerializableExtra(getString(R.string.recipient_list)) as ArrayList<String>
                toRecipients = finalToRecipientList.toTypedArray()
                Log.e("to finalToRecipientList", "${toRecipients.toString()}")
                findViewById<EditText>(R.id.tagsEditText).setText(toRecipients.toString())



                // In collapsed mode the field shows only the first entry. For example, three
                // recipients show the first address with the "more" link visible, and one
                // recipient hides the link.
                if (!isToExpanded) {
                    findViewById<EditText>(R.id.tagsEditText).setText(toRecipients[0])
                    if (toRecipients.size > 1) {
                        findViewById<TextView>(R.id.tvToMore).text = getString(R.string.txt_more)
                        findViewById<TextView>(R.id.tvToMore).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(R.id.tvToMore).visibility = View.GONE
                    }
                } else {
                    findViewById<EditText>(R.id.tagsEditText).setText(toRecipients.toString())
                }
            } else if (requestCode == ccRecipientRequestCode) {
                // Mirrors the To branch for tagsEtCC and tvCcMore.
                val finalCcRecipientList: ArrayList<String> =
                    data!!.getSerializableExtra(getString(R.string.recipient_list)) as ArrayList<String>

                ccRecipients = finalCcRecipientList.toTypedArray()
                findViewById<EditText>(R.id.tagsEtCC).setText(ccRecipients.toString())

                if (!isCcExpanded) {
                    findViewById<EditText>(R.id.tagsEtCC).setText(ccRecipients[0])
                    if (ccRecipients.size > 1) {
                        findViewById<TextView>(R.id.tvCcMore).text = getString(R.string.txt_more)
                        findViewById<TextView>(R.id.tvCcMore).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(R.id.tvCcMore).visibility = View.GONE
                    }

                } else {
                    findViewById<EditText>(R.id.tagsEtCC).setText(ccRecipients.toString())
                }
            } else if (requestCode == uploadFileRequestCode) {
                try {

                    // A result without data, or without a Uri, is ignored. Otherwise the Uri is
                    // kept and the size and type check starts in the background.
                    if (null != data && data.data != null) {
                        data.data?.let {
                            fileUri = it
                            CalculateFileSize(fileUri).execute()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(this, "Unable to get file", Toast.LENGTH_SHORT)
                        .show()
                }
            }
        }
        // super runs for every request and result code, handled or not.
        super.onActivityResult(requestCode, resultCode, data)

    }

    /**
     * Dispatches every registered view by id. The back arrow and Cancel share one branch and
     * simply go back.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tvToMore -> {
                showToMoreDialog()
            }
            R.id.tvCcMore -> {
                showCcMoreDialog()
            }
            R.id.imgBack, R.id.btnCancel -> {
                onBackPressed()
            }
            R.id.chipMsgSelectFile -> {
                // Any MIME type can be picked here, and CalculateFileSize rejects unsupported ones
                // afterwards.
                val intent = Intent()
                    .setType("*/*")
                    .setAction(Intent.ACTION_GET_CONTENT)
                startActivityForResult(intent, uploadFileRequestCode)
            }
            R.id.ivNextTo -> {
                // The picker always starts from an empty list. The list is replaced only when the
                // picker returns RESULT_OK.
                val intent = Intent(
                    this,
                    SelectRecipientActivity::class.java
                )
                intent.putExtra(getString(R.string.recipient_list), arrayOf<String>())
                startActivityForResult(intent, toRecipientRequestCode)
            }
                R.id.ivNextCC -> {
                    // Launches the same recipient picker as the To branch, starting from an empty
                    // list, and tells the result apart by ccRecipientRequestCode.
                    val intent = Intent(
                        this,
                        SelectRecipientActivity::class.java
                    )
                    intent.putExtra(getString(R.string.recipient_list), arrayOf<String>())
                    startActivityForResult(
                        intent,
                        ccRecipientRequestCode
                    )
                }
                R.id.edtMsgField -> {
                    onMessageFieldClicked()
                }
                R.id.btnSend -> {
                    // The checks run in order: connectivity, a non-empty To field, then a subject
                    // that is not blank after trimming. Only the first failing check shows its
                    // label.
                    if (isInternetAvailable(this)) {

                        if (findViewById<EditText>(R.id.tagsEditText).text.isEmpty()) {
                            Toast.makeText(
                                this,
                                labelMap["please_enter_to_mail"],
                                Toast.LENGTH_SHORT
                            ).show()
                        } else if (findViewById<EditText>(R.id.etSubject).text.toString()
                                .trim().isEmpty()
                        ) {
                            Toast.makeText(
                                this,
                                labelMap["please_enter_subject"],
                                Toast.LENGTH_SHORT
                            ).show()

                        } else {
                            // The editor's html is null while nothing has been typed, so it is set
                            // to "" before submitMessage reads it.
                            if (findViewById<RichEditor>(R.id.wvMessage).html == null)
                                findViewById<RichEditor>(R.id.wvMessage).html = ""
                            submitMessage()
                        }

                    } else {
                        // The !! throws if labelMap has no entry for this label.
                        showMessage(labelMap["functionality_not_available"]!!)
                    }
                }
        }
    }

    /**
     * Required by TagsEditListener; finishing an edit needs no handling here.
     */
    override fun onEditingFinished() {

    }

    /**
     * Position 0 is the placeholder and does nothing. Any other position appends a token to the
     * current body: with html "<b>Hi</b> " and position 1, the body becomes "<b>Hi</b>
     * [FIRST_NAME]". Resetting the spinner to 0 lets the same field be chosen again, and that
     * reset lands in the ignored position-0 case.
     */
    override fun onItemSelected(parent: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
        if (position != 0) {
            messageBody = ""
            if (findViewById<RichEditor>(R.id.wvMessage).html == null) {
                findViewById<RichEditor>(R.id.wvMessage).html = ""
            }
            messageBody += findViewById<RichEditor>(R.id.wvMessage).html
            findViewById<RichEditor>(R.id.wvMessage).html = ""

            when (position) {
                1 -> {
                    // The brackets are not part of the template, so the text "[FIRST_NAME]" is
                    // appended literally after the body.
                    messageBody = "$messageBody[FIRST_NAME]"
                }
                2 -> {
                    messageBody = "$messageBody[LAST_NAME]"
                }
            }
            findViewById<RichEditor>(R.id.wvMessage).html = messageBody
            findViewById<Spinner>(R.id.spMessageField).setSelection(0)

        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    /**
     * Always returns true, so every item counts as handled. Home goes back, and every other id is
     * passed to the formatting handler.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) onBackPressed() else onMyMenuClicked(item)
        return true
    }

    /**
     * Applies the chosen alignment or style to the editor's current selection. Finishing the
     * action mode afterwards closes the custom menu, and requires onActionModeStarted to have run
     * first.
     */
    fun onMyMenuClicked(item: MenuItem) {
        when (item.itemId) {
            R.id.action_align_center -> findViewById<RichEditor>(R.id.wvMessage).setAlignCenter()
            R.id.action_align_left -> findViewById<RichEditor>(R.id.wvMessage).setAlignLeft()
            R.id.action_align_right -> findViewById<RichEditor>(R.id.wvMessage).setAlignRight()
            R.id.action_bold -> findViewById<RichEditor>(R.id.wvMessage).setBold()
            R.id.action_italic -> findViewById<RichEditor>(R.id.wvMessage).setItalic()
            R.id.action_underline -> findViewById<RichEditor>(R.id.wvMessage).setUnderline()
        }
        actionMode.finish()
    }

    /**
     * Inner AsyncTask with access to the activity's fields. onPreExecute shows progress on the
     * main thread. doInBackground reads the file's size and MIME type and returns "invalid file
     * size", "invalid file format", a path or "". onPostExecute turns that string into either a
     * stored filePath or a message.
     */
    inner class CalculateFileSize(val uri: Uri) : AsyncTask<Void?, Void?, String?>() {
        lateinit var extension: String
        /**
         * A derived extension must equal one of these strings exactly to pass the format check.
         */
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

        override fun doInBackground(vararg p0: Void?): String? {
            val returnCursor = this@NewMessageActivity.contentResolver.query(uri, null, null, null, null)
            var size = ""
            returnCursor?.use {
                it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                val sizeIndex = it.getColumnIndex(OpenableColumns.SIZE)
                // size stays "" when the provider has no SIZE column or returns no rows.
                if (sizeIndex != -1 && it.moveToFirst())
                    size = it.getLong(sizeIndex).toString()
            }
            // A null type becomes "", which yields extension "", and "" fails the format check.
            val mimeType: String = this@NewMessageActivity.contentResolver.getType(uri) ?: ""
            Log.e("extension", mimeType)
            // The extension is derived from the MIME subtype. For example, "vnd.ms-powerpoint"
            // maps to ppt, "vnd.ms-excel" to xls, and "...wordprocessingml.document" to docx.
            // Likewise, "...presentationml.presentation" maps to pptx and "...spreadsheetml.sheet"
            // to xlsx. Unmatched subtypes are kept as-is, so "image/gif" gives "gif" and
            // "video/mp4" gives "mp4". "audio/mpeg" maps to mp3. An unknown type gives "".
            extension = mimeType.substringAfterLast("/")
            // The first matching test wins. Since "image/jpeg" maps to "jpeg", the "jpg" entry
            // only matches a subtype that is literally "jpg".
            extension = if (extension.contains("powerpoint")) {
                "ppt"
            } else if (extension.substringAfterLast('.').equals("document")) {
                "docx"
            } else if (extension.contains("msword")) {
                "doc"
            } else if (extension.contains("excel")) {
                "xls"
            } else if (extension.contains("presentation")) {
                "pptx"
            } else if (extension.contains("sheet")) {
                "xlsx"
            } else if (extension.contains("jpeg")) {
                "jpeg"
            } else if (extension.contains("png")) {
                "png"
            } else if (extension.contains("pdf")) {
                "pdf"
            } else if (mimeType == "audio/mpeg") {
                "mp3"
            } else {
                extension
            }
            // Size is checked before format, so an oversized file of an unsupported type reports
            // the size error. An unknown size parses to null and counts as Double.MAX_VALUE, so it
            // is rejected. For example, a 2,000,000-byte file passes only when UPLOAD_SIZE_LIMIT
            // times BYTES is at least 2,000,000.
            return if ((size.toDoubleOrNull() ?: Double.MAX_VALUE) > AppConstants.UPLOAD_SIZE_LIMIT * AppConstants.BYTES) {
                "invalid file size"
            } else if (!extTypes.contains(extension)) {
                "invalid file format"
            } else {
                // A null path from RealFilePath becomes "", which onPostExecute reports as a
                // format error.
                val path: String? = RealFilePath.getPath(this@NewMessageActivity, uri)

                path ?: ""
            }
        }

        override fun onPreExecute() {
            super.onPreExecute()
            loadingProgressBar.showProgress()
        }

        /**
         * Runs on the main thread. Every branch of doInBackground returns a non-null string, so
         * the !! holds. Each rejection shows a label and leaves any earlier filePath in place.
         */
        override fun onPostExecute(_filePath: String?) {
            super.onPostExecute(_filePath)
            loadingProgressBar.hideProgress()
            // filePath takes the task's result only when it is not one of the rejection strings.
            val result = _filePath!!
            try {
                val message = when {
                    result == "invalid file format" || result == "" -> {
                        labelMap["upload_valid_file_format_short"]!!
                    }
                    result == "invalid file size" -> {
                        labelMap["upload_permissible_file_size"]!!
                    }
                    else -> {
                        this@NewMessageActivity.filePath = result
                        // Takes the text after the last '/':
                        // "/storage/emulated/0/Download/report.pdf" gives "report.pdf". A path
                        // without '/' gives lastIndexOf -1, so the substring starts at 0 and the
                        // whole path is used.
                        val fileName =
                            this@NewMessageActivity.filePath.substring(this@NewMessageActivity.filePath.lastIndexOf(
                                '/') + 1)
                        findViewById<TextView>(R.id.tvUploadedFile).text = fileName
                        findViewById<TextView>(R.id.tvUploadedFile).setTextColor(
                            ContextCompat.getColor(
                                this@NewMessageActivity,
                                R.color.black
                            )
                        )

                        // The early return skips showMessage, which is meant only for the two
                        // rejections.
                        return
                    }
                }
                showMessage(message)
            } catch (e: Exception) {
                loadingProgressBar.hideProgress()
                e.printStackTrace()
                Toast.makeText(
                    this@NewMessageActivity, "Unable to get file", Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Runs after onActivityResult when the activity comes back from a picker, so both "more" links
     * match the current list sizes: shown for two or more recipients, hidden otherwise.
     */
    override fun onResume() {
        super.onResume()
        try {
            if (toRecipients.size > 1) {
                findViewById<TextView>(R.id.tvToMore).text = getString(R.string.txt_more)
                findViewById<TextView>(R.id.tvToMore).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tvToMore).visibility = View.GONE
            }
        } catch (e: Exception) {
            findViewById<TextView>(R.id.tvToMore).visibility = View.GONE
        }
        try {
            if (ccRecipients.size > 1) {
                findViewById<TextView>(R.id.tvCcMore).text = getString(R.string.txt_more)
                findViewById<TextView>(R.id.tvCcMore).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tvCcMore).visibility = View.GONE
            }
        } catch (e: Exception) {
            findViewById<TextView>(R.id.tvCcMore).visibility = View.GONE
        }
    }

    /**
     * In collapsed mode, emptying a tag field drops the first recipient and shows the next. For
     * example, ["a", "b", "c"] becomes ["b", "c"], the field shows "b" and the "more" link stays
     * visible. ArrayUtils.remove returns a new array, hence the reassignment.
     */
    override fun onTagsChanged(tags: Collection<String>) {
        if (!isToExpanded) {
            if (findViewById<EditText>(R.id.tagsEditText).text.isEmpty()) {

                if (toRecipients.isNotEmpty()) {
                    toRecipients =
                        ArrayUtils.remove(toRecipients, 0)
                    if (toRecipients.isNotEmpty()) {
                        findViewById<EditText>(R.id.tagsEditText).setText(toRecipients[0])
                        if (toRecipients.size > 1) {
                            findViewById<TextView>(R.id.tvToMore).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tvToMore).text =
                                getString(R.string.txt_more)
                        } else {
                            findViewById<TextView>(R.id.tvToMore).visibility = View.GONE
                        }
                    }
                }
            }
        }

        // The Cc branch updates the field but not tvCcMore; onResume sets that link the next time
        // it runs.
        if (!isCcExpanded) {
            if (findViewById<EditText>(R.id.tagsEtCC).text.isEmpty()) {
                if (ccRecipients.isNotEmpty()) {
                    ccRecipients =
                        ArrayUtils.remove(
                            ccRecipients,
                            0
                        )
                    if (ccRecipients.isNotEmpty()) {
                        findViewById<EditText>(R.id.tagsEtCC).setText(ccRecipients[0])
                    }
                }


            }
        }

    }
}
