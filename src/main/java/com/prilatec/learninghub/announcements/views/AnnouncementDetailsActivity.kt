/*
 * Shows one announcement fetched by its object id: its title, HTML description, date range and an
 * attached file. The attachment can be downloaded, re-saved in encrypted form by
 * AnnouncementDownloadListener and reopened in a viewer chosen by MIME type. onCreate reads the id
 * and MIME type from the intent, then loadAnnouncementDetails observes the view model, and
 * bindDetails fills the layout in a fixed order in which setupFileLayout assigns strUrl before the
 * local path is derived from it. The file field is shared with the download listener, which writes
 * to that path and swaps the download icon. Deletion goes to the server when online or is queued
 * in RealmDb when offline, and a session check started in onCreate can log the user out and return
 * to the splash screen.
 */
package com.prilatec.learninghub.announcements.views

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.prilatec.learninghub.R
import com.prilatec.learninghub.announcements.viewmodels.AnnouncementViewModel
import com.prilatec.learninghub.application.AbaraApp
import com.prilatec.learninghub.classroom.view.MediaPlayerActivity
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.commonactivities.OfflinePdfViewerActivity
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.dialogs.AudioPlayerDialog
import com.prilatec.learninghub.dialogs.PasswordInputDialog
import com.prilatec.learninghub.dialogs.onSubmitClickListener
import com.prilatec.learninghub.models.announcementdetails.AnnouncementDetails
import com.prilatec.learninghub.models.condition.Condition
import com.prilatec.learninghub.navigation.viewmodels.NavigationItemsViewModel
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.splashpage.views.SplashScreenActivity
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.disableFCM
import com.prilatec.learninghub.utils.getBrandColor
import com.prilatec.learninghub.utils.getMimeType
import com.prilatec.learninghub.utils.getTempFile
import com.prilatec.learninghub.utils.isInternetAvailable
import com.prilatec.learninghub.utils.openFile
import com.onesignal.OneSignal
import de.hdodenhof.circleimageview.CircleImageView
import io.realm.internal.SyncObjectServerFacade
import java.io.File
import kotlin.io.deleteRecursively
import org.json.JSONObject

class AnnouncementDetailsActivity : BaseActivity() {

    /**
     * Kept after onCreateOptionsMenu so setOfflineContentVisible can hide or show the delete item;
     * it stays null until the menu exists, and the toggle is skipped until then.
     */
    private var menu: Menu? = null
    /**
     * Brand colour read in onCreate and used to tint the offline illustration.
     */
    private var themeColor = 0
    lateinit var loadingProgressBar: LoadingProgressBar

    /**
     * Last path segment of strUrl, set in bindDetails; it names the local copy and is passed as
     * the title to the audio player.
     */
    private lateinit var strTitle: String
    /**
     * Remote URL of the attachment, assigned in setupFileLayout; any code that reads it must run
     * after that.
     */
    private lateinit var strUrl: String

    /**
     * Rebuilt on every showDeleteConfirmation call; the button handlers dismiss whichever instance
     * was built last.
     */
    private lateinit var deleteDialog: AlertDialog
    private lateinit var announcementViewModel: AnnouncementViewModel
    private lateinit var announcementObjectId: String

    private var deleteConfirmed = false
    private var mimeType: String? = null
    private lateinit var  navigationItemsViewModel: NavigationItemsViewModel
    /**
     * Local path of the attachment under AbaraApp.folder. It is set in bindDetails and again in
     * downloadFile, read and deleted by AnnouncementDownloadListener, and null until the details
     * arrive.
     */
    var file: File? = null

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_announcement, menu)
        // The menu is stored before the reload so setOfflineContentVisible can reach the delete
        // item; the reload observes the view model again, this time with the menu present.
        this.menu = menu
        loadAnnouncementDetails()
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Home goes back like the back button; action_delete opens the same confirmation as
            // the header trash icon.
            android.R.id.home -> super.onBackPressed()
            R.id.action_delete -> showDeleteConfirmation()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStop() {
        // Deletes the copy that getTempFile derives from the downloaded file each time the screen
        // stops, while the stored download itself is kept; any exception from the deletion is
        // swallowed so super.onStop is still reached.
        if (file != null && file!!.exists()) {
            try {
                getTempFile(file!!)?.deleteRecursively()
            } catch (ex: Exception) {

            }
        }
        super.onStop()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_theme_annoucement_detail)
        themeColor = SharedPreferenceUtil.getBrandColor()
        // AndroidNetworking must be initialized before downloadFile builds a request; downloadFile
        // repeats this call before each download.
        AndroidNetworking.initialize(SyncObjectServerFacade.getApplicationContext())
        loadingProgressBar = LoadingProgressBar(this)
        // NewInstanceFactory builds a new view model on each onCreate and does not keep it in the
        // activity's ViewModelStore, so a recreated activity loads everything again.
        announcementViewModel = ViewModelProvider.NewInstanceFactory().create(AnnouncementViewModel::class.java)
        navigationItemsViewModel = ViewModelProvider.NewInstanceFactory().create(NavigationItemsViewModel::class.java)
        // The announcement id extra is required; if it is missing, the non-null assertion throws
        // here.
        announcementObjectId = intent.getStringExtra(getString(R.string.announcement_object))!!
        // The MIME type may be null, in which case setupFileIcon leaves the layout's default icon.
        mimeType = intent.getStringExtra(getString(R.string.mimeType))

        // Labels and header are set before data arrives; checkSessionLogin runs alongside the
        // detail request and can end the screen by logging out.
        setupOfflineView()
        setupHeader()
        loadAnnouncementDetails()
        checkSessionLogin()
    }

    private fun setupOfflineView() {
        // The offline title label may contain HTML markup; a missing key leaves the text null.
        findViewById<TextView>(R.id.tvOfflineTitle).text = labelMap["content_is_not_available_offline"]?.let {
            HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY)
        }
        findViewById<TextView>(R.id.tvNoDataDescription).text = labelMap["content_app"]
        findViewById<CircleImageView>(R.id.ivOffline).setColorFilter(themeColor, PorterDuff.Mode.SRC_IN)
    }

    private fun setupHeader() {
        // Falls back to the literal English title when the label is missing or empty.
        findViewById<TextView>(R.id.txtHeaderTitle).text = labelMap["announcements"]?.takeIf {
            it.isNotEmpty()
        } ?: "Announcements"
        findViewById<ImageView>(R.id.imgBack).setOnClickListener { onBackPressed() }

        // The header delete icon is always made visible and opens the same confirmation as the
        // menu item.
        findViewById<ImageView>(R.id.imgDeleteAll).apply {
            visibility = View.VISIBLE
            setOnClickListener { showDeleteConfirmation() }
        }
    }

    private fun loadAnnouncementDetails() {
        loadingProgressBar.showProgress()
        // Non-null details are bound. Null while online is treated as a service failure, so a
        // toast is shown and the screen closes. Null while offline shows the offline placeholder
        // and keeps the screen open.
        announcementViewModel.getAnnouncementDetails(announcementObjectId).observe(this) { details ->
            loadingProgressBar.hideProgress()
            if (details != null) {
                bindDetails(details)
            } else if (isInternetAvailable(this)) {
                Toast.makeText(
                    this,
                    labelMap["the_service_is_currently_not_available"],
                    Toast.LENGTH_SHORT
                ).show()
                finish()
            } else setOfflineContentVisible(true)
        }
    }

    private fun setOfflineContentVisible(value: Boolean) {
        // The main layout and the offline placeholder are shown alternately, and the delete menu
        // item follows the main layout.
        findViewById<ConstraintLayout>(R.id.mainLayout).visibility = if (value) View.GONE else View.VISIBLE
        findViewById<RelativeLayout>(R.id.offlineContent).visibility = if (value) View.VISIBLE else View.GONE
        if (menu != null) {
            menu!!.findItem(R.id.action_delete).isVisible = !value
        }
    }

    private fun bindDetails(details: AnnouncementDetails) {
        // Order matters: setupFileLayout assigns strUrl, which the path computation below reads,
        // and setTitleAndDescription asserts that announcements is non-null before the other steps
        // use it.
        setTitleAndDescription(details)
        setupFileLayout(details)
        setupDates(details)
        setupFileIcon()
        // The local name is the text after the last slash, so a URL ending in /files/notes.pdf
        // gives notes.pdf; with no slash, lastIndexOf returns -1 and the whole URL is used.
        strTitle = strUrl.substring(strUrl.lastIndexOf("/") + 1)
        file = File(AbaraApp.folder + File.separator + strTitle)
        println("file save path is ${file?.exists()}")
        // An existing, readable, non-directory file means it was downloaded earlier, so the button
        // shows the view icon; otherwise it shows the download icon. Both branches tint the icon
        // white.
        if (file != null && file!!.exists() && file!!.canRead() && !file!!.isDirectory)
        {
            findViewById<ImageView>(R.id.imgDownload).setImageResource(R.drawable.ic_view)
            findViewById<ImageView>(R.id.imgDownload).setColorFilter(
                ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_IN)
        }
        else {
            findViewById<ImageView>(R.id.imgDownload).setColorFilter(
                ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_IN)
            findViewById<ImageView>(R.id.imgDownload).setImageResource(R.drawable.ic_download)
        }
        findViewById<ImageView>(R.id.imgDownload).setOnClickListener {
            // The check runs again on each tap, so a file downloaded after binding opens directly.
            // Otherwise the file is downloaded when online, with the original file name or a fixed
            // fallback as the request tag; offline, the unavailable message is shown.
            if (file!!.exists() && !file!!.isDirectory) openDownloadedFile(file!!)
            else {
                println("is internet ${isInternetAvailable(this)}")
                if (isInternetAvailable(this))
                {
                    downloadFile(details.announcements?.file!!, this, details.announcements?.actualFileName ?: "pres.ppt")
                }
                else
                    showMessage(labelMap["functionality_not_available"]!!)
            }
        }
    }

    private fun setupFileLayout(details: AnnouncementDetails) {
        if (details.announcements != null) {
            // The attachment URL is asserted non-null whenever announcements exists, though it may
            // be empty.
            strUrl = details.announcements!!.file!!
            // The file section is hidden only when the URL and the display name are both empty;
            // either one alone keeps it shown.
            if (strUrl.isEmpty() && (details.announcements!!.actualFileName == null || details.announcements!!.actualFileName!!.isEmpty())) {
                findViewById<ConstraintLayout>(R.id.fileLayout).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.txtFileName).text = details.announcements!!.actualFileName
                findViewById<ConstraintLayout>(R.id.fileLayout).visibility = View.VISIBLE
                // Binding a file also forces the main content visible, which undoes an earlier
                // offline placeholder.
                setOfflineContentVisible(false)
            }
        } else setOfflineContentVisible(true)
    }

    private fun setupDates(details: AnnouncementDetails) {
        // Runs only when at least one date is non-null. A null date is not equal to "N/A", so the
        // branches below treat it as present, and it shows as empty text.
        if (details.announcements!!.fromDate != null || (details.announcements!!.tillDate != null)
        ) {
            // Both dates present: the two-date layout shows start and end captions and values, and
            // the single-date layout is hidden.
            if (details.announcements!!.fromDate != "N/A" && details.announcements!!.tillDate != "N/A") {
                findViewById<TextView>(R.id.endDateCaptionTextView).apply {
                    text = labelMap["end_date"] + ":"
                }
                findViewById<TextView>(R.id.startDateCaptionTextView).apply {
                    text = labelMap["start_date"] + ":"
                }
                findViewById<TextView>(R.id.startDateValueTextView).text =
                    details.announcements!!.fromDate

                findViewById<TextView>(R.id.endDateValueTextView).text =
                    details.announcements!!.tillDate
                findViewById<ConstraintLayout>(R.id.dateLayout).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.singleDateLayout).visibility = View.GONE


                //setup date icons
                for (drawable in findViewById<TextView>(R.id.startDateValueTextView).compoundDrawables) {
                    // Each compound drawable of the date text is tinted gray; empty drawable slots
                    // are null and skipped by the safe call.
                    drawable?.colorFilter = PorterDuffColorFilter(
                        ContextCompat.getColor(
                            findViewById<TextView>(R.id.endDateValueTextView).context,
                            R.color.gray
                        ), PorterDuff.Mode.SRC_IN
                    )
                }
                //setup date icons
                for (drawable in findViewById<TextView>(R.id.endDateValueTextView).compoundDrawables) {
                    drawable?.colorFilter = PorterDuffColorFilter(
                        ContextCompat.getColor(
                            findViewById<TextView>(R.id.endDateValueTextView).context,
                            R.color.gray
                        ), PorterDuff.Mode.SRC_IN
                    )
                }
            } else if (details.announcements!!.fromDate != "N/A") {
                // Only the start date present: the single-date layout reuses one caption and one
                // value, captioned with the start label.
                findViewById<ConstraintLayout>(R.id.dateLayout).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.singleDateLayout).visibility = View.VISIBLE
                findViewById<TextView>(R.id.commonDateCaption).text = labelMap["start_date"] + ":"
                for (drawable in findViewById<TextView>(R.id.commonDateTextView).compoundDrawables) {
                    drawable?.colorFilter = PorterDuffColorFilter(
                        ContextCompat.getColor(
                            findViewById<TextView>(R.id.endDateValueTextView).context,
                            R.color.gray
                        ), PorterDuff.Mode.SRC_IN
                    )
                }
                findViewById<TextView>(R.id.commonDateTextView).text =
                    details.announcements!!.fromDate
            } else if (details.announcements!!.tillDate != "N/A") {
                // Only the end date present: the same single layout, captioned with the end label.
                findViewById<ConstraintLayout>(R.id.dateLayout).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.singleDateLayout).visibility = View.VISIBLE
                findViewById<TextView>(R.id.commonDateCaption).text = labelMap["end_date"] + ":"
                for (drawable in findViewById<TextView>(R.id.commonDateTextView).compoundDrawables) {
                    drawable?.colorFilter = PorterDuffColorFilter(
                        ContextCompat.getColor(
                            findViewById<TextView>(R.id.endDateValueTextView).context,
                            R.color.gray
                        ), PorterDuff.Mode.SRC_IN
                    )
                }
                findViewById<TextView>(R.id.commonDateTextView).text = details.announcements!!.tillDate
            } else {
                // Both dates are "N/A", so neither date layout is shown.
                findViewById<ConstraintLayout>(R.id.dateLayout).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.singleDateLayout).visibility = View.GONE
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setTitleAndDescription(details: AnnouncementDetails) {
        findViewById<TextView>(R.id.txtAnnouncementTitle).text = details.announcements!!.title
        // The description is asserted non-null and rendered as HTML in the WebView.
        loadDescription(details.announcements!!.description!!)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun loadDescription(description: String) {
        // JavaScript stays off while server HTML is rendered; the annotation only silences the
        // lint check on this setting.
        findViewById<WebView>(R.id.announcementDescriptionTextView)!!.settings.javaScriptEnabled = false
        // Null base and history URLs load the string directly, declared as UTF-8 HTML.
        findViewById<WebView>(R.id.announcementDescriptionTextView).loadDataWithBaseURL(
            null,
            description,
            "text/html; charset=utf-8",
            "UTF-8",
            null
        )
    }

    /**
     * Picks the attachment icon from the MIME type passed in the intent, not from the downloaded
     * file. PNG and both JPEG spellings share one picture icon, "noMedia" maps to the unknown-file
     * icon, and null or any unlisted type leaves the current image unchanged.
     */
    private fun setupFileIcon() = when (mimeType) {
        "application/pptx", "application/vnd.ms-powerpoint",
        "application/vnd.openxmlformats-officedocument.presentationml.presentation" -> {
            findViewById<ImageView>(R.id.imgFile).setImageResource(R.drawable.ic_ppt)
        }

        "application/pdf" -> {
            findViewById<ImageView>(R.id.imgFile).setImageResource(R.drawable.ic_pdf)
        }
        "application/xls", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
        "application/xlsx", "application/vnd.ms-excel" -> {
            findViewById<ImageView>(R.id.imgFile).setImageResource(R.drawable.ic_excel)
        }

        "application/msword",
        "application/vnd.openxmlformats-officedocument.wordprocessingml.document" -> {
            findViewById<ImageView>(R.id.imgFile).setImageResource(R.drawable.ic_word)
        }

        "image/jpeg" -> {
            findViewById<ImageView>(R.id.imgFile).setImageResource(R.drawable.ic_picture_kr)
        }

        "image/png" -> {
            findViewById<ImageView>(R.id.imgFile).setImageResource(R.drawable.ic_picture_kr)
        }

        "image/jpg" -> {
            findViewById<ImageView>(R.id.imgFile).setImageResource(R.drawable.ic_picture_kr)
        }

        "audio/mpeg" -> {
            findViewById<ImageView>(R.id.imgFile).setImageResource(R.drawable.ic_audio)
        }

        "noMedia" -> {
            findViewById<ImageView>(R.id.imgFile).setImageResource(R.drawable.file_unknown)
        }

        else -> {

        }
    }

    private fun showDeleteConfirmation() {
        // The dialog is not cancelable, so only OK or Cancel closes it.
        val builder = AlertDialog.Builder(ContextThemeWrapper(this, R.style.AppTheme))
        builder.setCancelable(false)
        builder.setMessage(labelMap["delete_confirmation"])
        builder.setPositiveButton(
            labelMap["ok"]
        ) { _, _ ->
            deleteConfirmed = true
            // OK starts the delete and then closes the dialog.
            deleteAnnouncement()
            deleteDialog.dismiss()
        }
        builder.setNegativeButton(labelMap["cancel"]) { _, _ ->
            deleteDialog.dismiss()
        }
        // deleteDialog is assigned before show so that both button handlers, which run later, can
        // dismiss it.
        deleteDialog = builder.create()
        deleteDialog.show()
    }

    private fun deleteAnnouncement() {
        loadingProgressBar.showProgress()
        // Offline, the delete call is stored in RealmDb as a pending request with its endpoint,
        // response type and body, and readRealmRequest is invoked. The screen then closes at once
        // with is_refresh false and the id under the key announcementObjectId.
        if (!isInternetAvailable(this)) {
            val params = JSONObject()
            params.put("announcement_id", announcementObjectId)
            // Offline: queue the delete request to be sent later
            val db = RealmDb()
            db.saveApiRequest(
                SharedPreferenceUtil.getBaseUrl() + "/api/dashboard/announcement/delete",
                Condition::class.java, params
            )
            db.readRealmRequest()
            val intent = Intent(this, AnnouncementActivity::class.java)
            intent.putExtra("announcementObjectId", announcementObjectId)
            intent.putExtra("is_refresh", false)
            setResult(RESULT_OK, intent)
            finish()
            // finish only schedules the close, so this local-file removal and the progress hide
            // still run.
            if (file != null && file!!.exists())
                file!!.delete()
            loadingProgressBar.hideProgress()
        } else announcementViewModel.deleteAnnouncement(announcementObjectId)
            .observe(
                this
            ) { condition: Condition? ->
                if (condition != null && condition.status == true) {
                    // Only a response with status true counts as a delete: the local file is
                    // removed and the caller is told to refresh. A null or false response keeps
                    // the screen open and shows an error toast.
                    if (file != null && file!!.exists())
                        file!!.delete()
                    loadingProgressBar.hideProgress()
                    val intent = Intent()
                    intent.putExtra("is_refresh", true)
                    // This branch puts the id under announcement_id, while the offline branch uses
                    // announcementObjectId, so the caller has to read the key that matches
                    // is_refresh.
                    intent.putExtra("announcement_id", announcementObjectId)
                    setResult(RESULT_OK, intent)
                    finish()
                } else {
                    loadingProgressBar.hideProgress()
                    Toast.makeText(
                        this,
                        labelMap["the_service_is_currently_not_available"],
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

    }

    fun downloadFile(url: String, context: Context, tag: String? = null) {
        // The saved name is the URL's last segment, the same rule bindDetails uses, so the
        // existence check there finds this file later.
        val fileName = url.substringAfterLast("/")
        // The shared file field is overwritten before the request starts because the listener
        // reads this path to encrypt the result or to delete it on error.
        file = File(AbaraApp.folder + File.separator + fileName)

        loadingProgressBar.showProgress()
        AndroidNetworking.initialize(SyncObjectServerFacade.getApplicationContext())

        // Saves into AbaraApp.folder under fileName; the listener hides the progress on completion
        // or error, not this method.
        AndroidNetworking.download(
            url,
            AbaraApp.folder + File.separator,
            fileName
        ).setTag(tag) // passing a tag for identification
            .setPriority(Priority.MEDIUM) // setting priority
            .build() // building
            .startDownload(AnnouncementDownloadListener(context, this))
    }

    /**
     * Video opens in MediaPlayerActivity with the path under the video extra and the
     * learning-object flag set to false.
     */
    private fun openVideoPlayer(filePath: String) {
        val intent = Intent(this, MediaPlayerActivity::class.java)
        intent.putExtra("fullScreenInd", "")
        intent.putExtra("IS_LEARNING_OBJECT", false)
        intent.putExtra("video", filePath)
        startActivity(intent)
    }

    private fun openAudioPlayer(filePath: String, title: String) {
        // Audio plays in a dialog over this screen and receives the stored path, not the
        // getTempFile path.
        AudioPlayerDialog(this, filePath, title).show()
    }

    private fun openImageViewer(getAbsolutePath: String) {
        val intent = Intent(this, MediaPlayerActivity::class.java)
        intent.putExtra("image", getAbsolutePath)
        intent.putExtra("IS_LEARNING_OBJECT", false)
        startActivity(intent)
    }

    private fun openDownloadedFile(filePath: File) {
        // Every viewer except audio receives the path of the file returned by getTempFile, and
        // onStop deletes that copy.
        val getAbsolutePath = getTempFile(filePath)?.absolutePath

        // Nothing happens when the stored file is missing or unreadable, or when the derived path
        // is null or empty.
        if (filePath.exists() && filePath.canRead() && getAbsolutePath != null && getAbsolutePath != "") {
            val mimtype = getMimeType(filePath.absolutePath)
            // Checks run in order: any type containing video, then audio, then the three image
            // types, then exactly application/pdf; every other type goes to openFile with the
            // detected type.
            when {
                mimtype.contains("video") -> openVideoPlayer(getAbsolutePath)
                // strTitle is set in bindDetails, which also installs the only click listener that
                // leads here.
                mimtype.contains("audio") -> openAudioPlayer(filePath.absolutePath, strTitle)
                mimtype.contains("image/png") || mimtype.contains("image/jpg") || mimtype.contains(
                    "image/jpeg"
                ) -> openImageViewer(getAbsolutePath)
                mimtype == "application/pdf" -> openPdfViewer(getAbsolutePath)
                else -> openFile(this, mimtype, getAbsolutePath)
            }
        }
    }

    private fun openPdfViewer(getAbsolutePath: String) {
        val intent = Intent(this, OfflinePdfViewerActivity::class.java)
        intent.putExtra("link", getAbsolutePath)
        intent.putExtra("IS_LEARNING_OBJECT", true)
        // Started for a result with request code 33; onActivityResult checks only the result code.
        startActivityForResult(intent, 33)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)


        // Result code 11 triggers a password prompt and reopens the same link with the entered
        // password, whatever the request code; a null data intent gives a null link. The reopened
        // viewer is not started for a result, so its outcome does not return here.
        if (resultCode == 11) {
            val link = data?.getStringExtra("link")
            val dialog = PasswordInputDialog(this, object : onSubmitClickListener {
                override fun onSubmitClick(password: String) {
                    val intent = Intent(
                        this@AnnouncementDetailsActivity,
                        OfflinePdfViewerActivity::class.java
                    )
                    intent.putExtra(getString(R.string.link), link)
                    intent.putExtra("password", password)
                    intent.putExtra("IS_LEARNING_OBJECT", true)
                    startActivity(intent)
                }
            })
            dialog.show()
        }
    }

    fun logoutApp(isAuthentication: Boolean) {
        // Logout requires a connection; offline it only shows a toast and changes nothing.
        if (isInternetAvailable(this)) {
            disableFCM()
            val db = RealmDb()
            db.deleteRealmDatabases()

            // Values that must survive the clear are read first: the base URL and brand colour
            // always, and the username and SSO flags depending on isAuthentication.
            val baseUrl = SharedPreferenceUtil.getBaseUrl()
            val brandColor = SharedPreferenceUtil.getBrandColor()
            val userName = SharedPreferenceUtil.getUsername()
            val isSSOLogin = SharedPreferenceUtil.isSSOLoggedIn()
            val isSSOUrl = SharedPreferenceUtil.isSSOURL()

            // sendLogoutRequest builds its body from device_id and the user activity id at call
            // time, so it must run before SharedPreferenceUtil.clear wipes them; its response
            // handler runs later.
            sendLogoutRequest()
            OneSignal.setSubscription(false)
            SharedPreferenceUtil.clear()
            SharedPreferenceUtil.remove("courses sort key")
            SharedPreferenceUtil.remove("catalog sort key")
            SharedPreferenceUtil.writeString("base_url", baseUrl)
            SharedPreferenceUtil.writeInt("brand_color", brandColor)
            SharedPreferenceUtil.setBool("logged_in", false)
            // A normal logout restores the SSO flags and a non-empty username. An authentication
            // logout forces the SSO URL flag on and the SSO login flag off, and does not keep the
            // username.
            if (!isAuthentication) {
                if (isSSOLogin) {
                    SharedPreferenceUtil.saveSSOLoginStatus(true)
                }
                if (isSSOUrl) {
                    SharedPreferenceUtil.saveSSOURLStatus(true)
                }
                if (userName != null && userName.isNotEmpty()) {
                    SharedPreferenceUtil.saveUserName(userName)
                }
            } else {
                SharedPreferenceUtil.saveSSOURLStatus(true)
                SharedPreferenceUtil.saveSSOLoginStatus(false)
            }
        } else {
            Toast.makeText(this, getString(R.string.internet_connection_required), Toast.LENGTH_SHORT).show()
        }
    }

    private fun checkSessionLogin() {
        // Status true with login not allowed forces logoutUser; status true with login "0" shows
        // the server message; any other status-true response loads profile info and saves its
        // navigation counts. A status that is not true also shows the message, and a null response
        // does nothing.
        navigationItemsViewModel.getLoginHistory().observe(this, Observer {
            if (it != null) {
                if (it.status == true) {
                    if(!it.isLoginAllowed)
                    {
                        logoutUser()
                    }
                   else if (it.login == "0") {
                        showInformativeDialog(it.message)
                    }else
                    {
                        navigationItemsViewModel.getUserProfileInfo()
                            .observe(this, { profileModel ->
                                if (profileModel != null) {
                                    navigationItemsViewModel.saveNavigationItemCounts(profileModel)
                                }
                            })
                    }
                } else {
                    showInformativeDialog(it.message)
                }
            }
        })
    }

    private fun sendLogoutRequest() {
        loadingProgressBar.showProgress()
        val params = JSONObject()
        params.put("device_id", SharedPreferenceUtil.readString("device_id"))
        params.put("user_activity_id", SharedPreferenceUtil.getUserActivityId())
        // A response with login "0" clears the user activity id and restarts at the splash screen;
        // any other non-null response only hides the progress, and a null response shows the
        // service error.
        navigationItemsViewModel.logoutUser(params).observe(this) { logoutInfo ->
            loadingProgressBar.hideProgress()
            if (logoutInfo != null) {
                if (logoutInfo.login == "0") {
                    SharedPreferenceUtil.saveUserActivityId("")
                    startActivity(Intent(this, SplashScreenActivity::class.java))
                    finish()
                }
            } else
                Toast.makeText(
                    this,
                    labelMap["the_service_is_currently_not_available"],
                    Toast.LENGTH_SHORT
                ).show()
        }
    }
    private fun showInformativeDialog(message: String?) {
        val alertLayout = layoutInflater.inflate(R.layout.simple_informative_dialog, null)
        alertLayout.findViewById<TextView>(R.id.messageTextView).text = message
        alertLayout.findViewById<TextView>(R.id.okTextView).text = labelMap["ok"]
        alertLayout.findViewById<TextView>(R.id.okTextView).setTextColor(getBrandColor())
        // The click handler captures this variable before it is assigned; create sets it below,
        // before any tap can happen.
        var dialog: AlertDialog? = null
        alertLayout.findViewById<TextView>(R.id.okTextView).setOnClickListener {
            // OK works only when online: it closes the dialog and runs logoutApp(false). Offline,
            // the non-cancelable dialog stays open and a toast is shown.
            if (isInternetAvailable(this)) {
                if (dialog?.isShowing == true) {
                    dialog?.dismiss()
                }
                logoutApp(false)
            } else {
                Toast.makeText(
                    this,
                    labelMap["functionality_not_available"],
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        val builder = AlertDialog.Builder(this)
        builder.setView(alertLayout)
        builder.setCancelable(false)
        dialog = builder.create()
        dialog.show()
    }
    private fun logoutUser() {
        // Requires a connection; offline, only a toast is shown.
        if (isInternetAvailable(this)) {
            loadingProgressBar.showProgress()
            val params = JSONObject()
            params.put("device_id", SharedPreferenceUtil.readString("device_id"))
            params.put("user_activity_id", SharedPreferenceUtil.getUserActivityId())
            navigationItemsViewModel.logoutUser(params).observe(this,
                Observer { logoutInfo ->
                    loadingProgressBar.hideProgress()
                    if (logoutInfo != null) {
                        // Unlike logoutApp, this path also removes the base URL, brand colour and
                        // login flag before clearing all preferences, so nothing is restored
                        // afterwards.
                        if (logoutInfo.login == "0") {
                            SharedPreferenceUtil.saveUserActivityId("")
                            disableFCM()
                            val db = RealmDb()
                            db.deleteRealmDatabases()
                            OneSignal.setSubscription(false)
                            SharedPreferenceUtil.remove("courses sort key")
                            SharedPreferenceUtil.remove("catalog sort key")
                            SharedPreferenceUtil.remove("base_url")
                            SharedPreferenceUtil.remove("brand_color")
                            SharedPreferenceUtil.remove("logged_in")
                            SharedPreferenceUtil.clear()
                            Toast.makeText(this, "Please Enter Valid Portal Code", Toast.LENGTH_SHORT).show()
                            val intent = Intent(this, SplashScreenActivity::class.java)
                            // CLEAR_TASK with NEW_TASK drops every activity in the task, so back
                            // cannot return to this screen.
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                            startActivity(intent)
                            finish()
                        }
                    } else {
                        Toast.makeText(
                            this,
                            labelMap["the_service_is_currently_not_available"],
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                })
        } else {
            Toast.makeText(this, getString(R.string.internet_connection_required), Toast.LENGTH_SHORT).show()
        }
    }
}
