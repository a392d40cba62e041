package com.prilatec.learninghub.mycourses.views

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.media.MediaPlayer
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.prilatec.learninghub.R
import com.prilatec.learninghub.application.AbaraApp
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.commonactivities.OfflinePdfViewerActivity
import com.prilatec.learninghub.dialogs.AddNotesDialog
import com.prilatec.learninghub.dialogs.AskTheExpertDialog
import com.prilatec.learninghub.models.Instructors
import com.prilatec.learninghub.models.coursedetails.CourseDetails
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.utils.AppConstants
import com.prilatec.learninghub.utils.isInternetAvailable
import com.github.clans.fab.FloatingActionMenu
import com.google.android.material.floatingactionbutton.FloatingActionButton
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip
import java.io.File
import java.util.ArrayList
import org.apache.commons.io.FilenameUtils

/**
 * Course detail screen. It handles the floating menus, unenrolling, notes, ask-the-expert queries
 * and certificate download or offline viewing.
 */
class CourseDetailsActivity : BaseActivity(), MediaPlayer.OnPreparedListener,
    MediaPlayer.OnCompletionListener, View.OnClickListener {

    private var courseId: String? = null

            /**
             * Shows the close icon while the menu is open and the "more" icon while it is closed,
             * then tints it white again after each swap.
             */
            private fun updateFabMenuIcon(activity: CourseDetailsActivity,isOpen:Boolean) {
                    activity.findViewById<FloatingActionMenu>(R.id.fabMenu)
                            .getMenuIconView()
                            .setImageResource(if (isOpen) R.drawable.ic_close_large else R.drawable.ic_more)
                    activity.findViewById<FloatingActionMenu>(R.id.fabMenu).menuIconView.setColorFilter(
                            ContextCompat.getColor(activity, R.color.white));
            }

            /**
             * Anchors a non-animated, arrowless tooltip at the course-type button and fills it
             * with courseType, which may be empty.
             */
            private fun showCourseTypeTooltip(activity: CourseDetailsActivity,view: View) {
                    val tooltip = SimpleTooltip.Builder(activity)
                            .anchorView(activity.findViewById<FloatingActionButton>(R.id.fabCourseType))
                            .gravity(Gravity.END)
                            .animated(false)
                            .textColor(R.color.white)
                            .transparentOverlay(false)
                            .ignoreOverlay(true)
                            .showArrow(false)
                            .animated(false)
                            .contentView(R.layout.layout_tooltip)
                            .backgroundColor(ContextCompat.getColor(activity, R.color.white))
                            .transparentOverlay(false)
                            .build()
                    tooltip.findViewById<TextView>(R.id.textViewTooltip).setText(activity.courseType)
                    tooltip.show()
            }

            /**
             * Tablet counterpart of updateFabMenuIcon, acting on fabMenuTablet.
             */
            private fun updateTabletFabMenuIcon(activity: CourseDetailsActivity,isOpen:Boolean) {
                    activity.findViewById<FloatingActionMenu>(R.id.fabMenuTablet)
                            .getMenuIconView()
                            .setImageResource(if (isOpen) R.drawable.ic_close_large else R.drawable.ic_more)
                    activity.findViewById<FloatingActionMenu>(R.id.fabMenuTablet).menuIconView.setColorFilter(
                            ContextCompat.getColor(activity, R.color.white));
            }
        /**
         * Builds the same tooltip as showCourseTypeTooltip.
         */
        private fun showCourseTypeInfo(activity: CourseDetailsActivity,view: View) {
                    val tooltip = SimpleTooltip.Builder(activity)
                            .anchorView(activity.findViewById<FloatingActionButton>(R.id.fabCourseType))
                            .gravity(Gravity.END)
                            .animated(false)
                            .textColor(R.color.white)
                            .transparentOverlay(false)
                            .ignoreOverlay(true)
                            .showArrow(false)
                            .animated(false)
                            .contentView(R.layout.layout_tooltip)
                            .backgroundColor(ContextCompat.getColor(activity, R.color.white))
                            .transparentOverlay(false)
                            .build()
                    tooltip.findViewById<TextView>(R.id.textViewTooltip).setText(activity.courseType)
                    tooltip.show()
            }
    internal var fromUpcoming: Boolean = false
    private var isOfflineMode: Boolean = false
    private var limitless:Boolean=false
    private var authToken: String = ""
    var instructorList: ArrayList<Instructors>? = null
    internal lateinit var courseDetailsGson: CourseDetails
    private var courseType: String = ""
    private lateinit var courseCompletionId: String
    private var certificateStatus: Int = 0
    private var activeFragmentName: String = ""

    private fun readIntentExtras() {
        courseId = intent.getStringExtra("courseId")
        // intent.extras!! throws if the activity was started without any extras. A missing
        // "l_path_id" leaves authToken empty.
        authToken = if (intent.extras!!.containsKey("l_path_id")) {
            intent.getStringExtra("l_path_id") ?: ""
        } else {
            ""
        }

        isOfflineMode = intent.getBooleanExtra(getString(R.string.fromMessageDetails), false)

        fromUpcoming = intent.getBooleanExtra(getString(R.string.from_upcoming), false)
        // activeFragmentName stays empty unless the caller supplied "load fragment".
        if (intent?.extras?.getString("load fragment") != null) {
            activeFragmentName = intent?.extras?.getString("load fragment") ?: "learning fragment"
        }


    }

    /**
     * Passes courseDetails through as is, even if it is null.
     */
    private fun onCourseInfoClick(activity: CourseDetailsActivity, view: View) {
        activity.showCourseInfoDialog(activity.courseDetailsGson.courseDetails)
    }

    private fun setupHeader() {
        findViewById<TextView>(R.id.txtHeaderTitle).text = getLabelMap()["course_details"]
        findViewById<ImageView>(R.id.imgBack).setOnClickListener(this)
        findViewById<ImageView>(R.id.imgDiscussionForum).setOnClickListener(this)

    }

    private fun onCourseButtonClick(activity: CourseDetailsActivity, view: View) {
        // Unenroll handling runs only while the button shows the localized "unenroll" label, so
        // the check follows the current label map.
        if (activity.findViewById<Button>(R.id.btnCourse).text == activity.getLabelMap()["unenroll"]) {
            val message = when {
                // With unenrollBtn 1 and unEnrollAllowed not 1, the confirm dialog opens when
                // online. Offline, a "not available" message is shown. With unEnrollAllowed 1, the
                // info message is shown instead.
                activity.courseDetailsGson.courseDetails?.unenrollBtn == 1 -> {
                    if (activity.courseDetailsGson.unEnrollAllowed != 1) {
                        if (isInternetAvailable(activity)) {
                            activity.showUnEnrollDialog()
                            return
                        }
                        activity.getLabelMap()["functionality_not_available"]
                    } else {
                        activity.getLabelMap()["unenroll_new_msg"]
                    }
                }
                activity.courseDetailsGson.courseDetails?.unenrollBtn == 2 -> {
                    activity.getLabelMap()["unenroll_new_msg"]
                }
                else -> return
            }
            // message!! throws if the label map has no entry for the chosen key.
            activity.showMessage(message!!)
        }
    }

    private fun showAddNotesDialog(previousNote: String?) {

        val addNotesAdapterListener = object : AddNotesDialog.AddNotesAdapterListener {
            override fun addNotes(notesText: String) {
                saveNote(notesText)
            }
        }


        // previousNote!! throws on null, so callers must pass at least an empty string.
        val dialog =
            AddNotesDialog(this@CourseDetailsActivity, previousNote!!, addNotesAdapterListener)
        val wmlp = WindowManager.LayoutParams()
        wmlp.copyFrom(dialog.window?.attributes)
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT
        val back = ColorDrawable(Color.TRANSPARENT)
        // The transparent background with a 60 px inset leaves a margin around the full-width
        // dialog.
        val inset = InsetDrawable(back, 60)
        dialog.window!!.setBackgroundDrawable(inset)
        dialog.show()
        // The layout params are applied again after show(), so the MATCH_PARENT width holds once
        // the window is laid out.
        dialog.window?.setAttributes(wmlp)
    }

    private fun handleUnenrollClick(activity: CourseDetailsActivity,view: View) {
        val message = when {
            activity.courseDetailsGson.courseDetails?.unenrollBtn == 1 -> {
                if (activity.courseDetailsGson.unEnrollAllowed != 1) {
                    if (isInternetAvailable(activity)) {
                        activity.showUnEnrollDialog()
                        return
                    }
                    activity.getLabelMap()["functionality_not_available"]
                } else {
                    activity.getLabelMap()["unenroll_new_msg"]
                }
            }
            activity.courseDetailsGson.courseDetails?.unenrollBtn == 2 -> {
                activity.getLabelMap()["unenroll_new_msg"]
            }
            else -> return
        }
        activity.showMessage(message!!)
    }

    private fun showAskTheExpertDialog(courseIdValue: String, sessionIdValue: String?, instructorList1: ArrayList<Instructors>) {
        // instructorList is refilled from courseDetailsGson on every call. It throws if the server
        // sent no instructor list.
        instructorList = courseDetailsGson.instructorList!!
        val askTheExpertDialog = AskTheExpertDialog(
            this@CourseDetailsActivity,
            courseId!!,
            sessionIdValue!!,
            courseDetailsGson.instructorField == true,
            instructorList!!,
            object :
                AskTheExpertDialog.LearningObjectAdapterListener {
                override fun getParameters(
                    filePath: String,
                    courseId: String,
                    titleStr: String,
                    descriptionStr: String,
                    sessionId: String,
                    queryId: String,
                    status: String,
                    instructorIdValue: Int
                ) {

                    if (isInternetAvailable(this@CourseDetailsActivity)) {

                        // queryId and status are always sent empty here, whatever the dialog
                        // passes in.
                        val paramsMap = buildParamsMap(
                            filepath = filePath,
                            courseId = courseId,
                            titleStr = titleStr,
                            descriptionStr = descriptionStr,
                            sessionId = sessionId,
                            queryId = "",
                            status = "",
                            instructorValue = instructorIdValue.toString()
                        )
                        submitQueryFile(paramsMap)

                    } else {
                        showMessage(
                            getLabelMap()["functionality_not_available"]!!
                        )
                    }
                }

                override fun showErrorMessage(message: String) {
                    displayMessage(message)
                }

                override fun showFileAttachment() {

                    if (isInternetAvailable(this@CourseDetailsActivity)) {
                        val intent = Intent()
                        // Picks any MIME type. The chosen file comes back through onActivityResult
                        // under AppConstants.PICK_FILE.
                        intent.type = "*/*"
                        intent.action = Intent.ACTION_PICK
                        startActivityForResult(intent, AppConstants.PICK_FILE)
                    } else {
                        showMessage(getLabelMap()["functionality_not_available"]!!)
                    }
                }

                // Forwards the dialog's own instructor list, not the activity field, to the filter
                // popup.
                override fun showInstuctorListPopUp(instructorList: ArrayList<Instructors>) {
                    showInstructorFilter(instructorList)
                }
            })
        val wmlp = WindowManager.LayoutParams()
        wmlp.copyFrom(askTheExpertDialog.window?.attributes)
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT
        val back = ColorDrawable(Color.TRANSPARENT)
        val inset = InsetDrawable(back, 60)
        askTheExpertDialog.window!!.setBackgroundDrawable(inset)
        askTheExpertDialog.show()
        askTheExpertDialog.window?.setAttributes(wmlp)
    }

    private fun onCertificateClick(activity: CourseDetailsActivity,view: View) {
        // certificateStatus is reset to 0 on every click, before any download starts.
        activity.certificateStatus = 0
        if (!activity.limitless) {
            // The cached certificate for the non-limitless case is expected at AbaraApp.folder
            // plus the courseCompletionId with a ".pdf" suffix; whether it exists decides every
            // branch below.
            val course = "" + AbaraApp.folder + File.separator + "/" + activity.courseCompletionId + ".pdf"
            val file = File(course)
            println("is limitless on click ${activity.limitless}")
            // When online, an existing cached copy is deleted and downloaded again, so the newest
            // certificate replaces it.
            if (file.exists() && isInternetAvailable(activity)) {
                file.deleteRecursively()
                if (!activity.limitless) {
                    activity.downloadCertificate(false)
                } else {
                    activity.downloadCertificate(true)
                }
            } else if (file.exists() && !isInternetAvailable(activity)) {
                if (activity.limitless) {
                    val realmDb = RealmDb()
                    val offlinePdfViewerActivity = Intent(activity, OfflinePdfViewerActivity::class.java)
                    offlinePdfViewerActivity.putExtra(
                        activity.getString(R.string.link),
                        realmDb.readLimitlessPath(activity.courseCompletionId)
                    )
                    activity.startActivity(offlinePdfViewerActivity)
                } else {
                    activity.openCertificatePdf(course)
                }
            } else if (!file.exists() && isInternetAvailable(activity)) {
                if (!activity.limitless) {
                    activity.downloadCertificate(false)
                } else {
                    activity.downloadCertificate(true)
                }
            } else {
                // With no file and no connection, nothing is shown to the user; the fact is only
                // printed.
                println("certificate not available")
            }
        } else {
            // Limitless certificates do not use the fixed path; their location comes from the
            // stored limitless path for this courseCompletionId.
            val realmDb = RealmDb()
            var link = ""

            // If reading the stored path throws, link stays empty, and the empty-link check
            // further down then suppresses the message.
            try {
                link = realmDb.readLimitlessPath(activity.courseCompletionId)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val file = File(link)
            if (file.exists() && isInternetAvailable(activity)) {
                file.deleteRecursively()
                if (!activity.limitless) {
                    activity.downloadCertificate(false)
                } else {
                    activity.downloadCertificate(true)
                }
            } else if (file.exists() && !isInternetAvailable(activity)) {
                    val offlinePdfViewerActivity =
                        Intent(activity, OfflinePdfViewerActivity::class.java)
                    offlinePdfViewerActivity.putExtra(
                        activity.getString(R.string.link),
                        link
                    )
                    activity.startActivity(offlinePdfViewerActivity)

            } else if (!file.exists() && isInternetAvailable(activity)) {
                    activity.downloadCertificate(true)
            } else {
                println("certificate not available")

                // The "not available" message appears only when a stored link exists but has no
                // file extension.
                if (!TextUtils.isEmpty(link)) {
                    if (TextUtils.isEmpty(FilenameUtils.getExtension(link))) {
                        activity.showMessage(activity.getLabelMap()["certificate_not_available"]!!)
                    }
                }
            }
        }
    }

}
