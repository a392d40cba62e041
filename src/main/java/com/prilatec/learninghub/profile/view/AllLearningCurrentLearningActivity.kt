/*
 * The screen shows the user's learning records in two tabs, all learning and current learning, as
 * expandable rows. The visible columns come from the server's column preferences or from the
 * filter screen. Choosing a tab first fetches that tab's column preferences, then fetches its
 * records, and finally rebuilds the adapter from the records and the shown columns. Column numbers
 * 1..13 match the positions in cells, so the same numbering is used by the server preferences and
 * by the filter screen's result. A CSV button opens a document picker, and the picked document is
 * filled by a builder and a saver.
 */
package com.prilatec.learninghub.profile.view

import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.CreditTranscriptAdapter
import com.prilatec.learninghub.adapters.CurrentLearningAdapter
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.models.profile.CurrentLearningChildData
import com.prilatec.learninghub.models.profile.CurrentLearningUIMainModel
import com.prilatec.learninghub.models.profile.TranscriptChildData
import com.prilatec.learninghub.models.profile.TranscriptCreditModel
import com.prilatec.learninghub.models.profile.TranscriptCreditUIMainModel
import com.prilatec.learninghub.profile.viewmodel.ProfileDetailViewModel
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.getBrandColor
import com.prilatec.learninghub.utils.getMimeType
import com.prilatec.learninghub.utils.getTempFile
import com.prilatec.learninghub.utils.isInternetAvailable
import com.prilatec.learninghub.utils.openFile
import org.json.JSONObject
import java.io.File

/**
 * The signed-in user's learning records: all learning (TAB 1) or current learning (TAB 2), as
 * expandable rows with the columns chosen in AllLearningSelectionFilterActivity, and a CSV export.
 * The "tab" int extra picks the first tab.
 */
class AllLearningCurrentLearningActivity : BaseActivity(), View.OnClickListener {

    /**
     * TAB is always 1 or 2. It is set only after the connectivity check passes, and showList, the
     * filter launch, the CSV name and the filter result all read it.
     */
    var TAB = 1
    /**
     * allLearningList and currentlearningList are rebuilt from records on every showList, for tab
     * 1 or tab 2 respectively.
     */
    val allLearningList = ArrayList<TranscriptCreditUIMainModel>()
    val currentlearningList = ArrayList<CurrentLearningUIMainModel>()
    lateinit var loadingProgressBar: LoadingProgressBar
    private lateinit var profileViewModel: ProfileDetailViewModel
    /**
     * Holds the records from the latest load, which showList reuses when the columns change
     * without a new fetch.
     */
    private val records = ArrayList<TranscriptCreditModel>()

    /** Shown column numbers 1..13, the indices exchanged with the server's column preferences. */
    private val columns = ArrayList<Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_all_learning_current_learning)
        profileViewModel = ViewModelProvider(this).get(ProfileDetailViewModel::class.java)
        loadingProgressBar = LoadingProgressBar(this)
        findViewById<View>(R.id.layoutCommonHeader).findViewById<ImageView>(R.id.imgBack)
            .setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.txtAllLearning).text = labelMap["all_learning"]
        findViewById<TextView>(R.id.txtCurrentLearning).text = labelMap["current_learning"]
        // One listener serves all four views, and onClick dispatches by view id.
        for (id in listOf(R.id.txtAllLearning, R.id.txtCurrentLearning, R.id.imgCSV, R.id.imgSort)) {
            findViewById<View>(id).setOnClickListener(this)
        }
        findViewById<RecyclerView>(R.id.recyclerViewLearning).layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // Any value other than 2, including a missing extra, opens tab 1.
        selectTab(if (intent.getIntExtra("tab", 1) == 2) 2 else 1)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.txtAllLearning -> selectTab(1)
            R.id.txtCurrentLearning -> selectTab(2)
            // The filter screen gets the current tab, and its reply is matched against TAB in
            // onActivityResult.
            R.id.imgSort -> startActivityForResult(
                Intent(this, AllLearningSelectionFilterActivity::class.java).putExtra("Tab", TAB), 12
            )
            // The picker suggests a name of "a_l" or "c_l" followed by the current time in
            // milliseconds; the chosen document comes back under request code 401.
            R.id.imgCSV -> startActivityForResult(
                Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
                    .setType("text/csv")
                    .putExtra(Intent.EXTRA_TITLE, (if (TAB == 1) "a_l" else "c_l") + System.currentTimeMillis() + ".csv"),
                401
            )
        }
    }

    /** Loads the tab's column preferences, then its records. */
    private fun selectTab(tab: Int) {
        // When offline, TAB, the highlighting and the list all stay as they were.
        if (!isInternetAvailable(this)) {
            labelMap["functionality_not_available"]?.let { showMessage(it) }
            return
        }
        TAB = tab
        val selected = if (tab == 1) R.id.txtAllLearning else R.id.txtCurrentLearning
        for (id in listOf(R.id.txtAllLearning, R.id.txtCurrentLearning)) {
            findViewById<TextView>(id).setTextColor(
                if (id == selected) getBrandColor()
                else ContextCompat.getColor(this, R.color.colorLightThemeSubTextColor)
            )
        }
        findViewById<TextView>(R.id.txtHeaderTitle).text =
            labelMap[if (tab == 1) "all_learning" else "current_learning"]
        loadingProgressBar.showProgress()
        val map = HashMap<String, String>()
        map["is_mobile_app"] = "1"
        // The page name selects which tab's column preferences the server returns.
        map["page_name"] = if (tab == 1) "my_passport_course" else "current_my_passport_course"
        profileViewModel.getSelectionList(map).observe(this) { result ->
            columns.clear()
            // All 13 columns start out shown, and the preference names the ones to hide: for
            // example "2,5" leaves 1, 3, 4 and 6 through 13, while an empty string leaves all 13.
            columns.addAll(1..13)
            if (result.data.columnPrefCourse != "") {
                result.data.columnPrefCourse.split(',').forEach { columns.remove(it.toInt()) }
            }
            // Records load only after the preferences arrive, so showList uses that tab's columns.
            loadRecords(tab)
        }
    }

    /**
     * Both lists come from get_course_list, narrowed by advSearch's status (5 all, 4 in progress):
     * all learning is every record (list_flag 1, read from "transcripts"), current learning the
     * records in progress (list_flag 0, read from "current_learning_record" as on the transcript
     * screen).
     */
    private fun loadRecords(tab: Int) {
        val map = HashMap<String, String>()
        map["is_mobile_app"] = "1"
        map["list_flag"] = if (tab == 1) "1" else "0"
        map["team_flag"] = ""
        // With start 0 and limit 100, at most the first 100 records are requested.
        map["limit"] = "100"
        map["order_by"] = ""
        map["start"] = "0"
        map["common_filter"] = ""
        val json = JSONObject()
        json.put("status", if (tab == 1) "5" else "4")
        json.put("user_id", SharedPreferenceUtil.readString("userId"))
        json.put("from_date", "")
        json.put("to_date", "")
        map["advSearch"] = json.toString()
        // Both tabs share this handler: it hides the progress, replaces records, treats a null
        // list as empty, and redraws.
        val shown: (List<TranscriptCreditModel>?) -> Unit = { list ->
            loadingProgressBar.hideProgress()
            records.clear()
            list?.let { records.addAll(it) }
            showList()
        }
        if (tab == 1) {
            profileViewModel.getAllLearningRecordList(map).observe(this) { shown(it.transcriptsList) }
        } else {
            profileViewModel.getCurrentLearningRecords(map).observe(this) { shown(it.transcriptsList) }
        }
    }

    /** The shown columns of one record as (label, value) pairs, in column order. */
    private fun cells(m: TranscriptCreditModel): List<Pair<String, String>> = listOf<Pair<String, String?>>(
        "learning_path_name" to m.learningPathName, "course_name" to m.name,
        "session_name" to m.sessionName, "credits" to m.credit, "average_score" to m.score,
        "code" to m.code, "category" to m.category, "type" to m.type,
        "assign_date" to m.assignDate, "first_access_date" to m.firstAccessDate,
        "last_access_date" to m.lastAccessDate, "completion_date" to m.completionDate,
        "status" to m.status
    ).filterIndexed { i, _ -> columns.contains(i + 1) }
        .map { (key, value) -> labelMap[key].toString() to (value ?: "") }

    private fun showList() {
        val recycler = findViewById<RecyclerView>(R.id.recyclerViewLearning)
        if (TAB == 1) {
            allLearningList.clear()
            records.forEach { m ->
                val children = ArrayList(cells(m).map { TranscriptChildData(it.first, it.second) })
                allLearningList.add(TranscriptCreditUIMainModel(m.name, children))
            }
            // A new adapter is set on every redraw instead of notifying the old one.
            recycler.adapter = CreditTranscriptAdapter(this, allLearningList)
        } else {
            currentlearningList.clear()
            records.forEach { m ->
                val children = ArrayList(cells(m).map { CurrentLearningChildData(it.first, it.second) })
                currentlearningList.add(CurrentLearningUIMainModel(m.name, children))
            }
            recycler.adapter = CurrentLearningAdapter(this, currentlearningList)
        }
        val empty = records.isEmpty()
        findViewById<TextView>(R.id.txtNoRecordFound).text = labelMap["no_records_found"]
        findViewById<TextView>(R.id.txtNoRecordFound).visibility = if (empty) View.VISIBLE else View.GONE
        // The CSV export reads its header from the first row, so it needs at least one.
        findViewById<View>(R.id.imgCSV).visibility = if (empty) View.GONE else View.VISIBLE
    }

    /**
     * Result code 12 comes from AllLearningSelectionFilterActivity with the checked columns in
     * "list"; request code 401 brings the document picked for the CSV export.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 12) {
            val list = data?.getIntegerArrayListExtra("list") ?: return
            // A reply made for the other tab is ignored, since its column numbers belong to that
            // tab's list.
            if (data.getIntExtra("tab", -1) == TAB) {
                columns.clear()
                // The columns change only in memory here, and the stored records are redrawn with
                // no new fetch.
                columns.addAll(list)
                showList()
            }
        } else if (requestCode == 401 && resultCode == RESULT_OK) {
            val uri = data?.data ?: return
            // The builder gets this activity and the picked uri, and its output is written to that
            // uri by CsvFileSaver.
            CsvFileSaver(CsvExportDataBuilder(this, uri).build(), this, uri).save()
        }
    }

    /** Opens a downloaded (encrypted) file through its decrypted temporary copy. */
    fun openDownloadedFile(file: File) {
        // When no temporary copy is made, nothing opens.
        getTempFile(file)?.let { openFile(this, getMimeType(it.absolutePath), it.absolutePath) }
    }

    /** The DISPLAY_NAME of a picked document (a file name, not a path), or null. */
    fun getFileName(context: Context, uri: Uri): String? {
        var cursor: Cursor? = null
        try {
            // The query asks only for DISPLAY_NAME; getColumnIndexOrThrow throws if the provider
            // leaves that column out.
            cursor = context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DISPLAY_NAME), null, null, null)
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME))
            }
        } finally {
            // The cursor is closed in finally, whether the name is returned or an exception is
            // thrown.
            cursor?.close()
        }
        // Reached when the query gives no cursor or no rows.
        return null
    }
}
