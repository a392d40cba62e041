/*
 * Shows one server report as a list of titled groups, picked by the report type passed in the
 * starting intent. onCreate builds the request body and loads the report. Each loaded report goes
 * through showReport into the shared labels, hiddenColumns and rows fields, and showRows turns
 * those into adapter items. Each item pairs a label with a row value. The filter screen sends back
 * fields that are merged into a fresh request and loaded again. The column screen only changes
 * visibleColumns and redraws the rows already held. The CSV export needs rows to be loaded first.
 */
package com.prilatec.learninghub.reports.views

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.BadgesReportDetailsAdapter
import com.prilatec.learninghub.adapters.ReportDetailListAdapter
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.models.courserequest.CourseRequestChildData
import com.prilatec.learninghub.models.courserequest.CourseRequestUIMainModel
import com.prilatec.learninghub.models.courserequest.CourseRequestUIMainModels
import com.prilatec.learninghub.models.reports.CertificateUsersReportList
import com.prilatec.learninghub.models.reports.CourseUsersReportList
import com.prilatec.learninghub.models.reports.LearningoBjectReportList
import com.prilatec.learninghub.models.reports.UserBadgesReportList
import com.prilatec.learninghub.models.reports.UserCertificateReportList
import com.prilatec.learninghub.models.reports.UserCourseReports
import com.prilatec.learninghub.reports.viewmodels.ReportViewModel
import com.prilatec.learninghub.utils.AppConstants
import com.prilatec.learninghub.utils.getBrandColor
import org.json.JSONObject

/**
 * The detail of one report, opened with its type (AppConstants.REPORT_TYPE) from the dashboard's
 * report widgets and the reports list. Each row of the report is a group titled with its display
 * name, whose children pair the comma-separated labels with the row's comma-separated values.
 * The header offers the report's filter screen, its column selection and a CSV export.
 */
class ReportDetailActivity : BaseActivity() {

    /** One row of a report as the server sends it. */
    private class ReportRow(val name: String?, val values: String?, val icon: String? = null)

    /**
     * Every branch keys on this exact string. When the extra is missing it stays "", which hides
     * the filter icon, shows an empty report and routes showRows to
     * certificateUserReportDetailList.
     */
    var reportTypeIntent: String = ""

    // The shown rows, in the list of the report type (ReportDetailCsv reads them).
    val reportDetailList = ArrayList<CourseRequestUIMainModel>()
    val lObjectReportDetailList = ArrayList<CourseRequestUIMainModel>()
    val userCertificateReportDetailList = ArrayList<CourseRequestUIMainModel>()
    /**
     * The badge rows use the other model type, because each one also carries the badge icon.
     */
    val userBadgesReportDetailList = ArrayList<CourseRequestUIMainModels>()
    val courseUserReportDetailList = ArrayList<CourseRequestUIMainModel>()
    val certificateUserReportDetailList = ArrayList<CourseRequestUIMainModel>()

    private lateinit var reportViewModel: ReportViewModel
    private lateinit var loadingProgressBar: LoadingProgressBar
    /**
     * This is rebuilt from baseRequest on each filter result, so filters from an earlier submit do
     * not carry over.
     */
    private var requestBody = JSONObject()
    /**
     * Holds the comma-separated column labels of the last report. The same string is sent to the
     * column screen, and it is "" until a report has arrived.
     */
    private var labels = ""
    /**
     * Holds column indexes as trimmed strings; for example, " 2, 3" is stored as ["2","3"].
     */
    private var hiddenColumns = listOf<String>()
    private var rows = listOf<ReportRow>()
    // The column indexes chosen on the column selection screen; null shows all but the hidden.
    private var visibleColumns: List<Int>? = null

    /**
     * The view model, the progress bar and requestBody must be set before loadReport, which uses
     * all three. The header listeners can be set earlier because they only act on later taps.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report_detail)
        reportTypeIntent = intent.getStringExtra(AppConstants.REPORT_TYPE) ?: ""
        findViewById<View>(R.id.layoutCommonHeader).setBackgroundColor(getBrandColor())
        findViewById<TextView>(R.id.txtHeaderTitle).text = reportTypeIntent
        findViewById<ImageView>(R.id.imgBack).setOnClickListener { onBackPressed() }
        val filterScreen = filterScreen()
        // Only the five report types that filterScreen maps show the filter icon.
        findViewById<ImageView>(R.id.imgFilterOption).visibility = if (filterScreen == null) View.GONE else View.VISIBLE
        findViewById<ImageView>(R.id.imgFilterOption).setOnClickListener {
            startActivityForResult(Intent(this, filterScreen), FILTER_REQUEST)
        }
        findViewById<ImageView>(R.id.imgColumnSelection).visibility =
            if (reportTypeIntent == "Certifications Users") View.GONE else View.VISIBLE
        findViewById<ImageView>(R.id.imgColumnSelection).setOnClickListener {
            val selection = Intent(this, ReportSelectionFilterActivity::class.java)
            // If the report has not loaded yet, the column screen receives "" here.
            selection.putExtra("LABELS", labels)
            selection.putExtra(AppConstants.REPORT_TYPE, reportTypeIntent)
            startActivityForResult(selection, COLUMNS_REQUEST)
        }
        findViewById<ImageView>(R.id.imgExportCsv).setOnClickListener { openCsvSaveDialog() }
        findViewById<RecyclerView>(R.id.recyclerViewReportDetail).layoutManager = LinearLayoutManager(this)

        reportViewModel = ViewModelProvider(this).get(ReportViewModel::class.java)
        loadingProgressBar = LoadingProgressBar(this)
        requestBody = baseRequest()
        loadReport()
    }

    /**
     * Builds the fields every request shares: USER_TYPE is always "3", and the learner id and
     * progress are added only when the starting intent carries them.
     */
    private fun baseRequest(): JSONObject {
        val body = JSONObject()
        body.put(AppConstants.USER_TYPE, "3")
        intent.getStringExtra(AppConstants.LEARNER_ID)?.let { body.put(AppConstants.LEARNER_ID, it) }
        intent.getStringExtra(getString(R.string.intent_progress))?.let { body.put("progress", it) }
        return body
    }

    /**
     * Maps a report type to its filter screen; "Certifications Users" and any unknown type get
     * null.
     */
    private fun filterScreen(): Class<out Activity>? = when (reportTypeIntent) {
        "Users Courses" -> FilterUsersCourseReportActivity::class.java
        "Users Learning Objects" -> FilterUsersLearningObjectReportActivity::class.java
        "Users Certifications" -> FilterUsersCertificateReportActivity::class.java
        "Users Badges" -> BadgesFilterActivity::class.java
        "Course Users" -> CoursesUserFilterActivity::class.java
        else -> null
    }

    /**
     * The progress bar is shown here and hidden in showReport. Each branch observes the LiveData
     * the view model returns and maps its rows into ReportRow, so showReport sees the same shape
     * for every type.
     */
    private fun loadReport() {
        loadingProgressBar.showProgress()
        when (reportTypeIntent) {
            "Users Courses" -> {
                // This report is sent as a form, so the request goes as a string map.
                val form = HashMap<String, String>()
                // Each JSON value becomes a string, so a filter value of 5 is sent as "5".
                requestBody.keys().forEach { form[it] = requestBody.getString(it) }
                reportViewModel.getUserCoursesReportList(form).observe(this) { r: UserCourseReports? ->
                    showReport(r?.labels, r?.hideColumnList, r?.data?.map { ReportRow(it.displayName, it.row) })
                }
            }
            "Users Learning Objects" -> reportViewModel.getLearningObjectReportList(requestBody)
                .observe(this) { r: LearningoBjectReportList? ->
                    showReport(r?.labels, r?.hideColumnList, r?.data?.map { ReportRow(it.displayName, it.row) })
                }
            "Users Certifications" -> reportViewModel.getUserCertificateReportList(requestBody)
                .observe(this) { r: UserCertificateReportList? ->
                    showReport(r?.labels, r?.hideColumnList, r?.data?.map { ReportRow(it.displayName, it.row) })
                }
            "Users Badges" -> reportViewModel.getUserBadgesReportList(requestBody)
                .observe(this) { r: UserBadgesReportList? ->
                    showReport(r?.labels, r?.hideColumnList,
                        r?.data?.map { ReportRow(it.displayName, it.row, it.badge_icon) })
                }
            "Course Users" -> reportViewModel.getCourseUserReportList(requestBody)
                .observe(this) { r: CourseUsersReportList? ->
                    showReport(r?.labels, r?.hideColumnList, r?.data?.map { ReportRow(it.displayName, it.row) })
                }
            "Certifications Users" -> reportViewModel.getCertificateUserReportList(requestBody)
                .observe(this) { r: CertificateUsersReportList? ->
                    showReport(r?.labels, r?.hideColumnList, r?.data?.map { ReportRow(it.displayName, it.row) })
                }
            else -> showReport(null, null, null)
        }
    }

    /**
     * A null from the server becomes empty state instead of an error. visibleColumns is left as it
     * is, so a chosen column set survives a filter reload.
     */
    private fun showReport(labels: String?, hiddenColumns: String?, rows: List<ReportRow>?) {
        loadingProgressBar.hideProgress()
        this.labels = labels ?: ""
        this.hiddenColumns = hiddenColumns?.split(",")?.map { it.trim() } ?: listOf()
        this.rows = rows ?: listOf()
        showRows()
    }

    /**
     * With a selection, column 0 always stays and the others must be chosen; for example, [2,4]
     * shows 0, 2 and 4. Without a selection, a column shows unless its index string is in
     * hiddenColumns.
     */
    private fun isColumnShown(index: Int): Boolean =
        visibleColumns?.let { index == 0 || index in it } ?: (index.toString() !in hiddenColumns)

    /**
     * Pairs label i with value i. Values beyond the last label are dropped; for example, labels
     * "Name,Score" and values "A,90,x" give (Name,A) and (Score,90). A null or empty value string
     * still yields one child, with an empty value under label 0.
     */
    private fun children(row: ReportRow): ArrayList<CourseRequestChildData> {
        val names = labels.split(",")
        val children = ArrayList<CourseRequestChildData>()
        (row.values ?: "").split(",").forEachIndexed { index, value ->
            if (index < names.size && isColumnShown(index)) {
                children.add(CourseRequestChildData(names[index].trim(), value.trim()))
            }
        }
        return children
    }

    /**
     * This runs both after a load and after a column choice, and each call sets a new adapter over
     * the refilled list.
     */
    private fun showRows() {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerViewReportDetail)
        if (reportTypeIntent == "Users Badges") {
            userBadgesReportDetailList.clear()
            rows.forEachIndexed { index, row ->
                userBadgesReportDetailList.add(
                    CourseRequestUIMainModels(row.name ?: "", index, children(row), row.icon ?: ""))
            }
            recyclerView.adapter = BadgesReportDetailsAdapter(this, "badges", userBadgesReportDetailList)
        } else {
            val list = shownList()
            // The list is cleared first so that reloads do not append duplicate rows.
            list.clear()
            rows.forEachIndexed { index, row ->
                list.add(CourseRequestUIMainModel(row.name ?: "", index, children(row)))
            }
            recyclerView.adapter = ReportDetailListAdapter(this, reportTypeIntent, list)
        }
        val txtNoRecordFound = findViewById<TextView>(R.id.txtNoRecordFound)
        txtNoRecordFound.text = labelMap["no_records_found"]
        // The "no records" text shows only when the report has no rows.
        txtNoRecordFound.visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * "Users Badges" never reaches this lookup, because showRows handles it separately.
     */
    private fun shownList(): ArrayList<CourseRequestUIMainModel> = when (reportTypeIntent) {
        "Users Courses" -> reportDetailList
        "Users Learning Objects" -> lObjectReportDetailList
        "Users Certifications" -> userCertificateReportDetailList
        "Course Users" -> courseUserReportDetailList
        else -> certificateUserReportDetailList
    }

    /** The CSV is written to a file the user picks; it needs at least one row for its header. */
    private fun openCsvSaveDialog() {
        // Without rows, the user gets the "no records" message and no file picker opens.
        if (rows.isEmpty()) {
            labelMap["no_records_found"]?.let { showMessage(it) }
            return
        }
        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "text/csv"
        // The suggested file name is the report type, for example "Course Users.csv".
        intent.putExtra(Intent.EXTRA_TITLE, "$reportTypeIntent.csv")
        startActivityForResult(intent, CSV_REQUEST)
    }

    /** The display name of a picked document, or null. */
    fun getFileName(context: Context, uri: Uri): String? {
        context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DISPLAY_NAME), null, null, null)
            ?.use { cursor ->
                if (cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME))
                }
            }
        return null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // The three results are told apart by request code, and each one also needs its own
            // result code and data.
            requestCode == CSV_REQUEST && resultCode == Activity.RESULT_OK && data?.data != null -> {
                val uri = data.data!!
                // The export writes to the document the user picked.
                loadCsv(exportCsvData(this, uri), this, uri)
            }
            // Submit and clear both send the filter screen's fields; back leaves the report as it is.
            requestCode == FILTER_REQUEST && resultCode == Activity.RESULT_OK && data != null &&
                    (data.getBooleanExtra("is_submit_button_clicked", false) ||
                            data.getBooleanExtra("is_clear_button_clicked", false)) -> {
                // Filter keys are applied after the base fields, so a filter key with the same
                // name replaces the base value. A missing JSON extra counts as "{}", which reloads
                // with only the base fields.
                requestBody = baseRequest()
                val filters = JSONObject(data.getStringExtra("intent_filter_json") ?: "{}")
                filters.keys().forEach { requestBody.put(it, filters.get(it)) }
                loadReport()
            }
            // The column screen is expected to reply with result code 12. If the "list" extra is
            // not an ArrayList, visibleColumns becomes null and the hidden-column rule applies
            // again. The rows are redrawn without being fetched again.
            requestCode == COLUMNS_REQUEST && resultCode == 12 && data != null -> {
                @Suppress("UNCHECKED_CAST")
                visibleColumns = data.getSerializableExtra("list") as? ArrayList<Int>
                showRows()
            }
        }
    }

    /**
     * These request codes let onActivityResult tell the three started screens apart.
     */
    companion object {
        private const val FILTER_REQUEST = 10
        private const val COLUMNS_REQUEST = 12
        private const val CSV_REQUEST = 401
    }
}
