/*
 * Builds a report filter screen with two tabs. One tab holds custom fields fetched from the
 * server; the other holds fixed selectors for status, course category, course type, completion
 * status, criteria, learning object type and line manager. ReportViewModel returns the field
 * descriptions, buildFilterFields inflates one row per field into profileLinearLayout, and picks
 * from the dialogs write into the shared filterJson and into per-selector JSON maps. submitFilters
 * checks mandatory fields, copies each selector into filterJson, and then calls finishWithResult.
 * That method returns the serialized JSON in the result Intent and stores a copy in shared
 * preferences. Back, clear and submit all end in finishWithResult and differ only in three boolean
 * extras.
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
import android.text.InputType
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.androidnetworking.AndroidNetworking
import com.prilatec.learninghub.R
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.dialogs.FilterCourseDialog
import com.prilatec.learninghub.dialogs.ReportCatalogFilterDialog
import com.prilatec.learninghub.listeners.OnDateSelectedListener
import com.prilatec.learninghub.models.myteam.SequenceDetails
import com.prilatec.learninghub.models.reports.LearningObjectCustomFields
import com.prilatec.learninghub.reports.viewmodels.ReportViewModel
import com.prilatec.learninghub.utils.AppConstants
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.brandColor
import com.prilatec.learninghub.utils.isInternetAvailable
import com.prilatec.learninghub.utils.isValidEmail
import com.prilatec.learninghub.utils.WebServicesHelper
import com.google.gson.Gson

import java.util.Locale

import org.json.JSONObject

/**
 * The type Filter user report activity.
 */
class FilterUsersLearningObjectReportActivity : BaseActivity(), View.OnClickListener {

    /**
     * Created in initViews before loadCustomFields runs. The non-null assertion in
     * loadCustomFields therefore relies on that call order.
     */
    private var loadingProgressBar: LoadingProgressBar? = null


    private val placeholderJson = JSONObject()
    /**
     * Assigned in initViews. Its LiveData is observed once per loadCustomFields call.
     */
    private lateinit var reportViewModel: ReportViewModel
    /**
     * Brand-colour drawable for the active tab. The same instance is handed to whichever tab
     * becomes active, so it must be assigned before any setTabBackgrounds call.
     */
    lateinit var selectedColor: Drawable
    lateinit var unSelectedColor: Drawable
    /**
     * Holds the server's field list after onFieldDetailsLoaded. The add*Field methods take a
     * parameter of the same name, which hides this field inside them.
     */
    private var sequenceDetails: ArrayList<SequenceDetails>? = null
    /**
     * The single result object of the screen. loadCustomFields puts the request keys in it, the
     * dropdown and date rows seed and replace techName keys in it, and submitFilters adds the
     * selector keys. finishWithResult sends its text to the caller, so every key written here,
     * including USER_TYPE and SAUID, ends up in the result.
     */
    private val filterJson = JSONObject()
    var defaultOrientation = ""
    /**
     * Holds the picked status label ("Enable" or "Disable"). The starting "0" matches no branch in
     * submitFilters and would map to "". That branch is only reached once txtStatus shows a pick,
     * though.
     */
    private var statusFilter = "0"

    /**
     * Assigned only when the server response arrives. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var learningObjectCustomFields: LearningObjectCustomFields
    /**
     * Sent as the "progress_state" extra in finishWithResult. No shown method assigns it, so it
     * stays "".
     */
    var courseStatus = ""
    /**
     * Id of the most recent learning object type pick, "0" to "3". It is overwritten on every pick
     * and then used as the value for the next JSON key.
     */
    private var learningObjectTypeId: String = "0"
    /**
     * Briefly holds the picked label, then the when block replaces it with the numeric id, e.g.
     * "In Evaluation" becomes "5".
     */
    private var completionStatusId: String = "0"
    private var learningObjectName: String = ""
    private var courseTypeId: String = "0"
    /**
     * Label of the latest learning object type pick, whether that pick added the type or removed
     * it.
     */
    private var learningObjectTypeValue: String = "0"
    private var criteriaValue: String = "0"
    var lineManagerId: String = ""
    private var sessionName: String = ""
    /**
     * Each *Text field mirrors its TextView as labels joined by ", ", e.g. "SCORM, Video". The
     * pick handlers read it to decide whether a pick adds or removes a label.
     */
    private var learningObjectTypeText: String = ""
    private var courseTypeText: String = ""
    private var completionStatusText: String = ""
    private var courseCategoryText: String = ""
    private var lineManagerText: String = ""

    /**
     * Each counter is the next JSON key for its multi-select, incremented once per pick that adds
     * a value.
     */
    private var completionStatusIndex = 0
    /**
     * No shown code resets or decrements these counters. After a removal, the next added value
     * therefore takes a fresh, higher key instead of reusing the freed one.
     */
    private var courseTypeIndex = 0
    private var learningObjectTypeIndex = 0
    private var courseCategoryIndex = 0
    private var lineManagerIndex = 0


    /**
     * AND/OR choices for the criteria selector, built from labelMap in initViews. submitFilters
     * later sends the visible uppercased text, not criteriaValue.
     */
    private val andOrList = ArrayList<String>()
    private val completionStatusList = ArrayList<String>()
    private val courseTypeList = ArrayList<String>()
    private val learningObjectTypeList = ArrayList<String>()
    /**
     * Labels compared literally in submitFilters: "Enable" maps to "y" and "Disable" to "n".
     */
    private val statusList = ArrayList<String>()
    val courseCatagoryMap = HashMap<String, String>()
    val courseStatusMap = HashMap<String, String>()
    /**
     * Entries take the form "id,name" and are built in onCustomFieldsLoaded, e.g. id 12 with name
     * Safety gives "12,Safety". The list is passed to ReportCatalogFilterDialog, whose onSelected
     * supplies the key stored in courseCategoryJson.
     */
    private val courseCategoryList = ArrayList<String>()
    /**
     * Same "id,name" form as the category list, built from each manager's id and lFirstName.
     */
    private val lineManagerList = ArrayList<String>()
    val courseTypeMap = HashMap<String, String>()
    /**
     * Maps pick order to status id. submitFilters stores its toString() under COMPLETION_STATUS,
     * so the server receives JSON text nested as a string, e.g. "{\"0\":\"2\"}".
     */
    private var completionStatusJson: JSONObject = JSONObject()
    private var learningObjectTypeJson: JSONObject = JSONObject()
    private var lineManagerJson: JSONObject = JSONObject()
    private var courseCategoryJson: JSONObject = JSONObject()
    private var courseTypeJson: JSONObject = JSONObject()


    /**
     * Characters blocked by the input filters.
     */
    val blockCharacterSet: String = ","
    /**
     * Also blocks the dot. Number and phone inputs use it so that neither separator can be typed.
     */
    val blockCharacterSetNumber: String = ",."


    /**
     * Returning "" drops the inserted text; returning null keeps it as typed. The test asks
     * whether the blocked set contains the whole inserted text. A single typed comma is therefore
     * dropped, while a pasted "a,b" is not contained in "," and passes.
     */
    val filter: InputFilter = InputFilter { source, _, _, _, _, _ ->
        if (source != null && blockCharacterSet.contains(source.toString())) {
            ""
        } else null
    }
    /**
     * Same rule as filter with ",." as the set. A typed "," or "." is dropped, and so is the exact
     * two-character insert ",.".
     */
    val numberFilter: InputFilter = InputFilter { source, _, _, _, _, _ ->
        if (source != null && blockCharacterSetNumber.contains(source.toString())) {
            ""
        } else null
    }

    /**
     * On create.
     *
     * @param savedInstanceState the saved instance state
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // setContentView must come before initViews, because every findViewById there reads this
        // layout.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_learning_object_report_filter)
        initViews()
    }

    /**
     * Init views.
     */
    private fun initViews() {
        // Initializes the networking library with this context before the view model's request is
        // made in loadCustomFields.
        AndroidNetworking.initialize(this)
        // The non-null assertion throws if Utils.getLabelMap returns null. Nearly every visible
        // text below and in submitFilters comes from this map.
        labelMap = Utils.getLabelMap(this)!!
        // NewInstanceFactory.create builds a plain new instance that is not held in this
        // activity's ViewModelStore. Each initViews call gets a fresh view model and a fresh
        // request.
        reportViewModel = ViewModelProvider.NewInstanceFactory().create(ReportViewModel::class.java)
        defaultOrientation = getScreenOrientation(this)
        loadingProgressBar = LoadingProgressBar(this)
        // The first tab shows the custom field rows and the second shows the fixed selectors.
        // Their titles are hard-coded English, not taken from labelMap.
        findViewById<TextView>(R.id.txtContactDetails).visibility = View.VISIBLE
        findViewById<TextView>(R.id.txtContactDetails).text = "Contact Details"
        findViewById<TextView>(R.id.txtFilter).text = "Learning Object Filter"
        selectedColor = Utils.changeColorDrawable(this, SharedPreferenceUtil.getBrandColor())
        unSelectedColor = Utils.changeColorDrawable(this, Color.WHITE)

        setTabBackgrounds(
            selectedColor,
            unSelectedColor,
            findViewById(R.id.txtContactDetails),
            findViewById(R.id.txtFilter)
        )
        // Starts on the custom fields tab: profileLinearLayout is visible and optionsConstraintSet
        // is gone.
        showContactDetailsTab()


        // A key missing from labelMap yields null, so that hint stays empty rather than failing.
        findViewById<EditText>(R.id.edtStatusLabel).hint = labelMap["status"]
        findViewById<EditText>(R.id.edtCourseCatagoryLabel).hint = "Course Catagory"
        findViewById<EditText>(R.id.edtCourseTypeLabel).hint = labelMap["course_type"]
        findViewById<EditText>(R.id.edtLearningObjectTypeLabel).hint = "Learning Object Type"
        findViewById<EditText>(R.id.edtLearningObjectNameLabel).hint = "Learning Object Name"
        findViewById<EditText>(R.id.edtSessionNameLabel).hint = labelMap["session_name"]
        findViewById<EditText>(R.id.edtCompletionStatusLabel).hint = labelMap["course_status"]
        findViewById<EditText>(R.id.edtCriteriaLabel).hint = labelMap["criteria"]
        findViewById<EditText>(R.id.edtCourseNameLabel).hint = labelMap["course_name"]
        findViewById<EditText>(R.id.edtLineManagerLabel).hint = labelMap["line_manager"]
        findViewById<Button>(R.id.btnSubmit).text = labelMap["apply"]
        findViewById<Button>(R.id.btnCancel).text = labelMap["clear"]
        findViewById<TextView>(R.id.txtStatus).hint = labelMap["select"]
        findViewById<TextView>(R.id.txtCourseCatagory).hint = labelMap["select"]
        findViewById<TextView>(R.id.txtCourseType).hint = labelMap["select"]
        findViewById<TextView>(R.id.txtCompletionStatus).hint = labelMap["select"]
        findViewById<TextView>(R.id.txtCriteria).hint = labelMap["select"]
        findViewById<TextView>(R.id.txtLearningObjectType).hint = labelMap["select"]
        findViewById<TextView>(R.id.txtLineManager).hint = labelMap["select"]
        // The cast assumes the layout gives btnSubmit a GradientDrawable background; any other
        // drawable type throws ClassCastException here.
        val btnBg = findViewById<Button>(R.id.btnSubmit).background as GradientDrawable
        btnBg.setTint(brandColor)

        /**
         * andOrList.
         */
        andOrList.clear()
        // The non-null assertions throw if labelMap lacks "and" or "or". The uppercased text is
        // what submitFilters later sends as CRITERIA.
        andOrList.add(labelMap["and"]!!.uppercase(Locale.getDefault()))
        andOrList.add(labelMap["or"]!!.uppercase(Locale.getDefault()))

        statusList.clear()
        statusList.add("Enable")
        statusList.add("Disable")
        /**
         * completionStatusList
         */
        completionStatusList.clear()
        // The ids are assigned by label in showFilterDialog, not by position. Here they line up
        // anyway, e.g. "Completed" is position 2 and id "2".
        completionStatusList.add("Not Started")
        completionStatusList.add("In Progress")
        completionStatusList.add("Completed")
        completionStatusList.add("Completed Pass")
        completionStatusList.add("Completed Fail")
        completionStatusList.add("In Evaluation")

        /**
         * CourseTypeList
         */
        courseTypeList.clear()
        // Picks map to ids by label: Elearner to "0", Classroom to "1", Webinar to "2".
        courseTypeList.add("Elearner")
        courseTypeList.add("Classroom")
        courseTypeList.add("Webinar")
        /**
         * LearningObjectTypeList
         */
        learningObjectTypeList.clear()
        // Picks map to ids in list order: SCORM "0", Reference Material "1", Video "2", Assessment
        // "3".
        learningObjectTypeList.add("SCORM")
        learningObjectTypeList.add("Reference Material")
        learningObjectTypeList.add("Video")
        learningObjectTypeList.add("Assessment")

        /**
         * Click listeners
         */
        findViewById<TextView>(R.id.txtStatus).setOnClickListener(this)
        findViewById<TextView>(R.id.txtCourseCatagory).setOnClickListener(this)
        findViewById<TextView>(R.id.txtCourseType).setOnClickListener(this)
        findViewById<TextView>(R.id.txtCompletionStatus).setOnClickListener(this)
        findViewById<TextView>(R.id.txtCriteria).setOnClickListener(this)
        findViewById<TextView>(R.id.txtLearningObjectType).setOnClickListener(this)
        findViewById<TextView>(R.id.txtLineManager).setOnClickListener(this)
        findViewById<Button>(R.id.btnSubmit).setOnClickListener(this)
        findViewById<Button>(R.id.btnCancel).setOnClickListener(this)
        findViewById<TextView>(R.id.txtContactDetails).setOnClickListener(this)
        findViewById<TextView>(R.id.txtFilter).setOnClickListener(this)
        // loadCustomFields runs last because it needs the progress bar created above, and its
        // callback adds rows to the layout set up here.
        initTabs()
        initHeader()
        loadCustomFields()
    }

    /**
     * Called at startup and on a tap of the first tab; it mirrors the second-tab branch in
     * onClick. The tab text colours, backgrounds and which container is shown must change together
     * to stay consistent.
     */
    private fun showContactDetailsTab() {
        findViewById<TextView>(R.id.txtFilter)
            .setTextColor(ContextCompat.getColor(this, R.color.colorLightThemeSubTextColor))

        findViewById<TextView>(R.id.txtContactDetails)
            .setTextColor(ContextCompat.getColor(this, R.color.white))
        setTabBackgrounds(
            selectedColor, unSelectedColor,
            findViewById(R.id.txtContactDetails),
            findViewById(R.id.txtFilter)
        )
        findViewById<LinearLayout>(R.id.profileLinearLayout).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.optionsConstraintSet).visibility = View.GONE
    }

    /**
     * Assigned in buildFilterFields and iterated by submitFilters. That is safe in practice
     * because the submit listener is attached in the same method, after the assignment.
     */
    lateinit var fieldDetailList: ArrayList<SequenceDetails>
    /**
     * Offline, only the offline layout is shown: no request is made, no progress bar appears and
     * no fields are built. Online, the user type and the saved user id go into filterJson, which
     * serves as the request body and later as the result. The LiveData is observed with this
     * activity as lifecycle owner, so delivery stops once the activity is destroyed.
     */
    private fun loadCustomFields() {
        if (isInternetAvailable(this)) {
            filterJson.put(AppConstants.USER_TYPE, "3")
            filterJson.put(AppConstants.SAUID, SharedPreferenceUtil.readString("userId"))
            loadingProgressBar!!.showProgress()
            reportViewModel.getCustomFieldsLearningObjectList(filterJson)
                .observe(this, { onCustomFieldsLoaded(it) })
        } else {
            setOfflineContentVisible(true)
        }
    }

    private fun showNoFilterMessage(visible: Boolean) {
        showMessage("No Filter fields available")
    }

    /**
     * The non-null assertions on sequenceDetails, allCategories and managers throw if the
     * successful response lacks any of them. The category and manager lists are appended without
     * being cleared, so a second emission of the observed LiveData would add every entry again and
     * build the field rows a second time.
     */
    private fun onCustomFieldsLoaded(customFields: LearningObjectCustomFields) {
        learningObjectCustomFields = customFields
        loadingProgressBar?.hideProgress()
        if (customFields.status == true) {
            onFieldDetailsLoaded(customFields.sequenceDetails!!)

            /**
             * courseCategoryList.
             */
            for (i in customFields.allCategories!!.indices) {
                // A null id or name inside an entry is written as the text "null" by the string
                // template, e.g. "null,Safety".
                courseCategoryList.add(
                    "${customFields.allCategories?.get(i)?.id}," + "${
                        customFields.allCategories?.get(
                            i
                        )?.categoryName
                    }"
                )
                // Logs the whole growing list once per entry.
                Log.e("array", courseCategoryList.toString())
            }
            /**
             * LINE MANAGER LIST
             */
            for (i in customFields.managers!!.indices) {
                lineManagerList.add(
                    "${customFields.managers?.get(i)?.id}," + "${
                        customFields.managers?.get(
                            i
                        )?.lFirstName
                    }"
                )
                Log.e("array", lineManagerList.toString())
            }


        } else {
            // On a false or null status no rows are built, so fieldDetailList stays unassigned and
            // the submit button keeps the listener that does nothing.
            learningObjectCustomFields = customFields
            showNoFilterMessage(false)
        }
    }

    private fun setOfflineContentVisible(visible: Boolean) {
        findViewById<RelativeLayout>(R.id.offlineContent).visibility =
            if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Keeps the list for later use and builds the rows. The progress bar was already hidden by the
     * caller, so hiding it again has no visible effect.
     */
    private fun onFieldDetailsLoaded(customFields: ArrayList<SequenceDetails>) {
        sequenceDetails = customFields
        buildFilterFields(customFields)
        loadingProgressBar?.hideProgress()
    }


    /**
     * Build filter fields.
     *
     * @param filterSequence the filter sequence
     */
    private fun buildFilterFields(filterSequence: ArrayList<SequenceDetails>) {
        // Rows appear in the server's order. Type 1 becomes a dropdown, types 2 and 4 single-line
        // text, type 3 a four-line text box and type 5 a date picker. Any other type is skipped,
        // and submitFilters ignores it as well.
        fieldDetailList = ArrayList()
        fieldDetailList.addAll(filterSequence)
        for (fieldDetail in fieldDetailList) {
            // Line manager is served by the fixed txtLineManager selector on the second tab, so no
            // custom row is built for it here.
            if (fieldDetail.techName.equals("l_manager")) {
                /**
                 * do nothing as it is a specialized field
                 */
            } else {
                /**
                 * add field based on field type
                 */
                if (fieldDetail.fieldType == 1) {
                    addDropDownField(fieldDetail)
                } else if (fieldDetail.fieldType == 2 || fieldDetail.fieldType == 4) {
                    addTextField(fieldDetail)
                } else if (fieldDetail.fieldType == 3) {
                    addLargeTextField(fieldDetail)
                } else if (fieldDetail.fieldType == 5) {
                    addDatePickerField(fieldDetail)
                } else {
                    continue
                }
            }
        }
        // Replaces the listener set in initViews. Offline, the functionality_not_available label
        // is shown if labelMap has it; otherwise nothing happens.
        findViewById<Button>(R.id.btnSubmit).setOnClickListener {
            if (isInternetAvailable(this)) {
                submitFilters()
            } else {
                labelMap["functionality_not_available"]?.let { showMessage(it) }
            }
        }
    }

    /**
     * Add date picker field.
     *
     * @param sequenceDetails the filter item
     */
    private fun addDatePickerField(sequenceDetails: SequenceDetails) {
        // Seeds the techName key with "" so that the mandatory check in submitFilters treats the
        // field as empty until a date is chosen.
        filterJson.put(sequenceDetails.techName, "")
        val view =
            layoutInflater.inflate(R.layout.single_drop_down_layout_new_theme, null)
        // submitFilters finds this row again through findViewWithTag(fieldName). If two fields
        // share a fieldName, the first row added wins.
        view.tag = sequenceDetails.fieldName
        val param = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // The margins are raw pixels, not dp, so the spacing varies with screen density.
        param.setMargins(16, 30, 16, 0)
        view.layoutParams = param
        view.findViewById<TextView>(R.id.txtTitle).text = sequenceDetails.fieldName ?: ""
        // isMandatory "0" shows the plain name. Any other value wraps the name with the
        // txt_star_txt format string.
        view.findViewById<TextView>(R.id.txtTitle).text =
            if (sequenceDetails.isMandatory == "0") {
                sequenceDetails.fieldName
            } else String.format(getString(R.string.txt_star_txt), sequenceDetails.fieldName)
        view.findViewById<EditText>(R.id.tvLabel).setText(sequenceDetails.fieldName ?: "")
        // A tap anywhere on the row opens the date picker. Choosing a date hides the error that
        // submitFilters may have shown and stores the returned string under techName.
        view.setOnClickListener {
            showDatePicker("", view.findViewById<TextView>(R.id.txtTitle),
                object : OnDateSelectedListener {
                    override fun onDateSelected(item: String) {
                        view.findViewById<TextView>(R.id.txtError).visibility = View.GONE
                        if (filterJson.has(sequenceDetails.techName))
                            filterJson.remove(sequenceDetails.techName)
                        filterJson.put(sequenceDetails.techName, item)
                    }
                }
            )
        }
        findViewById<LinearLayout>(R.id.profileLinearLayout).addView(view)
    }

    /**
     * Add large text field.
     *
     * @param sequenceDetails the filter item
     */
    private fun addLargeTextField(sequenceDetails: SequenceDetails) {
        // Does not seed filterJson. submitFilters reads the typed text from etValue and writes the
        // key itself.
        val view =
            layoutInflater.inflate(
                R.layout.single_edit_text_layout_new_theme,
                null
            )

        view.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        view.tag = sequenceDetails.fieldName
        view.findViewById<EditText>(R.id.txtSubLabel).hint =
            if (sequenceDetails.isMandatory == "0") {
                sequenceDetails.fieldName
            } else String.format(getString(R.string.txt_star_txt), sequenceDetails.fieldName)
        view.findViewById<EditText>(R.id.etValue).hint =
            if (sequenceDetails.isMandatory == "0") {
                sequenceDetails.fieldName
            } else String.format(getString(R.string.txt_star_txt), sequenceDetails.fieldName)
        view.findViewById<EditText>(R.id.etValue).isSingleLine = true
        view.findViewById<EditText>(R.id.etValue).filters = arrayOf(filter)
        view.findViewById<EditText>(R.id.etValue).hint =
            if (sequenceDetails.isMandatory == "0") {
                sequenceDetails.fieldName
            } else String.format(getString(R.string.txt_star_txt), sequenceDetails.fieldName)
        // Fixing minLines, maxLines and lines all at 4 keeps the box four lines tall. Top-start
        // gravity starts the text in the top corner.
        view.findViewById<EditText>(R.id.etValue).setLines(4)
        view.findViewById<EditText>(R.id.etValue).minLines = 4
        view.findViewById<EditText>(R.id.etValue).maxLines = 4
        view.findViewById<EditText>(R.id.etValue).isVerticalScrollBarEnabled = true
        // Only commas are blocked in this box.
        view.findViewById<EditText>(R.id.etValue).filters = arrayOf(filter)
        view.findViewById<EditText>(R.id.etValue).setText("")
        view.findViewById<EditText>(R.id.txtSubLabel).setText(sequenceDetails.fieldName ?: "")
        view.findViewById<EditText>(R.id.etValue).imeOptions = EditorInfo.IME_ACTION_NEXT
        view.findViewById<EditText>(R.id.etValue).gravity = Gravity.TOP or Gravity.START
        view.findViewById<EditText>(R.id.etValue).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.profileLinearLayout).addView(view)
    }

    /**
     * Add text field.
     *
     * @param sequenceDetails the filter item
     */
    private fun addTextField(sequenceDetails: SequenceDetails) {
        // Serves field types 2 and 4. Like the large box, the value is read only at submit time,
        // from etValue.
        val view =
            layoutInflater.inflate(
                R.layout.single_edit_text_layout_new_theme,
                null
            )
        view.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        view.tag = sequenceDetails.fieldName
        view.findViewById<EditText>(R.id.txtSubLabel).hint =
            if (sequenceDetails.isMandatory == "0") {
                sequenceDetails.fieldName
            } else String.format(getString(R.string.txt_star_txt), sequenceDetails.fieldName)
        view.findViewById<EditText>(R.id.etValue).isSingleLine = true
        view.findViewById<EditText>(R.id.etValue).filters = arrayOf(filter)
        view.findViewById<EditText>(R.id.etValue).setText("")
        view.findViewById<EditText>(R.id.txtSubLabel).setText(sequenceDetails.fieldName ?: "")
        Log.e("log 15", "loc 15")
        view.findViewById<EditText>(R.id.etValue).setOnClickListener(this)
        // For type 2 the input type is chosen by exact, case-sensitive fieldName: "Email Address"
        // gets an email keyboard, and "Phone Number" then gets a signed decimal number pad plus
        // numberFilter in place of the comma filter. Other names stay normal text.
        if (sequenceDetails.fieldType == 2) {
            if (sequenceDetails.fieldName.equals("Email Address", false)) {
                view.findViewById<EditText>(R.id.etValue).inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            } else {
                view.findViewById<EditText>(R.id.etValue).inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_NORMAL
            }

            if (sequenceDetails.fieldName.equals("Phone Number", false)) {
                view.findViewById<EditText>(R.id.etValue).inputType =
                    InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
                view.findViewById<EditText>(R.id.etValue).filters = arrayOf(numberFilter)
            }
        } else if (sequenceDetails.fieldType == 4) {
            view.findViewById<EditText>(R.id.etValue).inputType =
                InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
            view.findViewById<EditText>(R.id.etValue).filters = arrayOf(numberFilter)
        }

        findViewById<LinearLayout>(R.id.profileLinearLayout).addView(view)


    }

    /**
     * Add drop down field.
     *
     * @param sequenceDetails the filter item
     */
    private fun addDropDownField(sequenceDetails: SequenceDetails) {
        // Seeds the techName key with "", which the mandatory check treats as unset.
        filterJson.put(sequenceDetails.techName, "")
        val view =
            layoutInflater.inflate(R.layout.single_drop_down_layout_new_theme, null)
        view.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        view.tag = sequenceDetails.fieldName
        val selectText =
            String.format(labelMap["please_select_field_name"].toString(), sequenceDetails.fieldName)
        view.findViewById<EditText>(R.id.tvLabel).hint =
            if (sequenceDetails.isMandatory == "0") {
                sequenceDetails.fieldName
            } else String.format(getString(R.string.txt_star_txt), sequenceDetails.fieldName)
        view.findViewById<TextView>(R.id.txtTitle).isSingleLine = true
        view.findViewById<TextView>(R.id.txtTitle).filters = arrayOf(filter)
        view.findViewById<TextView>(R.id.txtTitle).imeOptions = EditorInfo.IME_ACTION_NEXT
        view.findViewById<TextView>(R.id.txtTitle).text = ""
        view.findViewById<EditText>(R.id.tvLabel).setText(sequenceDetails.fieldName ?: "")
        findViewById<LinearLayout>(R.id.profileLinearLayout).addView(view)
        val itemList = ArrayList<String>()
        // Options are listed in server order. A null optionvalue throws at the assertion while the
        // row is being built.
        sequenceDetails.optionDetails?.forEach { itemList.add(it.optionvalue!!) }

        // The tap target is the row's rootLayout1. The row view is passed on so the dialog
        // callback can update it.
        view.findViewById<ConstraintLayout>(R.id.rootLayout1).setOnClickListener {
            openOptionsDialog(itemList, view, sequenceDetails, it)
        }
    }

    /**
     * Open the options dialog of a drop down field.
     *
     * @param itemList         the item list
     * @param view             the view to update
     * @param sequenceDetails  the field details used to set techName and json
     * @param clickedView      click source
     */
    private fun openOptionsDialog(
        itemList: ArrayList<String>,
        view: View,
        sequenceDetails: SequenceDetails,
        clickedView: View
    ) {
        // Single choice: each pick overwrites the row's label and the techName value, and hides
        // txtError1, which submitFilters uses for dropdown errors.
        val dialog = FilterCourseDialog(this, itemList, "Select", object : FilterCourseDialog.FilterDialogListener {
            override fun onFilterSelected(selectedItem: String, position: Int) {
                view.findViewById<TextView>(R.id.txtTitle).text = selectedItem
                view.findViewById<TextView>(R.id.txtError1).visibility = View.GONE
                view.findViewById<TextView>(R.id.txtTitle).text = selectedItem
                // store
                if (filterJson.has(sequenceDetails.techName)) filterJson.remove(sequenceDetails.techName)
                filterJson.put(sequenceDetails.techName, selectedItem)
            }
        })

        // Copies the current window attributes and widens them to the full screen width. They are
        // applied after show().
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window?.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT

        // InsetDrawable insets its transparent drawable by 60 px on every side, which leaves a
        // margin around the full-width dialog.
        val inset = InsetDrawable(ColorDrawable(Color.TRANSPARENT), 60)
        dialog.window!!.setBackgroundDrawable(inset)
        dialog.show()
        dialog.window?.attributes = layoutParams
    }


    /**
     * value chooses the selector and is also passed as the third argument of FilterCourseDialog.
     * Every branch repeats the same full-width, 60 px inset window setup.
     */
    private fun showFilterDialog(value: String) {
        when (value) {
            "learning_object_type" -> {
                val dialog = FilterCourseDialog(this, learningObjectTypeList, value, object : FilterCourseDialog.FilterDialogListener {
                    override fun onFilterSelected(selectedItem: String, position: Int) {
                        learningObjectTypeValue = selectedItem
                        // A pick toggles its label in the visible text. Text "SCORM, Video" plus a
                        // Video pick finds ", Video" and leaves "SCORM". Plus a SCORM pick, it
                        // finds "SCORM," and leaves "Video". A label matching the whole text
                        // empties it. Any other label is appended after ", ".
                        if (learningObjectTypeText == "") {
                            findViewById<TextView>(R.id.txtLearningObjectType).text = selectedItem.toString()
                            learningObjectTypeText = findViewById<TextView>(R.id.txtLearningObjectType).text.toString()
                        } else {
                            // This uses substring matching on the whole text, unlike the
                            // completion status and line manager branches, which split on ", " and
                            // need an exact label.
                            if (learningObjectTypeText.contains(selectedItem)) {
                                var subString = findViewById<TextView>(R.id.txtLearningObjectType).text.toString()
                                if (learningObjectTypeText.contains(", $selectedItem")) {
                                    // Repeats the same replace once per character of the label.
                                    // After the first pass there is nothing left to replace.
                                    for (item in selectedItem.indices) {
                                        subString = subString.replace(", $selectedItem", "")
                                        findViewById<TextView>(R.id.txtLearningObjectType).text = subString
                                        learningObjectTypeText = findViewById<TextView>(R.id.txtLearningObjectType).text.toString()
                                    }
                                } else if (learningObjectTypeText.contains("$selectedItem,")) {
                                    for (item in selectedItem.indices) {
                                        subString = subString.replace("$selectedItem, ", "")
                                        findViewById<TextView>(R.id.txtLearningObjectType).text = subString
                                        learningObjectTypeText = findViewById<TextView>(R.id.txtLearningObjectType).text.toString()
                                    }
                                } else if (learningObjectTypeText == selectedItem) {
                                    subString = subString.replace(selectedItem, "")
                                    findViewById<TextView>(R.id.txtLearningObjectType).text = subString
                                    learningObjectTypeText = findViewById<TextView>(R.id.txtLearningObjectType).text.toString()
                                }
                            } else {
                                findViewById<TextView>(R.id.txtLearningObjectType).text =
                                    "$learningObjectTypeText, $selectedItem"
                                learningObjectTypeText =
                                    findViewById<TextView>(R.id.txtLearningObjectType).text.toString()
                            }
                        }
                        if (selectedItem == "SCORM") learningObjectTypeId =
                            "0"
                        else if (selectedItem == "Reference Material") learningObjectTypeId =
                            "1"
                        else if (selectedItem == "Video") learningObjectTypeId =
                            "2"
                        else if (selectedItem == "Assessment") learningObjectTypeId =
                            "3"
                        // Ids are keyed by pick order. The first pick goes under "0", the next
                        // under "1", e.g. SCORM then Video gives {"0":"0","1":"2"}. A pick that
                        // removes the type from the text drops its id.
                        if (learningObjectTypeText.split(", ").contains(selectedItem)) {
                            learningObjectTypeJson.put(learningObjectTypeIndex.toString(), learningObjectTypeId)
                            learningObjectTypeIndex++
                        } else removeSelectionValue(learningObjectTypeJson, learningObjectTypeId)
                    }
                })

                val layoutParams = WindowManager.LayoutParams()
                layoutParams.copyFrom(dialog.window?.attributes)
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT

                val inset = InsetDrawable(ColorDrawable(Color.TRANSPARENT), 60)
                dialog.window!!.setBackgroundDrawable(inset)
                dialog.show()
                dialog.window?.attributes = layoutParams
            }
            "completion_status" -> {
                // Same toggle pattern as learning object type, but tracking completion status ids.
                // For example, picking Completed and then In Evaluation builds {"0":"2","1":"5"}.
                val dialog = FilterCourseDialog(this, completionStatusList, value, object : FilterCourseDialog.FilterDialogListener {
                    override fun onFilterSelected(selectedItem: String, position: Int) {
                        completionStatusId = selectedItem
                        if (completionStatusText == "") {
                            findViewById<TextView>(R.id.txtCompletionStatus).text = selectedItem.toString()
                            completionStatusText = findViewById<TextView>(R.id.txtCompletionStatus).text.toString()
                        } else {
                            // Splitting on ", " needs an exact label, so text "Completed Pass"
                            // plus a "Completed" pick appends, giving "Completed Pass, Completed",
                            // rather than counting as already present.
                            if (completionStatusText.split(", ").contains(selectedItem)) {
                                var subString = findViewById<TextView>(R.id.txtCompletionStatus).text.toString()
                                if (completionStatusText.contains(", $selectedItem")) {
                                    for (item in selectedItem.indices) {
                                        subString = subString.replace(", $selectedItem", "")
                                        findViewById<TextView>(R.id.txtCompletionStatus).text = subString
                                        completionStatusText =
                                            findViewById<TextView>(R.id.txtCompletionStatus).text.toString()
                                    }
                                } else if (completionStatusText.contains("$selectedItem,")) {
                                    for (item in selectedItem.indices) {
                                        subString = subString.replace("$selectedItem, ", "")
                                        findViewById<TextView>(R.id.txtCompletionStatus).text = subString
                                        completionStatusText =
                                            findViewById<TextView>(R.id.txtCompletionStatus).text.toString()
                                    }
                                } else if (completionStatusText == selectedItem) {
                                    subString = subString.replace(selectedItem, "")
                                    findViewById<TextView>(R.id.txtCompletionStatus).text = subString
                                    completionStatusText =
                                        findViewById<TextView>(R.id.txtCompletionStatus).text.toString()
                                }
                            } else {
                                findViewById<TextView>(R.id.txtCompletionStatus).text =
                                    "$completionStatusText, $selectedItem"
                                completionStatusText =
                                    findViewById<TextView>(R.id.txtCompletionStatus).text.toString()
                            }
                        }
                        when (selectedItem) {
                            "Not Started" -> {
                                completionStatusId = "0"
                            }
                            "Completed" -> {
                                completionStatusId = "2"
                            }
                            "Not Completed" -> {
                                completionStatusId = "6"
                            }
                            "In Progress" -> {
                                completionStatusId = "1"
                            }
                            "Completed Pass" -> {
                                completionStatusId = "3"
                            }
                            "Completed Fail" -> {
                                completionStatusId = "4"
                            }
                            "In Evaluation" -> {
                                completionStatusId = "5"
                            }
                        }

                        // The presence test runs after the text was updated. The id is added only
                        // if the label is now shown, and otherwise removeSelectionValue receives
                        // the id.
                        if (completionStatusText.split(", ").contains(selectedItem)) {
                            completionStatusJson.put(completionStatusIndex.toString(), completionStatusId)
                            completionStatusIndex++
                        } else removeSelectionValue(completionStatusJson, completionStatusId)
                    }
                })

                val layoutParams = WindowManager.LayoutParams()
                layoutParams.copyFrom(dialog.window?.attributes)
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT

                val inset = InsetDrawable(ColorDrawable(Color.TRANSPARENT), 60)
                dialog.window!!.setBackgroundDrawable(inset)
                dialog.show()
                dialog.window?.attributes = layoutParams
            }
            "status" -> {
                // Single choice with no JSON map. Only the label is kept, and submitFilters turns
                // it into "y" or "n".
                val dialog = FilterCourseDialog(this, statusList, value, object : FilterCourseDialog.FilterDialogListener {
                    override fun onFilterSelected(selectedItem: String, position: Int) {
                        statusFilter = selectedItem
                        Log.e("position", position.toString())
                        Log.e("selectedStatusId 2", statusFilter.toString())
                        findViewById<TextView>(R.id.txtStatus).text = selectedItem.toString()
                    }
                })

                val layoutParams = WindowManager.LayoutParams()
                layoutParams.copyFrom(dialog.window?.attributes)
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT

                val inset = InsetDrawable(ColorDrawable(Color.TRANSPARENT), 60)
                dialog.window!!.setBackgroundDrawable(inset)
                dialog.show()
                dialog.window?.attributes = layoutParams
            }
            "course_type" -> {
                val dialog = FilterCourseDialog(this, courseTypeList, value, object : FilterCourseDialog.FilterDialogListener {
                    override fun onFilterSelected(selectedItem: String, position: Int) {
                        // Same toggle pattern and substring test as learning object type. The id
                        // follows the label: Elearner "0", Classroom "1", Webinar "2".
                        if (courseTypeText == "") {
                            findViewById<TextView>(R.id.txtCourseType).text = selectedItem.toString()
                            courseTypeText = findViewById<TextView>(R.id.txtCourseType).text.toString()
                        } else {
                            if (courseTypeText.contains(selectedItem)) {
                                var subString = findViewById<TextView>(R.id.txtCourseType).text.toString()
                                if (courseTypeText.contains(", $selectedItem")) {
                                    for (item in selectedItem.indices) {
                                        subString = subString.replace(", $selectedItem", "")
                                        findViewById<TextView>(R.id.txtCourseType).text = subString
                                        courseTypeText = findViewById<TextView>(R.id.txtCourseType).text.toString()
                                    }
                                } else if (courseTypeText.contains("$selectedItem,")) {
                                    for (item in selectedItem.indices) {
                                        subString = subString.replace("$selectedItem, ", "")
                                        findViewById<TextView>(R.id.txtCourseType).text = subString
                                        courseTypeText = findViewById<TextView>(R.id.txtCourseType).text.toString()
                                    }
                                } else if (courseTypeText == selectedItem) {
                                    subString = subString.replace(selectedItem, "")
                                    findViewById<TextView>(R.id.txtCourseType).text = subString
                                    courseTypeText = findViewById<TextView>(R.id.txtCourseType).text.toString()
                                }
                            } else {
                                findViewById<TextView>(R.id.txtCourseType).text =
                                    "${courseTypeText}, $selectedItem"
                                courseTypeText =
                                    findViewById<TextView>(R.id.txtCourseType).text.toString()
                            }
                        }
                        if (selectedItem == "Elearner") courseTypeId = "0"
                        else if (selectedItem == "Classroom") courseTypeId = "1"
                        else if (selectedItem == "Webinar") courseTypeId = "2"
                        if (courseTypeText.split(", ").contains(selectedItem)) {
                            courseTypeJson.put(courseTypeIndex.toString(), courseTypeId)
                            courseTypeIndex++
                        } else removeSelectionValue(courseTypeJson, courseTypeId)
                    }
                })

                val layoutParams = WindowManager.LayoutParams()
                layoutParams.copyFrom(dialog.window?.attributes)
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT

                val inset = InsetDrawable(ColorDrawable(Color.TRANSPARENT), 60)
                dialog.window!!.setBackgroundDrawable(inset)
                dialog.show()
                dialog.window?.attributes = layoutParams
            }
            "l_manager" -> {
                // Manager names are toggled in the text with an exact-label test after splitting
                // on ", ".
                val dialog = ReportCatalogFilterDialog(this, lineManagerList, object : ReportCatalogFilterDialog.FilterDialogListener {
                    override fun onSelected(selectedValue: String, selectedKey: String) {
                        if (lineManagerText == "") {
                            findViewById<TextView>(R.id.txtLineManager).text = selectedValue.toString()
                            lineManagerText = findViewById<TextView>(R.id.txtLineManager).text.toString()
                        } else {
                            if (lineManagerText.split(", ").contains(selectedValue)) {
                                var subString = findViewById<TextView>(R.id.txtLineManager).text.toString()
                                if (lineManagerText.contains(", $selectedValue")) {
                                    for (item in selectedValue.indices) {
                                        subString = subString.replace(", $selectedValue", "")
                                        findViewById<TextView>(R.id.txtLineManager).text = subString
                                        lineManagerText = findViewById<TextView>(R.id.txtLineManager).text.toString()
                                    }
                                } else if (lineManagerText.contains("$selectedValue,")) {
                                    for (item in selectedValue.indices) {
                                        subString = subString.replace("$selectedValue, ", "")
                                        findViewById<TextView>(R.id.txtLineManager).text = subString
                                        lineManagerText = findViewById<TextView>(R.id.txtLineManager).text.toString()
                                    }
                                } else if (lineManagerText == selectedValue) {
                                    subString = subString.replace(selectedValue, "")
                                    findViewById<TextView>(R.id.txtLineManager).text = subString
                                    lineManagerText = findViewById<TextView>(R.id.txtLineManager).text.toString()
                                }
                            } else {
                                findViewById<TextView>(R.id.txtLineManager).text =
                                    "$lineManagerText, $selectedValue"
                                lineManagerText =
                                    findViewById<TextView>(R.id.txtLineManager).text.toString()
                            }
                        }
                        // selectedKey is the manager id from ReportCatalogFilterDialog. The
                        // visible label uses selectedValue. A pick that removes the name drops
                        // its id.
                        if (lineManagerText.split(", ").contains(selectedValue)) {
                            lineManagerJson.put(lineManagerIndex.toString(), selectedKey)
                            lineManagerIndex++
                        } else removeSelectionValue(lineManagerJson, selectedKey)
                    }
                })

                val layoutParams = WindowManager.LayoutParams()
                layoutParams.copyFrom(dialog.window?.attributes)
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT

                val inset = InsetDrawable(ColorDrawable(Color.TRANSPARENT), 60)
                dialog.window!!.setBackgroundDrawable(inset)
                dialog.show()
                dialog.window?.attributes = layoutParams
            }
            "course_category" -> {
                // Unlike the other multi-selects, every pick appends, with no removal. Picking
                // Safety twice shows "Safety, Safety" and stores the same key under "0" and "1".
                val dialog = ReportCatalogFilterDialog(this, courseCategoryList, object : ReportCatalogFilterDialog.FilterDialogListener {
                    override fun onSelected(selectedValue: String, selectedKey: String) {
                        if (courseCategoryText == "") {
                            findViewById<TextView>(R.id.txtCourseCatagory).text = selectedValue.toString()
                        } else {
                            findViewById<TextView>(R.id.txtCourseCatagory).text =
                                "$courseCategoryText, $selectedValue"
                        }
                        courseCategoryText =
                            findViewById<TextView>(R.id.txtCourseCatagory).text.toString()
                        courseCategoryJson.put(courseCategoryIndex.toString(), selectedKey)
                        courseCategoryIndex++
                    }
                })

                val layoutParams = WindowManager.LayoutParams()
                layoutParams.copyFrom(dialog.window?.attributes)
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT

                val inset = InsetDrawable(ColorDrawable(Color.TRANSPARENT), 60)
                dialog.window!!.setBackgroundDrawable(inset)
                dialog.show()
                dialog.window?.attributes = layoutParams
            }
            "criteria" -> {
                // Single choice. submitFilters reads the text back from txtCriteria rather than
                // from criteriaValue.
                val dialog = FilterCourseDialog(this, andOrList, value, object : FilterCourseDialog.FilterDialogListener {
                    override fun onFilterSelected(selectedItem: String, position: Int) {
                        criteriaValue = selectedItem
                        findViewById<TextView>(R.id.txtCriteria).text = selectedItem
                    }
                })

                val layoutParams = WindowManager.LayoutParams()
                layoutParams.copyFrom(dialog.window?.attributes)
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT

                val inset = InsetDrawable(ColorDrawable(Color.TRANSPARENT), 60)
                dialog.window!!.setBackgroundDrawable(inset)
                dialog.show()
                dialog.window?.attributes = layoutParams
            }
        }
    }

    /**
     * Runs the custom-field pass first, then stops if any mandatory field failed. Only after that
     * are the selector keys rewritten into filterJson and the activity finished.
     */
    private fun submitFilters() {
        val filterMap = java.util.HashMap<String, String>()
        val techMap = java.util.HashMap<String, String>()
        filterMap["is_mobile_app"] = "1"
        var hasError = false
        for (item in fieldDetailList) {
            // The line manager custom field is skipped here as it was in buildFilterFields; its
            // value comes from the fixed selector further below.
            if (item.techName.equals("l_manager")) {
                continue
            } else if (item.fieldType == 1 || item.fieldType == 5) {
                // Dropdown and date rows are found again by their fieldName tag. If the row is not
                // found, no error can be shown even for a mandatory field.
                val view = findViewById<LinearLayout>(R.id.profileLinearLayout).findViewWithTag<View>(item.fieldName)
                if (item.isMandatory == "1") {
                    // optString returns "" both for a missing key and for the seeded "", so an
                    // unpicked mandatory field fails this check.
                    if (view != null && filterJson.optString(item.techName).isEmpty()) {
                        // Date rows show their message in txtError and dropdown rows in txtError1.
                        // These are the same views the pick callbacks hide again.
                        val txtError = view.findViewById<TextView>(if (item.fieldType == 5) R.id.txtError else R.id.txtError1)
                        txtError.text = String.format(
                            labelMap["please_select_option_for"].toString(), item.fieldName
                        )
                        txtError.visibility = View.VISIBLE
                        hasError = true
                    }
                    // A mandatory dropdown or date keeps whatever its callback stored, or the
                    // seeded "", in filterJson.
                    continue
                } else {
                    filterMap[item.techName.toString()] = ""
                }
            } else if (item.fieldType == 2 || item.fieldType == 3 || item.fieldType == 4) {
                var fieldView: View? = null
                try {
                    fieldView =
                        findViewById<LinearLayout>(R.id.profileLinearLayout).findViewWithTag<View>(
                            item.fieldName
                        )
                } catch (ex: Exception) {
                }
                if (fieldView != null) {
                    // An empty box removes the key and falls through to the final put, so the
                    // field is sent as "". A mandatory text field that is empty is not flagged as
                    // an error.
                    if (fieldView.findViewById<EditText>(R.id.etValue).text.isNullOrEmpty()) {
                        if (item.isMandatory == "1") {
                            if (filterJson.has(item.techName)) filterJson.remove(item.techName)
                        } else {
                            filterMap[item.techName.toString()] = ""
                            if (filterJson.has(item.techName)) filterJson.remove(item.techName)
                        }
                    } else {
                        if (item.fieldName.equals("Email Address", false)) {
                            // A valid email is stored and the loop moves on. An invalid one is
                            // flagged only when mandatory; an optional invalid email skips the
                            // field, leaving its key as an earlier pass left it, or absent.
                            if (isValidEmail(fieldView.findViewById<EditText>(R.id.etValue).text)) {
                                filterMap[item.techName.toString()] =
                                    fieldView.findViewById<EditText>(R.id.etValue).text.toString()
                                if (filterJson.has(item.techName)) filterJson.remove(item.techName)
                                filterJson.put(
                                    item.techName,
                                    fieldView.findViewById<EditText>(R.id.etValue).text.toString()
                                )
                                continue
                            } else {
                                if (item.isMandatory == "1") {
                                    // The message is a fixed key-like string, not a labelMap
                                    // lookup.
                                    fieldView.findViewById<EditText>(R.id.etValue).error =
                                        "editProfile.results.errorMessages.ValidEmailError"
                                    hasError = true
                                    if (filterJson.has(item.techName)) filterJson.remove(item.techName)
                                } else {
                                    continue
                                }
                            }
                        } else {
                            // Every other non-empty text field clears any earlier error and stores
                            // its raw text. The text is not trimmed.
                            fieldView.findViewById<EditText>(R.id.etValue).error = null
                            if (filterJson.has(item.techName)) filterJson.remove(item.techName)
                            filterJson.put(
                                item.techName,
                                fieldView.findViewById<EditText>(R.id.etValue).text.toString()
                            )
                            filterMap[item.techName.toString()] =
                                fieldView.findViewById<EditText>(R.id.etValue).text.toString()
                            continue
                        }
                    }
                    // Reached for an empty box or a mandatory invalid email. Both end with the
                    // field sent as "".
                    filterJson.put(item.techName, "")
                }
            }
        }
        // Errors leave the activity open with the messages shown. The selector keys below are only
        // written on a pass without errors.
        if (hasError) return
        // Each selector uses the same test: trimmed text that is non-empty and differs from the
        // "select" label counts as a choice. Anything else sends "". Criteria is sent as its
        // visible uppercase text, e.g. "AND".
        if (findViewById<TextView>(R.id.txtCriteria).text.toString().trim()
                .isNotEmpty() &&
            !(findViewById<TextView>(R.id.txtCriteria).text.toString()
                .trim().isBlank()) && findViewById<TextView>(R.id.txtCriteria).text.toString()
                .trim() != labelMap["select"]
        ) {
            if (filterJson.has(AppConstants.CRITERIA)) filterJson.remove(AppConstants.CRITERIA)
            filterJson.put(
                AppConstants.CRITERIA,
                findViewById<TextView>(R.id.txtCriteria).text.toString().trim()
            )
        } else {
            if (filterJson.has(AppConstants.CRITERIA)) filterJson.remove(AppConstants.CRITERIA)
            filterJson.put(AppConstants.CRITERIA, "")
        }

        if (findViewById<TextView>(R.id.txtLineManager).text.toString().trim()
                .isNotEmpty() &&
            !(findViewById<TextView>(R.id.txtLineManager).text.toString()
                .trim().isBlank()) && findViewById<TextView>(R.id.txtLineManager).text.toString()
                .trim() != labelMap["select"]
        ) {
            if (filterJson.has(
                    AppConstants.LINE_MANAGERS
                )
            ) filterJson.remove(AppConstants.LINE_MANAGERS)
            // Sends the manager id map as nested JSON text, e.g. "{\"0\":\"42\"}". Ids come from
            // onSelected keys, not from the visible names.
            filterJson.put(AppConstants.LINE_MANAGERS, lineManagerJson.toString())
        } else {
            if (filterJson.has(
                    AppConstants.LINE_MANAGERS
                )
            ) filterJson.remove(AppConstants.LINE_MANAGERS)
            filterJson.put(AppConstants.LINE_MANAGERS, "")
        }
        /**
         * Status filter
         */
        if (findViewById<TextView>(R.id.txtStatus).text.toString().trim()
                .isNotEmpty() &&
            !(findViewById<TextView>(R.id.txtStatus).text.toString()
                .trim().isBlank()) && findViewById<TextView>(R.id.txtStatus).text.toString()
                .trim() != labelMap["select"]
        ) {
            // Enable maps to "y" and Disable to "n"; any other value leaves "". If no status was
            // picked, this block is skipped and L_STATUS is left as before, usually absent.
            filterJson.put(AppConstants.L_STATUS, "")
            if (statusFilter == "Enable") {
                if (filterJson.has(AppConstants.L_STATUS)) filterJson.remove(AppConstants.L_STATUS)
                filterJson.put(AppConstants.L_STATUS, "y")
            } else if (statusFilter == "Disable") {
                if (filterJson.has(AppConstants.L_STATUS)) filterJson.remove(AppConstants.L_STATUS)
                filterJson.put(AppConstants.L_STATUS, "n")
            } else if (statusFilter == "Both") {
                if (filterJson.has(AppConstants.L_STATUS)) filterJson.remove(AppConstants.L_STATUS)
                filterJson.put(AppConstants.L_STATUS, "both")
            } else {
                if (filterJson.has(AppConstants.L_STATUS)) filterJson.remove(AppConstants.L_STATUS)
                filterJson.put(AppConstants.L_STATUS, "")
            }

        }

        if (findViewById<TextView>(R.id.txtCompletionStatus).text.toString().trim()
                .isNotEmpty() &&
            !(findViewById<TextView>(R.id.txtCompletionStatus).text.toString()
                .trim().isBlank()) && findViewById<TextView>(R.id.txtCompletionStatus).text.toString()
                .trim() != labelMap["select"]
        ) {
            if (filterJson.has(AppConstants.COMPLETION_STATUS)) filterJson.remove(AppConstants.COMPLETION_STATUS)
            // The value holds ids, not labels, and is nested JSON text.
            filterJson.put(AppConstants.COMPLETION_STATUS, completionStatusJson.toString())
        } else {
            if (filterJson.has(AppConstants.COMPLETION_STATUS)) filterJson.remove(AppConstants.COMPLETION_STATUS)
            filterJson.put(AppConstants.COMPLETION_STATUS, "")
        }
        if (findViewById<TextView>(R.id.txtLearningObjectType).text.toString().trim()
                .isNotEmpty() && !(findViewById<TextView>(R.id.txtLearningObjectType).text.toString()
                .trim().isBlank()) && findViewById<TextView>(R.id.txtLearningObjectType).text.toString()
                .trim() != labelMap["select"]
        ) {
            if (filterJson.has(AppConstants.LOBJECT_TYPE)) filterJson.remove(AppConstants.LOBJECT_TYPE)
            // The value holds learning object type ids "0" to "3", keyed by pick order.
            filterJson.put(AppConstants.LOBJECT_TYPE, learningObjectTypeJson.toString())
        } else {
            if (filterJson.has(AppConstants.LOBJECT_TYPE)) filterJson.remove(AppConstants.LOBJECT_TYPE)
            filterJson.put(AppConstants.LOBJECT_TYPE, "")
        }
        // The three free-text boxes on the options tab are sent trimmed. Blank text sends "".
        if (findViewById<EditText>(R.id.etCourseName).text.toString().trim().isNotEmpty() &&
            !(findViewById<EditText>(R.id.etCourseName).text.toString()
                .trim().isBlank()) && findViewById<EditText>(R.id.etCourseName).text.toString()
                .trim() != labelMap["select"]
        ) {
            if (filterJson.has(AppConstants.COURSE_NAME)) filterJson.remove(AppConstants.COURSE_NAME)
            filterJson.put(
                AppConstants.COURSE_NAME,
                findViewById<EditText>(R.id.etCourseName).text.toString().trim()
            )
        } else {
            if (filterJson.has(AppConstants.COURSE_NAME)) filterJson.remove(AppConstants.COURSE_NAME)
            filterJson.put(AppConstants.COURSE_NAME, "")
        }
        if (findViewById<EditText>(R.id.etSessionName).text.toString().trim().isNotEmpty() &&
            !(findViewById<EditText>(R.id.etSessionName).text.toString()
                .trim().isBlank()) && findViewById<EditText>(R.id.etSessionName).text.toString()
                .trim() != labelMap["select"]
        ) {
            if (filterJson.has(AppConstants.SESSION_NAME)) filterJson.remove(AppConstants.SESSION_NAME)
            filterJson.put(
                AppConstants.SESSION_NAME,
                findViewById<EditText>(R.id.etSessionName).text.toString().trim()
            )
        } else {
            if (filterJson.has(AppConstants.SESSION_NAME)) filterJson.remove(AppConstants.SESSION_NAME)
            filterJson.put(AppConstants.SESSION_NAME, "")
        }
        if (findViewById<EditText>(R.id.etLearningObjectName).text.toString().trim()
                .isNotEmpty() &&
            !(findViewById<EditText>(R.id.etLearningObjectName).text.toString()
                .trim().isBlank()) && findViewById<EditText>(R.id.etLearningObjectName).text.toString()
                .trim() != labelMap["select"]
        ) {
            if (filterJson.has(AppConstants.LOBJECT_NAME)) filterJson.remove(AppConstants.LOBJECT_NAME)
            filterJson.put(
                AppConstants.LOBJECT_NAME,
                findViewById<EditText>(R.id.etLearningObjectName).text.toString().trim()
            )
        } else {
            if (filterJson.has(AppConstants.LOBJECT_NAME)) filterJson.remove(AppConstants.LOBJECT_NAME)
            /**
             * The source value will be an empty string if isBlank() condition does not satisfy.
             */
            filterJson.put(AppConstants.LOBJECT_NAME, "")
        }

        if (findViewById<TextView>(R.id.txtCourseType).text.toString().trim()
                .isNotEmpty() &&
            !(findViewById<TextView>(R.id.txtCourseType).text.toString()
                .trim().isBlank()) && findViewById<TextView>(R.id.txtCourseType).text.toString()
                .trim() != labelMap["select"]
        ) {

            if (filterJson.has(AppConstants.COURSE_TYPE)) filterJson.remove(AppConstants.COURSE_TYPE)
            // Course type ids keyed by pick order, as nested JSON text.
            filterJson.put(AppConstants.COURSE_TYPE, courseTypeJson.toString())
        } else {
            if (filterJson.has(AppConstants.COURSE_TYPE)) filterJson.remove(AppConstants.COURSE_TYPE)
            filterJson.put(AppConstants.COURSE_TYPE, "")
        }
        if (findViewById<TextView>(R.id.txtCourseCatagory).text.toString().trim()
                .isNotEmpty() && !(findViewById<TextView>(R.id.txtCourseCatagory).text.toString()
                .trim().isBlank()) && findViewById<TextView>(R.id.txtCourseCatagory).text.toString()
                .trim() != labelMap["select"]
        ) {
            if (filterJson.has(AppConstants.COURSE_CATEGORY)) filterJson.remove(AppConstants.COURSE_CATEGORY)
            // Category keys come from ReportCatalogFilterDialog. Repeated picks appear here as
            // duplicate values.
            filterJson.put(AppConstants.COURSE_CATEGORY, courseCategoryJson.toString())
        } else {
            if (filterJson.has(AppConstants.COURSE_CATEGORY)) filterJson.remove(AppConstants.COURSE_CATEGORY)
            filterJson.put(AppConstants.COURSE_CATEGORY, "")
        }
        // Logs the full request JSON, including the user id taken from preferences.
        Log.e("Filter json", filterJson.toString())
        // A pass without errors always finishes the activity with the submit flag set.
        finishWithResult(
            isBackButtonClicked = false,
            isClearButtonClicked = false,
            isSubmitButtonClicked = true
        )
    }

    /**
     * Get screen orientation.
     *
     * @param context the context
     */
    fun getScreenOrientation(context: Context): String {
        // Display.orientation reports rotation, not shape. 0 and 2 (0° and 180°) give the portrait
        // label, and 1 or 3 give landscape, relative to the device's natural orientation.
        val rotation =
            (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.orientation
        if (rotation == 0 || rotation == 2) {
            return "SCREEN_ORIENTATION_PORTRAIT"
        }
        return "SCREEN_ORIENTATION_LANDSCAPE"
    }

    /**
     * Return to the previous activity with the current filter values.
     */
    override fun onBackPressed() {
        // Back does not cancel. The caller receives RESULT_OK with the current filterJson and the
        // back flag set.
        finishWithResult(isBackButtonClicked = true, isClearButtonClicked = false, isSubmitButtonClicked = false)
    }

    /**
     * On click.
     *
     * @param clickView the click view
     */
    override fun onClick(clickView: View?) {
        // Matches by view identity against fresh findViewById lookups. Clicks from views without a
        // branch, such as etValue and btnSubmit, do nothing here.
        if (clickView == findViewById<TextView>(R.id.txtContactDetails)) {
            showContactDetailsTab()
        } else if (clickView == findViewById<TextView>(R.id.txtFilter)) {

            // Mirror of showContactDetailsTab: it swaps the tab colours and backgrounds, hides the
            // custom field rows and shows the fixed selectors.
            findViewById<TextView>(R.id.txtContactDetails)
                .setTextColor(ContextCompat.getColor(this, R.color.colorLightThemeSubTextColor))
            findViewById<TextView>(R.id.txtFilter)
                .setTextColor(ContextCompat.getColor(this, R.color.white))
            setTabBackgrounds(
                selectedColor,
                unSelectedColor,
                findViewById<TextView>(R.id.txtFilter),
                findViewById<TextView>(R.id.txtContactDetails)
            )
            findViewById<LinearLayout>(R.id.profileLinearLayout).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.optionsConstraintSet).visibility = View.VISIBLE
        } else if (clickView == findViewById<ImageView>(R.id.imgBack)) {
            onBackPressed()
        } else if (clickView == findViewById<Button>(R.id.btnCancel)) {
            // Clear still sends the current filterJson. Only the is_clear_button_clicked flag
            // tells the caller to drop it.
            finishWithResult(isBackButtonClicked = false, isClearButtonClicked = true, isSubmitButtonClicked = false)
        } else if (clickView == findViewById<TextView>(R.id.txtStatus)) {
            showFilterDialog("status")
        } else if (clickView == findViewById<TextView>(R.id.txtCourseCatagory)) {
            showFilterDialog("course_category")
        } else if (clickView == findViewById<TextView>(R.id.txtCourseType)) {
            showFilterDialog("course_type")
        } else if (clickView == findViewById<TextView>(R.id.txtCompletionStatus)) {
            showFilterDialog("completion_status")
        } else if (clickView == findViewById<TextView>(R.id.txtCriteria)) {
            showFilterDialog("criteria")
        } else if (clickView == findViewById<TextView>(R.id.txtLearningObjectType)) {
            showFilterDialog("learning_object_type")
        } else if (clickView == findViewById<TextView>(R.id.txtLineManager)) {
            showFilterDialog("l_manager")
        }
    }

    /**
     * Init header part and set label values
     */
    private fun initHeader() {
        // Sets the title from labelMap. onClick routes the back arrow to onBackPressed.
        findViewById<TextView>(R.id.txtHeaderTitle).text = labelMap["advanced_filter"]
        findViewById<ImageView>(R.id.imgBack).setOnClickListener(this)
    }

    /**
     * Init tabs and set their colors
     */
    private fun initTabs() {

        // Repeats the first-tab styling from showContactDetailsTab without changing which
        // container is visible.
        setTabBackgrounds(
            selectedColor, unSelectedColor,
            findViewById<TextView>(R.id.txtContactDetails),
            findViewById<TextView>(R.id.txtFilter)
        )
        findViewById<TextView>(R.id.txtFilter)
            .setTextColor(ContextCompat.getColor(this, R.color.colorLightThemeSubTextColor))
        findViewById<TextView>(R.id.txtContactDetails)
            .setTextColor(ContextCompat.getColor(this, R.color.white))
    }

    /**
     * set background drawble to active or non active tabs
     *
     * @param selectedDrawable   drawable for the selected view
     * @param unSelectedDrawable drawable for the unselected view
     * @param selectedView       selected view
     * @param unSelectedView     unselected view
     */
    private fun setTabBackgrounds(
        selectedDrawable: Drawable,
        unSelectedDrawable: Drawable,
        selectedView: TextView,
        unSelectedView: TextView
    ) {
        // Swapping the two view arguments is all that flips which tab looks active.
        selectedView.background = selectedDrawable
        unSelectedView.background = unSelectedDrawable
    }

    /**
     * Finish with result.
     *
     * @param isBackButtonClicked    the is back button clicked
     * @param isClearButtonClicked   the is clear button clicked
     * @param isSubmitButtonClicked  the is submit button clicked
     */
    private fun finishWithResult(
        isBackButtonClicked: Boolean,
        isClearButtonClicked: Boolean,
        isSubmitButtonClicked: Boolean
    ) {
        // RESULT_OK is used on every path. The caller tells back, clear and submit apart by the
        // three boolean extras.
        val intent = Intent()
        intent.putExtra("intent_filter_json", filterJson.toString())
        intent.putExtra("is_clear_button_clicked", isClearButtonClicked)
        intent.putExtra("is_submit_button_clicked", isSubmitButtonClicked)
        intent.putExtra("is_back_button_clicked", isBackButtonClicked)
        intent.putExtra("progress_state", courseStatus)
        // The preference copy is produced by Gson reflecting over the JSONObject rather than by
        // filterJson.toString(). Its text can therefore differ from the intent extra, and readers
        // of reportfilter_search_params must expect Gson's form.
        val json = Gson().toJson(filterJson)
        SharedPreferenceUtil.writeString("reportfilter_search_params", json)
        setResult(Activity.RESULT_OK, intent)
        // This calls the superclass back handling, not this class's override. Calling
        // onBackPressed() would re-enter finishWithResult without end.
        super.onBackPressed()
        // Replaces the default exit transition with a slide out to the right.
        overridePendingTransition(0, R.anim.fab_slide_out_to_right)
    }
}
