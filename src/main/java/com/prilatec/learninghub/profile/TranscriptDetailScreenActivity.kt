/*
 * Shows the signed-in user's transcript and certificates on one screen with two tabs, and lets the
 * user filter, archive, export, add, edit, delete and open certificates. Server responses arrive
 * through ProfileDetailViewModel LiveData observers and are stored in transcriptData or
 * certificateData. The populate and apply methods turn each record into an expandable group of
 * label/value child rows in transcriptList or certificateList, then put a new adapter on the
 * single shared RecyclerView. The TAB field decides which list the filter, sort and CSV buttons
 * act on, and the two selection lists decide which child rows are built. onCreate must run
 * setupHeader and initializeViews before any other callback, because those set the lateinit
 * fields, the progress bar and the coroutine Job.
 */
package com.prilatec.learninghub.profile

import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.DownloadListener
import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.CreditTranscriptAdapter
import com.prilatec.learninghub.application.AbaraApp
import com.prilatec.learninghub.classroom.view.MediaPlayerActivity
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.commonactivities.OfflinePdfViewerActivity
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.dialogs.CertificateFilterDialog
import com.prilatec.learninghub.dialogs.SingleSelectionDialog
import com.prilatec.learninghub.listeners.LaunchAssetListener
import com.prilatec.learninghub.listeners.OnAddCertificateMenuClick
import com.prilatec.learninghub.models.profile.CertificateAdapter
import com.prilatec.learninghub.models.profile.CertificateChildData
import com.prilatec.learninghub.models.profile.CertificateListModel
import com.prilatec.learninghub.models.profile.CertificateUIMainModel
import com.prilatec.learninghub.models.profile.CsvExportData
import com.prilatec.learninghub.models.profile.TranscriptCertificateListModel
import com.prilatec.learninghub.models.profile.TranscriptChildData
import com.prilatec.learninghub.models.profile.TranscriptCreditUIMainModel
import com.prilatec.learninghub.models.profile.TranscriptListModel
import com.prilatec.learninghub.passport.viewmodels.CertificatesViewModel
import com.prilatec.learninghub.profile.view.ProfileSelectionFilterActivity
import com.prilatec.learninghub.profile.viewmodel.ProfileDetailViewModel
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.utils.AppConstants
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.brandColor
import com.prilatec.learninghub.utils.checkPermissionForStorage
import com.prilatec.learninghub.utils.getMimeType
import com.prilatec.learninghub.utils.getTempFile
import com.prilatec.learninghub.utils.isInternetAvailable
import com.prilatec.learninghub.utils.launchChromeCustomTabs
import com.prilatec.learninghub.utils.loadJSONFromAsset
import com.prilatec.learninghub.utils.openFile
import com.prilatec.learninghub.volley.InputStreamVolleyRequest
import com.google.gson.Gson
import com.thoughtbot.expandablerecyclerview.listeners.GroupExpandCollapseListener
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import io.realm.internal.SyncObjectServerFacade
import kotlinx.android.synthetic.main.activity_new_theme_transcipt_detail_screen.*
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import org.apache.commons.io.FilenameUtils
import org.json.JSONObject

/**
 * The activity is itself the click, popup-menu, asset-launch and certificate-menu listener, so
 * adapters and views are handed `this`. As a CoroutineScope it launches on the main thread under
 * `job`, which onDestroy cancels.
 */
class TranscriptDetailScreenActivity : BaseActivity(), LaunchAssetListener, View.OnClickListener,
    PopupMenu.OnMenuItemClickListener, OnAddCertificateMenuClick,
    CoroutineScope {

    /**
     * Assigned only in applyFilterOnTranscriptList; the other callers check isInitialized before
     * touching it. The transcript-tab click attaches it to the recycler, so it must already be
     * assigned by then.
     */
    lateinit var transcriptAdapter: CreditTranscriptAdapter
    /**
     * Replaced by a new instance each time certificates are rebuilt, in populateCertificateData,
     * populateCertificateList or reloadCertificateList. Row expand and collapse listeners are
     * attached to each new instance.
     */
    lateinit var certificateAdapter: CertificateAdapter
    /**
     * The last transcript response. applyFilterOnTranscriptList rebuilds every row from it, so
     * loadTranscriptList must have delivered a response before a column selection is applied to
     * the transcript tab.
     */
    lateinit var transcriptData: TranscriptListModel
    /**
     * The last certificate response. Besides the rows, its flags decide the LinkedIn, archive and
     * add-external options in onMenuClick, setCertificateIconsVisible and the add-external click.
     */
    lateinit var certificateData: CertificateListModel
    lateinit var profileViewModel: ProfileDetailViewModel
    /**
     * Tab background drawables, built in initializeViews: selected uses the stored brand colour,
     * unselected uses white.
     */
    lateinit var unSelectedColor: Drawable
    lateinit var selectedColor: Drawable
    /**
     * Backing list handed to the transcript adapter. It is cleared and refilled in place, and the
     * adapter is then rebuilt around it.
     */
    var transcriptList: ArrayList<TranscriptCreditUIMainModel> = ArrayList()
    /**
     * Backing list handed to every certificate adapter. All three builders append to it, so each
     * caller clears it first to avoid duplicate rows.
     */
    var certificateList: ArrayList<CertificateUIMainModel> = ArrayList()
    lateinit var loadingProgressBar: LoadingProgressBar
    /**
     * Id of the certificate being opened. openCertificate sets it first, because save and
     * fetchCertificatePdf read it for the PDF file name and the request body.
     */
    var courseCompletionId = ""
    /**
     * The lazy holder is kept separately from the delegated property so onDestroy can ask
     * isInitialized() and stop the queue only if a request ever created it.
     */
    private val requestQueueHolder = lazy {
        Volley.newRequestQueue(this)
    }
    private val requestQueue: RequestQueue by requestQueueHolder

    private lateinit var certificateViewModel: CertificatesViewModel

    /**
     * Created in initializeViews and cancelled in onDestroy. Any coroutine started through this
     * scope, such as the CSV export, is cancelled with it.
     */
    private lateinit var job: Job

    /**
     * Work launched without an explicit dispatcher runs on the UI thread, and it is tied to the
     * lifetime of `job`.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * Last transcript status sent to the server. The "All" choice in showTranscriptSortDialog
     * sends 5, and 5 is also the value at which an empty transcript list hides the action icons.
     */
    var status = 5
    var TAB = 1 // 1 for transcript and 2 for certificates
    /**
     * "0" requests the active certificate list and "1" the archived one. It is sent as is_archive,
     * and it picks the archive menu title in onMenuClick.
     */
    var isArchieveValue = "0"

    /**
     * Issued-on filter bounds. They are prefilled into CertificateFilterDialog, sent by its Submit
     * action, and reset to empty by its Clear action.
     */
    var filterFromDate = ""
    var filterToDate = ""

    /**
     * Visible transcript column ids from 1 to 13. An empty list means preferences have not been
     * fetched yet, which makes populateTranscriptData call loadSelectionPreferences.
     */
    val transcriptSelectionList = ArrayList<Int>()
    /**
     * Visible certificate column ids from 0 to 12. An empty list triggers
     * loadSelectionPreferences(2) from the loadCertificateList observer.
     */
    val certificateSelectionList = ArrayList<Int>()
    /**
     * The row whose popup menu was opened last, assigned only in onMenuClick. The menu actions,
     * showDeleteConfirmation and the "--" branch of launchCertificate read it.
     */
    lateinit var certificateUIMainModel: CertificateUIMainModel
    /**
     * Kept as a field so the button lambdas, which run after create(), can dismiss the same
     * dialog.
     */
    private lateinit var deleteDialog: AlertDialog
    /**
     * Set when a certificate is opened: true if it has a limitless id, false otherwise.
     */
    var isLimitless = false
    /**
     * Builds the export data on the IO dispatcher and suspends the caller until it is done.
     * Because async runs inside coroutineScope, an exception thrown by the builder is rethrown
     * here and reaches the try/catch in onActivityResult.
     */
    private suspend fun parseCsvFromUri(
        uri: Uri
    ): CsvExportData = coroutineScope {
        async(Dispatchers.IO) {
            TranscriptCsvDataBuilder(this@TranscriptDetailScreenActivity, uri).build()
        }.await()
    }

    /**
     * Starts the writer in this activity's scope on the main thread and returns at once. A failure
     * inside write() is not caught by onActivityResult's try block.
     */
    private fun exportCsv(
        easyCsvData: CsvExportData, mainViewUri: Uri
    ) {
        launch(Dispatchers.Main) {
            CsvFileWriter(
                easyCsvData, this@TranscriptDetailScreenActivity,
                mainViewUri
            ).write()
        }
    }

    /**
     * Opens the system "create document" picker with a proposed name of csvFileName plus ".csv".
     * The chosen destination Uri comes back to onActivityResult under request code 401.
     */
    private fun openCsvSaveDialog(csvFileName: String) {
        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "text/csv"
            putExtra(Intent.EXTRA_TITLE, "$csvFileName.csv")
            flags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        }
        startActivityForResult(intent, 401)

    }

    /**
     * Runs once from onCreate. It marks the certificates tab active (TAB = 2) and creates `job`
     * before anything can launch. It builds the progress bar and drawables before the tab-painting
     * calls that use them, and ends by requesting the non-archived certificate list.
     */
    private fun initializeViews() {
        TAB = 2
        job = Job()
        val certificatesJson = loadJSONFromAsset(this)
        val gson = Gson()
        val transcriptCertificateList =
            gson.fromJson(certificatesJson, TranscriptCertificateListModel::class.java)
        // Must exist before loadCertificateList and the other loaders, which all show or hide it.
        loadingProgressBar = LoadingProgressBar(this)
        certificateViewModel = ViewModelProvider.NewInstanceFactory().create(
            CertificatesViewModel::class.java
        )

        // Both drawables must be built here, before updateTabSelection below and setupTabStyles
        // use them.
        selectedColor = Utils.changeColorDrawable(this, SharedPreferenceUtil.brandColor)
        unSelectedColor = Utils.changeColorDrawable(this, Color.WHITE)
        (imgArchieve.background as GradientDrawable).setTint(
            ContextCompat.getColor(
                this@TranscriptDetailScreenActivity,
                R.color.colorBlueGrey
            )
        )
        // A blue-grey background with a black icon marks the active-list state. The archive click
        // swaps in the brand colour with a white icon, and the certificate-tab click restores this
        // look.
        imgArchieve.setColorFilter(resources.getColor(R.color.black))
        // Besides swapping backgrounds, updateTabSelection hides txtTranscript on every call.
        updateTabSelection(selectedColor, unSelectedColor, txtTranscript, txtCertificateCredits)

        // NewInstanceFactory.create builds a fresh instance by reflection each time
        // initializeViews runs. Nothing stores it in a ViewModelStore.
        profileViewModel =
            ViewModelProvider.NewInstanceFactory().create(ProfileDetailViewModel::class.java)

        txtTranscript.setOnClickListener(this)
        imgArchieve.setOnClickListener(this)
        imgAddExternalCertificate.setOnClickListener(this)
        imgFilter.setOnClickListener(this)
        imgCSV.setOnClickListener(this)
        imgSort.setOnClickListener(this)

        txtCertificateCredits.setOnClickListener(this)
        // Paints the transcript tab as selected. The loadCertificateList observer repaints the
        // certificate tab as selected when the "TAB" extra is false.
        setupTabStyles()
        loadCertificateList(isArchieveValue)

        // Tints the pull-to-refresh spinner with the stored brand colour.
        swipeToRefresh.setColorSchemeColors(brandColor)
    }

    /**
     * The viewer reads the path under the key from R.string.link. openCertificateFile uses the
     * same key.
     */
    private fun openPdfViewer(filePath: String) {
        val intent = Intent(this, OfflinePdfViewerActivity::class.java)
        intent.putExtra(getString(R.string.link), filePath)
        startActivity(intent)
    }

    /**
     * Used for PDFs opened from local certificate files. The path goes under the literal key
     * "link" with IS_LEARNING_OBJECT true, and the viewer is started for result with request code
     * 33.
     */
    private fun openPdfViewerForResult(absolutePath: String) {
        val intent = Intent(this, OfflinePdfViewerActivity::class.java)
        intent.putExtra("link", absolutePath)
        intent.putExtra("IS_LEARNING_OBJECT", true)
        startActivityForResult(intent, 33)
    }

    /**
     * Image certificates go to the media player, with the path under "image" and
     * IS_LEARNING_OBJECT false.
     */
    private fun openMediaPlayer(absolutePath: String) {
        val intent = Intent(this, MediaPlayerActivity::class.java)
        intent.putExtra("image", absolutePath)
        intent.putExtra("IS_LEARNING_OBJECT", false)
        startActivity(intent)
    }

    /**
     * The date bounds are sent only when filterFromDate is non-empty. For example, from "" and to
     * "10/01" sends neither, so the range is ignored. filterApplied only changes how
     * populateCertificateData shows an empty result.
     */
    private fun loadCertificateList(
        isArchieve: String,
        filterFromDate: String = "",
        filterToDate: String = "",
        filterApplied: Boolean = false,
    ) {

        val requestMap = HashMap<String, String>()
        requestMap["is_mobile_app"] = "1"
        requestMap["is_archive"] = isArchieve
        if (filterFromDate.isNotEmpty()) {
            requestMap["from_date"] = filterFromDate
            requestMap["to_date"] = filterToDate
        }
        profileViewModel.getCertificateList(requestMap)
            .observe(this) {
                certificateData = it
                // populateCertificateData only appends, so the old rows are cleared and the
                // current adapter told, before the new response is added.
                if (::certificateAdapter.isInitialized) {
                    certificateList.clear()
                    certificateAdapter.notifyDataSetChanged()
                }
                // Builds every column first. If the list is non-empty, the branch below then
                // rebuilds it through the saved column selection.
                populateCertificateData(it, filterApplied)
                // When the launching intent carries TAB = true, only the data is rebuilt here.
                // Otherwise, which is also the case when the extra is absent, the screen is
                // switched to the certificates tab.
                if (!intent.getBooleanExtra("TAB", false)) {
                    TAB = 2
                    txtTranscript.setTextColor(
                        ContextCompat.getColor(
                            this@TranscriptDetailScreenActivity,
                            R.color.colorLightThemeSubTextColor
                        )
                    )
                    txtCertificateCredits.setTextColor(
                        ContextCompat.getColor(
                            this@TranscriptDetailScreenActivity,
                            R.color.white
                        )
                    )
                    updateTabSelection(
                        selectedColor,
                        unSelectedColor,
                        txtCertificateCredits,
                        txtTranscript
                    )

                    // With no certificates, the column header, the action header and the
                    // certificate icons are hidden and the no-records text is shown.
                    if (certificateList.size == 0) {
                        txtNoRecordFound.text =
                            labelMap["no_records_found"]

                        txtNoRecordFound.visibility = View.VISIBLE
                        recyclerViewTranscriptCredit.visibility = View.GONE
                        txtCourseName.setPadding(40, 40, 40, 40)
                        setCertificateIconsVisible(false)
                        txtActions.visibility = View.GONE
                        txtCourseName.visibility = View.GONE
                    } else {
                        txtActions.visibility = View.VISIBLE
                        txtCourseName.visibility = View.VISIBLE
                        txtCourseName.text =
                            labelMap["certificate_name"]
                        recyclerViewTranscriptCredit.visibility = View.VISIBLE
                        txtNoRecordFound.visibility = View.GONE
                        setCertificateIconsVisible(true)
                    }
                    // On the first non-empty response the selection is fetched from the server,
                    // and that response calls populateCertificateList. Afterwards the in-memory
                    // selection is reused. TAB is already 2 here, so populateCertificateList
                    // attaches its adapter.
                    if (certificateList.size != 0) {
                        if (certificateSelectionList.size == 0) {
                            loadSelectionPreferences(2)
                        } else {
                            populateCertificateList(certificateSelectionList)
                        }
                    }
                    // The safe call leaves the divider alone if the synthetic view lookup gives
                    // null.
                    if (certificateList.size != 0) {
                        divider?.visibility = View.VISIBLE
                    } else {
                        divider?.visibility = View.GONE
                    }
                }
            }
    }

    /**
     * Confirms deletion of the row stored in certificateUIMainModel, so onMenuClick must have run
     * first. OK deletes by that row's srNo, and both buttons dismiss through the deleteDialog
     * field.
     */
    private fun showDeleteConfirmation() {
        val builder = AlertDialog.Builder(
            ContextThemeWrapper(
                this@TranscriptDetailScreenActivity,
                R.style.AppTheme
            )
        )
        // With cancelling off, only the two buttons can close the dialog; back and outside touches
        // are ignored.
        builder.setCancelable(false)
        builder.setMessage(
            labelMap["alert_delete_comment_msg"]
        )

        builder.setPositiveButton(
            labelMap["ok"]
        ) { dialogInterface, i ->
            deleteExternalCertificate(certificateUIMainModel.srNo)
            deleteDialog.dismiss()
        }
        builder.setNegativeButton(
            labelMap["cancel"]
        ) { dialogInterface, i -> deleteDialog.dismiss() }

        deleteDialog = builder.create()
        deleteDialog.show()

    }

    /**
     * Sends the certificate id as certificate_id. A response whose status is exactly "true"
     * triggers a full reload of the current archive list; anything else, including a null
     * response, shows "Error".
     */
    private fun deleteExternalCertificate(srNo: String) {
        loadingProgressBar.showProgress()
        val requestMap = HashMap<String, String>()
        requestMap["certificate_id"] = srNo
        profileViewModel.deleteExternalCertificate(requestMap)
            .observe(this@TranscriptDetailScreenActivity) {
                loadingProgressBar.hideProgress()
                if (it?.status == "true") {
                    Toast.makeText(
                        this,
                        labelMap["certificate_deleted_successfully"]
                            .toString(),
                        Toast.LENGTH_SHORT
                    ).show()
                    // reloadCertificateList is used here instead of loadCertificateList, so the
                    // rebuilt rows ignore the column selection and the date filter.
                    reloadCertificateList(isArchieveValue)

                } else {
                    Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show()
                }
            }
    }

    /**
     * Opens the add/edit screen prefilled with the serial number and link. A result code of 502
     * reloads the certificates in onActivityResult.
     */
    private fun openEditExternalCertificate(srNo: String, certificateLink: String) {
        val intent = Intent(this, AddExternalCertificateActivity::class.java)
        intent.putExtra("serial_no", srNo)
        intent.putExtra("certificate_link", certificateLink)
        startActivityForResult(intent, 501)
    }

    /**
     * A completion id of "--" marks a certificate with no course completion. In that case the file
     * link comes from certificateUIMainModel rather than the parameters, so this relies on
     * onMenuClick having stored the row. Any other id goes to openCertificate, with a null
     * limitless id turned into "".
     */
    override fun launchCertificate(
        courseCompletionId: String,
        certificateNumber: String,
        limitlessCertificateId: String?
    ) {
        if (courseCompletionId != "--") {
            openCertificate(
                courseCompletionId,
                certificateNumber,
                limitlessCertificateId ?: ""
            )
        } else {
            //open file
            val fileName = certificateUIMainModel.certificateLink?.substringAfterLast("/")
            // The local name is the link's last path segment; for example, a link ending
            // "/certs/abc.pdf" looks for "abc.pdf" in the app folder.
            val file =
                File(AbaraApp.folder + File.separator + fileName)
            // An existing, non-directory local copy is opened without network access. Otherwise
            // the file is downloaded when online, and downloadFile opens it on completion.
            if (file.exists() && !file.isDirectory) {
                openLocalCertificateFile(file)
            } else {
                if (isInternetAvailable(this)) {
                    downloadFile(certificateUIMainModel.certificateLink ?: "", this, "")
                } else {
                    showMessage(labelMap["functionality_not_available"]!!)
                }
            }
        }
    }

    /**
     * tabType 1 fetches the transcript preference page; any other value fetches the certificate
     * page. The response's columnPrefCourse is a comma-separated list of column ids to hide, each
     * removed by value from the full list. For example, "3,7" on the transcript tab leaves 1, 2,
     * 4, 5, 6 and 8 to 13.
     */
    private fun loadSelectionPreferences(tabType: Int) {
        loadingProgressBar.showProgress()
        val requestMap = HashMap<String, String>()
        requestMap["is_mobile_app"] = "1"
        requestMap["page_name"] =
            if (tabType == 1)
                "my_passport_course" else "my_passports"

        profileViewModel.getSelectionList(requestMap)
            .observe(this@TranscriptDetailScreenActivity) {
                if (tabType == 1) {
                    loadingProgressBar.hideProgress()
                    // add only appends, so this must run only while transcriptSelectionList is
                    // empty; both callers check the size first. Each entry of columnPrefCourse
                    // must parse as an integer, or toInt throws.
                    with(transcriptSelectionList) {
                        add(1)//Learnnig Path
                        add(2)//Course Name
                        add(3)//Session Name
                        add(4)//Credits
                        add(5)//Average Score
                        add(6)//Code
                        add(7)//Category
                        add(8)//Type
                        add(9)//Assign Date
                        add(10)//First Access Date
                        add(11)//Last Access Date
                        add(12)//Completion Date
                        add(13)//Status
                    }
                    if (it.data.columnPrefCourse != "") {
                        for (i in it.data.columnPrefCourse.split(",")) {
                            transcriptSelectionList.remove(i.toInt())
                        }
                    }
                    applyFilterOnTranscriptList(transcriptSelectionList)
                } else {
                    loadingProgressBar.hideProgress()
                    // Ids 11 and 12 are kept in the list, but populateCertificateList builds no
                    // row for them.
                    with(certificateSelectionList) {
                        add(0)//Certificate Name
                        add(1)//Learning Path Name
                        add(2)//Course Name
                        add(3)//Session Name
                        add(4)//Credits
                        add(5)//issued on
                        add(6)//Certificate Validity
                        add(7)//Certificate Validity Status
                        add(8)//Average Score
                        add(9)//external certificate
                        add(10)//unique certificate number
                        add(11)
                        add(12)
                    }
                    // An empty preference string removes nothing, so every certificate column is
                    // shown.
                    if(it.data.columnPrefCourse!="") {
                        val removedColumns = it.data.columnPrefCourse.split(",")
                        if (!removedColumns.isNullOrEmpty()) {
                            for (i in removedColumns) {
                                certificateSelectionList.remove(i.toInt())
                            }
                        }
                    }
                    populateCertificateList(certificateSelectionList)
                }
            }
        loadingProgressBar.hideProgress()
    }

    /**
     * Stores the status, then requests the first 100 transcript rows. The status and user id go in
     * the advSearch JSON with empty date bounds.
     */
    private fun loadTranscriptList(status: Int) {

        this.status = status
        loadingProgressBar.showProgress()

        val requestMap = HashMap<String, String>()
        requestMap["is_mobile_app"] = "1"
        requestMap["list_flag"] = "0"
        requestMap["team_flag"] = ""
        requestMap["limit"] = "100"
        requestMap["order_by"] = ""
        requestMap["start"] = "0"
        requestMap["common_filter"] = ""
        val json = JSONObject()
        json.put("status", status.toString())
        json.put("user_id", SharedPreferenceUtil.readString("userId"))
        json.put("from_date", "")
        json.put("to_date", "")
        Log.e("json :", " ${json}")
        requestMap["advSearch"] = json.toString()
        profileViewModel.getTranscriptList(requestMap)
            .observe(this) {
                // Every transcript response also refreshes the certificate list for the current
                // archive value.
                loadCertificateList(isArchieveValue)
                transcriptData = it
                // populateTranscriptData appends, so earlier rows are cleared first and the old
                // adapter notified.
                if (::transcriptAdapter.isInitialized) {
                    transcriptList.clear()
                    transcriptAdapter.notifyDataSetChanged()
                }
                loadingProgressBar.hideProgress()
                populateTranscriptData(it, status)


            }

    }

    /**
     * Reloads certificates without a date filter and builds every column, ignoring the saved
     * column selection. The adapter is put on the recycler whatever TAB is. Like
     * populateCertificateList, certificateLink is passed to the groups built here.
     */
    private fun reloadCertificateList(isArchieve: String) {
        // Shows the progress bar; the observer hides it when the response arrives.
        loadingProgressBar.showProgress()
        val reqMap = HashMap<String, String>()
        reqMap["is_mobile_app"] = "1"
        reqMap["is_archive"] = isArchieve

        profileViewModel.getCertificateList(reqMap)
            .observe(this) {
                loadingProgressBar.hideProgress()
                certificateData = it
                // The old rows are cleared before appending, as in loadCertificateList, or each
                // reload would repeat every certificate.
                if (::certificateAdapter.isInitialized) {
                    certificateList.clear()
                    certificateAdapter.notifyDataSetChanged()
                }

                txtCertificateCredits.text =
                    labelMap["certificate"] + " ${labelMap["and"]?.lowercase(Locale.getDefault())} ${labelMap["credits"]}"

                txtCourseName.text =
                    labelMap["certificate_name"]
                txtActions.text =
                    labelMap["actions"]
                // Row order here is course, session, credits, certificate name, learning path,
                // external, issued on, validity status and unique number. No valid-till or
                // average-score row is built.
                if (it.certificateList != null) {
                    for (i in it.certificateList) {
                        val certificateChildDataList = ArrayList<CertificateChildData>()
                        certificateChildDataList.add(
                            CertificateChildData(
                                labelMap["course_name"]
                                    .toString(), i.courseName
                            )
                        )
                        certificateChildDataList.add(
                            CertificateChildData(
                                labelMap["session_name"]
                                    .toString(), i.sessionName
                            )
                        )
                        certificateChildDataList.add(
                            CertificateChildData(
                                labelMap["credits"]
                                    .toString(), i.credit
                            )
                        )
                        certificateChildDataList.add(
                            CertificateChildData(
                                labelMap["certificate_name"]
                                    .toString(), i.certificateName
                            )
                        )
                        certificateChildDataList.add(
                            CertificateChildData(
                                labelMap["lear_path_name"]
                                    .toString(), i.learningPath
                            )
                        )
                        certificateChildDataList.add(
                            CertificateChildData(
                                labelMap["external_certificate"]
                                    .toString(), i.isExternalCertificate ?: ""
                            )
                        )

                        certificateChildDataList.add(
                            CertificateChildData(
                                labelMap["issued_on"]
                                    .toString(), i.issuedOn
                            )
                        )

                        certificateChildDataList.add(
                            CertificateChildData(
                                labelMap["validity_status"]
                                    .toString(), i.validityStatus ?: ""
                            )
                        )

                        certificateChildDataList.add(
                            CertificateChildData(
                                labelMap["unique_certificate_number"]
                                    .toString(), i.certificateNumber ?: ""
                            )
                        )

                        certificateList.add(
                            CertificateUIMainModel(
                                i.courseName,
                                certificateChildDataList,
                                false,
                                0,
                                i.courseCompletionId.toString(),
                                i.certificateNumber ?: "",
                                i.limitlessCertificateId,
                                i.srNo ?: "",
                                i.isExternalCertificate ?: "No",
                                i.certificateName,
                                i.certificateLink
                            )
                        )
                    }
                }
                // The new adapter gets the LinkedIn-share flag from the fresh response, together
                // with the activity as both the asset and menu listener.
                certificateAdapter = CertificateAdapter(
                    this,
                    certificateData.isLinkedInShareAllowed,
                    certificateList,
                    this, this
                )
                recyclerViewTranscriptCredit.layoutManager =
                    LinearLayoutManager(this, RecyclerView.VERTICAL, false)
                recyclerViewTranscriptCredit.adapter = certificateAdapter
                // The expanded flag is stored on the group model and its row refreshed, so the row
                // can redraw its expanded or collapsed state.
                certificateAdapter.setOnGroupExpandCollapseListener(object :
                    GroupExpandCollapseListener {
                    override fun onGroupExpanded(group: ExpandableGroup<*>?) {
                        (group as CertificateUIMainModel).isExpanded = true
                        certificateAdapter.notifyItemChanged(
                            group.position
                        )
                    }

                    override fun onGroupCollapsed(group: ExpandableGroup<*>?) {
                        (group as CertificateUIMainModel).isExpanded = false
                        certificateAdapter.notifyItemChanged(
                            group.position
                        )
                    }
                })


            }
    }

    /**
     * Sends the row's completion id with status "1" to archive or "0" to restore. On success the
     * screen reloads the list it was showing: archiving from the active list (status "1") sets
     * isArchieveValue to "0", and restoring from the archive (status "0") sets it to "1".
     */
    private fun updateArchiveStatus(courseCompletionId: String, status: String) {
        loadingProgressBar.showProgress()
        val requestMap = HashMap<String, String>()
        requestMap["is_mobile_app"] = "1"
        requestMap["course_completion_id"] = courseCompletionId
        requestMap["status"] = status
        requestMap["teamarchive"] = "0"
        profileViewModel.getUpdateArchiveList(requestMap)
            .observe(this) {
                loadingProgressBar.hideProgress()
                if (it.status == "true") {
                    Toast.makeText(
                        this,
                        labelMap["certificate_deleted_successfully"]
                            .toString(),
                        Toast.LENGTH_SHORT
                    ).show()
                    isArchieveValue = if (status == "0") "1" else "0"
                    loadCertificateList(isArchieveValue)
                } else {
                    Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show()
                }
            }
    }

    /**
     * Sets courseCompletionId before anything else, because save and fetchCertificatePdf read it.
     * Online, the certificate is always fetched again, without checking the local copy. Offline, a
     * normal certificate opens its cached "<id>.pdf" if present and otherwise returns silently,
     * while a limitless certificate uses the path stored in Realm.
     */
    private fun openCertificate(
        id: String,
        certificateNumber: String,
        limitlessCertificateId: String
    ) {
        //1. check & open from local
        courseCompletionId = id
        var filepath = ""
        val localFile = AbaraApp.folder + File.separator + "${courseCompletionId}.pdf"
        val file = File(localFile)

        // A non-empty limitless id selects the view-model path in fetchCertificatePdf; an empty
        // one selects the Volley request.
        isLimitless = !TextUtils.isEmpty(limitlessCertificateId)

        if (!isInternetAvailable(this)) {
            if (!isLimitless) {
                if (file.exists()) {
                    openPdfViewer(localFile)
                }
                return
            }
            // offline limitless certificate: look up its stored path
            val realm = RealmDb()
            try {
                // If the lookup throws, filepath stays empty and File("") does not exist, so the
                // code below shows nothing.
                filepath = realm.readLimitlessPath(courseCompletionId)
                System.out.println("is limitless on click $isLimitless")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val fileOffline = File(filepath)
            if (!fileOffline.exists() || !isInternetAvailable(this)) {
                // A stored limitless file that exists is opened directly while offline.
                if (fileOffline.exists() && !isInternetAvailable(this)) {
                    openPdfViewer(filepath)
                    return
                }
                if (fileOffline.exists() || !isInternetAvailable(this)) {
                    // The message appears only when a path was stored but has no file extension.
                    // An empty path returns silently.
                    if (!TextUtils.isEmpty(filepath) && TextUtils.isEmpty(FilenameUtils.getExtension(filepath))) {
                        showMessage(labelMap["certificate_not_available"]!!)
                    }
                    return
                }
                fetchCertificatePdf(true)
                return
            }
            fileOffline.deleteRecursively()
            if (isLimitless) {
                fetchCertificatePdf(true)
                return
            }
            fetchCertificatePdf(false)
        } else {
            // Online, the certificate kind decides the fetch: a raw PDF through Volley, or the
            // view-model response for limitless certificates.
            fetchCertificatePdf(isLimitless)
        }
    }

    /**
    calling web for loading certificate pdf**/
    fun postRequestForPdf(methodName: String, body: JSONObject) {
        // The URL is fixed here, so methodName only becomes the request tag. fetchCertificatePdf
        // passes a full URL string, and that string is used as the tag.
        val url: String = SharedPreferenceUtil.baseUrl + "/api/my_courses/view_certificate"
        // Adds the stored language id to the caller's JSON object, so the caller's object is
        // changed too.
        body.put("lang_id", SharedPreferenceUtil.readString("language_id"))
        val headers = HashMap<String, String>()
        // Built as token type, a space, then the access token, for example "Bearer abc123".
        val auth =
            SharedPreferenceUtil.readString("token_type") + " " + SharedPreferenceUtil.readString(
                "access_token"
            )
        headers["Authorization"] = auth
        headers["Content-Type"] = "application/json"

        System.out.println("certificate pdf request $body and url is $url")
        val request =
            InputStreamVolleyRequest(
                Request.Method.POST,
                url,
                { response ->
                    Log.d("Response ", response.toString())
                    System.out.println("Response $response")
                    // The response body is the raw PDF bytes. It is written to
                    // "<courseCompletionId>.pdf" and opened only if the file exists after save,
                    // which deletes the file when a write fails.
                    val savedPath = save(response)
                    loadingProgressBar.hideProgress()
                    if (File(savedPath).exists()) {
                        openPdfViewer(savedPath)
                    }
                },
                { error ->
                    Log.d("Response ", error.toString())
                    System.out.println("Error Response $error")
                    loadingProgressBar.hideProgress()
                }, headers, body
            )
        request.tag = methodName
        // Each attempt waits 15000 ms, with the default retry count and backoff multiplier.
        request.retryPolicy = DefaultRetryPolicy(
            15000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        // When not connected, the request is never queued and only the spinner is hidden.
        if (Utils.isConnected(this)) {
            requestQueue.add(request)
        } else {
            loadingProgressBar.hideProgress()
        }
    }

    /**
     * Writes the bytes to AbaraApp.folder/<courseCompletionId>.pdf, replacing any earlier copy.
     * When the write fails the file is deleted, so the returned path points to no file.
     */
    fun save(response: ByteArray): String {
        // The same name that openCertificate checks offline, so a successful save also serves as
        // the offline cache for non-limitless certificates.
        val pdfFile =
            File(AbaraApp.folder + File.separator + courseCompletionId + ".pdf") //pdf file name here

        try {
            // `use` closes the stream even when write throws. The catch blocks then delete the
            // partly written file.
            BufferedOutputStream(FileOutputStream(pdfFile)).use { outputStream ->
                outputStream.write(response)
                outputStream.flush()
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            pdfFile.delete()
        } catch (e: IOException) {
            e.printStackTrace()
            pdfFile.delete()
        }
        return pdfFile.path
    }

    /**
     * The JSON body carries the completion id, the stored device id, is_mobile_app "1" and status
     * "0". The spinner shown here is hidden by the Volley callbacks or by the observer below.
     */
    private fun fetchCertificatePdf(limitless: Boolean) {
        val map: HashMap<String, String> = HashMap()

        val token = SharedPreferenceUtil.readString("token_type") +
                " " + SharedPreferenceUtil.readString("access_token")
        map["Authorization"] = (token)
        map["Content-Type"] = ("application/json")
        val json = JSONObject()
        json.put(
            "course_completion_id",
            courseCompletionId
        )
        json.put(
            "device_id",
            SharedPreferenceUtil.readString("device_id")
        )
        json.put("is_mobile_app", "1")
        json.put("status", "0")
        loadingProgressBar.showProgress()
        if (!limitless) {
            postRequestForPdf(SharedPreferenceUtil.baseUrl + "/api/my_courses/view_certificate", json)
        } else {

            certificateViewModel.viewCertificate(json).observe(this) { certificate ->
                if (Utils.checkPermissionForStorage(this) && Utils.checkPermissionForStorage(
                        this@TranscriptDetailScreenActivity
                    )
                ) {

                    // Only a response with status true is used. Its certificate string goes to
                    // downloadFileandreturnPath with the completion id, and the returned file is
                    // opened. Any other response just hides the spinner.
                    if (certificate?.status == true) {

                        val response: String = certificate!!.certificate!!
                        val pdfFilePath =
                            downloadFileandreturnPath(response, courseCompletionId)
                        openCertificateFile(pdfFilePath)
                    }
                }
                loadingProgressBar.hideProgress()
            }
        }
    }

    /**
     * If the file does not exist, the user sees "certificate_not_available".
     */
    private fun openCertificateFile(pdfFilePath: File) {
        println("file path is $pdfFilePath")
        val fileExists = pdfFilePath.exists()

        if (fileExists) {
            // Uses the R.string.link key, like openPdfViewer.
            val intent = Intent(this, OfflinePdfViewerActivity::class.java)
            intent.putExtra(getString(R.string.link), pdfFilePath.toString())
            startActivity(intent)
        } else {
            showMessage(labelMap["certificate_not_available"]!!)
        }
    }

    /**
     * Gives one tab the selected background and the other the unselected one. It also hides
     * txtTranscript on every call, whichever view is selected.
     */
    private fun updateTabSelection(
        selectedDrawable: Drawable,
        unSelectedDrawable: Drawable,
        selectedView: TextView,
        unSelectedView: TextView
    ) {
        selectedView.background = selectedDrawable
        unSelectedView.background = unSelectedDrawable
        txtTranscript.visibility = View.GONE

    }

    /**
     * Appends thirteen label/value rows per transcript record, in column-id order 1 to 13, to
     * transcriptList; the caller clears it first. A null model or null list adds nothing and falls
     * through to the empty-state handling.
     */
    private fun populateTranscriptData(
        transcriptModel: TranscriptListModel?,
        status: Int
    ) {

        if (transcriptModel != null) {
            if (transcriptModel.transcriptsList != null) {
                for (i in transcriptModel.transcriptsList) {
                    val transcriptChildDataList = ArrayList<TranscriptChildData>()
                    transcriptChildDataList.add(
                        TranscriptChildData(
                            labelMap["learning_path_name"]
                                .toString(), i.learningPathName
                        )
                    )
                    transcriptChildDataList.add(
                        TranscriptChildData(
                            labelMap["course_name"]
                                .toString(), i.name
                        )
                    )
                    transcriptChildDataList.add(
                        TranscriptChildData(
                            labelMap["session_name"]
                                .toString(), i.sessionName
                        )
                    )
                    transcriptChildDataList.add(
                        TranscriptChildData(
                            labelMap["credits"]
                                .toString(), i.credit
                        )
                    )
                    transcriptChildDataList.add(
                        TranscriptChildData(
                            labelMap["average_score"]
                                .toString(), i.score
                        )
                    )
                    transcriptChildDataList.add(
                        TranscriptChildData(
                            labelMap["code"]
                                .toString(), i.code
                        )
                    )
                    transcriptChildDataList.add(
                        TranscriptChildData(
                            labelMap["category"]
                                .toString(), i.category
                        )
                    )
                    transcriptChildDataList.add(
                        TranscriptChildData(
                            labelMap["type"]
                                .toString(), i.type
                        )
                    )
                    transcriptChildDataList.add(
                        TranscriptChildData(
                            labelMap["assign_date"]
                                .toString(), i.assignDate
                        )
                    )
                    transcriptChildDataList.add(
                        TranscriptChildData(
                            labelMap["first_access_date"]
                                .toString(), i.firstAccessDate
                        )
                    )
                    transcriptChildDataList.add(
                        TranscriptChildData(
                            labelMap["last_access_date"]
                                .toString(), i.lastAccessDate
                        )
                    )
                    transcriptChildDataList.add(
                        TranscriptChildData(
                            labelMap["completion_date"]
                                .toString(), i.completionDate
                        )
                    )
                    transcriptChildDataList.add(
                        TranscriptChildData(
                            labelMap["status"]
                                .toString(), i.status
                        )
                    )

                    transcriptList.add(
                        TranscriptCreditUIMainModel(
                            i.name,
                            transcriptChildDataList,
                            false, 0
                        )
                    )
                }
            }
        }
        // Handle visibility of divider
        if (transcriptList.size != 0) {
            // This uses the synthetic view without a safe call, unlike the `divider?` uses in
            // loadCertificateList and onClick.
            divider.visibility = View.VISIBLE
        } else {
            divider.visibility = View.GONE
        }
        // Handle visibility of Course name, actions, icons, not record found etc
        if (transcriptList.size == 0) {
            txtNoRecordFound.text =
                labelMap["no_records_found"]

            txtNoRecordFound.visibility = View.VISIBLE
            txtCourseName.setPadding(40, 40, 40, 40)
            txtActions.visibility = View.GONE
            txtCourseName.visibility = View.GONE
            // Icons are hidden only when the empty result came from the "All" status. With any
            // other status they keep their state, so the filter button stays visible after an
            // empty filtered result.
            if (status == 5) {
                setActionIconsVisible(false)
            }
        } else {
            txtCourseName.visibility = View.VISIBLE
            txtActions.visibility = View.VISIBLE
            txtCourseName.text =
                labelMap["course_name"]

            txtNoRecordFound.visibility = View.GONE
            setActionIconsVisible(true)
            // applyFilterOnTranscriptList rebuilds transcriptList from transcriptData and creates
            // the adapter, so the rows built above are replaced by the filtered set.
            if (transcriptSelectionList.size == 0) {
                loadSelectionPreferences(TAB)
            } else {
                applyFilterOnTranscriptList(transcriptSelectionList)
            }
        }
        // The header labels are set again whether or not there are rows.
        txtCourseName.text = labelMap["course_name"]
        txtActions.text = labelMap["actions"]
        loadingProgressBar.hideProgress()
    }

    /**
     * Rebuilds the certificate rows from certificateData, showing only the columns whose ids are
     * in the given list: 0 name, 1 learning path, 2 course, 3 session, 4 credits, 5 issued on, 6
     * valid till, 7 validity status, 8 score, 9 external, 10 unique number. certificateData must
     * already be assigned. It passes certificateLink, which
     * launchCertificate needs for "--" certificates.
     */
    private fun populateCertificateList(certificateSelectionList: ArrayList<Int>) {
        // The list is rebuilt from certificateData, so it is cleared first. The column ids in the
        // passed list decide which child rows each group gets.
        certificateList.clear()
        txtCertificateCredits.text =
            labelMap["certificate"] + " ${labelMap["and"]?.lowercase(Locale.getDefault())} ${labelMap["credits"]}"

        txtCourseName.text =
            labelMap["certificate_name"]
        txtActions.text =
            labelMap["actions"]
        for (i in certificateData.certificateList) {
            val certificateChildDataList = ArrayList<CertificateChildData>()
            if (certificateSelectionList.contains(0)) {
                certificateChildDataList.add(
                    CertificateChildData(
                        labelMap["certificate_name"]
                            .toString(), i.certificateName
                    )
                )
            }
            if (certificateSelectionList.contains(1)) {
                certificateChildDataList.add(
                    CertificateChildData(
                        labelMap["learning_path_name"]
                            .toString(), i.learningPath
                    )
                )
            }
            if (certificateSelectionList.contains(2)) {
                certificateChildDataList.add(
                    CertificateChildData(
                        labelMap["course_name"]
                            .toString(), i.courseName
                    )
                )
            }
            if (certificateSelectionList.contains(3)) {
                certificateChildDataList.add(
                    CertificateChildData(
                        labelMap["session_name"]
                            .toString(), i.sessionName
                    )
                )
            }
            if (certificateSelectionList.contains(4)) {
                certificateChildDataList.add(
                    CertificateChildData(
                        labelMap["credits"]
                            .toString(), i.credit
                    )
                )
            }
            if (certificateSelectionList.contains(5)) {
                certificateChildDataList.add(
                    CertificateChildData(
                        labelMap["issued_on"]
                            .toString(), i.issuedOn ?: ""
                    )
                )
            }
            if (certificateSelectionList.contains(6)) {
                certificateChildDataList.add(
                    CertificateChildData(
                        labelMap["valid_till"]
                            .toString(), i.certificateValidity ?: ""
                    )
                )
            }
            if (certificateSelectionList.contains(7)) {
                certificateChildDataList.add(
                    CertificateChildData(
                        labelMap["validity_status"]
                            .toString(), i.validityStatus ?: ""
                    )
                )
            }
            // A missing score is shown as "--", while other missing values become empty strings.
            if (certificateSelectionList.contains(8)) {
                certificateChildDataList.add(
                    CertificateChildData(
                        labelMap["average_score"]
                            .toString(), i.score ?: "--"
                    )
                )
            }
            if (certificateSelectionList.contains(9)) {
                certificateChildDataList.add(
                    CertificateChildData(
                        labelMap["external_certificate"]
                            .toString(), i.isExternalCertificate ?: ""
                    )
                )
            }
            if (certificateSelectionList.contains(10)) {
                certificateChildDataList.add(
                    CertificateChildData(
                        labelMap["unique_certificate_number"]
                            .toString(), i.certificateNumber ?: ""
                    )
                )
            }


            certificateList.add(
                CertificateUIMainModel(
                    i.courseName,
                    certificateChildDataList,
                    false, 0,
                    i.courseCompletionId.toString(),
                    i.certificateNumber ?: "",
                    i.limitlessCertificateId,
                    i.srNo ?: "",
                    i.isExternalCertificate ?: "No",
                    i.certificateName,
                    i.certificateLink
                )
            )
        }
        // The expand/collapse listener below is attached to this new adapter, since the old
        // adapter's listener does not carry over.
        certificateAdapter = CertificateAdapter(
            this,
            certificateData.isLinkedInShareAllowed,
            certificateList,
            this, this
        )
        certificateAdapter.setOnGroupExpandCollapseListener(object :
            GroupExpandCollapseListener {
            override fun onGroupExpanded(group: ExpandableGroup<*>?) {
                (group as CertificateUIMainModel).isExpanded = true
                certificateAdapter.notifyItemChanged(
                    group.position
                )
            }

            override fun onGroupCollapsed(group: ExpandableGroup<*>?) {
                (group as CertificateUIMainModel).isExpanded = false
                certificateAdapter.notifyItemChanged(
                    group.position
                )
            }
        })


        // The empty case hides the headers and the divider but leaves the action icons as they
        // were. The non-empty case turns the certificate icons on.
        if (certificateList.size == 0) {
            txtNoRecordFound.text =
                labelMap["no_records_found"]

            txtNoRecordFound.visibility = View.VISIBLE
            txtActions.visibility = View.GONE
            txtCourseName.visibility = View.GONE
            divider.visibility = View.GONE
        } else {
            divider.visibility = View.VISIBLE
            txtActions.visibility = View.VISIBLE
            txtCourseName.visibility = View.VISIBLE
            txtCourseName.text =
                labelMap["certificate_name"]
            txtNoRecordFound.visibility = View.GONE
            setCertificateIconsVisible(true)
        }
        // The adapter is attached only on the certificates tab. A column choice applied while the
        // transcript tab is showing updates certificateList without replacing the transcript
        // adapter.
        if (TAB == 2) {
            recyclerViewTranscriptCredit.layoutManager =
                LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            recyclerViewTranscriptCredit.adapter = certificateAdapter
        }
    }

    /**
     * Appends eleven rows per certificate, in column-id order 0 to 10, to certificateList; callers
     * clear it first. The model here is built without a certificateLink argument. The adapter
     * built here is not attached to the recycler.
     */
    private fun populateCertificateData(
        certificateModel: CertificateListModel?,
        filterApplied: Boolean
    ) {
        txtCertificateCredits.text =
            labelMap["certificate"] + " ${labelMap["and"]?.lowercase(Locale.getDefault())} ${labelMap["credits"]}"
        txtCourseName.text =
            labelMap["certificate_name"]
        txtActions.text =
            labelMap["actions"]
        if (certificateModel != null) {
            if (certificateModel.certificateList != null) {
                for (i in certificateModel.certificateList) {
                    val certificateChildDataList = ArrayList<CertificateChildData>()
                    certificateChildDataList.add(
                        CertificateChildData(
                            labelMap["certificate_name"]
                                .toString(), i.certificateName
                        )
                    )
                    certificateChildDataList.add(
                        CertificateChildData(
                            labelMap["learning_path_name"]
                                .toString(), i.learningPath
                        )
                    )
                    certificateChildDataList.add(
                        CertificateChildData(
                            labelMap["course_name"]
                                .toString(), i.courseName
                        )
                    )
                    certificateChildDataList.add(
                        CertificateChildData(
                            labelMap["session_name"]
                                .toString(), i.sessionName
                        )
                    )
                    certificateChildDataList.add(
                        CertificateChildData(
                            labelMap["credits"]
                                .toString(), i.credit
                        )
                    )

                    certificateChildDataList.add(
                        CertificateChildData(
                            labelMap["issued_on"]
                                .toString(), i.issuedOn
                        )
                    )
                    certificateChildDataList.add(
                        CertificateChildData(
                            labelMap["valid_till"].toString(),
                            i.certificateValidity ?: ""
                        )
                    )

                    certificateChildDataList.add(
                        CertificateChildData(
                            labelMap["validity_status"].toString(),
                            i.validityStatus ?: ""
                        )
                    )

                    certificateChildDataList.add(
                        CertificateChildData(
                            labelMap["average_score"].toString(),
                            i.score ?: "--"
                        )
                    )
                    certificateChildDataList.add(
                        CertificateChildData(
                            labelMap["external_certificate"].toString(),
                            i.isExternalCertificate ?: ""
                        )
                    )
                    certificateChildDataList.add(
                        CertificateChildData(
                            labelMap["unique_certificate_number"].toString(),
                            i.certificateNumber ?: ""
                        )
                    )
                    certificateList.add(
                        CertificateUIMainModel(
                            i.courseName,
                            certificateChildDataList,
                            false, 0,
                            i.courseCompletionId.toString(),
                            i.certificateNumber ?: "",
                            i.limitlessCertificateId,
                            i.srNo ?: "",
                            i.isExternalCertificate ?: "No",
                            i.certificateName
                        )
                    )
                }
            }
        }
        // certificateData, not certificateModel, supplies the LinkedIn flag, so the caller must
        // assign certificateData first, as loadCertificateList does.
        certificateAdapter = CertificateAdapter(
            this,
            certificateData.isLinkedInShareAllowed,
            certificateList,
            this, this
        )
        certificateAdapter.setOnGroupExpandCollapseListener(object :
            GroupExpandCollapseListener {
            override fun onGroupExpanded(group: ExpandableGroup<*>?) {
                (group as CertificateUIMainModel).isExpanded = true
                certificateAdapter.notifyItemChanged(
                    group.position
                )
            }

            override fun onGroupCollapsed(group: ExpandableGroup<*>?) {
                (group as CertificateUIMainModel).isExpanded = false
                certificateAdapter.notifyItemChanged(
                    group.position
                )
            }
        })
        // Only an empty result changes visibility here. After a filter it shows the no-records
        // text; without a filter it still shows the headers, divider and icons. A non-empty result
        // is laid out by the loadCertificateList observer.
        if (certificateList.size == 0) {
            if (filterApplied) {
                txtNoRecordFound.text =
                    labelMap["no_records_found"]
                txtNoRecordFound.visibility = View.VISIBLE
                txtActions.visibility = View.GONE
                txtCourseName.visibility = View.GONE
                divider.visibility = View.GONE
            } else {
                divider.visibility = View.VISIBLE
                txtActions.visibility = View.VISIBLE
                txtCourseName.visibility = View.VISIBLE
                txtCourseName.text =
                    labelMap["certificate_name"]
                txtNoRecordFound.visibility = View.GONE
                setCertificateIconsVisible(true)
            }
        }
        loadingProgressBar.hideProgress()
    }

    /**
     * The title text is fixed here rather than taken from labelMap. The back image is routed to
     * onClick, which compares against the same view.
     */
    private fun setupHeader() {
        layoutCommonHeader.findViewById<TextView>(R.id.txtHeaderTitle).text = "My Passport"
        layoutCommonHeader.findViewById<ImageView>(R.id.imgBack).setOnClickListener(this)
    }

    /**
     * Dispatches on view identity against the synthetic views, so each view handled here must have
     * had this activity set as its listener in initializeViews or setupHeader.
     */
    override fun onClick(view: View?) {
        when {
            // Switches to the transcript tab and attaches transcriptAdapter, so
            // applyFilterOnTranscriptList must already have assigned it. The empty state hides the
            // action icons whatever the status.
            view == txtTranscript -> {
                TAB = 1
                txtCertificateCredits.setTextColor(
                    ContextCompat.getColor(
                        this@TranscriptDetailScreenActivity,
                        R.color.colorLightThemeSubTextColor
                    )
                )
                txtTranscript.setTextColor(
                    ContextCompat.getColor(
                        this@TranscriptDetailScreenActivity,
                        R.color.white
                    )
                )
                updateTabSelection(
                    selectedColor,
                    unSelectedColor,
                    txtTranscript,
                    txtCertificateCredits
                )
                if (transcriptList.size == 0) {
                    txtActions.visibility = View.GONE
                    txtCourseName.visibility = View.GONE
                    txtNoRecordFound.text =
                        labelMap["no_records_found"]

                    txtNoRecordFound.visibility = View.VISIBLE
                    txtCourseName.setPadding(40, 40, 40, 40)
                    setActionIconsVisible(false)
                } else {
                    txtCourseName.visibility = View.VISIBLE
                    txtActions.visibility = View.VISIBLE
                    txtCourseName.text =
                        labelMap["course_name"]
                    txtNoRecordFound.visibility = View.GONE
                    setActionIconsVisible(true)
                }
                recyclerViewTranscriptCredit.layoutManager =
                    LinearLayoutManager(this, RecyclerView.VERTICAL, false)
                recyclerViewTranscriptCredit.adapter = transcriptAdapter
                if (transcriptList.size != 0) {
                    divider?.visibility = View.VISIBLE
                } else {
                    divider?.visibility = View.GONE
                }

            }
            // Restores the active-list look of the archive button and reloads non-archived
            // certificates when online. Offline, only a message is shown and TAB stays 2.
            view == txtCertificateCredits -> {
                TAB = 2
                (imgArchieve.background as GradientDrawable).setTint(
                    ContextCompat.getColor(
                        this@TranscriptDetailScreenActivity,
                        R.color.colorBlueGrey
                    )
                )
                imgArchieve.setColorFilter(resources.getColor(R.color.black))
                if (isInternetAvailable(this)) {
                    isArchieveValue = "0"
                    loadCertificateList(isArchieveValue)

                } else {
                    labelMap["functionality_not_available"]?.let { showMessage(it) }

                }
            }
            // Both dialogs need the server, so nothing opens offline. TAB 1 picks the transcript
            // status dialog; any other value picks the certificate date filter.
            view == imgFilter -> {
                if (isInternetAvailable(this)) {
                    if (TAB == 1) {
                        showTranscriptSortDialog()
                    } else {
                        showCertificateFilterDialog()
                    }
                } else {
                    labelMap["functionality_not_available"]?.let { showMessage(it) }
                }

            }
            // The proposed name is "t_c" on the transcript tab or "c_t" otherwise, followed by the
            // current time in milliseconds. The export itself happens after the picker returns.
            view == imgCSV -> {
                val name = (if (TAB == 1) "t_c" else "c_t") +
                        System.currentTimeMillis()
                openCsvSaveDialog(name)
            }
            // Paints the button in the brand colour with a white icon and loads the archived
            // certificates. Offline, the button is repainted but the list is not reloaded.
            view == imgArchieve -> {
                (imgArchieve.background as GradientDrawable).setTint(
                    brandColor
                )
                imgArchieve.setColorFilter(resources.getColor(R.color.white))
                if (isInternetAvailable(this)) {
                    isArchieveValue = "1"
                    loadCertificateList(isArchieveValue)
                } else {
                    labelMap["functionality_not_available"]?.let { showMessage(it) }
                }
            }
            view == layoutCommonHeader.findViewById<ImageView>(R.id.imgBack) -> {
                this.onBackPressed()
            }
            // Passes the server's attachment-mandatory flag from certificateData, so a certificate
            // response must have arrived before this click.
            view == imgAddExternalCertificate -> {
                val intent = Intent(this, AddExternalCertificateActivity::class.java)
                intent.putExtra(
                    AppConstants.IS_ATTACHMENT_MANDATORY,
                    certificateData.externalCertificateAttachmentMandatory
                )
                startActivityForResult(intent, 501)
            }
            // The column chooser gets the current tab. onActivityResult applies its list when the
            // result code is 12 and reads the tab back from the "tab" extra.
            view == imgSort -> {
                val intent = Intent(this, ProfileSelectionFilterActivity::class.java)
                intent.putExtra("Tab", TAB)
                startActivityForResult(
                    intent,
                    12
                )
            }
        }
    }

    /**
     * The dialog gets the current status. Each radio id maps to a status before reloading: All 5,
     * Completed 3, InActive 1, InProgress 4, NotEnrolled 0.
     */
    private fun showTranscriptSortDialog() {
        val sortDialog =
            SingleSelectionDialog(status, this,
                R.layout.dialog_single_transcript_filter_layout_new_theme,
                object : SingleSelectionDialog.SortCategoryListener {
                    override fun onSortItemSelected(id: Int) {
                        when (id) {
                            R.id.rbAll -> loadTranscriptList(5)
                            R.id.rbCompleted -> loadTranscriptList(3)
                            R.id.rbInActive -> loadTranscriptList(1)
                            R.id.rbInProgress -> loadTranscriptList(4)
                            R.id.rbNotEnrolled -> loadTranscriptList(0)
                        }
                    }

                },"Filter by"
            )
        // The window is widened to full width with wrapped height, and given a transparent
        // background inset by 60 px on each side. The attributes are applied right after show().
        val lp: WindowManager.LayoutParams = WindowManager.LayoutParams()
        val window = sortDialog.window
        lp.copyFrom(window?.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        val transparentBackground: Drawable = ColorDrawable(Color.TRANSPARENT)
        val inset = InsetDrawable(transparentBackground, 60)
        sortDialog.window!!.setBackgroundDrawable(inset)
        sortDialog.show()
        sortDialog.window?.attributes = lp

    }

    /**
     * Date taps open a picker whose FilterDateSelectedListener receives the tapped view and date
     * type. Submit reloads with the current bounds and filterApplied true. Clear empties both
     * bounds and reloads, also with filterApplied true, so an empty result shows the no-records
     * text.
     */
    private fun showCertificateFilterDialog() {
        val dateClickListener = object : CertificateFilterDialog.DateClickListener {
            override fun showDateDialog(view: TextView, dateType: String) {
                showDatePicker(
                    "", view, FilterDateSelectedListener(
                        view,
                        dateType,
                        this@TranscriptDetailScreenActivity
                    )
                )
            }
        }
        val submitClickListener = object : CertificateFilterDialog.SubmitClickListener {
            override fun onSubmitClick() {
                loadingProgressBar.showProgress()
                loadCertificateList(isArchieveValue, filterFromDate, filterToDate, true)
            }
        }
        val clearClickListener = object : CertificateFilterDialog.ClearClickListener {
            override fun onClearClick() {
                loadingProgressBar.showProgress()
                filterFromDate = ""
                filterToDate = ""
                loadCertificateList(isArchieveValue, "", "", true)
            }
        }
        val certificateFilterDialog = CertificateFilterDialog(
            this, dateClickListener,
            "Issued On", submitClickListener, clearClickListener, filterFromDate, filterToDate
        )
        val lp: WindowManager.LayoutParams = WindowManager.LayoutParams()
        val window = certificateFilterDialog.window
        lp.copyFrom(window?.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        val transparentBackground: Drawable = ColorDrawable(Color.TRANSPARENT)
        val inset = InsetDrawable(transparentBackground, 60)
        certificateFilterDialog.window!!.setBackgroundDrawable(inset)
        certificateFilterDialog.show()
        certificateFilterDialog.window?.attributes = lp
    }

    /**
     * The layout must be set before setupHeader and initializeViews touch the synthetic views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_theme_transcipt_detail_screen)
        setupHeader()
        initializeViews()
    }

    /**
     * Stores the row for the menu actions. "View" is always offered; "Edit" and "Delete" only when
     * the row's external flag is "Yes"; the LinkedIn item when sharing is allowed; and an archive
     * toggle titled for the current list when archiving is allowed.
     */
    override fun onMenuClick(data: CertificateUIMainModel, view: ImageView) {
        certificateUIMainModel = data
        val popUp = PopupMenu(this, view)
        popUp.menu.add("View")
        if (data.isExternalCertificate == "Yes") {
            popUp.menu.add("Edit")
            popUp.menu.add("Delete")
        }
        if (certificateData.isLinkedInShareAllowed == 1)
            popUp.menu.add("Add To LinkedIn Profile")
        if (certificateData.isArchiveCertificateAllowed == 1) {
            popUp.menu.add(if (isArchieveValue == "0") "Add Archive" else "Remove Archive")
        }
        popUp.show()
        popUp.setOnMenuItemClickListener(this)

    }

    /**
     * Matches on the item title text, so each title here must equal the string added in
     * onMenuClick. Unknown titles return false.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        return when (item.title) {
            "View" -> {
                // Passes the stored row's ids, so a "--" completion id takes the local-file branch
                // of launchCertificate.
                launchCertificate(
                    certificateUIMainModel.courseCompletionId,
                    certificateUIMainModel.certificateNumber,
                    certificateUIMainModel.limitlessCertificateId
                )
                true
            }
            "Delete" -> {
                showDeleteConfirmation()
                true
            }
            "Edit" -> {
                openEditExternalCertificate(
                    certificateUIMainModel.srNo,
                    certificateUIMainModel.certificateLink ?: ""
                )
                true
            }
            "Add To LinkedIn Profile" -> {
                launchChromeCustomTabs(
                    this@TranscriptDetailScreenActivity,
                    "https://www.linkedin.com/profile/add/?startTask=CERTIFICATION_NAME"
                )
                true
            }
            "Add Archive" -> {
                Log.d("Add Archive", "Add Archive")
                updateArchiveStatus(certificateUIMainModel.courseCompletionId, "1")
                true
            }
            "Remove Archive" -> {
                Log.d("Remove Archive", "Remove Archive")
                updateArchiveStatus(certificateUIMainModel.courseCompletionId, "0")
                true
            }
            else -> false
        }
    }

    /**
     * Home triggers back navigation. Every item is reported as handled, including ones other than
     * home.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return true
    }

    /**
     * Cancelling `job` stops any CSV work still running in this scope. The queue is stopped only
     * if a request created it, so no queue is created just to stop it.
     */
    override fun onDestroy() {
        super.onDestroy()
        job.cancel()
        if (requestQueueHolder.isInitialized()) {
            requestQueue.stop()
        }
    }

    /**
     * The file name is the text after the last "/" of the URL, saved into the app folder. Nothing
     * happens without storage permission. AndroidNetworking is initialised on each call before the
     * download, and a finished download is opened through openLocalCertificateFile.
     */
    fun downloadFile(url: String, context: Context, tag: String? = null) {

        val fileName = url.substringAfterLast("/")
        val file =
            File(AbaraApp.folder + File.separator + fileName)
        if (checkPermissionForStorage(context)) {
            loadingProgressBar.showProgress()
            AndroidNetworking.initialize(SyncObjectServerFacade.getApplicationContext())

            AndroidNetworking.download(url, AbaraApp.folder + File.separator, fileName)
                .setTag(tag)
                .setPriority(Priority.MEDIUM)
                .build()
                .startDownload(object : DownloadListener {
                    override fun onDownloadComplete() {
                        loadingProgressBar.hideProgress()
                        openLocalCertificateFile(file)
                    }

                    // A failed download only logs and hides the spinner; the user sees no message.
                    override fun onError(error: ANError?) {
                        Log.d("Error", error?.errorDetail.toString())
                        loadingProgressBar.hideProgress()
                    }
                })
        }
    }

    /**
     * Result code 12 carries a column selection, request code 401 a CSV destination, and result
     * code 502 a saved external certificate. A selection with tab 1 rebuilds transcripts; any
     * other tab value, including the -1 default, rebuilds certificates.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 12) {
            val list: ArrayList<Int>? = data?.getIntegerArrayListExtra("list")
            val tabId = data?.getIntExtra("tab", -1)
            if (list != null) {
                if (tabId == 1) {
                    applyFilterOnTranscriptList(list)
                } else {
                    populateCertificateList(list)
                }
            }
        } else if (requestCode == 401) {
            // If the picker was cancelled, data or its Uri is null and `!!` throws. The catch
            // shows "Error" only when a Uri was present, so a cancelled save stays silent.
            launch {
                try {
                    val csvEasyCsvData = parseCsvFromUri(data!!.data!!)
                    exportCsv(csvEasyCsvData, data.data!!)
                } catch (exception: Exception) {
                    if (data?.data != null) {
                        Toast.makeText(this@TranscriptDetailScreenActivity, "Error", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        } else if (resultCode == 502) {
            reloadCertificateList(isArchieveValue)
        }
    }

    /**
     * Rebuilds transcriptList from transcriptData with only the listed column ids. For example,
     * [2, 4] gives each group a course-name row and a credits row. A new adapter is attached
     * whatever the current TAB.
     */
    fun applyFilterOnTranscriptList(list: ArrayList<Int>) {
        transcriptList.clear()
        for (i in transcriptData.transcriptsList) {
            val transcriptChildDataList = ArrayList<TranscriptChildData>()
            if (list.contains(1)) {
                transcriptChildDataList.add(
                    TranscriptChildData(
                        labelMap["learning_path_name"]
                            .toString(), i.learningPathName
                    )
                )
            }
            if (list.contains(2)) {
                transcriptChildDataList.add(
                    TranscriptChildData(
                        labelMap["course_name"]
                            .toString(), i.name
                    )
                )
            }
            if (list.contains(3)) {
                transcriptChildDataList.add(
                    TranscriptChildData(
                        labelMap["session_name"]
                            .toString(), i.sessionName
                    )
                )
            }
            if (list.contains(4)) {
                transcriptChildDataList.add(
                    TranscriptChildData(
                        labelMap["credits"]
                            .toString(), i.credit
                    )
                )
            }
            if (list.contains(5)) {
                transcriptChildDataList.add(
                    TranscriptChildData(
                        labelMap["average_score"]
                            .toString(), i.score
                    )
                )
            }
            if (list.contains(6)) {
                transcriptChildDataList.add(
                    TranscriptChildData(
                        labelMap["code"]
                            .toString(), i.code
                    )
                )
            }
            if (list.contains(7)) {
                transcriptChildDataList.add(
                    TranscriptChildData(
                        labelMap["category"]
                            .toString(), i.category
                    )
                )
            }
            if (list.contains(8)) {
                transcriptChildDataList.add(
                    TranscriptChildData(
                        labelMap["type"]
                            .toString(), i.type
                    )
                )
            }
            if (list.contains(9)) {
                transcriptChildDataList.add(
                    TranscriptChildData(
                        labelMap["assign_date"]
                            .toString(), i.assignDate
                    )
                )
            }
            if (list.contains(10)) {
                transcriptChildDataList.add(
                    TranscriptChildData(
                        labelMap["first_access_date"]
                            .toString(), i.firstAccessDate
                    )
                )
            }
            if (list.contains(11)) {
                transcriptChildDataList.add(
                    TranscriptChildData(
                        labelMap["last_access_date"]
                            .toString(), i.lastAccessDate
                    )
                )
            }
            if (list.contains(12)) {
                transcriptChildDataList.add(
                    TranscriptChildData(
                        labelMap["completion_date"]
                            .toString(), i.completionDate
                    )
                )
            }
            if (list.contains(13)) {
                transcriptChildDataList.add(
                    TranscriptChildData(
                        labelMap["status"]
                            .toString(), i.status
                    )
                )
            }


            transcriptList.add(
                TranscriptCreditUIMainModel(
                    i.name,
                    transcriptChildDataList,
                    false, 0
                )
            )
        }


        if (transcriptList.size != 0) {
            divider.visibility = View.VISIBLE
        } else {
            divider.visibility = View.GONE
        }
        transcriptAdapter = CreditTranscriptAdapter(
            this,
            transcriptList
        )
        recyclerViewTranscriptCredit.layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerViewTranscriptCredit.adapter = transcriptAdapter
        if (transcriptList.size == 0) {
            txtNoRecordFound.text =
                labelMap["no_records_found"]

            txtNoRecordFound.visibility = View.VISIBLE
            txtCourseName.setPadding(40, 40, 40, 40)
            txtActions.visibility = View.GONE
            txtCourseName.visibility = View.GONE
            // As in populateTranscriptData, an empty result hides the icons only for status 5.
            if (status == 5) {
                setActionIconsVisible(false)
            }
        } else {
            txtCourseName.visibility = View.VISIBLE
            txtActions.visibility = View.VISIBLE
            txtCourseName.text =
                labelMap["course_name"]

            txtNoRecordFound.visibility = View.GONE
            setActionIconsVisible(true)
        }
        txtCourseName.text = labelMap["course_name"]
        txtActions.text = labelMap["actions"]
    }

    /**
     * The certificate tab title is the "certificate" label, the lower-cased "and" label and the
     * "credits" label joined with spaces. The transcript tab is then painted as selected.
     */
    private fun setupTabStyles() {

        //update the Tab title
        txtCertificateCredits.text =
            labelMap["certificate"] + " ${labelMap["and"]?.lowercase(Locale.getDefault())} ${labelMap["credits"]}"
        txtTranscript.text = labelMap["transcript"]

        txtCertificateCredits.setTextColor(
            ContextCompat.getColor(
                this@TranscriptDetailScreenActivity,
                R.color.colorLightThemeSubTextColor
            )
        )
        txtTranscript.setTextColor(
            ContextCompat.getColor(
                this@TranscriptDetailScreenActivity,
                R.color.white
            )
        )
        updateTabSelection(selectedColor, unSelectedColor, txtTranscript, txtCertificateCredits)
    }

    /**
     * CSV, filter, archive and sort follow the flag. The add-external button follows the server's
     * isExternalCertificateAllowed flag instead, and is hidden if reading certificateData throws,
     * for example before it has been assigned.
     */
    private fun setCertificateIconsVisible(visibility: Boolean) {

        imgCSV.visibility =
            if (visibility)
                View.VISIBLE
            else View.GONE
        imgFilter.visibility =
            if (visibility)
                View.VISIBLE
            else View.GONE
        imgArchieve.visibility =
            if (visibility)
                View.VISIBLE
            else View.GONE
        try {
            imgAddExternalCertificate.visibility =
                if (certificateData.isExternalCertificateAllowed == 1)
                    View.VISIBLE
                else View.GONE
        } catch (e: Exception) {
            Log.e("1208 Line", "Exception here")
            imgAddExternalCertificate.visibility = View.GONE
        }

        imgSort.visibility = if (!visibility) View.GONE else View.VISIBLE

    }

    /**
     * Transcript-tab version of setCertificateIconsVisible: the same four icons follow the flag,
     * and the add-external button is always hidden.
     */
    private fun setActionIconsVisible(visibility: Boolean) {
        imgCSV.visibility =
            if (visibility)
                View.VISIBLE
            else View.GONE
        imgFilter.visibility =
            if (visibility)
                View.VISIBLE
            else View.GONE
        imgArchieve.visibility =
            if (visibility)
                View.VISIBLE
            else View.GONE
        imgAddExternalCertificate.visibility = View.GONE
        imgSort.visibility = if (!visibility) View.GONE else View.VISIBLE
    }

    /**
     * Needs storage permission, a readable existing file and a non-empty temp-copy path from
     * getTempFile. The MIME type is read from the original path: PNG or JPEG images go to the
     * media player, PDFs to the viewer for result, anything else to openFile. If any check fails
     * nothing is opened.
     */
    internal fun openLocalCertificateFile(filePath: File) {
        if (checkPermissionForStorage(this)) {

            val tempFile = getTempFile(filePath)
            val link = tempFile?.absolutePath
            if (filePath.exists() && filePath.canRead()) {

                if (link != null && link != "") {
                    val type = getMimeType(filePath.absolutePath)
                    if (type.contains("image/png") || type.contains("image/jpg") || type.contains(
                            "image/jpeg"
                        )
                    ) {
                        openMediaPlayer(link)
                    } else if (type == "application/pdf") {
                        openPdfViewerForResult(link)
                    } else {
                        openFile(this, type, link)
                    }
                } 
            }
        }
    }

    /**
     * Reads the DISPLAY_NAME column of the first row for the Uri. It returns null when the query
     * gives no cursor or no rows, and the finally block closes the cursor either way.
     */
    fun getFileName(context: Context, uri: Uri): String? {
        var cursor: Cursor? = null
        var result: String? = null
        try {
            val filePathColumn = arrayOf(MediaStore.MediaColumns.DISPLAY_NAME)
            cursor = context.contentResolver.query(uri, filePathColumn, null, null, null)
            if (cursor != null && cursor.moveToFirst()) {
                val index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)
                result = cursor.getString(index)
            }
        } finally {
            cursor?.close()
        }
        return result
    }
}
