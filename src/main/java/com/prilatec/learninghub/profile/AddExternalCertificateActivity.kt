/*
 * Provides a form screen for adding a new external certificate or editing an existing one.
 * onCreate fills the labels and wires the listeners; when a "serial_no" extra is present, it also
 * loads the saved certificate through ProfileDetailViewModel and pre-fills the form. A picked file
 * is checked off the UI thread by CalculateFileSize, which stores the accepted path in filePath.
 * Submit runs four validators and then uploads the form fields, filePath, courseTypeCode and
 * certificateDescription to an add or update endpoint, chosen by whether serialNo is empty. A
 * saved certificate link can be downloaded with AndroidNetworking, encrypted in place, and opened
 * with a viewer chosen by MIME type.
 */
package com.prilatec.learninghub.profile

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.database.Cursor
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.provider.OpenableColumns
import android.util.Log
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.DownloadListener
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.prilatec.learninghub.R
import com.prilatec.learninghub.application.AbaraApp
import com.prilatec.learninghub.classroom.view.MediaPlayerActivity
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.commonactivities.OfflinePdfViewerActivity
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.dialogs.AudioPlayerDialog
import com.prilatec.learninghub.dialogs.FilterCourseDialog
import com.prilatec.learninghub.listeners.OnDateSelectedListener
import com.prilatec.learninghub.models.ResponseModel
import com.prilatec.learninghub.profile.viewmodel.ProfileDetailViewModel
import com.prilatec.learninghub.utils.AppConstants
import com.prilatec.learninghub.utils.RealFilePath
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.checkPermissionForStorage
import com.prilatec.learninghub.utils.encrypt
import com.prilatec.learninghub.utils.getBrandColor
import com.prilatec.learninghub.utils.getMimeType
import com.prilatec.learninghub.utils.getSecretKey
import com.prilatec.learninghub.utils.getTempFile
import com.prilatec.learninghub.utils.isInternetAvailable
import com.prilatec.learninghub.utils.openFile
import com.prilatec.learninghub.utils.saveFile

import io.realm.internal.SyncObjectServerFacade

import java.io.File
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_new_theme_add_external_certificate.*

import org.jetbrains.anko.runOnUiThread

class AddExternalCertificateActivity : BaseActivity(), View.OnClickListener,
    AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {


    /**
     * Built in setupViews by calling NewInstanceFactory().create directly, so each setupViews run
     * makes a fresh instance that is not held in a ViewModelStore.
     */
    lateinit var profileViewModel: ProfileDetailViewModel

    /**
     * Progress indicator used only by downloadFile; the separate loadingProgressbar below serves
     * loading, upload and file checking.
     */
    lateinit var loadingProgressBar: LoadingProgressBar
    /**
     * Read from the "serial_no" extra and empty when the extra is absent. Empty means add mode;
     * any other value means edit mode, and it is also sent as certificate_id.
     */
    lateinit var serialNo: String
    lateinit var courseType: String
    /**
     * Kept in step with the rich-text editor by its change listener and overwritten by loaded
     * data; uploadCertificate sends this field, not the editor's text.
     */
    var certificateDescription = ""
    lateinit var loadingProgressbar: LoadingProgressBar
    /**
     * Initialised only when the "certificate_link" extra exists; reading it otherwise throws
     * UninitializedPropertyAccessException, so the download path must only run in that case.
     */
    lateinit var certificateLink: String
    /**
     * The last path segment of certificateLink, passed as the title when an audio file is played.
     */
    private lateinit var fileName: String

    /**
     * Set from the intent extra or from the loaded response; the response value "0" decides
     * whether the certificate name field is filled.
     */
    lateinit var isAttachmentMandatory: String

    /**
     * Holds the three localized course type labels in the order elearning, classroom, webinar, so
     * list index 0, 1, 2 matches course type codes "0", "1", "2".
     */
    private val courseTypeList = ArrayList<String>()
    /**
     * Local copy of the linked certificate under AbaraApp.folder; stays null when no link extra
     * was given.
     */
    var downloadedFile: File? = null
    /**
     * Absolute path of the accepted picked file, or empty until one passes CalculateFileSize;
     * uploaded both as the "file" param and as a File.
     */
    var filePath = ""
    /**
     * One of "0", "1", "2", or empty when no type has been chosen or loaded; sent as course_type.
     */
    private var courseTypeCode = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initHeader and setupViews touch the synthetic view
        // properties.
        setContentView(R.layout.activity_new_theme_add_external_certificate)
        initHeader()
        setupViews()
    }

    private fun setupViews() {
        val simpleElearningCT = getLabelMap()["elearning"]
        val simpleClassroomCT = getLabelMap()["classroom"]
        val simpleWebinarCT = getLabelMap()["webinar"]

        // Clearing first keeps a repeated setupViews from duplicating entries; each !! throws if
        // the label map lacks that key.
        courseTypeList.clear()
        courseTypeList.add(getLabelMap()["elearning"]!!)
        courseTypeList.add(getLabelMap()["classroom"]!!)
        courseTypeList.add(getLabelMap()["webinar"]!!)


        noteTextView.text = getLabelMap()["certificate_upload_file_format_note"]
        noteTextView.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
        txtFileName.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
        loadingProgressbar = LoadingProgressBar(this)

        btnSelectFile.backgroundTintList = ColorStateList.valueOf(getBrandColor())
        btnSelectFile.imageTintList =
            ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white))
        // The casts need both chip backgrounds to be GradientDrawable, otherwise a
        // ClassCastException stops setup.
        val cancelButtonDrawable = chipMsgCancel.background as GradientDrawable
        val submitButtonDrawable = chipMsgSend.background as GradientDrawable
        cancelButtonDrawable.setColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
        submitButtonDrawable.setColor(getBrandColor())
        chipMsgSend.text = getLabelMap()["submit"]
        chipMsgCancel.text = getLabelMap()["cancel"]
        // A trailing "*" or the star_txt format marks the fields that submit validates as
        // required.
        edtCertificateLabel.hint = getLabelMap()["certificate_name"] + "*"
        edtCertificateDescriptionLabel.hint = getLabelMap()["certificate_description"]
        edtCourseNameLabel.hint = String.format(getString(R.string.star_txt), getLabelMap()["course_name"])
        edtCourseTypeInputLayout.hint = getLabelMap()["course_type"]
        edtIssueOnLabel.hint = getLabelMap()["issued_on"] + "*"
        txtValidTill.text = String.format(getString(R.string.star_txt), getLabelMap()["valid_till"])
        rdoAlwaysValid.text = getLabelMap()["always_valid"]
        rdoAlwaysValid.buttonTintList =
            ColorStateList.valueOf(SharedPreferenceUtil.getBrandColor())
        rdoValidTillDate.text = getLabelMap()["valid_till_date"]
        rdoValidTillDate.buttonTintList =
            ColorStateList.valueOf(SharedPreferenceUtil.getBrandColor())
        edtAverageScoreLabel.hint = getLabelMap()["average_score"]
        edtCreditsLabel.hint = getLabelMap()["credits_ceus"]
        edtCourseTypeInputLayout.boxStrokeColor =
            ContextCompat.getColor(this, R.color.colorLightThemeSubTextColor)
        edtCourseTypeInputLayout.setHintTextColor(
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    this,
                    R.color.colorLightThemeSubTextColor
                )
            )
        )

        chipMsgSend.setOnClickListener(this)
        chipMsgCancel.setOnClickListener(this)
        edtIssuedOn.setOnClickListener(this)
        edtValidTillDate.setOnClickListener(this)
        edtCourseType.setOnClickListener(this)
        rdoAlwaysValid.setOnClickListener(this)
        rdoValidTillDate.setOnClickListener(this)
        rdoAlwaysValid.setOnCheckedChangeListener(this)
        rdoValidTillDate.setOnCheckedChangeListener(this)
        downloadImageView.setImageResource(R.drawable.ic_view)
        loadingProgressBar = LoadingProgressBar(this)
        profileViewModel = ViewModelProvider.NewInstanceFactory().create(
            ProfileDetailViewModel::class.java
        )

        // Keeps certificateDescription current with every edit, since uploadCertificate reads the
        // field, not the editor.
        edtCertificateDescription.setOnTextChangeListener {
            certificateDescription = it!!
        }
        // Derives the cached file name from the link. For "a/b/cert.pdf", lastIndexOf("/") is 3,
        // so fileName is "cert.pdf". A link with no slash gives -1, so the whole link becomes the
        // name.
        if (intent.hasExtra("certificate_link")) {
            certificateLink = intent.getStringExtra("certificate_link") ?: ""
            val lastSlashIndex = certificateLink.lastIndexOf("/")
            fileName = certificateLink.substring(lastSlashIndex + 1)
            downloadedFile = File(AbaraApp.folder + File.separator + fileName)
        } else {
            // Without a link there is nothing to view or download, so the icon is hidden; this
            // also keeps its click listener, which dereferences downloadedFile, out of reach.
            downloadImageView.visibility = View.GONE
        }

        if (intent.hasExtra(AppConstants.IS_ATTACHMENT_MANDATORY)) {
            // toString() on a null extra yields the text "null" rather than throwing.
            isAttachmentMandatory = intent.getStringExtra(AppConstants.IS_ATTACHMENT_MANDATORY).toString()
        }

        btnSelectFile.setOnClickListener(this)

        // performClick runs for every touch event, but the picker opens only on ACTION_DOWN, so
        // one tap opens one dialog. Returning true consumes all touches, so the field itself never
        // handles them.
        edtIssuedOn.setOnTouchListener { _, event ->
            if (edtIssuedOn.performClick())
                if (event != null && event.action == MotionEvent.ACTION_DOWN) {
                    showDatePicker(tvDate = edtIssuedOn, listner = object : OnDateSelectedListener {
                        override fun onDateSelected(item: String) {
                            edtIssuedOn.setText(item)
                            // Clears the error that validateIssuedOn may have set on an earlier
                            // submit.
                            edtIssuedOn.error = null
                        }
                    })
                }
            true
        }

        // Same touch handling as the issued-on field: the picker opens on ACTION_DOWN only and
        // every touch is consumed.
        edtValidTillDate.setOnTouchListener { _, event ->
            if (edtValidTillDate.performClick())
                if (event != null && event.action == MotionEvent.ACTION_DOWN) {
                    showDatePicker(tvDate = edtValidTillDate, listner = object : OnDateSelectedListener {
                        override fun onDateSelected(item: String) {
                            edtValidTillDate.setText(item)
                        }
                    })
                }
            true
        }

        serialNo = intent.getStringExtra("serial_no") ?: ""

        // In edit mode, the icon shows "view" when a cached copy already exists and "download"
        // otherwise, and then the saved values are fetched.
        if (serialNo != "") {
            if (downloadedFile?.exists() == true) {
                downloadImageView.setImageResource(R.drawable.ic_view)
                downloadImageView.setColorFilter(getBrandColor(), PorterDuff.Mode.SRC_IN)
            } else {
                downloadImageView.setImageResource(R.drawable.download_3x)
            }
            loadCertificateInfo()
        }

        downloadImageView.setOnClickListener {
            // Opens the cached copy when it is a regular file; otherwise downloads the link, which
            // needs internet.
            if (downloadedFile!!.exists() && !downloadedFile!!.isDirectory) {
                openDownloadedFile(downloadedFile!!)
            } else {
                if (isInternetAvailable(this)) {
                    downloadFile(certificateLink, this@AddExternalCertificateActivity, "")
                } else {
                    showMessage(getLabelMap()["functionality_not_available"]!!)
                }
            }
        }
    }

    /**
     * Posts the serial number as CertificateId and fills the form from the observed response; only
     * status "true" changes the form, and every response hides the progress indicator.
     */
    private fun loadCertificateInfo() {
        loadingProgressbar.showProgress()
        val params = HashMap<String, String>()
        params["CertificateId"] = intent.getStringExtra("serial_no") ?: ""


        profileViewModel.getEditExternalCertificateInfo(params).observe(this, Observer { response ->
            loadingProgressbar.hideProgress()
            Log.e("response", "")
            if (response?.status == "true") {
                isAttachmentMandatory = response.data.isAttachmentMandatory
                // The name field is filled only when the loaded isAttachmentMandatory is "0".
                if (response.data.isAttachmentMandatory == "0") {
                    edtCertificateName.setText(response.data.name)
                }
                certificateDescription = response.data.description
                edtCertificateDescription.html =
                    certificateDescription
                edtCourseName.setText(response.data.courseName)
                // Maps the stored code to spinner position, courseTypeCode and label; a code other
                // than "0", "1" or "2" leaves all three untouched.
                when (response.data.courseType) {
                    "0" -> {
                        spMessageField.setSelection(0)
                        courseTypeCode = "0"
                        edtCourseType.setText(getLabelMap()["elearning"]!!)
                    }
                    "1" -> {
                        spMessageField.setSelection(1)
                        courseTypeCode = "1"
                        edtCourseType.setText(getLabelMap()["classroom"]!!)
                    }
                    "2" -> {
                        spMessageField.setSelection(2)
                        courseTypeCode = "2"
                        edtCourseType.setText(getLabelMap()["webinar"]!!)
                    }
                }
                edtIssuedOn.setText(response.data.issuedOn)
                // Checking a radio button fires onCheckedChanged, which clears edtValidTillDate
                // when rdoValidTillDate becomes checked, so the date must be set after the check,
                // as done here.
                if (response.data.validTill.isEmpty()) {
                    rdoAlwaysValid.isChecked = true
                } else {
                    rdoValidTillDate.isChecked = true
                    edtValidTillDate.setText(response.data.validTill)
                }
                edtAverageScore.setText(response.data.averageScore)
                // credit is turned into text with toString before it is shown.
                edtCredits.setText(response.data.credit.toString())

                // Showing the stored file name makes txtFileName non-empty, so validateFile passes
                // without a new file being picked.
                txtFileName.visibility = View.VISIBLE
                txtFileName.text = response.data.fileName
            }
        })
    }

    /**
     * Judges the file only by whether txtFileName shows text. On failure it writes the
     * "select_certificate" prompt into that same view in red.
     */
    private fun validateFile(): Boolean {
        val text: String = txtFileName.text.toString()
        return if (text.isEmpty()) {
            txtFileName.text = getLabelMap()["select_certificate"]
            txtFileName.setTextColor(ContextCompat.getColor(this, R.color.red))
            false
        } else {
            Log.e("testFile", "589")
            txtFileName.setTextColor(ContextCompat.getColor(this, R.color.colorDashboardText))
            true
        }
    }

    /**
     * Shows the label-map error on an empty name and clears it otherwise; the next two validators
     * follow the same pattern for their fields.
     */
    private fun validateCertificateName(): Boolean {
        val name: String = edtCertificateName.text.toString()
        return if (name.isEmpty()) {
            edtCertificateName.error = getLabelMap()["enter_certificate_name"]
            false
        } else {
            edtCertificateName.error = null
            true
        }
    }

    private fun validateCourseName(): Boolean {
        val name: String = edtCourseName.text.toString()
        return if (name.isEmpty()) {
            edtCourseName.error = getLabelMap()["enter_course_name"]
            false
        } else {
            edtCourseName.error = null
            true
        }
    }

    private fun validateIssuedOn(): Boolean {
        val issuedOn: String = edtIssuedOn.text.toString()
        return if (issuedOn.isEmpty()) {
            edtIssuedOn.error = getLabelMap()["select_issued_on_date"]
            false
        } else {
            edtIssuedOn.error = null
            true
        }
    }


    /**
     * Sets the header title, routes the back arrow through onClick and hides the forum icon.
     */
    private fun initHeader() {
        txtHeaderTitle.text = getLabelMap()["add_external_certificate"]
        imgBack.setOnClickListener(this)
        imgDiscussionForum.visibility = View.GONE
    }


    /**
     * Single click dispatcher for every view registered with this; ids without a branch, such as
     * the date fields, do nothing here.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imgBack -> {
                onBackPressed()
            }

            R.id.chipMsgCancel -> {
                finish()
            }

            // Opens a picker for any MIME type; the chosen Uri comes back in onActivityResult
            // under AppConstants.PICK_FILE.
            R.id.btnSelectFile -> {
                if (isInternetAvailable(this)) {
                    val intent = Intent()
                    intent.type = "*/*"
                    intent.action = Intent.ACTION_GET_CONTENT
                    startActivityForResult(
                        intent,
                        AppConstants.PICK_FILE
                    )
                } else {
                    showMessage(getLabelMap()["functionality_not_available"]!!)
                }
            }

            R.id.chipMsgSend -> {
                // All four validators run before the results are combined, so every empty field
                // shows its error at once instead of stopping at the first one.
                val isCertificateNameValid = validateCertificateName()
                val isCourseNameValid = validateCourseName()
                val isIssuedDateValid = validateIssuedOn()
                val isFileValid = validateFile()


                if (!isCertificateNameValid || !isCourseNameValid || !isIssuedDateValid || !isFileValid) {
                    return
                } else {
                    if (isInternetAvailable(this)) {
                        submit()
                    } else {
                        getLabelMap()["functionality_not_available"]?.let {
                            showMessage(
                                it
                            )
                        }
                    }
                }
            }

            // Opens the course type dialog; the chosen code is set inside its listener.
            R.id.edtCourseType -> {
                showCourseTypeFilter("course_type")
            }

            // Both radio buttons route through updateValidityOption, which sets tints and checked
            // states together.
            R.id.rdoAlwaysValid -> {
                updateValidityOption("alwaysValid")
            }

            R.id.rdoValidTillDate -> {
                updateValidityOption("validTillDate")
            }
        }
    }

    /**
     * Shows the audio dialog for a local path with the given title.
     */
    private fun playAudio(filePath: String, strTitle: String) {
        AudioPlayerDialog(this, filePath, strTitle).show()
    }

    /**
     * Maps the picked label back to its code by comparing it with the label map. For position 1
     * the classroom label matches, so courseTypeCode becomes "1"; a label with no match gives an
     * empty code.
     */
    private fun showCourseTypeFilter(type: String) {
        val courseTypeDialog =
            FilterCourseDialog(this, courseTypeList, type, object : FilterCourseDialog.FilterDialogListener {
                override fun onFilterSelected(item: String, position: Int) {
                    val selectedItem: String = courseTypeList[position]

                    courseTypeCode = when (selectedItem) {
                        getLabelMap()["elearning"] -> "0"
                        getLabelMap()["classroom"] -> "1"
                        getLabelMap()["webinar"] -> "2"
                        else -> ""
                    }

                    edtCourseType.setText(item)
                }
            })
        // The layout params are copied from the window before show() and assigned after it, so the
        // MATCH_PARENT width is applied to the shown window.
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(courseTypeDialog.window?.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT

        val transparentBackground = ColorDrawable(Color.TRANSPARENT)
        val inset = InsetDrawable(transparentBackground, 60) // margin on all four sides
        courseTypeDialog.window!!.setBackgroundDrawable(inset)

        courseTypeDialog.show()

        val window: Window? = courseTypeDialog.window
        window?.apply {
            attributes = lp
        }
    }

    /**
     * An empty serialNo selects the add endpoint; any other value selects the update endpoint with
     * serialNo as certificate_id.
     */
    private fun submit() {
        val url: String = when (serialNo) {
            "" -> "/api/add_external_certificate"
            else -> "/api/external_certificate_update_action"
        }
        uploadCertificate(url)
    }

    /**
     * Collects the form into string params and sends them with File(filePath) under the key
     * "file". Success shows a toast, sets result code 502 and closes the screen; any other status
     * only hides the progress indicator.
     */
    private fun uploadCertificate(url: String) {
        loadingProgressbar.showProgress()
        val params = HashMap<String, String>()
        params["course_type"] = courseTypeCode
        params["issued_on"] = edtIssuedOn.text.toString()
        params["is_mobile_app"] = "1"
        params["certificate_name"] = edtCertificateName.text.toString()
        params["course_name"] = edtCourseName.text.toString()
        // "Always valid" is sent as an empty valid_till; otherwise the typed date is sent.
        params["valid_till"] =
            when (rdoAlwaysValid.isChecked) {
                true -> ""
                else -> edtValidTillDate.text.toString()
            }
        params["certificate_description"] = certificateDescription
        params["average_score"] = edtAverageScore.text.toString()
        params["lang_id"] = SharedPreferenceUtil.readString("language_id")
        params["credits_ceus"] = edtCredits.text.toString()
        // Copies valid_till, which is always set just above, so toString never sees null here.
        params["cert_validity"] = params["valid_till"].toString()
        params["file"] = filePath
        params["certificate_id"] = serialNo


        profileViewModel.addUpdateExternalCertificate(
            url, params,
            File(filePath),
            "file"
        ).observe(this, Observer<ResponseModel> { response ->
            loadingProgressbar.hideProgress()
            Log.e("response", "")
            if (response.status == "true") {

                val toast = Toast.makeText(this, "Success !!!", Toast.LENGTH_SHORT)
                toast.show()
                setResult(502)
                finish()
            }
        })
    }

    /*-------------------------- file selection process--------------------------*/

    @SuppressLint("StaticFieldLeak")
    inner class CalculateFileSize constructor(val uri: Uri) : AsyncTask<Void, Void, String>() {

        /**
         * Set in doInBackground to the normalised file extension compared against extTypes.
         */
        lateinit var extension: String
        /**
         * Allowlist of normalised extensions; anything else is rejected as "invalid file format".
         */
        val extTypes =
            arrayOf(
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

        /**
         * Returns either the file's real path or a marker string: "invalid file format", "invalid
         * file size", or "" when the path cannot be resolved. Runs on a worker thread, so it
         * touches no views.
         */
        override fun doInBackground(vararg p0: Void?): String {

            val returnCursor: Cursor? = contentResolver.query(uri, null, null, null, null)
            val size = returnCursor?.use { cursor ->
                cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
                // Size is the SIZE column as text, or "" when the column is missing, the cursor is
                // empty or the query returns null.
                if (sizeIndex != -1 && cursor.moveToFirst()) cursor.getLong(sizeIndex).toString() else ""
            } ?: ""


            val mimeType = contentResolver.getType(uri) ?: ""
            Log.e("extension", mimeType)
            // Takes the MIME subtype, then maps Office subtypes to extensions. For example,
            // "application/vnd.ms-powerpoint" gives "vnd.ms-powerpoint", which becomes "ppt";
            // "audio/mpeg" gives "mpeg", which becomes "mp3"; "image/png" stays "png".
            extension = mimeType.substringAfterLast("/")

            extension = when {
                extension.contains("powerpoint") -> {
                    "ppt"
                }
                // Compares only the last dotted segment because the pptx and xlsx subtypes also
                // contain "officedocument". The docx subtype ends in ".document" and matches here,
                // while "...presentationml.presentation" and "...spreadsheetml.sheet" fall through
                // to their own branches.
                extension.substringAfterLast('.') == "document" -> {
                    "docx"
                }
                extension.contains("msword") -> {
                    "doc"
                }
                extension.contains("excel") -> {
                    "xls"
                }
                extension.contains("presentation") -> {
                    "pptx"
                }
                extension.contains("sheet") -> {
                    "xlsx"
                }
                // "mpeg" becomes mp3 only for audio, so "video/mpeg" stays "mpeg" and fails the
                // allowlist.
                extension == "mpeg" && mimeType.startsWith("audio/") -> {
                    "mp3"
                }
                else -> {
                    extension
                }
            }


            return if (extension in extTypes) {
                // A missing or non-numeric size becomes Double.MAX_VALUE, so a file whose size
                // cannot be read is always rejected as too large.
                if ((size.toDoubleOrNull() ?: Double.MAX_VALUE)
                    <= AppConstants.UPLOAD_SIZE_LIMIT
                    * AppConstants.BYTES
                ) {
                    // A null path becomes "", which onPostExecute reports as an invalid format.
                    RealFilePath.getPath(this@AddExternalCertificateActivity, uri) ?: ""
                } else {
                    "invalid file size"
                }
            } else {
                "invalid file format"
            }
        }

        /**
         * Runs on the UI thread before doInBackground, so showing the indicator here is allowed.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            loadingProgressbar.showProgress()
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            loadingProgressbar.hideProgress()
            // doInBackground always returns a non-null string, so the !! holds. picked receives
            // either a real path or one of the two marker strings checked below.
            val picked = result!!

            try {
                if (picked == "invalid file format" || picked == "") {
                    showMessage(getLabelMap()["upload_valid_file_format_short"]!!)
                } else if (picked == "invalid file size") {
                    showMessage(getLabelMap()["upload_permissible_file_size"]!!)
                } else {
                    // Only an accepted path reaches filePath. For "/storage/x/cert.pdf", the view
                    // shows "cert.pdf" in the normal text colour, replacing any red prompt from
                    // validateFile.
                    filePath = picked
                    txtFileName.text = filePath.substring(filePath.lastIndexOf('/') + 1)
                    txtFileName.setTextColor(
                        ContextCompat.getColor(
                            this@AddExternalCertificateActivity,
                            R.color.colorDashboardText
                        )
                    )
                }
            } catch (e: Exception) {
                // Hides the progress indicator again and shows a toast when handling the result
                // throws.
                loadingProgressbar.hideProgress()
                e.printStackTrace()
                Toast.makeText(
                    this@AddExternalCertificateActivity,
                    "Unable to get file",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Requires the spinner's item view to be an AppCompatTextView; the cast throws otherwise,
     * including when view is null.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        courseType =
            ((view as AppCompatTextView).text).toString()
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    /**
     * Handles the toolbar home button as back and reports every item as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return true
    }

    /**
     * Does nothing unless storage permission is granted and a temp path is produced. Video, image
     * and PDF viewers get the temp path, while audio gets the original path. Because "video" is
     * checked before "audio", and the exact "application/pdf" type is checked before the generic
     * openFile fallback, that order picks the viewer.
     */
    private fun openDownloadedFile(filePath: File) {
        val isPermissionGiven =
            checkPermissionForStorage(
                this@AddExternalCertificateActivity
            )
        if (isPermissionGiven) {
            val tmpUri = getTempFile(filePath)?.absolutePath
            if (filePath.exists() && filePath.canRead() && tmpUri != null && tmpUri != "") {

                val fileType = getMimeType(filePath.absolutePath)
                if (fileType.contains("video"))
                    openVideo(tmpUri)
                else if (fileType.contains("audio")) {
                    playAudio(
                        filePath.absolutePath, fileName
                    )
                } else if (fileType.contains(
                        "image/png"
                    ) || fileType.contains(
                        "image/jpg"
                    ) || fileType.contains(
                        "image/jpeg"
                    )
                )
                    openImage(tmpUri)
                else if (fileType == "application/pdf") {
                    openPdf(tmpUri)
                } else {
                    openFile(this, fileType, tmpUri)
                }
            }
        }
    }

    /**
     * Sends the path as the "image" extra with IS_LEARNING_OBJECT false.
     */
    private fun openImage(tmpUri: String) {
        val intent = Intent(
            this@AddExternalCertificateActivity,
            MediaPlayerActivity::class.java
        )
        intent.putExtra("image", tmpUri)
        intent.putExtra("IS_LEARNING_OBJECT", false)
        startActivity(intent)
    }

    /**
     * Starts the PDF viewer for a result with request code 33, which onActivityResult has no
     * branch for.
     */
    private fun openPdf(tmpUri: String) {
        val intent = Intent(
            this@AddExternalCertificateActivity,
            OfflinePdfViewerActivity::class.java
        )
        intent.putExtra("link", tmpUri)
        intent.putExtra("IS_LEARNING_OBJECT", true)
        startActivityForResult(intent, 33)
    }

    /**
     * Sends the path as the "video" extra with an empty fullScreenInd.
     */
    private fun openVideo(filePath: String) {
        val intent = Intent(
            this@AddExternalCertificateActivity,
            MediaPlayerActivity::class.java
        )
        intent.putExtra("fullScreenInd", "")
        intent.putExtra("IS_LEARNING_OBJECT", false)
        intent.putExtra("video", filePath)
        startActivity(intent)
    }

    /**
     * Tints the chosen option with the brand colour and the other with colorPrimaryDark, and sets
     * both checked states explicitly. Each isChecked change also fires onCheckedChanged, which
     * shows or hides the date field.
     */
    private fun updateValidityOption(selectedFormat: String) {

        when (selectedFormat) {
            "alwaysValid" -> {
                rdoAlwaysValid.buttonTintList =
                    ColorStateList.valueOf(getBrandColor())
                rdoValidTillDate.buttonTintList =
                    ColorStateList.valueOf(
                        getColor(R.color.colorPrimaryDark)
                    )
                rdoAlwaysValid.isChecked = true
                rdoValidTillDate.isChecked = false
            }

            "validTillDate" -> {
                rdoAlwaysValid.buttonTintList =
                    ColorStateList.valueOf(
                        getColor(R.color.colorPrimaryDark)
                    )
                rdoValidTillDate.buttonTintList =
                    ColorStateList.valueOf(getBrandColor())
                rdoAlwaysValid.isChecked = false
                rdoValidTillDate.isChecked = true
            }
        }
    }

    /**
     * Recomputes downloadedFile from the url's last segment, which is also the name passed to the
     * download, so the later encryption reads the file just written. Nothing happens without
     * storage permission.
     */
    fun downloadFile(
        url: String,
        context: Context,
        tag: String? = null,
    ) {
        downloadedFile =
            File(AbaraApp.folder + File.separator + url.substringAfterLast("/"))

        //check permission
        val isPermissionGranted =
            checkPermissionForStorage(context)
        if (isPermissionGranted) {
            loadingProgressBar.showProgress()
            // Initialises the library with the application context obtained through Realm's facade
            // before each download.
            AndroidNetworking.initialize(SyncObjectServerFacade.getApplicationContext())
            AndroidNetworking.download(
                url,
                AbaraApp.folder + File.separator,
                url.substringAfterLast("/")
            )
                .setTag(tag)
                .setPriority(Priority.MEDIUM)
                .build()
                .startDownload(object : DownloadListener, com.androidnetworking.interfaces.DownloadListener {
                    override fun onDownloadComplete() {
                        // The file work runs off the UI thread; UI work is wrapped in
                        // runOnUiThread so it runs on the main thread.
                        Thread {
                            // encrypt the downloaded file and save it in place
                            val secretKey = getSecretKey()
                            // The file's bytes are read, encrypted with getSecretKey and written
                            // back to the same path, all off the main thread.
                            val bytes = encrypt(
                                secretKey, downloadedFile?.readBytes()
                            )
                            downloadedFile?.absolutePath?.let {
                                saveFile(bytes, it)
                            }
                            // Only after the file is rewritten does the icon switch to "view" with
                            // the brand tint, so a later tap opens the stored copy.
                            context.runOnUiThread {
                                loadingProgressBar.hideProgress()

                                downloadImageView.setImageResource(
                                    R.drawable.ic_view
                                )
                                downloadImageView.setColorFilter(
                                    getBrandColor(),
                                    PorterDuff.Mode.SRC_IN
                                )

                            }
                        }.start()
                    }

                    // A failed download deletes any partial file at the target path, so the icon's
                    // next tap downloads again rather than opening a broken file.
                    override fun onError(anError: ANError?) {
                        //delete download corrupted file if already exist
                        if (downloadedFile != null && downloadedFile!!.exists())
                            downloadedFile?.delete()

                        context.runOnUiThread {
                            loadingProgressBar.hideProgress()
                            Toast.makeText(
                                this@AddExternalCertificateActivity,
                                getLabelMap()["the_service_is_currently_not_available"],
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                    // This method comes from android.webkit.DownloadListener, which the listener
                    // object also implements, and is left empty.
                    override fun onDownloadStart(
                        url: String?,
                        userAgent: String?,
                        contentDisposition: String?,
                        mimetype: String?,
                        contentLength: Long,
                    ) {

                    }
                })
        }
    }

    /*------------------------file selection process end -----------------------*/
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Handles only PICK_FILE and ignores resultCode. A cancelled pick has null data, so the
        // let skips it; any exception here is swallowed before super runs.
        try {
            when (requestCode) {
                AppConstants.PICK_FILE -> {
                    // Starts the background type and size check on the picked Uri; its result
                    // updates filePath on the UI thread.
                    data?.data?.let { CalculateFileSize(data.data!!).execute() }
                }
            }
        } catch (ex: Exception) {
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Reacts only to a button becoming checked. "Always valid" hides the date field; "valid till
     * date" shows it and clears its text, so any date set before the check is lost.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {

        if (buttonView != null && (buttonView.id == rdoAlwaysValid.id)
            && isChecked
        ) {
            edtValidTillDate.visibility = View.GONE
        } else if (buttonView != null && (buttonView.id == rdoValidTillDate.id)
            && isChecked
        ) {
            edtValidTillDate.visibility = View.VISIBLE
            edtValidTillDate.setText("")
        }
    }
}
