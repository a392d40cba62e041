/*
 * Shows a local PDF whose file path arrives in the launching intent, optionally unlocked with a
 * password, and records how far the user got with the module it belongs to. On back, if course
 * context is present, a confirmation dialog asks whether the module is finished and maps the
 * answer to status "2" or "1". With a connection, that status goes to the server through
 * CourseDetailsViewModel and the screen closes only on a successful reply. Offline, the request is
 * queued in Realm and the cached course details are patched before closing. Password failures end
 * the screen in one of two ways, depending on whether a password was supplied.
 */
package com.prilatec.learninghub.commonactivities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider

import com.prilatec.learninghub.R
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.dialogs.ConfirmationDialog
import com.prilatec.learninghub.models.coursedetails.CourseDetails
import com.prilatec.learninghub.mycourses.viewmodels.CourseDetailsViewModel
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.isInternetAvailable
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.listener.OnErrorListener
import com.google.gson.Gson
import com.shockwave.pdfium.PdfPasswordException

import java.io.File

import org.json.JSONObject

class OfflinePdfViewerActivity : BaseActivity() {

    /**
     * When true, the header title is left blank and the back-press dialog appears even without a
     * module id.
     */
    private var isLearningObject: Boolean = false
    private var courseDetails: CourseDetails? = null
    private lateinit var loadingProgressBar: LoadingProgressBar
    private lateinit var courseDetailsViewModel: CourseDetailsViewModel
    private var courseId: String? = null
    private var moduleId: String? = null
    /**
     * Stays empty when the intent has no "completionID"; it is sent as-is in both the online
     * update and the queued offline body.
     */
    private var courseCompletionId: String = ""
    lateinit var link: String
    var password: String = ""

    /**
     * Expects a numeric string ("1" or "2" from the dialog), since it calls toInt, and needs
     * courseId and moduleId to be non-null. Online, the activity stays open with the progress bar
     * hidden unless the reply is non-null with status true.
     */
    private fun syncModuleStatus(module_status: String) {
        if (isInternetAvailable(this)) {
            loadingProgressBar.showProgress()
            courseDetailsViewModel.updateModuleStatus(
                courseId!!,
                moduleId!!,
                courseCompletionId,
                module_status.toInt()
            ).observe(this) {
                loadingProgressBar.hideProgress()
                if (it != null) {
                    if (it.status!!) {
                        finish()
                    }
                }
            }
        } else {
            // Offline, the status is stored for later and the screen closes at once, without
            // waiting for any confirmation.
            saveModuleStatusLocally(module_status)
            finish()
        }
    }

    /**
     * Builds the same fields the update endpoint takes, with every date field empty, and queues
     * the request with its URL and the Condition response type. It then rewrites the cached course
     * details so offline screens show the new status.
     */
    private fun saveModuleStatusLocally(module_status: String) {
        val body = JSONObject()
        body.put("course_id", courseId)
        body.put("module_id", moduleId)
        body.put("course_completion_id", courseCompletionId)
        body.put("first_access_date", "")
        body.put("last_access_date", "")
        body.put("completion_date", "")
        body.put("course_first_access_date", "")
        body.put("course_last_access_date", "")
        body.put("course_completion_date", "")
        body.put("completion_status", module_status.toInt())
        body.put("lang_id", SharedPreferenceUtil.readString("language_id"))
        val realmDb = RealmDb()
        realmDb.saveApiRequest(
            SharedPreferenceUtil.baseUrl + "/api/my_courses/update_module_status",
            com.prilatec.learninghub.models.condition.Condition::class.java, body
        )
        // If no course details are cached for this course, only the queued request is stored.
        val course_details = realmDb.readRealmCourseDetail(
            courseId!!, CourseDetails::class.java
        )
        // Every cached module whose id matches gets the new status string.
        course_details?.modulesDetails?.forEach {
            if (it.moduleId == moduleId) {
                it.moduleStatus = module_status
            }
        }
        if (course_details != null) {
            // The patched object is turned back into JSON so saveCourseDetailsLocally can read the
            // course key from it.
            val courseDetailsStr = Gson().toJson(course_details)
            saveCourseDetailsLocally(courseDetailsStr)
        }
    }

    /**
     * The storage key is read from course_details.course_id inside the JSON. org.json throws
     * JSONException if that path is absent.
     */
    private fun saveCourseDetailsLocally(response: String) {
        val realmDb = RealmDb()
        realmDb.saveCourseDetails(
            JSONObject(response).getJSONObject("course_details").get("course_id").toString(),
            response,
            CourseDetails::class.java
        )
    }


    private fun setupHeader() {
        findViewById<TextView>(R.id.txtHeaderTitle).text = if (isLearningObject) {
            ""
        } else {
            // Other screens get the localized "certificate" label as the title.
            Utils.getLabelMap(this)["certificate"]
        }
        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            // The back arrow goes through onBackPressed, so it triggers the same status dialog as
            // the system back key.
            onBackPressed()
        }
        findViewById<ImageView>(R.id.imgDiscussionForum).visibility =
            View.GONE

    }

    private fun showConfirmationDialog() {
        // "Yes" marks the module with status 2 and "No" with status 1. Either choice leads to
        // syncModuleStatus, which decides whether the screen closes.
        ConfirmationDialog(this,
            false,
            object : ConfirmationDialog.ConfirmationDialogListener {
                override fun onYesButtonClicked() {
                    syncModuleStatus("2")
                }

                override fun onNoButtonClicked() {
                    syncModuleStatus("1")
                }
            }).show()
    }

    override fun onBackPressed() {

        // The dialog needs a non-empty courseId plus either a non-empty moduleId or the
        // learning-object flag. For example, courseId "7" with a null moduleId and the flag false
        // falls through to the normal back behaviour.
        if (!courseId.isNullOrEmpty() && (!moduleId.isNullOrEmpty() || isLearningObject)) {
            showConfirmationDialog()
        } else {
            super.onBackPressed()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offline_pdf_viewer)
        loadingProgressBar = LoadingProgressBar(this)
        // NewInstanceFactory builds a fresh instance here rather than fetching one from the
        // activity's ViewModelStore.
        courseDetailsViewModel = ViewModelProvider.NewInstanceFactory().create(CourseDetailsViewModel::class.java)
        labelMap = Utils.getLabelMap(this)
        link = intent.getStringExtra(getString(R.string.link)) ?: ""
        Log.e("link==",link)
        if (intent.hasExtra("password")) {
            password = intent.getStringExtra("password") ?: ""

        }
        courseId = intent.getStringExtra(getString(R.string.courseId))
        moduleId = intent.getStringExtra(getString(R.string.moduleId))
        courseDetails = intent.getParcelableExtra("course_detail_model")
        if (intent.hasExtra("completionID")) {
            courseCompletionId = intent.getStringExtra("completionID") ?: ""
        }
        if (intent.hasExtra("IS_LEARNING_OBJECT")) {
            isLearningObject = intent.getBooleanExtra("IS_LEARNING_OBJECT", false)
        }
        setupHeader()


        // A path that does not exist skips loading entirely, leaving the viewer blank.
        if (File(link).exists()) {


            // The two configurations differ only in the password they pass and in how a password
            // error is handled.
            val pdfConfigurator = if (password.isEmpty()) {
                findViewById<PDFView>(R.id.pdfView).fromFile(File(link))
                    .onError(object : OnErrorListener {
                        override fun onError(t: Throwable?) {
                            // Without a password, a password exception means the file is
                            // encrypted. The path is handed back to the caller under result code
                            // 11 and the screen closes. Other errors are ignored.
                            if (t is PdfPasswordException) {
                                val intent = Intent()
                                intent.putExtra(getString(R.string.link), link)
                                setResult(11, intent)
                                finish()
                                Log.e("Pdf", "password error")
                            }
                        }
                    }).enableSwipe(true).swipeHorizontal(false).enableDoubletap(true)
                    .defaultPage(0)
            } else {
                findViewById<PDFView>(R.id.pdfView).fromFile(File(link)).enableSwipe(true)
                    .swipeHorizontal(false).onError(object : OnErrorListener {
                        override fun onError(t: Throwable?) {
                            // Here a password was supplied, so this exception means it was
                            // rejected. The user sees the localized message and the screen closes.
                            if (t is PdfPasswordException) {

                                Toast.makeText(
                                    this@OfflinePdfViewerActivity,
                                    labelMap["please_enter_valid_password"].toString(),
                                    Toast.LENGTH_SHORT
                                ).show()
                                finish()
                            }
                        }
                    }).enableDoubletap(true)
                    .defaultPage(0).password(password)
            }
            // Nothing renders until load is called on the finished configuration.
            pdfConfigurator.load()
        }

    }

    /**
     * The toolbar home button is routed through onBackPressed. Returning true marks every menu
     * item as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return true
    }
}
