/*
 * Shows one team member: a profile list built from key/value details, then one of three record
 * tabs drawn as expandable groups whose child rows are the chosen columns. On its first visit a
 * tab fetches its column preferences into columns, then fetches its records. Every reply ends in
 * showRecords, which rebuilds the current tab's groups and adapter from the cached records and
 * columns. New column choices come back through onActivityResult and redraw without a request. CSV
 * export asks for a document and writes it on a coroutine bound to job.
 */
package com.prilatec.learninghub.myteam.views

import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.androidnetworking.AndroidNetworking
import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.CreditTranscriptAdapter
import com.prilatec.learninghub.adapters.CurrentLearningAdapter
import com.prilatec.learninghub.adapters.MyTeamDetailAdapter
import com.prilatec.learninghub.application.AbaraApp
import com.prilatec.learninghub.classroom.view.MediaPlayerActivity
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.commonactivities.OfflinePdfViewerActivity
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.listeners.LaunchAssetListener
import com.prilatec.learninghub.listeners.OnAddCertificateMenuClick
import com.prilatec.learninghub.models.myteam.TranscriptArrayList
import com.prilatec.learninghub.models.profile.CertificateAdapter
import com.prilatec.learninghub.models.profile.CertificateChildData
import com.prilatec.learninghub.models.profile.CertificateModel
import com.prilatec.learninghub.models.profile.CertificateUIMainModel
import com.prilatec.learninghub.models.profile.CurrentLearningChildData
import com.prilatec.learninghub.models.profile.CurrentLearningUIMainModel
import com.prilatec.learninghub.models.profile.TranscriptChildData
import com.prilatec.learninghub.models.profile.TranscriptCreditModel
import com.prilatec.learninghub.models.profile.TranscriptCreditUIMainModel
import com.prilatec.learninghub.myteam.viewmodels.MyTeamViewModel
import com.prilatec.learninghub.profile.viewmodel.ProfileDetailViewModel
import com.prilatec.learninghub.utils.AppConstants
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.brandColor
import com.prilatec.learninghub.utils.getMimeType
import com.prilatec.learninghub.utils.getTempFile
import com.prilatec.learninghub.utils.isInternetAvailable
import com.prilatec.learninghub.utils.openFile
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter
import com.thoughtbot.expandablerecyclerview.listeners.GroupExpandCollapseListener
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.File
import kotlin.coroutines.CoroutineContext

/**
 * One team member: the profile fields from /api/my_team/user_details, then the member's records in
 * three tabs (TAB 1 all learning, 2 current learning, 3 certificates), each with its column choice
 * (AllLearningCurrentLearningMyTeamActivity, CertificateSelectionFilterActivity) and CSV export.
 * Extras: AppConstants.USER_ID, L_STATUS (the course status the records are filtered by, "5" all)
 * and TAB ("2" opens current learning, anything else all learning).
 */
class MyTeamDetailsActivity : BaseActivity(), View.OnClickListener, LaunchAssetListener,
    OnAddCertificateMenuClick, CoroutineScope {

    /**
     * showRecords, the column screen launch and CSV export all read TAB. A late reply for another
     * tab only redraws the current tab from its cached records.
     */
    var TAB = 1
    /**
     * The displayed groups are kept as fields, so CSV export and launchCertificate read exactly
     * what is on screen.
     */
    val allLearningList = ArrayList<TranscriptCreditUIMainModel>()
    val currentlearningList = ArrayList<CurrentLearningUIMainModel>()
    val certificateList = ArrayList<CertificateUIMainModel>()
    lateinit var currentLearningAdapter: CurrentLearningAdapter
    var loadingProgressBar: LoadingProgressBar? = null

    private lateinit var profileViewModel: ProfileDetailViewModel
    private var userId = ""
    /**
     * The course status filter sent inside advSearch.
     */
    private var status = "5"
    /**
     * Raw records of each tab are kept, so a change of columns can redraw without a new request.
     */
    private var allLearningRecords: List<TranscriptCreditModel> = emptyList()
    private var currentLearningRecords: List<TranscriptArrayList> = emptyList()
    private var certificateRecords: List<CertificateModel> = emptyList()

    /** The column indexes each tab shows; a tab has none until its saved preferences are read. */
    private val columns = HashMap<Int, List<Int>>()
    /**
     * Lazy, so that findViewById runs only after setContentView.
     */
    private val recyclerView by lazy { findViewById<RecyclerView>(R.id.recyclerViewRecords) }
    private val tabViews by lazy {
        listOf(R.id.txtAllLearning, R.id.txtCurrentLearning, R.id.txtCertificates).map { findViewById<TextView>(it) }
    }

    /**
     * Cancelled in onDestroy, which ends any CSV work launched on this scope.
     */
    private val job = Job()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_team_details)
        loadingProgressBar = LoadingProgressBar(this)
        // NewInstanceFactory simply builds a new instance, so this view model is not kept across a
        // configuration change.
        profileViewModel = ViewModelProvider.NewInstanceFactory().create(ProfileDetailViewModel::class.java)
        userId = intent.getStringExtra(AppConstants.USER_ID) ?: ""
        status = intent.getStringExtra(AppConstants.L_STATUS) ?: "5"
        findViewById<TextView>(R.id.txtHeaderTitle).text = labelMap["my_team"]
        findViewById<ImageView>(R.id.imgBack).setOnClickListener { onBackPressed() }
        // The keys are in tab order, so index i matches tabViews[i] and tab number i + 1. A
        // missing label leaves the layout's text in place.
        listOf("all_learning", "current_learning", "certificate").forEachIndexed { i, key ->
            labelMap[key]?.let { tabViews[i].text = it }
            tabViews[i].setOnClickListener(this)
        }
        findViewById<ImageView>(R.id.imgSelection).setOnClickListener(this)
        findViewById<ImageView>(R.id.imgCSV).setOnClickListener(this)
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        loadProfile()
        selectTab(if (intent.getStringExtra(AppConstants.TAB) == "2") 2 else 1)
    }

    private fun loadProfile() {
        // Only the first page of the member's details is requested.
        val body = JSONObject().put("user_id", userId).put("page", "1")
        ViewModelProvider.NewInstanceFactory().create(MyTeamViewModel::class.java)
            .getMyTeamDetailData(body).observe(this) { detail ->
                val fields = detail?.userDetails?.map { "${labelMap[it.key] ?: it.key}: ${it.value}" }.orEmpty()
                // The profile list is set up again on each reply that arrives.
                findViewById<RecyclerView>(R.id.recyclerViewProfile).apply {
                    layoutManager = LinearLayoutManager(this@MyTeamDetailsActivity)
                    adapter = MyTeamDetailAdapter(this@MyTeamDetailsActivity, fields)
                }
            }
    }

    private fun selectTab(tab: Int) {
        TAB = tab
        // Paints the selected tab in the brand color and the others white. Here i + 1 turns a list
        // index into a tab number.
        tabViews.forEachIndexed { i, view ->
            view.background = Utils.changeColorDrawable(this, if (i + 1 == tab) brandColor else Color.WHITE)
        }
        // Column preferences are fetched once per tab. Later visits go straight to the records.
        if (columns[tab] == null) loadColumns(tab) else loadRecords(tab)
    }

    /**
     * Reads the tab's saved column preferences (the indexes hidden, comma-separated) on the pages
     * the selection screens save to, then loads the records.
     */
    private fun loadColumns(tab: Int) {
        loadingProgressBar?.showProgress()
        // PAGES[tab - 1] maps tabs 1 to 3 onto their page names.
        val map = hashMapOf("is_mobile_app" to "1", "page_name" to PAGES[tab - 1])
        profileViewModel.getSelectionList(map).observe(this) { result ->
            val hidden = result?.data?.columnPrefCourse.orEmpty().split(',').mapNotNull { it.trim().toIntOrNull() }
            // For example, saved "2, 5,x" hides 2 and 5 and drops x, so tab 1 shows 1, 3, 4 and 6
            // to 13. Certificates count from 0 to 10. A null result splits to [""], which hides
            // nothing.
            columns[tab] = (if (tab == 3) CERTIFICATE_COLUMNS.indices else 1..LEARNING_COLUMNS.size) - hidden.toSet()
            loadRecords(tab)
        }
    }

    private fun loadRecords(tab: Int) {
        loadingProgressBar?.showProgress()
        // Certificates use their own request and parameters, with archived ones excluded by
        // is_archive "0".
        if (tab == 3) {
            val map = hashMapOf("is_mobile_app" to "1", "is_archive" to "0", "user_id" to userId)
            profileViewModel.getCertificateList(map).observe(this) {
                certificateRecords = it?.certificateList.orEmpty()
                showRecords()
            }
            return
        }
        val advSearch = JSONObject().put("status", status).put("user_id", userId)
            .put("from_date", "").put("to_date", "")
        // list_flag is "1" for tab 1 and "0" for tab 2. At most 100 records are asked for,
        // starting at 0.
        val map = hashMapOf(
            "is_mobile_app" to "1", "list_flag" to if (tab == 1) "1" else "0", "team_flag" to "1",
            "limit" to "100", "order_by" to "", "start" to "0", "common_filter" to "",
            "advSearch" to advSearch.toString()
        )
        if (tab == 1) {
            profileViewModel.getAllLearningRecordList(map).observe(this) {
                // A null reply empties the tab rather than keeping the old records.
                allLearningRecords = it?.transcriptsList.orEmpty()
                showRecords()
            }
        } else {
            profileViewModel.getTeamCurrentLearningRecords(map).observe(this) {
                currentLearningRecords = it?.transcriptsList.orEmpty()
                showRecords()
            }
        }
    }

    /** Builds the current tab's groups from its records, with the chosen columns as child rows. */
    private fun showRecords() {
        loadingProgressBar?.hideProgress()
        // Returns while the shown tab's columns are still loading. loadColumns later calls
        // loadRecords, and that reply draws the tab.
        val shown = columns[TAB] ?: return
        val adapter: ExpandableRecyclerViewAdapter<*, *> = when (TAB) {
            1 -> {
                allLearningList.clear()
                allLearningRecords.forEachIndexed { i, r ->
                    val cells = cells(LEARNING_COLUMNS, 1, shown, learningValues(r)) { k, v -> TranscriptChildData(k, v) }
                    allLearningList.add(TranscriptCreditUIMainModel(r.name, cells, false, i))
                }
                // A new adapter is built each time with every group collapsed.
                CreditTranscriptAdapter(this, allLearningList).also { it.setOnGroupExpandCollapseListener(arrowListener(it)) }
            }
            2 -> {
                currentlearningList.clear()
                currentLearningRecords.forEachIndexed { i, r ->
                    val values = listOf(r.learningPathName, r.name, r.sessionName, r.credit, r.score, r.code, r.category,
                        r.type, r.assignDate, r.firstAccessDate, r.lastAccessDate, r.completionDate, r.status)
                    // Both learning tabs use LEARNING_COLUMNS numbered from 1, with values listed
                    // in the same order as the keys.
                    val cells = cells(LEARNING_COLUMNS, 1, shown, values) { k, v -> CurrentLearningChildData(k, v) }
                    currentlearningList.add(CurrentLearningUIMainModel(r.name, cells, false, i))
                }
                currentLearningAdapter = CurrentLearningAdapter(this, currentlearningList)
                // Current learning uses its own listener class, which is given this activity.
                currentLearningAdapter.setOnGroupExpandCollapseListener(CurrentLearningGroupListener().also { it.activity = this })
                currentLearningAdapter
            }
            else -> {
                certificateList.clear()
                certificateRecords.forEachIndexed { i, r ->
                    val values = listOf(r.certificateName, r.learningPath, r.courseName, r.sessionName, r.credit, r.issuedOn,
                        r.certificateValidity, r.validityStatus, r.score, r.isExternalCertificate, r.certificateNumber)
                    // Certificate columns are numbered from 0, so first is 0 here.
                    val cells = cells(CERTIFICATE_COLUMNS, 0, shown, values) { k, v -> CertificateChildData(k, v) }
                    certificateList.add(
                        CertificateUIMainModel(r.courseName, cells, false, i, r.courseCompletionId, r.certificateNumber ?: "",
                            r.limitlessCertificateId, r.srNo ?: "", r.isExternalCertificate ?: "No", r.certificateName, r.certificateLink)
                    )
                }
                CertificateAdapter(this, 0, certificateList, this, this).also { it.setOnGroupExpandCollapseListener(arrowListener(it)) }
            }
        }
        recyclerView.adapter = adapter
        findViewById<TextView>(R.id.txtNoRecordFound).apply {
            text = labelMap["no_records_found"]
            // The empty-state text shows only when the new adapter has no items.
            visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
        }
    }

    /**
     * The values are in LEARNING_COLUMNS order, so value k belongs to key k.
     */
    private fun learningValues(r: TranscriptCreditModel) = listOf(r.learningPathName, r.name, r.sessionName, r.credit,
        r.score, r.code, r.category, r.type, r.assignDate, r.firstAccessDate, r.lastAccessDate, r.completionDate, r.status)

    /** The shown columns in order, as child rows: label of keys[index - first] and its value. */
    private fun <T> cells(keys: List<String>, first: Int, shown: List<Int>, values: List<String?>, row: (String, String) -> T) =
        ArrayList(shown.filter { it - first in keys.indices }.sorted().map { row(labelMap[keys[it - first]].toString(), values[it - first] ?: "") })

    /** Keeps the expanded flag of all-learning and certificate groups in step, for their arrows. */
    private fun arrowListener(adapter: RecyclerView.Adapter<*>) = object : GroupExpandCollapseListener {
        override fun onGroupExpanded(group: ExpandableGroup<*>?) = mark(group, true)
        override fun onGroupCollapsed(group: ExpandableGroup<*>?) = mark(group, false)
        // One listener serves two group types. It sets the flag and then redraws the whole list so
        // the arrows follow.
        private fun mark(group: ExpandableGroup<*>?, expanded: Boolean) {
            if (group is TranscriptCreditUIMainModel) group.isExpanded = expanded
            if (group is CertificateUIMainModel) group.isExpanded = expanded
            adapter.notifyDataSetChanged()
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.txtAllLearning -> selectTab(1)
            R.id.txtCurrentLearning -> selectTab(2)
            R.id.txtCertificates -> selectTab(3)
            R.id.imgSelection -> {
                // Certificates have their own column screen, while both learning tabs share one.
                // The tab number goes under "Tab".
                val screen = if (TAB == 3) CertificateSelectionFilterActivity::class.java
                else AllLearningCurrentLearningMyTeamActivity::class.java
                // onActivityResult recognises the reply by a result code of 12, not by this
                // request code.
                startActivityForResult(Intent(this, screen).putExtra("Tab", TAB), 12)
            }
            R.id.imgCSV -> {
                // Export is refused when the displayed list is empty.
                val empty = when (TAB) {
                    1 -> allLearningList.isEmpty()
                    2 -> currentlearningList.isEmpty()
                    else -> certificateList.isEmpty()
                }
                if (empty) {
                    labelMap["no_records_found"]?.let { showMessage(it) }
                } else {
                    // Lets the user choose where the file goes. The suggested name has the form
                    // team_<userId>_<millis>.csv.
                    val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
                        .setType("text/csv").putExtra(Intent.EXTRA_TITLE, "team_${userId}_${System.currentTimeMillis()}.csv")
                    startActivityForResult(intent, 401)
                }
            }
        }
    }

    /** Result 12 carries the columns chosen for a tab ("list", "tab"); request 401 the CSV document. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This is checked before the request code, so any screen that returns result code 12 lands
        // here.
        if (resultCode == 12) {
            val list = data?.getIntegerArrayListExtra("list") ?: return
            // A result for tab 1 or 2 keeps that tab. -1 or any other value goes to tab 3.
            val tab = data.getIntExtra("tab", -1).let { if (it == 1 || it == 2) it else 3 }
            // The returned list becomes the cached column set, which showRecords treats as the
            // indexes to show.
            columns[tab] = list
            // A choice for another tab takes effect when that tab is next selected, since
            // selectTab finds its columns cached.
            if (tab == TAB) showRecords()
        } else if (requestCode == 401) {
            val uri = data?.data ?: return
            // Runs on the main dispatcher. The export step runs on IO, and its result and the uri
            // then go to LoadCsvCoroutine back on main. Any exception ends in a short toast.
            launch {
                try {
                    val csv = withContext(Dispatchers.IO) { CsvExportCoroutine(this@MyTeamDetailsActivity, uri)() }
                    LoadCsvCoroutine(csv, this@MyTeamDetailsActivity, uri)()
                } catch (e: Exception) {
                    Toast.makeText(this@MyTeamDetailsActivity, "error", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun launchCertificate(courseCompletionId: String, certificateNumber: String, limitlessCertificateId: String?) {
        // Finds the displayed certificate by completion id and certificate number. If there is no
        // match, nothing happens.
        val model = certificateList.find {
            it.courseCompletionId == courseCompletionId && it.certificateNumber == certificateNumber
        }
        model?.let { openCertificate(it) }
    }

    /** The menu of an external certificate: a manager can only view it. */
    override fun onMenuClick(data: CertificateUIMainModel, view: ImageView) = openCertificate(data)

    /**
     * Opens the certificate file behind certificateLink, downloading it into AbaraApp.folder first
     * when there is no copy (DownloadFileListener stores it encrypted and then opens it).
     */
    private fun openCertificate(model: CertificateUIMainModel) {
        val link = model.certificateLink
        if (link.isNullOrEmpty()) {
            labelMap["certificate_not_available"]?.let { showMessage(it) }
            return
        }
        // The local name is the link's last path segment, so a later open finds the copy and skips
        // the download.
        val file = File(AbaraApp.folder + File.separator + link.substringAfterLast("/"))
        if (file.exists()) {
            openDownloadedFile(file)
        } else if (!isInternetAvailable(this)) {
            labelMap["functionality_not_available"]?.let { showMessage(it) }
        } else {
            loadingProgressBar?.showProgress()
            // Downloads to the same path that was checked above.
            AndroidNetworking.download(link, AbaraApp.folder + File.separator, file.name).build()
                .startDownload(DownloadFileListener(this, this, file))
        }
    }

    /** Opens a decrypted copy: PDFs in the viewer, images in the media player, the rest elsewhere. */
    fun openDownloadedFile(file: File) {
        // If no temporary copy can be made, nothing opens.
        val link = getTempFile(file)?.absolutePath ?: return
        // The MIME type comes from the file's path and picks the viewer below.
        val type = getMimeType(file.absolutePath)
        when {
            type == "application/pdf" -> startActivity(
                Intent(this, OfflinePdfViewerActivity::class.java).putExtra("link", link).putExtra("IS_LEARNING_OBJECT", true)
            )
            type.startsWith("image/") -> startActivity(
                Intent(this, MediaPlayerActivity::class.java).putExtra("image", link).putExtra("IS_LEARNING_OBJECT", false)
            )
            else -> openFile(this, type, link)
        }
    }

    /** The DISPLAY_NAME of the document, or null when the query finds no row. */
    fun getFileName(context: Context, uri: Uri): String? {
        // The cursor is closed in finally, whether a row is found, none is found, or
        // getColumnIndexOrThrow throws.
        var cursor: Cursor? = null
        try {
            cursor = context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DISPLAY_NAME), null, null, null)
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME))
            }
        } finally {
            cursor?.close()
        }
        return null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling job stops any CSV coroutine still running on this scope.
        job.cancel()
    }

    companion object {
        /** Column pages of the selection screens, by tab. */
        private val PAGES = listOf("my_passport_course", "current_my_passport_course", "my_passports")
        /** Learning columns 1..13 and certificate columns 0..10, as the selection screens number them. */
        private val LEARNING_COLUMNS = listOf(
            "learning_path_name", "course_name", "session_name", "credits", "average_score", "code", "category",
            "type", "assign_date", "first_access_date", "last_access_date", "completion_date", "status"
        )
        /**
         * Index 0 to 10 follows the order of the certificate values built in showRecords.
         */
        private val CERTIFICATE_COLUMNS = listOf(
            "certificate_name", "learning_path_name", "course_name", "session_name", "credits", "issued_on",
            "valid_till", "validity_status", "average_score", "external_certificate", "unique_certificate_number"
        )
    }
}
