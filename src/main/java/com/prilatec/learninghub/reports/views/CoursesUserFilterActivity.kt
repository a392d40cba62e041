/*
 * Lets a user build an advanced filter for a course-users report and hands it back to the calling
 * activity as a result. On start it fetches the category list through ReportViewModel, labels the
 * fields from the label map and wires one click listener for all controls. Category, course type
 * and criteria are chosen in dialogs, which write both the visible text and id maps kept in
 * fields; date fields open a date picker. Submitting reads every field into one JSON object and
 * exits through finishWithResult. Back and clear use the same exit, so every exit returns the same
 * extras and differs only in its flags.
 */
package com.prilatec.learninghub.reports.views

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.text.InputFilter
import android.text.Spanned
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.androidnetworking.AndroidNetworking
import com.prilatec.learninghub.R
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.dialogs.FilterCourseDialog
import com.prilatec.learninghub.dialogs.ReportCatalogFilterDialog
import com.prilatec.learninghub.models.myteam.SequenceDetails
import com.prilatec.learninghub.models.reports.CourseUsersCustomFields
import com.prilatec.learninghub.reports.viewmodels.ReportViewModel
import com.prilatec.learninghub.utils.AppConstants
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.brandColor
import com.prilatec.learninghub.utils.isInternetAvailable
import com.google.gson.Gson
import org.json.JSONObject
import java.util.Locale

/**
 * Acts as its own click listener, so onClick tells controls apart by comparing the clicked view
 * with each looked-up view. All filter state lives in fields of this instance.
 */
class CoursesUserFilterActivity : BaseActivity(), View.OnClickListener {
    private lateinit var reportViewModel: ReportViewModel
    /**
     * Set only when the custom-fields response has a status other than true; a successful response
     * fills categoryNames instead.
     */
    private var courseUsersFields: CourseUsersCustomFields? = null
    /**
     * Set to lastCategoryIndex + 1 after each category pick; the category map key comes from
     * lastCategoryIndex, not from this value.
     */
    private var categoryIndex: Int = 0
    /**
     * Not changed anywhere in this class, so every category pick writes under key "0".
     */
    private var lastCategoryIndex: Int = 0
    /**
     * Next key for courseTypeIdMap. It only grows, so keys stay unique after removals: adding
     * Elearner, removing it and adding it again writes key "0" and then key "1".
     */
    private var courseTypeIndex: Int = 0
    /**
     * Holds the uppercased "and" and "or" labels, filled in initViews and offered by the criteria
     * dialog.
     */
    private val logicOperators = ArrayList<String>()
    /**
     * Entries are "id,name" strings built in onCustomFieldsLoaded, e.g. id 7 and name Safety give
     * "7,Safety"; the category dialog lists them.
     */
    private val categoryNames = ArrayList<String>()
    lateinit var fieldDetailList: ArrayList<SequenceDetails>
    lateinit var loadingProgressBar: LoadingProgressBar
    /**
     * Filled only in collectFilterParams. Back and clear return it as it stands, which is the
     * empty object "{}" unless collection has run.
     */
    private var filterJson: JSONObject = JSONObject()
    /**
     * Request body for the custom-fields call; loadCustomFields adds user_type "3" before sending.
     */
    private var requestParams: JSONObject = JSONObject()
    /**
     * Returned as the progress_state extra; this class never assigns it, so it stays "" unless it
     * is set from outside.
     */
    var courseStatus = ""
    /**
     * Holds the last criteria pick, but collectFilterParams reads the criteria TextView, not this
     * field.
     */
    private var selectedCriteria = "0"
    var lineManagerId = ""
    var TAB = 1
    val blockCharacterSet = ","
    val blockCharacterSetNumber = ",."
    /**
     * Code of the last picked course type: Elearner "0", Classroom "1", Webinar "2", Learning Path
     * "3".
     */
    private var courseTypeCode = "0"
    private var selectedFieldsJson: JSONObject = JSONObject()
    /**
     * Copy of the category field's text, taken after each pick.
     */
    private var selectedCategoryText = ""
    /**
     * Maps key "0" to the dialog's selectedKey and is sent as a JSON string under COURSE_CATEGORY.
     */
    private var categoryIdMap: JSONObject = JSONObject()
    /**
     * Mirrors the course type field's text, a list joined by ", " such as "Elearner, Webinar"; the
     * toggle logic finds item names in it by substring.
     */
    private var selectedCourseTypes = ""
    /**
     * Index-keyed map of course type codes, sent as a JSON string under COURSE_TYPE.
     */
    private var courseTypeIdMap: JSONObject = JSONObject()
    /**
     * Items for the course type dialog, filled in initViews.
     */
    private val courseTypeOptions = ArrayList<String>()

    /**
     * Drops an insertion when the whole inserted text is a substring of ",.", so typing a single
     * "," or "." is rejected. Returning null keeps the source as it is, so a paste such as "5,"
     * goes through because ",." does not contain it.
     */
    private val numberInputFilter: InputFilter = object : InputFilter {
        override fun filter(
            source: CharSequence?,
            start: Int,
            end: Int,
            dest: Spanned?,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            return source?.let {
                if (blockCharacterSetNumber.contains(it.toString())) {
                    ""
                } else null
            }
        }
    }
    /**
     * Same rule as numberInputFilter, but only "," counts: a lone comma is dropped and any longer
     * inserted text is kept.
     */
    private val blockCharacterFilter: InputFilter = object : InputFilter {
        override fun filter(
            source: CharSequence?,
            start: Int,
            end: Int,
            dest: Spanned?,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            return source?.let {
                if (blockCharacterSet.contains(it.toString())) {
                    ""
                } else null
            }
        }
    }
    /**
     * Every read returns the same blockCharacterFilter object.
     */
    val filter: InputFilter
        get() {
            return blockCharacterFilter
        }

    /**
     * Every read returns the same numberInputFilter object.
     */
    val numberFilter: InputFilter
        get() {
            return numberInputFilter
        }

    /**
     * Brand-colored and white drawables built in initViews; both are lateinit, so reading either
     * before initViews throws.
     */
    lateinit var selectedColor: Drawable
    lateinit var unSelectedColor: Drawable
    /**
     * Set in initViews from getScreenOrientation to "SCREEN_ORIENTATION_PORTRAIT" or
     * "SCREEN_ORIENTATION_LANDSCAPE".
     */
    var defaultOrientation = ""
    /**
     * Shows the same fixed text whatever the flag says.
     */
    private fun showNoFieldsMessage(isEmptyMessage: Boolean) {
        showMessage("No Filter fields available")
    }

    /**
     * Only loadCustomFields calls this, and always with true, so once the offline view is shown it
     * stays visible for this instance.
     */
    private fun setOfflineVisible(isOffline: Boolean) {
        val vwOffline = findViewById<RelativeLayout>(R.id.offlineContent)
        vwOffline.visibility = if (isOffline) View.VISIBLE else View.GONE
    }

    /**
     * Needs reportViewModel and loadingProgressBar, which initViews creates before calling this.
     * With no network the request is skipped, categoryNames stays empty and the category dialog
     * has nothing to list.
     */
    private fun loadCustomFields() {
        if (isInternetAvailable(this)) {
            requestParams.put("user_type", "3")
            // The spinner is shown before the request, and onCustomFieldsLoaded hides it on every
            // response, null included.
            loadingProgressBar?.showProgress()
            // The observer is tied to this activity's lifecycle, so LiveData stops delivering once
            // the activity is destroyed. Each emission calls onCustomFieldsLoaded, which appends
            // to categoryNames again.
            reportViewModel.getCustomFieldsCourseUsersList(requestParams)
                .observe(this) { courseUserFilterFields: CourseUsersCustomFields? ->
                    onCustomFieldsLoaded(this, courseUserFilterFields)
                }
        } else {
            setOfflineVisible(true)
        }
    }

    /**
     * On status true each category adds one "id,name" entry to the list the category dialog shows.
     * Any other status stores the response and shows the no-fields message.
     */
    private fun onCustomFieldsLoaded(
        activity: CoursesUserFilterActivity,
        data: CourseUsersCustomFields?
    ) {
        loadingProgressBar?.hideProgress()
        // A null response ends here with no message, leaving categoryNames empty.
        val realData = data ?: return
        if (realData.status == true) {
            // allCategories must be non-null when status is true, or the !! throws. A null id or
            // name inside an entry becomes the text "null", e.g. "null,Safety".
            realData.allCategories!!.let { it ->
                for (i in it.indices) {
                    activity.categoryNames.add(
                        "${it[i]?.id}," +
                                "${it[i]?.categoryName}"
                    )
                    // Logs the whole list after every add, so n categories give n log lines.
                    Log.e("array", activity.categoryNames.toString())
                }
            }
        } else {
            // Kept only on this path, alongside the message shown to the user.
            activity.courseUsersFields = realData
            activity.showNoFieldsMessage(false)
        }
    }


    /**
     * Order matters: the view model, labelMap and progress bar must exist before loadCustomFields,
     * and labelMap must exist before the hints and texts below. Date, duration and credit hints
     * are fixed English text; the rest come from labelMap, where a missing key leaves the hint
     * null.
     */
    private fun initViews() {
        AndroidNetworking.initialize(this)
        // create() builds a new instance directly, without a ViewModelStore, so each onCreate,
        // rotation included, gets a fresh view model and sends the request again.
        reportViewModel = ViewModelProvider.NewInstanceFactory().create(ReportViewModel::class.java)
        labelMap = Utils.getLabelMap(this)
        defaultOrientation = getScreenOrientation(this)
        loadingProgressBar = LoadingProgressBar(this)
        selectedColor = Utils.changeColorDrawable(this, SharedPreferenceUtil.getBrandColor())
        unSelectedColor = Utils.changeColorDrawable(this, Color.WHITE)
        setupHeader()
        loadCustomFields()
        findViewById<EditText>(R.id.edtCourseCodeLabel).hint = labelMap["course_code"]
        findViewById<EditText>(R.id.edtCriteriaLabel).hint = labelMap["criteria"]
        findViewById<Button>(R.id.btnSubmit).text = labelMap["apply"]
        findViewById<Button>(R.id.btnCancel).text = labelMap["clear"]
        findViewById<EditText>(R.id.edtSessionNameLabels).hint = labelMap["session_name"]
        findViewById<EditText>(R.id.edtCourseNameLabels).hint = labelMap["course_name"]
        findViewById<TextView>(R.id.txtCourseType).hint = labelMap["select"]
        findViewById<EditText>(R.id.edtTypeLabel).hint = labelMap["course_type"]
        findViewById<TextView>(R.id.txtCoursesUserCategoryName).hint = labelMap["select"]
        findViewById<EditText>(R.id.edtCoursesUserCategoryLabel).hint = labelMap["course_category"]
        findViewById<TextView>(R.id.txtCourseUserDurationToDate).hint = "To"
        findViewById<TextView>(R.id.txtCourseUserDurationFrom).hint = "From"
        findViewById<EditText>(R.id.edtCourseUserDurationFromLabel).hint = "Duration"
        findViewById<EditText>(R.id.edtCourseUserDurationToDateLabel).hint = "Duration"
        findViewById<TextView>(R.id.txtCourseUserEndToDate).hint = "To"
        findViewById<TextView>(R.id.txtCourseUserEndFromDate).hint = "From"
        findViewById<EditText>(R.id.edtCourseUserEndToDateLabel).hint = "End Date"
        findViewById<EditText>(R.id.edtCourseUserEndFromDateLabel).hint = "End Date"
        findViewById<TextView>(R.id.txtCourseUserStartFromDate).hint = "From"
        findViewById<TextView>(R.id.txtCourseUserStartToDate).hint = "To"
        findViewById<EditText>(R.id.edtCourseUserFromDateLabel).hint = "Start_date"
        findViewById<EditText>(R.id.edtCourseUserStartToDateLabel).hint = "Start_date"
        findViewById<EditText>(R.id.edtCourseName).hint = labelMap["course_name"]
        findViewById<EditText>(R.id.etCourseCode).hint = labelMap["course_code"]
        findViewById<EditText>(R.id.edtSessionName).hint = labelMap["session_name"]
        findViewById<EditText>(R.id.edtCourseUserCreditFrom).hint = "From"
        findViewById<EditText>(R.id.edtCourseUserCreditToDate).hint = "To"
        findViewById<TextView>(R.id.txtCriteria).hint = labelMap["select"]
        findViewById<EditText>(R.id.edtCourseUserCreditFromLabel).hint = labelMap["credits"]
        findViewById<EditText>(R.id.edtCourseUserCreditToDateLabel).hint = labelMap["credits"]
        (findViewById<Button>(R.id.btnSubmit).background as GradientDrawable).setTint(
            brandColor
        )
        // Clearing first keeps the list at two items if initViews runs again. Both labels must
        // exist, or the !! throws here.
        logicOperators.clear()
        logicOperators.add(labelMap["and"]?.uppercase(Locale.getDefault())!!)
        logicOperators.add(labelMap["or"]?.uppercase(Locale.getDefault())!!)

        // A fixed list of three items; picking them maps to codes "0", "1" and "2".
        courseTypeOptions.clear()
        courseTypeOptions.add("Elearner")
        courseTypeOptions.add("Classroom")
        courseTypeOptions.add("Webinar")

        // Every listener points at this activity. The credit, session name and course name fields
        // also get listeners, but onClick has no branch for them, so clicking them does nothing
        // here.
        findViewById<TextView>(R.id.txtCourseUserDurationToDate).setOnClickListener(this)
        findViewById<TextView>(R.id.txtCourseUserDurationFrom).setOnClickListener(this)
        findViewById<TextView>(R.id.txtCourseUserEndToDate).setOnClickListener(this)
        findViewById<TextView>(R.id.txtCourseUserEndFromDate).setOnClickListener(this)
        findViewById<TextView>(R.id.txtCourseUserStartFromDate).setOnClickListener(this)
        findViewById<TextView>(R.id.txtCourseUserStartToDate).setOnClickListener(this)
        findViewById<TextView>(R.id.txtCriteria).setOnClickListener(this)
        findViewById<TextView>(R.id.txtCourseType).setOnClickListener(this)
        findViewById<EditText>(R.id.edtCourseUserCreditFrom).setOnClickListener(this)
        findViewById<EditText>(R.id.edtCourseUserCreditToDate).setOnClickListener(this)
        findViewById<EditText>(R.id.edtSessionName).setOnClickListener(this)
        findViewById<EditText>(R.id.edtCourseName).setOnClickListener(this)
        findViewById<TextView>(R.id.txtCoursesUserCategoryName).setOnClickListener(this)
        findViewById<Button>(R.id.btnSubmit).setOnClickListener(this)
        findViewById<Button>(R.id.btnCancel).setOnClickListener(this)
    }

    /**
     * Every exit, back and clear included, reports RESULT_OK, so callers tell exits apart only by
     * the boolean extras. It also stores filterJson in preferences before closing.
     */
    private fun finishWithResult(
        isBackButtonClicked: Boolean,
        isClearButtonClicked: Boolean,
        isSubmitButtonClicked: Boolean
    ) {
        val returnIntent = Intent()
        // Converted to a string for the extra; a filterJson never filled gives "{}".
        val json = filterJson.toString()
        returnIntent.putExtra("intent_filter_json", json)
        returnIntent.putExtra("is_clear_button_clicked", isClearButtonClicked)
        returnIntent.putExtra("is_submit_button_clicked", isSubmitButtonClicked)
        returnIntent.putExtra("is_back_button_clicked", isBackButtonClicked)
        returnIntent.putExtra("progress_state", courseStatus)
        // The preference copy is written on every exit, not only on submit.
        SharedPreferenceUtil.writeString("reportfilter_search_params", Gson().toJson(filterJson))

        setResult(Activity.RESULT_OK, returnIntent)
        // Calls the base onBackPressed to close the screen. Calling this class's own override
        // would call finishWithResult again and recurse without end.
        super.onBackPressed()
        // Replaces the default exit animation: the screen underneath gets no enter animation, and
        // this one slides out to the right.
        overridePendingTransition(
            0,
            R.anim.fab_slide_out_to_right
        )
    }

    /**
     * The title comes from the "advanced_filter" label, and the back icon goes through onClick to
     * onBackPressed.
     */
    private fun setupHeader() {
        findViewById<TextView>(R.id.txtHeaderTitle).text = labelMap["advanced_filter"]
        findViewById<ImageView>(R.id.imgBack).setOnClickListener(this)
    }

    /**
     * A filter type with no branch matches nothing and shows no dialog. Each branch sizes its
     * dialog the same way: the width fills the screen, the height wraps the content and a 60-pixel
     * transparent inset surrounds it on every side.
     */
    private fun showFilterDialog(filterType: String) {
        when (filterType) {
            "category" -> {
                // Categories are passed as "id,name" strings; the dialog's listener gets the
                // chosen value and key back and writes the value into the field.
                val filterCommonDialog = ReportCatalogFilterDialog(this,
                    categoryNames,
                    object : ReportCatalogFilterDialog.FilterDialogListener {
                        override fun onSelected(selectedValue: String, selectedKey: String) {
                            findViewById<TextView>(R.id.txtCoursesUserCategoryName).text =
                                selectedValue
                            // Read back from the TextView, so it holds exactly what the field now
                            // shows.
                            selectedCategoryText =
                                findViewById<TextView>(R.id.txtCoursesUserCategoryName).text.toString()
                            // Each pick replaces the map, so it holds only the category shown in
                            // the field. Picks A, B, C give {"0":A} and then {"0":B} and then
                            // {"0":C}.
                            categoryIdMap = JSONObject()
                            categoryIdMap.put(
                                lastCategoryIndex.toString(),
                                selectedKey
                            )
                            // Always 1 here, since lastCategoryIndex stays 0.
                            categoryIndex = lastCategoryIndex + 1
                        }
                    })
                val layoutParams = WindowManager.LayoutParams()
                // Attributes are copied before show() and written back after it, so only width and
                // height differ from the window's own settings.
                layoutParams.copyFrom(filterCommonDialog.window?.attributes)
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
                val back = ColorDrawable(Color.TRANSPARENT)
                val inset = InsetDrawable(back, 60)
                // window!! throws if the dialog has no window.
                filterCommonDialog.window!!.setBackgroundDrawable(inset)
                filterCommonDialog.show()
                filterCommonDialog.window?.attributes = layoutParams
            }

            "criteria" -> {
                // Lists the uppercased AND and OR labels; the pick goes both into the criteria
                // field and into selectedCriteria.
                val filterLogicalOperatorsDialog =
                    FilterCourseDialog(this, logicOperators, filterType,
                        object : FilterCourseDialog.FilterDialogListener {
                            override fun onFilterSelected(
                                item: String,
                                position: Int
                            ) {
                                selectedCriteria = item
                                findViewById<TextView>(R.id.txtCriteria).text = item
                            }
                        })
                val layoutParams = WindowManager.LayoutParams()
                layoutParams.copyFrom(filterLogicalOperatorsDialog.window?.attributes)
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
                val back = ColorDrawable(Color.TRANSPARENT)
                val inset = InsetDrawable(back, 60)
                filterLogicalOperatorsDialog.window!!.setBackgroundDrawable(inset)
                filterLogicalOperatorsDialog.show()
                filterLogicalOperatorsDialog.window?.attributes = layoutParams
            }

            "course_type" -> {
                // Repeated picks build a list of types. The TextView is the source of truth: after
                // each change selectedCourseTypes is copied back from its text.
                val filterCourseTypeDialog =
                    FilterCourseDialog(
                        this,
                        courseTypeOptions,
                        filterType,
                        object : FilterCourseDialog.FilterDialogListener {
                            override fun onFilterSelected(
                                item: String,
                                position: Int
                            ) {
                                // Toggle the picked type in the comma-separated list shown in the field
                                if (selectedCourseTypes == "") {
                                    findViewById<TextView>(R.id.txtCourseType).text =
                                        item
                                    selectedCourseTypes =
                                        findViewById<TextView>(R.id.txtCourseType).text.toString()
                                } else if (selectedCourseTypes.contains(item)) {
                                    var value =
                                        findViewById<TextView>(R.id.txtCourseType).text.toString()
                                    // Removes an item that follows another: "Classroom, Elearner,
                                    // Webinar" with Elearner picked becomes "Classroom, Webinar".
                                    if (selectedCourseTypes.contains(", $item")) {
                                        for (i in item.indices) {
                                            value =
                                                value.replace(
                                                    ", $item",
                                                    ""
                                                )
                                            findViewById<TextView>(R.id.txtCourseType).text =
                                                value
                                            selectedCourseTypes =
                                                findViewById<TextView>(R.id.txtCourseType).text.toString()
                                        }
                                    } else if (selectedCourseTypes.contains("$item,")) {
                                        // Removes an item at the head of the list: "Elearner,
                                        // Classroom" with Elearner picked becomes "Classroom".
                                        for (i in item.indices) {
                                            value =
                                                value.replace(
                                                    "$item, ",
                                                    ""
                                                )
                                            findViewById<TextView>(R.id.txtCourseType).text =
                                                value
                                            selectedCourseTypes =
                                                findViewById<TextView>(R.id.txtCourseType).text.toString()
                                        }
                                    } else if (selectedCourseTypes == item) {
                                        // The item was the only entry, so the field and
                                        // selectedCourseTypes become empty and the next pick
                                        // starts a new list.
                                        value =
                                            value.replace(item, "")
                                        findViewById<TextView>(R.id.txtCourseType).text = value
                                        selectedCourseTypes =
                                            findViewById<TextView>(R.id.txtCourseType).text.toString()
                                    }
                                } else {
                                    // Appends with a ", " separator, e.g. "Elearner" plus Webinar
                                    // gives "Elearner, Webinar".
                                    findViewById<TextView>(R.id.txtCourseType).text =
                                        "${selectedCourseTypes}, $item"
                                    selectedCourseTypes =
                                        findViewById<TextView>(R.id.txtCourseType).text.toString()
                                }
                                // An item that matches none of these four names leaves
                                // courseTypeCode at its previous value.
                                if (item == "Elearner") {
                                    courseTypeCode = "0"
                                } else if (item == "Classroom") {
                                    courseTypeCode = "1"
                                } else if (item == "Webinar") {
                                    courseTypeCode = "2"
                                } else if (item == "Learning Path") {
                                    courseTypeCode = "3"
                                }
                                // A pick that adds a type to the field adds a new key, and a pick
                                // that removes it drops the entries holding its code. For example,
                                // picking Elearner, then Classroom, then Classroom again leaves
                                // the field showing "Elearner" and the map holding {"0":"0"}.
                                if (selectedCourseTypes.contains(item)) {
                                    courseTypeIdMap.put(
                                        courseTypeIndex.toString(),
                                        courseTypeCode
                                    )
                                    courseTypeIndex += 1
                                } else {
                                    removeSelectionValue(courseTypeIdMap, courseTypeCode)
                                }
                            }
                        })
                val layoutParams = WindowManager.LayoutParams()
                layoutParams.copyFrom(filterCourseTypeDialog.window?.attributes)
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
                val back = ColorDrawable(Color.TRANSPARENT)
                val inset = InsetDrawable(back, 60)
                filterCourseTypeDialog.window!!.setBackgroundDrawable(inset)
                filterCourseTypeDialog.show()
                filterCourseTypeDialog.window?.attributes = layoutParams
            }
        }
    }

    /**
     * Reads each field and writes one key per field into filterJson, then finishes with the submit
     * flag. Every key is always written: a blank field, or one still showing the "select" label,
     * stores "", so the caller sees every key present.
     */
    private fun collectFilterParams() {

        val courseName = findViewById<EditText>(R.id.edtCourseName).text?.trim().toString()
        // The text is trimmed first, and a value that is blank or equal to the "select" label
        // counts as empty.
        if (courseName.isNotEmpty() && courseName.isNotBlank() && courseName != labelMap["select"]) {
            if (filterJson.has(AppConstants.COURSE_NAME)) {
                filterJson.remove(AppConstants.COURSE_NAME)
            }
            filterJson.put(AppConstants.COURSE_NAME, courseName)
        } else {
            if (filterJson.has(AppConstants.COURSE_NAME)) {
                filterJson.remove(AppConstants.COURSE_NAME)
            }
            filterJson.put(AppConstants.COURSE_NAME, "")
        }
        val courseCode = findViewById<EditText>(R.id.etCourseCode).text?.trim().toString()
        if (courseCode.isNotEmpty() && courseCode.isNotBlank()) {
            if (filterJson.has(AppConstants.COURSE_CODE)) {
                filterJson.remove(AppConstants.COURSE_CODE)
            }
            filterJson.put(AppConstants.COURSE_CODE, courseCode)
        } else {
            if (filterJson.has(AppConstants.COURSE_CODE)) {
                filterJson.remove(AppConstants.COURSE_CODE)
            }
            filterJson.put(AppConstants.COURSE_CODE, "")
        }
        val courseType = findViewById<TextView>(R.id.txtCourseType).text?.trim().toString()
        if (courseType.isNotEmpty() && courseType.isNotBlank() && courseType != labelMap["select"]) {
            if (filterJson.has(AppConstants.COURSE_TYPE)) {
                filterJson.remove(AppConstants.COURSE_TYPE)
            }
            // Sends the id map as a JSON string, not the visible names. Picking Elearner and then
            // Webinar gives {"0":"0","1":"2"}.
            filterJson.put(AppConstants.COURSE_TYPE, courseTypeIdMap.toString())
        } else {
            if (filterJson.has(AppConstants.COURSE_TYPE)) {
                filterJson.remove(AppConstants.COURSE_TYPE)
            }
            filterJson.put(AppConstants.COURSE_TYPE, "")
        }
        // Credit, duration and date fields are checked only for blank text, not against the
        // "select" label; they start with empty text and show only a hint.
        val creditFrom = findViewById<EditText>(R.id.edtCourseUserCreditFrom).text?.trim().toString()
        if (creditFrom.isNotEmpty() && creditFrom.isNotBlank()) {
            if (filterJson.has(AppConstants.CREDIT_FROM)) {
                filterJson.remove(AppConstants.CREDIT_FROM)
            }
            filterJson.put(AppConstants.CREDIT_FROM, creditFrom)
        } else {
            if (filterJson.has(AppConstants.CREDIT_FROM)) {
                filterJson.remove(AppConstants.CREDIT_FROM)
            }
            filterJson.put(AppConstants.CREDIT_FROM, "")
        }
        val creditTo = findViewById<EditText>(R.id.edtCourseUserCreditToDate).text?.trim().toString()
        if (creditTo.isNotEmpty() && creditTo.isNotBlank()) {
            if (filterJson.has(AppConstants.CREDIT_TO)) {
                filterJson.remove(AppConstants.CREDIT_TO)
            }
            filterJson.put(AppConstants.CREDIT_TO, creditTo)
        } else {
            if (filterJson.has(AppConstants.CREDIT_TO)) {
                filterJson.remove(AppConstants.CREDIT_TO)
            }
            filterJson.put(AppConstants.CREDIT_TO, "")
        }
        val sessionName = findViewById<EditText>(R.id.edtSessionName).text?.trim().toString()
        if (sessionName.isNotEmpty() && sessionName.isNotBlank() && sessionName != labelMap["select"]) {
            if (filterJson.has(AppConstants.SESSION_NAME)) {
                filterJson.remove(AppConstants.SESSION_NAME)
            }
            filterJson.put(AppConstants.SESSION_NAME, sessionName)
        } else {
            if (filterJson.has(AppConstants.SESSION_NAME)) {
                filterJson.remove(AppConstants.SESSION_NAME)
            }
            filterJson.put(AppConstants.SESSION_NAME, "")
        }
        val durationFrom = findViewById<TextView>(R.id.txtCourseUserDurationFrom).text?.trim().toString()
        if (durationFrom.isNotEmpty() && durationFrom.isNotBlank()) {
            if (filterJson.has(AppConstants.DURATION_FROM)) {
                filterJson.remove(AppConstants.DURATION_FROM)
            }
            filterJson.put(AppConstants.DURATION_FROM, durationFrom)
        } else {
            if (filterJson.has(AppConstants.DURATION_FROM)) {
                filterJson.remove(AppConstants.DURATION_FROM)
            }
            filterJson.put(AppConstants.DURATION_FROM, "")
        }
        val durationTo = findViewById<TextView>(R.id.txtCourseUserDurationToDate).text?.trim().toString()
        if (durationTo.isNotEmpty() && durationTo.isNotBlank()) {
            if (filterJson.has(AppConstants.DURATION_TO)) {
                filterJson.remove(AppConstants.DURATION_TO)
            }
            filterJson.put(AppConstants.DURATION_TO, durationTo)
        } else {
            if (filterJson.has(AppConstants.DURATION_TO)) {
                filterJson.remove(AppConstants.DURATION_TO)
            }
            filterJson.put(AppConstants.DURATION_TO, "")
        }
        val courseCategory = findViewById<TextView>(R.id.txtCoursesUserCategoryName).text?.trim().toString()
        if (courseCategory.isNotEmpty() && courseCategory.isNotBlank() && courseCategory != labelMap["select"]) {
            if (filterJson.has(AppConstants.COURSE_CATEGORY)) {
                filterJson.remove(AppConstants.COURSE_CATEGORY)
            }
            // Like course type, this sends the map string, e.g. {"0":"12"} for a category whose
            // key is 12, instead of the category name.
            filterJson.put(AppConstants.COURSE_CATEGORY, categoryIdMap.toString())
        } else {
            if (filterJson.has(AppConstants.COURSE_CATEGORY)) {
                filterJson.remove(AppConstants.COURSE_CATEGORY)
            }
            filterJson.put(AppConstants.COURSE_CATEGORY, "")
        }
        val startDateFrom = findViewById<TextView>(R.id.txtCourseUserStartFromDate).text?.trim().toString()
        if (startDateFrom.isNotEmpty() && startDateFrom.isNotBlank()) {
            if (filterJson.has(AppConstants.START_DATE_FROM)) {
                filterJson.remove(AppConstants.START_DATE_FROM)
            }
            filterJson.put(AppConstants.START_DATE_FROM, startDateFrom)
        } else {
            if (filterJson.has(AppConstants.START_DATE_FROM)) {
                filterJson.remove(AppConstants.START_DATE_FROM)
            }
            filterJson.put(AppConstants.START_DATE_FROM, "")
        }
        val startDateTo = findViewById<TextView>(R.id.txtCourseUserStartToDate).text?.trim().toString()
        if (startDateTo.isNotEmpty() && startDateTo.isNotBlank()) {
            if (filterJson.has(AppConstants.START_DATE_TO)) {
                filterJson.remove(AppConstants.START_DATE_TO)
            }
            filterJson.put(AppConstants.START_DATE_TO, startDateTo)
        } else {
            if (filterJson.has(AppConstants.START_DATE_TO)) {
                filterJson.remove(AppConstants.START_DATE_TO)
            }
            filterJson.put(AppConstants.START_DATE_TO, "")
        }
        val endDateFrom = findViewById<TextView>(R.id.txtCourseUserEndFromDate).text?.trim().toString()
        if (endDateFrom.isNotEmpty() && endDateFrom.isNotBlank()) {
            if (filterJson.has(AppConstants.END_DATE_FROM)) {
                filterJson.remove(AppConstants.END_DATE_FROM)
            }
            filterJson.put(AppConstants.END_DATE_FROM, endDateFrom)
        } else {
            if (filterJson.has(AppConstants.END_DATE_FROM)) {
                filterJson.remove(AppConstants.END_DATE_FROM)
            }
            filterJson.put(AppConstants.END_DATE_FROM, "")
        }
        val endDateTo = findViewById<TextView>(R.id.txtCourseUserEndToDate).text?.trim().toString()
        if (endDateTo.isNotEmpty() && endDateTo.isNotBlank()) {
            if (filterJson.has(AppConstants.END_DATE_TO)) {
                filterJson.remove(AppConstants.To_DATE)
            }
            filterJson.put(AppConstants.END_DATE_TO, endDateTo)
        } else {
            if (filterJson.has(AppConstants.END_DATE_TO)) {
                filterJson.remove(AppConstants.END_DATE_TO)
            }
            filterJson.put(AppConstants.END_DATE_TO, "")
        }
        val criteria = findViewById<TextView>(R.id.txtCriteria).text?.trim().toString()
        if (criteria.isNotEmpty() && criteria.isNotBlank() && criteria != labelMap["select"]) {
            if (filterJson.has(AppConstants.CRITERIA)) {
                filterJson.remove(AppConstants.CRITERIA)
            }
            // Stores the visible operator text, such as the uppercased "and" label, not a position
            // in the list.
            filterJson.put(AppConstants.CRITERIA, criteria)
        } else {
            if (filterJson.has(AppConstants.CRITERIA)) {
                filterJson.remove(AppConstants.CRITERIA)
            }
            filterJson.put(AppConstants.CRITERIA, "")
        }
        Log.e("Filter json", filterJson.toString())
        // Submit is the only path that fills filterJson before finishing.
        finishWithResult(
            isBackButtonClicked = false, isClearButtonClicked = false,
            isSubmitButtonClicked = true
        )
    }


    /**
     * Turns the display rotation into a string: 0 and 2 give portrait and any other value, such as
     * 1 or 3, gives landscape. Rotation is measured from the device's natural orientation, so
     * rotation 0 counts as portrait whatever the screen's shape.
     */
    fun getScreenOrientation(context: Context): String {
        val orientation = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.orientation
        if (orientation != 0 && orientation != 2) {
            return "SCREEN_ORIENTATION_LANDSCAPE"
        }
        return "SCREEN_ORIENTATION_PORTRAIT"
    }

    /**
     * Back, from the hardware key or the header icon, returns RESULT_OK with the back flag and the
     * current filterJson.
     */
    override fun onBackPressed() {
        finishWithResult(
            isBackButtonClicked = true, isClearButtonClicked = false,
            isSubmitButtonClicked = false
        )
    }

    /**
     * The when compares views by equality, which for views means identity. It looks up each
     * candidate view again on every click until one matches.
     */
    override fun onClick(view: View?) {
        when (view) {
            findViewById<ImageView>(R.id.imgBack) -> {
                onBackPressed()
            }
            findViewById<Button>(R.id.btnSubmit) -> {
                // Submit needs a network connection. Offline, it shows the label's message if that
                // label exists and keeps the screen open with nothing collected.
                if (isInternetAvailable(this)) {
                    collectFilterParams()
                } else {
                    labelMap["functionality_not_available"]?.let { showMessage(it) }
                }
            }
            // Clear does not reset the fields; it only closes the screen with the clear flag and
            // the current filterJson.
            findViewById<Button>(R.id.btnCancel) -> {
                finishWithResult(
                    isBackButtonClicked = false, isClearButtonClicked = true,
                    isSubmitButtonClicked = false
                )
            }
            // Each date field opens the shared date picker for its own TextView, and
            // collectFilterParams later reads whatever text the field holds.
            findViewById<TextView>(R.id.txtCourseUserDurationToDate) -> {
                showDatePicker(
                    "",
                    findViewById<TextView>(R.id.txtCourseUserDurationToDate),
                    null
                )
            }
            findViewById<TextView>(R.id.txtCourseUserDurationFrom) -> {
                showDatePicker(
                    "",
                    findViewById<TextView>(R.id.txtCourseUserDurationFrom),
                    null
                )
            }
            findViewById<TextView>(R.id.txtCourseUserStartFromDate) -> {
                showDatePicker(
                    "",
                    findViewById<TextView>(R.id.txtCourseUserStartFromDate),
                    null
                )
            }
            findViewById<TextView>(R.id.txtCourseUserStartToDate) -> {
                showDatePicker(
                    "",
                    findViewById<TextView>(R.id.txtCourseUserStartToDate),
                    null
                )
            }
            findViewById<TextView>(R.id.txtCourseUserEndFromDate) -> {
                showDatePicker(
                    "",
                    findViewById<TextView>(R.id.txtCourseUserEndFromDate),
                    null
                )
            }
            findViewById<TextView>(R.id.txtCourseUserEndToDate) -> {
                showDatePicker(
                    "",
                    findViewById<TextView>(R.id.txtCourseUserEndToDate),
                    null
                )
            }
            // Opens the category dialog, whose list holds only what onCustomFieldsLoaded has added
            // so far.
            findViewById<TextView>(R.id.txtCoursesUserCategoryName) -> {
                showFilterDialog("category")
            }
            findViewById<TextView>(R.id.txtCourseType) -> {
                showFilterDialog("course_type")
            }
            findViewById<TextView>(R.id.txtCriteria) -> {
                showFilterDialog("criteria")
            }
        }
    }

    /**
     * The layout must be set before initViews, since initViews finds every view with findViewById.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter_courses_user_report)
        initViews()
    }
}
