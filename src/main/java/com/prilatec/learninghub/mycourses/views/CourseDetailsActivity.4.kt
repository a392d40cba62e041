package com.prilatec.learninghub.mycourses.views

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.media.MediaPlayer
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.prilatec.learninghub.R
import com.prilatec.learninghub.application.AbaraApp
import com.prilatec.learninghub.classroom.view.MyCoursesSessionDetailActivity
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.commonactivities.OfflinePdfViewerActivity
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.dialogs.DemoMaterialDialog
import com.prilatec.learninghub.downloadassets.views.DownloadAssetsDemoActivity
import com.prilatec.learninghub.models.condition.Condition
import com.prilatec.learninghub.models.coursedetails.CourseDetails
import com.prilatec.learninghub.models.loginhistory.LoginHistory
import com.prilatec.learninghub.models.userprofile.UserProfile
import com.prilatec.learninghub.mycourses.viewmodels.CourseDetailsViewModel
import com.prilatec.learninghub.navigation.viewmodels.NavigationItemsViewModel
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.splashpage.views.SplashScreenActivity
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.disableFCM
import com.prilatec.learninghub.utils.getBrandColor
import com.prilatec.learninghub.utils.isInternetAvailable
import com.onesignal.OneSignal
import io.realm.internal.SyncObjectServerFacade
import java.io.File
import org.apache.commons.io.FilenameUtils
import org.json.JSONObject

/**
 * Course details screen. It is its own media-player prepared/completion listener and click
 * listener. courseDetailsGson, moduleId and courseCompletionId are lateinit, so the helpers that
 * read them must run only after they are assigned.
 */
class CourseDetailsActivity : BaseActivity(),
    MediaPlayer.OnPreparedListener,
    MediaPlayer.OnCompletionListener, View.OnClickListener {
    lateinit var courseDetailsGson: CourseDetails
    lateinit var moduleId: String
    private var courseId: String? = null
    lateinit var loadingProgressBar: LoadingProgressBar
    private lateinit var courseCompletionId: String
    private var certificateStatus = 0
    private var authToken: String = ""
    private var audioDownloadStarted = false
    private var activeFragmentName: String = ""
    private lateinit var navigationItemsViewModel: NavigationItemsViewModel

    private lateinit var courseDetailsViewModel: CourseDetailsViewModel

    private fun openOfflinePdf(filePath: String) {
        val intent = Intent(this@CourseDetailsActivity, OfflinePdfViewerActivity::class.java)
        intent.putExtra(getString(R.string.link), filePath)
        startActivity(intent)
        overridePendingTransition(0, R.anim.fab_slide_out_to_left)
    }

    private fun openDownloadAssets() {
        val intent = Intent(this, DownloadAssetsDemoActivity::class.java)
        intent.putExtra("assestInfo", courseDetailsGson)
        startActivity(intent)
        overridePendingTransition(0, R.anim.fab_slide_out_to_left)
    }

    /**
     * Shows exactly one of the two roots: the offline panel or the main layout.
     */
    private fun setOfflineMode(isOffline: Boolean) {
        if (isOffline) {
            findViewById<RelativeLayout>(R.id.offlineContent).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.mainLayout).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.offlineContent).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.mainLayout).visibility = View.VISIBLE
        }
    }

    private fun openCertificateFile(path: File) {
        if (path.exists()) {
            openPdfViewer(path.absolutePath)
        } else {
            // A missing file with no extension shows the "certificate_not_available" label. That
            // label must be in the label map, or the !! below throws.
            if (!TextUtils.isEmpty(FilenameUtils.getExtension(path.toString()))) {
                certificateStatus = certificateStatus + 1
                try {

                    openCertificateFile(path)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                val mLabelMap = getLabelMap()
                val certificate = mLabelMap["certificate_not_available"]
                showMessage(certificate!! as String)
            }

        }
    }

    /**
     * A null history does nothing, and a null status counts as false. When login is not allowed,
     * the user is logged out at once. A login value of exactly "0" (case-sensitive) shows the
     * message dialog, whose OK also logs out. Any other value refreshes the navigation counts from
     * the profile.
     */
    private fun onLoginHistory(loginHistory: LoginHistory?) {
        if (loginHistory != null)
            if (loginHistory.status == true) {
                if (!loginHistory.isLoginAllowed) {
                    logoutUser()
                    return
                }
                if (!loginHistory.login.equals("0", false)) {
                    navigationItemsViewModel.getUserProfileInfo()
                        .observe(this, Observer {
                            onUserProfileResponse(it)
                        })
                } else {
                    showInformativeDialog(loginHistory.message)
                }
            } else {
                showInformativeDialog(loginHistory.message)
            }
    }

    private fun onUserProfileResponse(profile: UserProfile?) {
        if (profile != null) {
            navigationItemsViewModel.saveNavigationItemCounts(profile)
        }
    }
    /**
     * Without internet only a toast is shown and nothing is cleared. Local state is wiped only
     * when the server answers with login "0". Any other non-null answer leaves the session
     * untouched.
     */
    private fun logoutUser(){
        if (this.isInternetAvailable()) {
            loadingProgressBar.showProgress()
            val jsonObject = JSONObject()
            jsonObject.put("device_id", SharedPreferenceUtil.readString("device_id"))
            jsonObject.put("user_activity_id", SharedPreferenceUtil.getUserActivityId())
            navigationItemsViewModel.logoutUser(jsonObject).observe(this, Observer {
                if (it != null) {
                    if (it.login == "0") {
                        SharedPreferenceUtil.saveUserActivityId("")
                        disableFCM()
                        RealmDb().deleteRealmDatabases()
                        OneSignal.setSubscription(false)
                        SharedPreferenceUtil.remove("courses sort key")
                        SharedPreferenceUtil.remove("catalog sort key")
                        SharedPreferenceUtil.remove("base_url")
                        SharedPreferenceUtil.remove("brand_color")
                        SharedPreferenceUtil.remove("logged_in")
                        SharedPreferenceUtil.clear()
                        Toast.makeText(
                            this@CourseDetailsActivity,
                            "Please Enter Valid Portal Code",
                            Toast.LENGTH_SHORT
                        ).show()
                        val restartApp = Intent(this@CourseDetailsActivity, SplashScreenActivity::class.java)
                        // NEW_TASK with CLEAR_TASK drops the whole back stack, so the splash
                        // screen starts a fresh task.
                        restartApp.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(restartApp)
                        finish()
                    }

                } else {
                    Toast.makeText(
                        this@CourseDetailsActivity,
                        getLabelMap()["the_service_is_currently_not_available"],
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })
        } else {
            val toast = Toast.makeText(
                this,
                getString(R.string.internet_connection_required),
                Toast.LENGTH_SHORT
            )
            toast.show()

        }
    }




    private fun showDemoMaterialDialog(
        pdfUrl: String,
        fileSource: String,
        isLearnignObject: Boolean,
        mimoTypeVal: String,
        courseId: String,
        courseCompletionId: String,
        moduleID: String
    ) {
        // The dialog is stretched to full width. The 60 px inset on a transparent background keeps
        // a margin on every side.
        val dialog: Dialog = DemoMaterialDialog(
            this, pdfUrl, fileSource, isLearnignObject, mimoTypeVal,
            courseId, courseCompletionId, moduleID, demoMaterialDialogCallback()
        )
        val params = WindowManager.LayoutParams()
        val window = dialog.window

        params.copyFrom(window?.attributes)
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        val d = ColorDrawable(Color.TRANSPARENT)
        val insetDrawable = InsetDrawable(d, 60)
        dialog.window!!.setBackgroundDrawable(insetDrawable)
        dialog.show()
        // Width and height are applied after show(), once the window has its layout. Values set
        // earlier could be replaced when the dialog is shown.
        dialog.window?.attributes = params
    }

    private fun openDemoMaterial(
        src: String,
        type: String,
        isLearningObject: Boolean,
        moduleID: String,
        mimoTypeVal: String
    ) {
        // courseId must be non-null here, or !! throws. courseCompletionId must already be
        // assigned.
        showDemoMaterialDialog(
            src, type, isLearningObject, mimoTypeVal,
            courseId!!, courseCompletionId, moduleID
        )
    }

    private fun openPdfViewer(strUrl: String) {
        val intent = Intent(this, OfflinePdfViewerActivity::class.java)
        intent.putExtra(getString(R.string.link), strUrl)
        startActivity(intent)
    }


    /**
     * The dialog cannot be cancelled, so OK is the only way out. OK logs out only while online;
     * offline, a toast appears and the dialog stays open.
     */
    private fun showInformativeDialog(s: String?) {
        val inflater = this.layoutInflater
        val informativeDialogView =
            inflater.inflate(R.layout.simple_informative_dialog, null)
        informativeDialogView.findViewById<TextView>(R.id.messageTextView).text = s
        informativeDialogView.findViewById<TextView>(R.id.okTextView).text = getLabelMap()["ok"]
        informativeDialogView.findViewById<TextView>(R.id.okTextView).setTextColor(getBrandColor())
        // Declared before the listener so the click handler can see it. It is assigned below,
        // before any click can happen.
        var logoutDialog: Dialog? = null
        informativeDialogView.findViewById<TextView>(R.id.okTextView).setOnClickListener {
            if (this.isInternetAvailable()) {
                if (logoutDialog?.isShowing == true) {
                    logoutDialog?.dismiss()
                }
                logoutApp(false)
            } else {
                Toast.makeText(
                    this,
                    getLabelMap()["functionality_not_available"],
                    Toast.LENGTH_SHORT
                ).show()

            }
        }
        val builder = AlertDialog.Builder(this)
        builder.setView(informativeDialogView)
        builder.setCancelable(false)
        logoutDialog = builder.create()
        logoutDialog?.show()

    }

    private fun openPdfWithDetails(pdfUrl: String) {
        val intent = Intent(this, OfflinePdfViewerActivity::class.java)
        intent.putExtra("link", pdfUrl)
        intent.putExtra(getString(R.string.courseId), courseId)
        intent.putExtra(getString(R.string.completionId), courseCompletionId)
        intent.putExtra(getString(R.string.moduleId), moduleId)
        intent.putExtra("IS_LEARNING_OBJECT", true)
        startActivity(intent)
    }


    private fun playAudioFile(filePath: File, title: String) {
        audioPlayer(this, filePath.absolutePath, title)
    }

    private fun checkAudioFileReady(file: File, context: Context) {
        if (file.exists()) {
            audioDownloadStarted = false
            Toast.makeText(this, Utils.getLabelMap(context)["playing_audio_shortly"], Toast.LENGTH_SHORT)
                .show()
        }
    }

    private fun downloadReferenceMaterial(
        url: String,
        context: Context,
        tag: String
    ) {
        // The local name is the text after the last "/". For example, ".../docs/guide.pdf" gives
        // "guide.pdf", and any query string stays in the name. A URL with no "/" is used whole.
        val name = url.substringAfterLast("/")

        val file = File(AbaraApp.folder + File.separator + name)
        // Without storage permission nothing is downloaded and no message is shown.
        if (Utils.checkPermissionForStorage(context)) {
            loadingProgressBar.showProgress()
            // The networking library is initialised on every call, just before the download
            // starts.
            AndroidNetworking.initialize(SyncObjectServerFacade.getApplicationContext())
            AndroidNetworking.download(
                url,
                AbaraApp.folder + File.separator,
                name
            )
                .setTag(tag)
                .setPriority(Priority.MEDIUM)
                .build()
                .startDownload(downloadReferenceMaterialCallback(context, this, file))
        }
    }


    /**
     * Sends position as an Int. courseDetails must be non-null, or !! throws. If sessionDetails is
     * null, "session_model" carries the text "null".
     */
    fun openSessionDetail(position: Int) {
        if (this.isInternetAvailable()) {
            val intent = Intent(this, MyCoursesSessionDetailActivity::class.java)
            Log.e("position activity", position.toString())
            intent.putExtra("position", position)
            intent.putExtra("course_detail_model", courseDetailsGson)
            intent.putExtra(
                "session_model",
                courseDetailsGson.sessionDetails?.sessionId.toString()
            )
            intent.putExtra(
                "course_completion_id",
                courseDetailsGson.courseDetails!!.courseCompletionId
            )
            intent.putExtra("CHOOSE_DIFFERENT_SESSION", false)
            intent.putExtra(
                "load fragment", activeFragmentName
            )
            intent.putExtra("l_path_id", authToken)
            intent.putStringArrayListExtra("session_locations", courseDetailsGson.locations)
            startActivity(intent)
            overridePendingTransition(0, R.anim.fab_slide_out_to_left)
        } else {
            (getLabelMap()["functionality_not_available"] as String?)?.let { showMessage(it) }
        }
    }

    /**
     * The progress bar is hidden for any response, including null. A non-null condition must have
     * a non-null status, or !! throws. A true status stops the audio player and reloads this
     * course's details.
     */
    private fun onConditionResponse(condition: Condition?) {
        loadingProgressBar.hideProgress()
        if (condition != null)
            if (condition.status!!) {
                stopAudioPlayer()
                observeCourseDetails(courseId)
            }
    }

    /**
     * Limitless courses get the certificate through the view model. Other courses post the same
     * body straight to the view_certificate endpoint under the stored base URL.
     */
    private fun fetchCertificate(isLimitless: Boolean) {

        val map: HashMap<String, String> = HashMap()
        map["Authorization"] =
            SharedPreferenceUtil.readString("token_type") + " " + SharedPreferenceUtil.readString("access_token")
        map["Content-Type"] = "application/json"
        val jsonObject = JSONObject()
        jsonObject.put("course_completion_id", courseCompletionId)
        val islim = "islimitless $isLimitless"
        println(islim)
        loadingProgressBar.showProgress()
        if (isLimitless) {
            courseDetailsViewModel.viewCertificate(jsonObject).observe(this, Observer {
                loadingProgressBar.hideProgress()
                if (it != null) {
                    if (it.status == true) {
                        // When status is true, certificate must be non-null, or !! throws.
                        openCertificateFile(
                            downloadFileandreturnPath(
                                it.certificate!!,
                                courseCompletionId
                            )
                        )
                    }
                }
            })
        } else {


            postRequestForPdf(
                SharedPreferenceUtil.baseUrl + "/api/my_courses/view_certificate",
                jsonObject
            )
        }


    }

    /**
     * Unlike openSessionDetail, this sends position as a String and takes the session id from the
     * caller. The receiver must read the type that matches the caller.
     */
    private fun openSessionDetailWithId(sessionId: String, position: Int) {
        if (this.isInternetAvailable()) {
            val intent = Intent(this, MyCoursesSessionDetailActivity::class.java)
            Log.e("position activity", position.toString())
            intent.putExtra("position", position.toString())
            intent.putExtra("course_detail_model", courseDetailsGson)
            intent.putExtra("session_model", sessionId)
            intent.putExtra(
                "course_completion_id",
                courseDetailsGson.courseDetails!!.courseCompletionId
            )
            intent.putExtra("CHOOSE_DIFFERENT_SESSION", false)
            intent.putExtra(
                "load fragment", activeFragmentName
            )
            intent.putExtra("l_path_id", authToken)
            intent.putStringArrayListExtra("session_locations", courseDetailsGson.locations)
            startActivity(intent)
            overridePendingTransition(0, R.anim.fab_slide_out_to_left)
        } else {
            (getLabelMap()["functionality_not_available"] as String?)?.let { showMessage(it) }
        }
    }
}
