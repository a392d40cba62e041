/*
 * Lets the user pick which columns of a line-manager report stay visible, then saves that choice
 * and hands the visible column indexes back to the calling screen. The report type arrives as an
 * intent extra and decides which custom-fields request runs. The column labels arrive as one
 * comma-separated string. When the fields response comes back, a populate method turns the labels
 * into selection rows, unchecks the ones the server lists, and shows them in the list. Checkbox
 * callbacks from the adapter update `selectionList`, and Submit sends the unchecked indexes to the
 * server before finishing with result code 12.
 */
package com.prilatec.learninghub.reports.views

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.ReportSelectionAdapter
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.listeners.CheckChangeListener
import com.prilatec.learninghub.models.profile.ProfileSelectionModel
import com.prilatec.learninghub.models.reports.CourseUsersCustomFields
import com.prilatec.learninghub.models.reports.LearningObjectCustomFields
import com.prilatec.learninghub.models.reports.UserBadgesCustomFields
import com.prilatec.learninghub.models.reports.UserCourseReportFields
import com.prilatec.learninghub.profile.viewmodel.ProfileDetailViewModel
import com.prilatec.learninghub.reports.viewmodels.ReportViewModel
import com.prilatec.learninghub.utils.AppConstants
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.brandColor
import com.prilatec.learninghub.utils.isInternetAvailable
import kotlinx.android.synthetic.main.activity_new_theme_profile_selection_filter.*
import org.json.JSONObject

/**
 * Acts as its own click listener for Submit and Cancel and as the adapter's `CheckChangeListener`,
 * so every checkbox change goes back into `selectionList`.
 */
class ReportSelectionFilterActivity : BaseActivity(), View.OnClickListener, CheckChangeListener {


    /**
     * Created in `setupButtons`, so any load or submit that shows progress must run after it.
     */
    lateinit var loadingProgressBar: LoadingProgressBar
     /**
      * Report type from the intent. It selects both the fields request in `onCreate` and the
      * `page` value in `submitSelection`.
      */
     var tab = ""
   lateinit var userCourseReportCustomFields: UserCourseReportFields
    lateinit var learningObjectCustomFields: LearningObjectCustomFields
    lateinit var userBadgesCustomFields: UserBadgesCustomFields
    lateinit var courseUsersCustomFields: CourseUsersCustomFields
    /**
     * Raw comma-separated column labels. Each populate method splits this string, and the label's
     * position becomes the row's column index.
     */
    var labelString = ""
    /**
     * Shared request body for the custom-fields calls; each load method adds its keys to this
     * object. `submitSelection` builds its own separate map under the same name.
     */
    private var requestBody: JSONObject = JSONObject()

    private lateinit var reportViewModel: ReportViewModel
    lateinit var profileViewModel: ProfileDetailViewModel
    /**
     * Rows shown in the list. The populate methods fill it, `onButtonChecked` changes it, and
     * `submitSelection` reads it.
     */
    val selectionList = ArrayList<ProfileSelectionModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_theme_profile_selection_filter)
        setupHeader()
        setupButtons()
        // If the extra is missing, `toString()` on null gives the text "null", which matches no
        // branch below, so nothing loads.
        tab = intent.getStringExtra(AppConstants.REPORT_TYPE).toString()
        labelString = intent.getStringExtra("LABELS").toString()
        Log.e("Labels selection",labelString)

        // `setupHeader` and `setupButtons` must run before these branches, because the load
        // methods use `reportViewModel` and `loadingProgressBar`, which are only set there.
        if (tab == "Users Courses"){
            loadUserCourseFields()
        }
        else if (tab == "Users Learning Objects") {
            loadLearningObjectFields()
        }
        else if (tab == "Users Certifications") {
            loadUserCertificateFields()
        }
        else if (tab == "Users Badges") {
            loadUserBadgesFields()
        }
        else if (tab == "Course Users") {
            loadCourseUsersFields()
        }
        else if (tab == "Certifications Users") {
        }
    }

    /**
     * Requests the custom fields for the Course Users report, with user type "3", and builds the
     * column list from the response.
     */
    private fun loadCourseUsersFields() {
        requestBody.put(AppConstants.USER_TYPE, "3")
        loadingProgressBar.showProgress()
        reportViewModel.getCustomFieldsCourseUsersList(requestBody).observe(this, Observer { customFieldsResponse ->
            courseUsersCustomFields = customFieldsResponse
            populateCourseUsersList(courseUsersCustomFields, tab)
            loadingProgressBar.hideProgress()
        })
    }

    /**
     * Same flow for the Users Courses report, but the user-type key is the literal "user_type" and
     * not the constant.
     */
    private fun loadUserCourseFields(){
        requestBody.put("user_type", "3")
        loadingProgressBar.showProgress()
        reportViewModel.getCustomFieldsUserCoursesList(requestBody).observe(this, Observer { customFieldsResponse ->
            userCourseReportCustomFields = customFieldsResponse
            populateUserCourseList(userCourseReportCustomFields, tab)
            loadingProgressBar.hideProgress()
        })
    }

    /**
     * Besides the user type, this request also sends the stored "userId" preference under the
     * `SAUID` key.
     */
    private fun loadLearningObjectFields() {
        requestBody.put(AppConstants.USER_TYPE, "3")
        requestBody.put(AppConstants.SAUID, SharedPreferenceUtil.readString("userId"))
        loadingProgressBar.showProgress()
        reportViewModel.getCustomFieldsLearningObjectList(requestBody).observe(this, Observer { customFieldsResponse ->
            learningObjectCustomFields = customFieldsResponse
            Log.e("Learning path res", learningObjectCustomFields.toString())
            populateLearningObjectList(learningObjectCustomFields, tab)
            loadingProgressBar.hideProgress()
        })
    }

    /**
     * Loads the fields for the Users Badges report and fills the list when the response arrives.
     */
    private fun loadUserBadgesFields() {
        requestBody.put(AppConstants.USER_TYPE, "3")

        loadingProgressBar.showProgress()
        reportViewModel.getCustomFieldsUserBadgesList(requestBody).observe(this, Observer { customFieldsResponse ->
            userBadgesCustomFields = customFieldsResponse


            populateUserBadgesList(userBadgesCustomFields, tab)
            loadingProgressBar.hideProgress()
        })
    }

    /**
     * The certifications response is stored in `learningObjectCustomFields` and uses the same
     * model type as learning objects. A null response only hides the progress bar, leaving the
     * list empty and the buttons hidden.
     */
    private fun loadUserCertificateFields() {
        requestBody.put(AppConstants.USER_TYPE, "3")
        loadingProgressBar.showProgress()
        reportViewModel.getCustomFieldsUserCertificateList(requestBody).observe(this, Observer { customFieldsResponse ->
            if (customFieldsResponse == null) { loadingProgressBar.hideProgress(); return@Observer }
            learningObjectCustomFields = customFieldsResponse

            populateUserCertificateList(learningObjectCustomFields, tab)
            loadingProgressBar.hideProgress()
        })
    }



    /**
     * Besides styling the buttons, this creates the view models and the progress bar that every
     * later call needs.
     */
    private fun setupButtons() {
        // `NewInstanceFactory().create` builds a plain new instance on each `onCreate`; it is not
        // kept in the activity's `ViewModelStore`.
        reportViewModel = ViewModelProvider.NewInstanceFactory().create(ReportViewModel::class.java)
        profileViewModel = ViewModelProvider.NewInstanceFactory().create(ProfileDetailViewModel::class.java)
        loadingProgressBar = LoadingProgressBar(this)
        tvFilterSubmit.text = labelMap["submit"]
        tvFilterCancel.text = labelMap["cancel"]
        tvFilterSubmit.background = Utils.changeColorDrawable(this, brandColor)
        tvFilterCancel.background = Utils.changeColorDrawable(this, ContextCompat.getColor(this, R.color.colorPrimaryDark))
        tvFilterSubmit.setOnClickListener(this)
        tvFilterCancel.setOnClickListener(this)
    }

    /**
     * Sets the header title from the labels and makes the header's back image act like the system
     * back button.
     */
    private fun setupHeader() {
        val txtHeader = findViewById<View>(R.id.layoutCommonHeader).findViewById<TextView>(R.id.txtHeaderTitle)
        txtHeader.text = labelMap["selection"]
        val imgLeft = findViewById<View>(R.id.layoutCommonHeader).findViewById<ImageView>(R.id.imgBack)
        imgLeft.setOnClickListener { onBackPressed() }
    }
    /**
     * Builds one row per label, drops the first label, unchecks the rows listed in `colPrefs`, and
     * then shows the list and the button bar.
     */
    private fun populateCourseUsersList(result: CourseUsersCustomFields, tab: String) {

        // Indexes come from each label's position. For example, "Name,Email,Course" gives Name=0,
        // Email=1 and Course=2.
        for ((index, value) in labelString.split(",").withIndex()) {
            println("Item at $index is $value\n")
            selectionList.add(ProfileSelectionModel(value.toString(), index = index))
        }

        // `split` always returns at least one element, so this never fails. In the example, the
        // list becomes Email(1) and Course(2), and the row indexes keep their original positions.
        selectionList.removeAt(0)
        Log.e("Selection List",selectionList.toString())
        var uncheckedList = ""

        // A null `colPrefs` also passes this check. `list` is then null and no row changes, but
        // `uncheckedList` still takes the `fixedColumns` text.
        if (result.colPrefs != "") {
            // The separator is comma plus space, so "2, 5" unchecks the rows with index 2 and 5.
            // "2,5" is one token that fails to parse and changes nothing.
            val list: List<String>? = result.colPrefs?.split(", ")
            uncheckedList = result.fixedColumns.toString()
            list?.forEach {
                 try {
                     // Any token that is not an integer throws `NumberFormatException` here, and
                     // the empty catch skips it. An index with no matching row is ignored.
                     val selection = selectionList.firstOrNull { item -> item.index == it.toInt() }
                     selection?.isChecked = false
                }
                catch (e: Exception){}
            }
        }
        Log.e("uncheckedList",uncheckedList)
        // The adapter receives the `fixedColumns` text under the name `uncheckedList`, plus this
        // activity as the check listener.
        recyclerViewSelection.adapter = ReportSelectionAdapter(this, uncheckedList, selectionList, tab, this)
        recyclerViewSelection.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        LayoutButton.visibility = View.VISIBLE
    }

    /**
     * Same steps as the Course Users list, applied to the learning-object fields.
     */
    private fun populateLearningObjectList(result: LearningObjectCustomFields, tab: String) {

        for ((index, value) in labelString.split(",").withIndex()) {
            println("Item at $index is $value\n")
            selectionList.add(ProfileSelectionModel(value.toString(), index = index))
        }

        selectionList.removeAt(0)
        var uncheckedList = ""

        if (result.colPrefs != "") {
            val list: List<String>? = result.colPrefs?.split(", ")
            uncheckedList = result.fixedColumns.toString()
            list?.forEach {
                try {
                    val selection = selectionList.firstOrNull { item -> item.index == it.toInt() }
                    selection?.isChecked = false
                }
                catch (e: Exception){}
            }
        }
        Log.e("uncheckedList",uncheckedList)
        recyclerViewSelection.adapter = ReportSelectionAdapter(this, uncheckedList, selectionList, tab, this)
        recyclerViewSelection.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        LayoutButton.visibility = View.VISIBLE
    }

    /**
     * Same steps, applied to the badges fields' `colPrefs` and `fixedColumns`.
     */
    private fun populateUserBadgesList(result: UserBadgesCustomFields, tab: String) {

        for ((index, value) in labelString.split(",").withIndex()) {
            println("Item at $index is $value\n")
            selectionList.add(ProfileSelectionModel(value.toString(), index = index))
        }

        selectionList.removeAt(0)
        var uncheckedList = ""

        if (result.colPrefs != "") {
            val list: List<String>? = result.colPrefs?.split(", ")
            uncheckedList = result.fixedColumns.toString()
            list?.forEach {
                try {
                    val selection = selectionList.firstOrNull { item -> item.index == it.toInt() }
                    selection?.isChecked = false
                }
                catch (e: Exception){}
            }
        }
        Log.e("uncheckedList",uncheckedList)
        recyclerViewSelection.adapter = ReportSelectionAdapter(this, uncheckedList, selectionList, tab, this)
        recyclerViewSelection.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        LayoutButton.visibility = View.VISIBLE
    }
    /**
     * Same steps, applied to the certification fields stored in the learning-object model.
     */
    private fun populateUserCertificateList(result: LearningObjectCustomFields, tab: String) {

        for ((index, value) in labelString.split(",").withIndex()) {
            println("Item at $index is $value\n")
            selectionList.add(ProfileSelectionModel(value.toString(), index = index))
        }

        selectionList.removeAt(0)
        var uncheckedList = ""

        if (result.colPrefs != "") {
            val list: List<String>? = result.colPrefs?.split(", ")
            uncheckedList = result.fixedColumns.toString()
            list?.forEach {
                try {
                    val selection = selectionList.firstOrNull { item -> item.index == it.toInt() }
                    selection?.isChecked = false
                }
                catch (e: Exception){}
            }
        }
        Log.e("uncheckedList",uncheckedList)
        recyclerViewSelection.adapter = ReportSelectionAdapter(this, uncheckedList, selectionList, tab, this)
        recyclerViewSelection.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        LayoutButton.visibility = View.VISIBLE
    }
    /**
     * Differs from the others in reading `hideColumnList` and `fixedColumns` from
     * `result.reports`.
     */
    private fun populateUserCourseList(result: UserCourseReportFields, tab: String) {

        for ((index, value) in labelString.split(',').withIndex()) {
            println("Item at $index is $value\n")
            selectionList.add(ProfileSelectionModel(value.toString(), index = index))
        }

        selectionList.removeAt(0)
        var uncheckedList = ""

        // If `reports` is null, the comparison is still true, `list` is null, and `uncheckedList`
        // becomes the text "null".
        if (result.reports?.hideColumnList != "") {
            val list: List<String>? = result.reports?.hideColumnList?.split(", ")
            uncheckedList = result.reports?.fixedColumns.toString()
            list?.forEach {
                try {
                    val selection = selectionList.firstOrNull { item -> item.index == it.toInt() }
                    selection?.isChecked = false
                }
                catch (e: Exception){}
            }
        }
        Log.e("uncheckedList",uncheckedList)
        recyclerViewSelection.adapter = ReportSelectionAdapter(this, uncheckedList, selectionList, tab, this)
        recyclerViewSelection.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        LayoutButton.visibility = View.VISIBLE
    }

    /**
     * Saves the column choice for the current report page. Only after a status of "1" does it
     * return the visible indexes to the caller, and it always finishes the activity.
     */
    private fun submitSelection(tab: String) {
        loadingProgressBar.showProgress()

        // This local map hides the `requestBody` field, so keys added during loading are not sent
        // here.
        val requestBody: HashMap<String, String> = HashMap()

        requestBody["is_mobile_app"] = "1"

        // A tab with no match, such as "Certifications Users", sends no `page` key.
        if (tab == "Users Courses") {
            requestBody["page"] = "users_courses_line_manager"
        }
        else if (tab == "Users Learning Objects") {
            requestBody["page"] = "users_learning_object_line_manager"
        }
        else if (tab == "Users Certifications") {
            requestBody["page"] = "users_certifications_line_manager"
        }
        else if (tab == "Users Badges") {
            requestBody["page"] = "users_badges_line_manager"
        }
        else if (tab == "Course Users") {
            requestBody["page"] = "courses_users_line_manager"
        }

        // Checked indexes are the visible columns passed back. Unchecked ones become the
        // hidden-column list sent to the server.
        var checkedIndexes = ArrayList<Int>()
        var uncheckedIndexes = StringBuilder()

        // unchecked columns are sent as hidden column references, checked ones are returned to the caller
        selectionList.forEach {
            if (!it.isChecked) {
                uncheckedIndexes.append(it.index).append(",")
            }
            else {
                Log.e("List", it.index.toString())
                checkedIndexes.add(it.index)
            }
        }
        Log.e("List", checkedIndexes.toString())
        // For example, unchecked rows 1 and 3 give "1,3". With every row checked, an empty string
        // is sent.
        requestBody["column_references"] = uncheckedIndexes.removeSuffix(",").toString()

        // The progress bar is hidden before the status check, so it is cleared on success and on
        // failure.
        profileViewModel.saveSelectionList(requestBody).observe(this, Observer { result ->
            loadingProgressBar.hideProgress()
            if (result.status == "1") {
                val intent = Intent(this, ReportDetailActivity::class.java)
                // The `ArrayList<Int>` travels as a Serializable extra under "list", next to the
                // report type.
                intent.putExtra("list",checkedIndexes)
                intent.putExtra(AppConstants.REPORT_TYPE, tab)
                // Result code 12 is only set on success. Otherwise, `finish` returns without
                // setting a result here.
                setResult(12, intent)
            } else {
                val intent = Intent(this, ReportDetailActivity::class.java)
                intent.putExtra(AppConstants.REPORT_TYPE, tab)
            }
            finish()
        })
    }

    /**
     * `v` is dereferenced with `!!`, so this handler expects a non-null view.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            tvFilterSubmit.id -> {
                // Submit needs a connection. Offline, it shows the "functionality_not_available"
                // label, if one exists, and stays open.
                if (isInternetAvailable(this)) {
                    submitSelection(tab)
                } else {
                    labelMap["functionality_not_available"]?.let { showMessage(it) }
                }
            }
            // Cancel finishes without sending anything or setting a result here.
            tvFilterCancel.id -> finish()
        }
    }

    /**
     * Called by the adapter on each checkbox change. The `!!` means the index must belong to a row
     * in `selectionList`, or this throws.
     */
    override fun onButtonChecked(index: Int, isChecked: Boolean) {
        var selection = selectionList.firstOrNull {
            it.index == index
        }!!
        selection.isChecked = isChecked

        Log.e("list","size")
    }

    /**
     * The home item triggers `onBackPressed`, and the event still goes on to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
