package com.prilatec.learninghub.mycourses.views

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.media.MediaPlayer
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import com.prilatec.learninghub.R
import com.prilatec.learninghub.application.AbaraApp
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.commonactivities.OfflinePdfViewerActivity
import com.prilatec.learninghub.dialogs.AssetsInfoDialog
import com.prilatec.learninghub.dialogs.ClassroomSessionAssetsInfoDialog
import com.prilatec.learninghub.dialogs.CourseInforDetailsDialog
import com.prilatec.learninghub.models.Instructors
import com.prilatec.learninghub.models.coursedetails.CourseDetails
import com.prilatec.learninghub.models.coursedetails.CourseDetails_
import com.prilatec.learninghub.models.coursedetails.ModulesDetail
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.isInternetAvailable
import java.io.File
import java.util.ArrayList
import org.apache.commons.io.FilenameUtils

/**
 * Shows a course's modules, session and certificate. Module taps open asset or classroom-session
 * dialogs, and certificates are served from a local file or downloaded again.
 */
class CourseDetailsActivity : BaseActivity(), MediaPlayer.OnPreparedListener,
    MediaPlayer.OnCompletionListener, View.OnClickListener {


    private var courseId: String? = null
    lateinit var instructorList: ArrayList<Instructors>
    lateinit var courseDetailsGson: CourseDetails
    private var progressBarPercentage: String = ""
    private var certificateStatus = 0
    private var limitless: Boolean = false
    private lateinit var courseCompletionId: String

    /**
     * On Module click displays Assets Info dialog
     *
     * @param module the clicked module
     */
    fun showModuleDialog(module: ModulesDetail) {
        // A module id of "0" opens the classroom-session dialog. Any other id opens the assets
        // dialog.
        if (module.moduleId == "0") {
            if (courseDetailsGson.instructorField == false) {
                // A null courseDetails or null flag also differs from "0", so it takes this branch
                // too. The session is then looked up by id in sessionDetailsNew, and the method
                // returns whether or not an entry matched.
                if (courseDetailsGson.courseDetails?.isAllSessionAllowed != "0") {
                    // Throws if sessionDetailsNew is null, even when the map lookup would find
                    // nothing.
                    val test = courseDetailsGson.sessionDetailsNew!!.sessionDetailsHashMap
                    if (test != null) {
                        for ((id, sessionDetails) in test) {
                            // Map keys are strings, so the id is compared in its string form. A
                            // null classroomSessionId becomes "null" and matches no real key.
                            if (id == "${module.classroomSessionId}") {
                                val dialog3: Dialog = ClassroomSessionAssetsInfoDialog(
                                    this, sessionDetails, module, courseDetailsGson.courseDetails
                                )
                                val lp2 = WindowManager.LayoutParams()
                                lp2.copyFrom(dialog3.window?.attributes)
                                lp2.width = WindowManager.LayoutParams.MATCH_PARENT
                                lp2.height = WindowManager.LayoutParams.WRAP_CONTENT
                                val d = ColorDrawable(Color.TRANSPARENT)
                                // A transparent background inset by 60 px on every side leaves a
                                // margin around the full-width dialog.
                                val insetDrawable = InsetDrawable(d, 60)
                                dialog3.window!!.setBackgroundDrawable(insetDrawable)
                                // The size is applied after show() so that the MATCH_PARENT width
                                // applies to the window once it is shown. copyFrom keeps the
                                // window's other attributes.
                                dialog3.show()
                                dialog3.window?.attributes = lp2
                            }
                        }
                    }
                    return
                }
                // With no session or no session id, nothing is shown and no message is given.
                if (courseDetailsGson.sessionDetails == null) return
                if (courseDetailsGson.sessionDetails!!.sessionId == null) return
                val assetsAlertDialog: Dialog = ClassroomSessionAssetsInfoDialog(
                    this, courseDetailsGson.sessionDetails!!, module, courseDetailsGson.courseDetails
                )
                val lp2 = WindowManager.LayoutParams()
                lp2.copyFrom(assetsAlertDialog.window?.attributes)
                lp2.width = WindowManager.LayoutParams.MATCH_PARENT
                lp2.height = WindowManager.LayoutParams.WRAP_CONTENT
                val d = ColorDrawable(Color.TRANSPARENT)
                val insetDrawable = InsetDrawable(d, 60)
                assetsAlertDialog.window!!.setBackgroundDrawable(insetDrawable)
                assetsAlertDialog.show()
                assetsAlertDialog.window?.attributes = lp2
            } else {
                if (courseDetailsGson.instructorField == false) return
                if (courseDetailsGson.courseDetails?.isAllSessionAllowed != "0") {
                    val test = courseDetailsGson.sessionDetailsNew!!.sessionDetailsHashMap
                    if (test != null) {
                        for ((id, sessionDetails) in test) {
                            if (id == "${module.classroomSessionId}") {
                                val dialog3: Dialog = ClassroomSessionAssetsInfoDialog(
                                    this, sessionDetails, module, courseDetailsGson.courseDetails
                                )
                                val lp2 = WindowManager.LayoutParams()
                                lp2.copyFrom(dialog3.window?.attributes)
                                lp2.width = WindowManager.LayoutParams.MATCH_PARENT
                                lp2.height = WindowManager.LayoutParams.WRAP_CONTENT
                                val d = ColorDrawable(Color.TRANSPARENT)
                                val insetDrawable = InsetDrawable(d, 60)
                                dialog3.window!!.setBackgroundDrawable(insetDrawable)
                                dialog3.show()
                                dialog3.window?.attributes = lp2
                            }
                        }
                    }
                    return
                }
                if (courseDetailsGson.sessionDetails == null) return
                if (courseDetailsGson.sessionDetails!!.sessionId == null) return
                val assetsAlertDialog: Dialog = ClassroomSessionAssetsInfoDialog(
                    this, courseDetailsGson.sessionDetails!!, module, courseDetailsGson.courseDetails
                )
                val lp2 = WindowManager.LayoutParams()
                lp2.copyFrom(assetsAlertDialog.window?.attributes)
                lp2.width = WindowManager.LayoutParams.MATCH_PARENT
                lp2.height = WindowManager.LayoutParams.WRAP_CONTENT
                val d = ColorDrawable(Color.TRANSPARENT)
                val insetDrawable = InsetDrawable(d, 60)
                assetsAlertDialog.window!!.setBackgroundDrawable(insetDrawable)
                assetsAlertDialog.show()
                assetsAlertDialog.window?.attributes = lp2
            }

        } else {
            val assetsAlertDialog: Dialog = AssetsInfoDialog(
                this,
                module,
                object : AssetsInfoDialog.AssetsInfoDialogListener {
                    override fun onAssetAnswerClickListener() {
                        // The answer-sheet URL is built from the stored "base_url". The module id
                        // must be non-null here or this throws.
                        openWebAssessment(
                            "${SharedPreferenceUtil.readString("base_url")}/api/my_courses/launch_answersheet",
                            module.moduleId!!
                        )
                    }
                }
            )
            val lp2 = WindowManager.LayoutParams()
            lp2.copyFrom(assetsAlertDialog.window?.attributes)
            lp2.width = WindowManager.LayoutParams.MATCH_PARENT
            lp2.height = WindowManager.LayoutParams.WRAP_CONTENT
            val d = ColorDrawable(Color.TRANSPARENT)
            val insetDrawable = InsetDrawable(d, 60)
            assetsAlertDialog.window!!.setBackgroundDrawable(insetDrawable)
            assetsAlertDialog.show()
            assetsAlertDialog.window?.attributes = lp2
        }
    }

    private fun onCertificateClick2(v: View) {
        // Every click starts with certificateStatus at 0.
        certificateStatus = 0
        if (!limitless) {
            // The cached certificate is named after courseCompletionId with a ".pdf" suffix,
            // inside AbaraApp.folder.
            val path = AbaraApp.folder.toString() + File.separator + '/' + courseCompletionId + ".pdf"
            val f = File(path)
            println("is limitless on click $limitless")
            // When online, an existing copy is deleted and downloaded again, so the cached file is
            // refreshed on each online click.
            if (f.exists() && isInternetAvailable(this)!!) {
                f.deleteRecursively()
                if (!limitless) {
                    downloadCertificate(false)
                } else {
                    downloadCertificate(true)
                }
            } else if (f.exists() && !isInternetAvailable(this)!!) {
                if (limitless) {
                    val realmDb = RealmDb()
                    val i = Intent(this, OfflinePdfViewerActivity::class.java)
                    i.putExtra(
                        getString(R.string.link),
                        realmDb.readLimitlessPath(courseCompletionId)
                    )
                    startActivity(i)
                } else {
                    openCertificatePdf(path)
                }
            } else if (!f.exists() && isInternetAvailable(this)!!) {
                if (!limitless) {
                    downloadCertificate(false)
                } else {
                    downloadCertificate(true)
                }
            } else {
                println("certificate not available")
            }
        } else {
            // If the Realm lookup throws, filePath stays empty. File("") does not exist, so the
            // click downloads when online and otherwise falls through to the last branch.
            var filePath = ""
            val realmDb = RealmDb()
            try {
                filePath = realmDb.readLimitlessPath(courseCompletionId)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val f = File(filePath)
            if (f.exists() && isInternetAvailable(this)!!) {
                f.deleteRecursively()
                if (!limitless) {
                    downloadCertificate(false)
                } else {
                    downloadCertificate(true)
                }
            } else if (f.exists() && !isInternetAvailable(this)!!) {
                val i = Intent(this, OfflinePdfViewerActivity::class.java)
                i.putExtra(getString(R.string.link), filePath)
                startActivity(i)
            } else if (!f.exists() && isInternetAvailable(this)!!) {
                downloadCertificate(true)
            } else {
                println("certificate not available")
                // The message appears only for a stored path that is non-empty and has no file
                // extension. An empty path shows nothing.
                if (!TextUtils.isEmpty(filePath) && TextUtils.isEmpty(
                        FilenameUtils.getExtension(
                            filePath
                        )
                    )
                ) {
                    showMessage(labelMap["certificate_not_available"]!!)
                }
            }
        }
    }

    /**
     * Throws if courseDetailsInfo or the course's sessionDetails is null.
     */
    private fun showCourseInfoDialog(courseDetailsInfo: CourseDetails_?) {
        val instructorsInfoDialog: Dialog = CourseInforDetailsDialog(
            this,
            courseDetailsInfo!!,
            courseDetailsGson.sessionDetails!!,
            progressBarPercentage
        )
        val lp2 = WindowManager.LayoutParams()
        lp2.copyFrom(instructorsInfoDialog.window?.attributes)
        lp2.width = WindowManager.LayoutParams.MATCH_PARENT
        lp2.height = WindowManager.LayoutParams.WRAP_CONTENT
        val d = ColorDrawable(Color.TRANSPARENT)
        val insetDrawable = InsetDrawable(d, 60)
        instructorsInfoDialog.window!!.setBackgroundDrawable(insetDrawable)
        instructorsInfoDialog.show()
        instructorsInfoDialog.window?.attributes = lp2
    }

    private fun onLaunchSessionClick(view: View) {
        // isInternetAvailable returns a nullable value, and a null result throws here.
        if (!isInternetAvailable(this)!!) {
            showMessage(labelMap["functionality_not_available"]!!)
        } else {
            val sessionId = courseDetailsGson.sessionDetails!!.sessionId
            val instructors = courseDetailsGson.instructorList
            // A missing session id is sent as "0". A null instructorList throws when the dialog is
            // requested.
            val sessionIdValue =
                if (courseDetailsGson.instructorField != null && courseDetailsGson.instructorField!!) {
                    courseDetailsGson.sessionDetails!!.sessionId ?: "0"
                } else {
                    courseDetailsGson.sessionDetails!!.sessionId ?: "0"
                }
            showAskTheExpertDialog(
                courseId,
                sessionIdValue,
                instructors!!
            )
        }
    }

    private fun displayMessage(message: String) {
        showMessage(message)
    }

}
