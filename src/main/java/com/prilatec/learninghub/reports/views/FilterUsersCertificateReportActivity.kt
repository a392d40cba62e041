/*
 * Collects filter values for a user certificate report on an Android screen and hands them back to
 * the calling screen as JSON. At start it requests field metadata through ReportViewModel and
 * inflates one row per field into profileLinearLayout. A second panel holds fixed controls that
 * open dialogs or date pickers through onClick and openFilterDialog. Picks go into filterJson and
 * into the per-selection objects courseTypeJson and lineManagerJson. applyFilters reads both
 * panels into filterJson, then finishWithResult puts it in the result Intent and shared
 * preferences and closes the screen. The back arrow, the clear button and a complete apply all
 * leave through finishWithResult and differ only in their boolean extras.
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
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView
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
import com.prilatec.learninghub.models.reports.UserCourseReportFields
import com.prilatec.learninghub.reports.viewmodels.ReportViewModel
import com.prilatec.learninghub.utils.AppConstants
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.brandColor
import com.prilatec.learninghub.utils.isInternetAvailable
import com.prilatec.learninghub.utils.isValidEmail
import com.google.gson.Gson
import java.util.Locale
import kotlinx.android.synthetic.main.activity_user_certificate_report_filter.*
import kotlinx.android.synthetic.main.single_drop_down_layout_new_theme.view.*
import kotlinx.android.synthetic.main.single_edit_text_layout_new_theme.view.*
import org.jetbrains.anko.lines
import org.jetbrains.anko.singleLine
import org.json.JSONObject

/**
 * Acts as the single View.OnClickListener for the fixed controls, which share the onClick
 * dispatcher. The rows built from server metadata are wired with their own lambdas instead.
 */
class FilterUsersCertificateReportActivity : BaseActivity(), View.OnClickListener {
    /**
     * Request body for the custom-fields call; loadCustomFields puts "user_type" into it and
     * nothing else.
     */
    private var requestParams = JSONObject()
    /**
     * Holds every filter value, keyed by a field's techName or by an AppConstants key. Option and
     * date rows seed their key with "" when they are built, and applyFilters writes the remaining
     * keys. Its toString form becomes the "intent_filter_json" extra.
     */
    private var filterJson = JSONObject()
    /**
     * Holds the label text picked in the status dialog, such as "Enable", not an id; applyFilters
     * turns it into "y", "n", "both" or "".
     */
    private var selectedStatus = "0"
    /**
     * Sent as the "progress_state" extra by finishWithResult; nothing on this screen assigns it.
     */
    var courseStatus = ""
    private var defaultSelectedId = "0"
    private var defaultText: String = ""
    /**
     * Id of the most recently picked course type, derived from the label in the course_type
     * dialog, e.g. "Webinar" gives "2".
     */
    private var selectedCourseTypeId = "0"
    private var defaultTextTwo: String = ""
    /**
     * Holds the picked criteria label itself, the upper-cased "and" or "or" text from the label
     * map.
     */
    private var selectedCriteriaId = "0"
    /**
     * Holds the picked request-type label; applyFilters maps it to "0", "1" or "2".
     */
    private var selectedRequestType = "0"
    var lineManagerId = ""
    private var selectedCourseTypeText = ""
    private var dateFilterText: String = ""
    private var validityFilterText: String = ""
    private var selectedLineManagerText: String = ""
    /**
     * Created in initViews before loadCustomFields uses it, so that order must stay.
     */
    private lateinit var reportViewModel: ReportViewModel
    private var loadingProgressBar: LoadingProgressBar? = null
    /**
     * Field metadata from the last successful load, stored by onFieldsLoaded.
     */
    private var sequenceDetails: ArrayList<SequenceDetails>? = null
    /**
     * Next key for courseTypeJson. It only ever grows, so each added pick gets a key that has not
     * been used before.
     */
    private var courseTypeCount = 0
    /**
     * Next key for lineManagerJson, following the same only-growing rule as courseTypeCount.
     */
    private var lineManagerCount = 0
    /**
     * Set only in buildFilterFields. applyFilters iterates it, which is safe only because the
     * apply handler is installed in that same method.
     */
    lateinit var fieldDetailList: ArrayList<SequenceDetails>
    /**
     * Brand-tinted tab background; it must be assigned before the first updateTabBackgrounds call,
     * which happens later in initViews.
     */
    lateinit var selectedColor: Drawable
    lateinit var unSelectedColor: Drawable
    lateinit var userCourseReportCustomFields: UserCourseReportFields
    val courseTypeMap: HashMap<String, String> = HashMap()
    val courseStatusMap: HashMap<String, String> = HashMap()
    val courseCatagoryMap: HashMap<String, String> = HashMap()
    private var cachedJson: JSONObject = JSONObject()
    /**
     * Index-to-id object for picked course types; its toString form is stored under
     * AppConstants.COURSE_TYPE when a type is shown.
     */
    private var courseTypeJson: JSONObject = JSONObject()
    private var categoryJson: JSONObject = JSONObject()
    /**
     * Index-to-key object for picked line managers; its toString form is stored under
     * AppConstants.LINE_MANAGERS.
     */
    private var lineManagerJson: JSONObject = JSONObject()
    /**
     * Dialog options for criteria, built in initViews from the label map.
     */
    private val criteriaList: ArrayList<String> = arrayListOf()
    private val statusList: ArrayList<String> = arrayListOf()
    private val courseTypeList: ArrayList<String> = arrayListOf()
    private val enableList: ArrayList<String> = arrayListOf()
    /**
     * Request-type labels. applyFilters compares against these exact strings, so any change here
     * must be matched there.
     */
    private val requestTypeList: ArrayList<String> = arrayListOf()
    /**
     * Filled from the server response as "id,name" strings, e.g. id 12 and name "Safety" give
     * "12,Safety".
     */
    private val categoryList: ArrayList<String> = arrayListOf()
    /**
     * Filled from the server response as "id,name" strings and passed to ReportCatalogFilterDialog
     * for the line manager picker.
     */
    private val lineManagerList: ArrayList<String> = arrayListOf()

    /**
     * Sets the content view before initViews, because the synthetic view properties used there
     * look views up in this layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_certificate_report_filter)
        // initViews runs every setup step, including the field request, on each onCreate.
        this.initViews()
    }

    /**
     * Runs in a fixed order. The label map is loaded before any getLabelMap lookup, and the tab
     * drawables exist before updateTabBackgrounds. loadCustomFields comes last, so the network
     * request starts only after every fixed control is labelled and wired.
     */
    private fun initViews() {
        // Ensure that Android networking be initialized
        AndroidNetworking.initialize(this)

        // Load label data
        setLabelMap(Utils.getLabelMap(this@FilterUsersCertificateReportActivity))

        // Report view model
        reportViewModel = ViewModelProvider.NewInstanceFactory()
            .create(ReportViewModel::class.java)
        // Stores "SCREEN_ORIENTATION_PORTRAIT" or "SCREEN_ORIENTATION_LANDSCAPE" as worked out
        // from the current display rotation.
        defaultOrientation = getScreenOrientation(this)
        loadingProgressBar = LoadingProgressBar(this)

        // Header
        txtContactDetails.visibility = View.VISIBLE
        txtContactDetails.text = "Contact Details"
        txtFilter.text = "User Certificate"
        // The selected tab uses the stored brand colour and the unselected tab uses white; both
        // drawables are reused by every tab switch.
        selectedColor =
            Utils.changeColorDrawable(this@FilterUsersCertificateReportActivity, SharedPreferenceUtil.getBrandColor())
        unSelectedColor =
            Utils.changeColorDrawable(this@FilterUsersCertificateReportActivity, Color.WHITE)
        updateTabBackgrounds(selectedColor, unSelectedColor, txtContactDetails, txtFilter)

        // Opens on the panel holding the server-driven rows; optionsConstraintSet stays hidden
        // until txtFilter is tapped.
        showContactDetailsTab()
        // Header

        // Text input field
        edtStatusLabel.hint = getLabelMap()["status"]
        // Hints come from the label map by key; a missing key leaves the hint null rather than
        // throwing.
        edtCertificateNameLabel.hint = getLabelMap()["certificate_name"]
        edtCourseTypeLabel.hint = getLabelMap()["course_type"]
        edtCourseLearningPathNameLabel.hint =
            "Course/Learning Objects"
        edtUniqueCertificateLabel.hint = getLabelMap()["unique_certificate_number"]
        edtValidityDateLabel.hint =
            getLabelMap()["validity_date_from"]
        edtValidityToDateLabel.hint = getLabelMap()["validity_date_to"]
        edtCriteriaLabel.hint = getLabelMap()["criteria"]
        edtIssuedDateLabel.hint =
            getLabelMap()["issued_date_from"]
        edtIssuedToDateLabel.hint = getLabelMap()["issued_date_to"]
        edtRequestTypeLabel.hint = "Type"
        edtLineManagerLabel.hint = getLabelMap()["line_manager"]

        btnSubmit.text = getLabelMap()["apply"]
        btnCancel.text = getLabelMap()["clear"]

        txtStatus.hint = getLabelMap()["select"]
        txtValidityFromDate.hint = getLabelMap()["select"]
        txtCourseType.hint = getLabelMap()["select"]
        txtValidityToDate.hint = getLabelMap()["select"]

        txtIssuedFromDate.hint = getLabelMap()["select"]
        txtIssuedToDate.hint = getLabelMap()["select"]
        txtCriteria.hint = getLabelMap()["select"]
        txtRequestType.hint = getLabelMap()["select"]
        txtLineManager.hint = getLabelMap()["select"]

        // The layout must give btnSubmit a GradientDrawable background, or this cast throws
        // ClassCastException during setup.
        val submitBackground = btnSubmit.background as GradientDrawable
        submitBackground.setTint(brandColor)

        // Each list is cleared before it is filled, so running initViews again does not duplicate
        // dialog options.
        requestTypeList.clear()
        requestTypeList.add("System Certification")
        requestTypeList.add("External Certification")
        requestTypeList.add("Archieved Certification")
        criteriaList.clear()
        // The "and" and "or" labels must exist in the label map; the !! throws
        // NullPointerException if either is missing.
        criteriaList.add(getLabelMap()["and"]!!.uppercase(Locale.getDefault()))
        criteriaList.add(getLabelMap()["or"]!!.uppercase(Locale.getDefault()))
        enableList.clear()
        enableList.add("Enable")
        enableList.add("Disable")
        statusList.clear()
        statusList.add("Not Started")
        statusList.add("Completed")
        statusList.add("Not Completed")
        statusList.add("In Progress")
        // Adding local data to menu option
        courseTypeList.clear()
        courseTypeList.add("Elearner")
        courseTypeList.add("Classroom")
        courseTypeList.add("Webinar")

        // Click listeners
        txtStatus.setOnClickListener(this)
        txtIssuedFromDate.setOnClickListener(this)
        txtCourseType.setOnClickListener(this)
        txtIssuedToDate.setOnClickListener(this)
        txtValidityFromDate.setOnClickListener(this)
        txtValidityToDate.setOnClickListener(this)
        txtCriteria.setOnClickListener(this)
        txtRequestType.setOnClickListener(this)

        txtLineManager.setOnClickListener(this)

        // onClick has no branch for btnSubmit, so until buildFilterFields replaces this listener a
        // tap on apply does nothing.
        btnSubmit.setOnClickListener(this)
        btnCancel.setOnClickListener(this)
        txtContactDetails.setOnClickListener(this)
        txtFilter.setOnClickListener(this)

        showTabColors()
        // setupHeader also wires imgBack, whose tap goes through onBackPressed to
        // finishWithResult.
        setupHeader()
        loadCustomFields()
    }

    // Check meta data coming from server to dynamically add required fields
    private fun buildFilterFields(filterDetail: ArrayList<SequenceDetails>) {
        // Copies the list so that applyFilters walks the same fields, in the same order, as the
        // rows built here.
        fieldDetailList = ArrayList<SequenceDetails>()
        fieldDetailList.addAll(filterDetail)

        // Logic to show fields one by one
        loop@ for (sequenceDetails in fieldDetailList) {
            if (sequenceDetails.techName.equals("l_manager")) {
                continue@loop
            }
            // Dispatches on fieldType. Type 1 builds a drop-down, 2 and 4 a single-line field, 3 a
            // multi-line field and 5 a date row; 0 and any other value add nothing.
            when (sequenceDetails.fieldType) {
                0 -> {
                }
                1 -> {
                    addOptionsField(sequenceDetails)
                }
                2, 4 -> {
                    addTextField(sequenceDetails)
                }
                3 -> {
                    addMultiLineField(sequenceDetails)
                }
                5 -> {
                    addDatePickerField(sequenceDetails)
                }
            }
        }

        // Replaces the onClick routing for apply, so applyFilters can only run once
        // fieldDetailList has been set here.
        btnSubmit.setOnClickListener {
            if (isInternetAvailable(this))
                applyFilters()
            else {
                // If the "functionality_not_available" label is missing, the elvis returns from
                // the lambda and no message is shown.
                showMessage(getLabelMap()["functionality_not_available"] ?: return@setOnClickListener)
            }
        }
    }

    // Method to handler date picker field
    private fun addDatePickerField(sequenceDetails: SequenceDetails) {
        // Add field to filter
        filterJson.put(sequenceDetails.techName, "")

        // Inflating layout
        val dateFieldView = layoutInflater.inflate(R.layout.single_drop_down_layout_new_theme, null)

        // Adding tag
        dateFieldView.tag = sequenceDetails.fieldName

        // Setting layout params
        val lparams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Margins are raw pixels, not dp.
        lparams.setMargins(16, 30, 16, 0)
        dateFieldView.layoutParams = lparams

        dateFieldView.txtTitle.text = sequenceDetails.fieldName ?: ""
        // Overwrites the plain title set just above. isMandatory "0" shows the bare name; any
        // other value wraps it with the txt_star_txt format.
        dateFieldView.txtTitle.text =
            if (sequenceDetails.isMandatory == "0") sequenceDetails.fieldName else String.format(
                getString(R.string.txt_star_txt),
                sequenceDetails.fieldName
            )

        // Set field name
        dateFieldView.tvLabel.setText(sequenceDetails.fieldName ?: "")

        // The whole row is clickable. showDatePicker gets the title view and a listener that
        // stores the picked string in filterJson under techName.
        dateFieldView.setOnClickListener {
            // Open date picker on tap of view
            showDatePicker(
                "",
                dateFieldView.txtTitle,
                object : OnDateSelectedListener {
                    override fun onDateSelected(item: String) {
                        if (filterJson.has(sequenceDetails.techName)) {
                            filterJson.remove(sequenceDetails.techName)
                        }
                        filterJson.put(sequenceDetails.techName, item)
                    }
                })
        }

        // Add view to parent layout
        profileLinearLayout.addView(dateFieldView)
    }

    // Method to handle dropdown field
    private fun addOptionsField(sequenceDetails: SequenceDetails) {
        // Add field to filter
        filterJson.put(sequenceDetails.techName, "")

        // Inflating layout
        val dropDownFieldView =
            layoutInflater.inflate(R.layout.single_drop_down_layout_new_theme, null)
        dropDownFieldView.layoutParams =
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

        // Adding tag
        dropDownFieldView.tag = sequenceDetails.fieldName

        // Error text is built here but not shown
        String.format(
            getLabelMap()["please_select_field_name"].toString(),
            sequenceDetails.fieldName
        )

        // Set field name
        dropDownFieldView.tvLabel.hint = if (sequenceDetails.isMandatory == "0") sequenceDetails.fieldName else String.format(
            getString(R.string.txt_star_txt),
            sequenceDetails.fieldName
        )
        dropDownFieldView.txtTitle.singleLine = true
        // Blocks a typed comma, using the same filter as the text rows.
        dropDownFieldView.txtTitle.setFilters(arrayOf(filter))
        dropDownFieldView.txtTitle.imeOptions = EditorInfo.IME_ACTION_NEXT
        dropDownFieldView.txtTitle.text = ""
        dropDownFieldView.tvLabel.setText(sequenceDetails.fieldName ?: "")

        // Add view to parent layout
        profileLinearLayout.addView(dropDownFieldView)

        // Show dynamic data
        val options: ArrayList<String> = arrayListOf()
        // Option labels come from optionDetails in server order; every optionvalue must be
        // non-null or the !! throws, and a null list gives an empty dialog.
        sequenceDetails.optionDetails?.let {
            for (optionDetails in it) {
                options.add(optionDetails.optionvalue!!)
            }
        }

        // The pick listener writes the label into the row and into filterJson, and hides txtError1
        // that an earlier apply may have shown.
        dropDownFieldView.rootLayout1.setOnClickListener {
            // Click event listener for drop down field
            // Show dialog
            val customAlertDialog =
                FilterCourseDialog(this, options, "Select", object : FilterCourseDialog.FilterDialogListener {
                    override fun onFilterSelected(item: String, position: Int) {
                        // Update text with selected value
                        dropDownFieldView.txtTitle.text = item
                        dropDownFieldView.txtError1.visibility = View.GONE
                        dropDownFieldView.txtTitle.text = item

                        // Add text to global map
                        if (filterJson.has(sequenceDetails.techName)) {
                            filterJson.remove(sequenceDetails.techName)
                        }
                        filterJson.put(sequenceDetails.techName, item)
                    }
                })

            // Window setup copies the current attributes before show, sets full width and wrap
            // height, and uses a transparent InsetDrawable with a 60 px inset as margin. The saved
            // attributes are applied after show. The same sequence recurs in openFilterDialog.
            val window: Window? = customAlertDialog.window
            val wlp = WindowManager.LayoutParams()
            wlp.copyFrom(window?.attributes)
            wlp.width = WindowManager.LayoutParams.FILL_PARENT
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
            val inset = InsetDrawable(ColorDrawable(Color.TRANSPARENT), 60)
            customAlertDialog.window!!.setBackgroundDrawable(inset)
            customAlertDialog.show()
            window?.attributes = wlp
        }
    }

    // Method to handle multi-line field
    private fun addMultiLineField(sequenceDetails: SequenceDetails) {

        // Inflating layout
        val multiLineFieldView =
            layoutInflater.inflate(R.layout.single_edit_text_layout_new_theme, null)
        multiLineFieldView.layoutParams =
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

        // Adding tag
        multiLineFieldView.tag = sequenceDetails.fieldName

        // Set field name
        multiLineFieldView.txtSubLabel.hint =
            if (sequenceDetails.isMandatory == "0") sequenceDetails.fieldName else String.format(
                getString(R.string.txt_star_txt),
                sequenceDetails.fieldName
            )
        multiLineFieldView.etValue.hint =
            if (sequenceDetails.isMandatory == "0") sequenceDetails.fieldName else String.format(
                getString(R.string.txt_star_txt),
                sequenceDetails.fieldName
            )

        // EditText properties
        multiLineFieldView.etValue.singleLine = true
        multiLineFieldView.etValue.setFilters(arrayOf(filter))
        multiLineFieldView.etValue.hint =
            if (sequenceDetails.isMandatory == "0") sequenceDetails.fieldName else String.format(
                getString(R.string.txt_star_txt),
                sequenceDetails.fieldName
            )
        // Fixes the box at four visible lines, with vertical scrolling for longer input.
        multiLineFieldView.etValue.lines = 4
        multiLineFieldView.etValue.minLines = 4
        multiLineFieldView.etValue.maxLines = 4
        multiLineFieldView.etValue.isVerticalScrollBarEnabled = true
        multiLineFieldView.etValue.setFilters(arrayOf(filter))
        multiLineFieldView.etValue.setText("")
        multiLineFieldView.txtSubLabel.setText(sequenceDetails.fieldName ?: "")
        multiLineFieldView.etValue.imeOptions = EditorInfo.IME_ACTION_NEXT
        // Text starts at the top-left of the four-line box instead of being centred vertically.
        multiLineFieldView.etValue.gravity = Gravity.START or Gravity.TOP
        multiLineFieldView.etValue.setOnClickListener(this)

        // Add view to parent layout
        profileLinearLayout.addView(multiLineFieldView)
    }

    // Method to handle normal text field
    private fun addTextField(sequenceDetails: SequenceDetails) {

        // Inflating layout
        val textFieldView =
            layoutInflater.inflate(R.layout.single_edit_text_layout_new_theme, null)

        textFieldView.layoutParams =
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

        // Adding tag
        textFieldView.tag = sequenceDetails.fieldName

        // Set field name
        textFieldView.txtSubLabel.hint =
            if (sequenceDetails.isMandatory == "0") sequenceDetails.fieldName else String.format(
                getString(R.string.txt_star_txt),
                sequenceDetails.fieldName
            )
        textFieldView.etValue.singleLine = true
        textFieldView.etValue.setFilters(arrayOf(filter))
        textFieldView.etValue.setText("")
        textFieldView.txtSubLabel.setText(sequenceDetails.fieldName ?: "")
        Log.e("log 15", "loc 15")
        textFieldView.etValue.setOnClickListener(this)
        // Type 2 gets an email keyboard when fieldName is exactly "Email Address" and a signed
        // decimal number keyboard for "Phone Number"; type 4 always gets the number keyboard.
        when (sequenceDetails.fieldType) {
            2 -> {
                // Default case for single line text field
                if (sequenceDetails.fieldName.equals("Email Address")) {
                    textFieldView.etValue.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                } else {
                    textFieldView.etValue.inputType = InputType.TYPE_CLASS_TEXT
                }
                if (sequenceDetails.fieldName.equals("Phone Number")) {
                    textFieldView.etValue.inputType =
                        InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL
                    // setFilters swaps the whole filter array, so from here on only numberFilter
                    // applies, blocking "," and ".".
                    textFieldView.etValue.setFilters(arrayOf(numberFilter))
                }
            }
            4 -> {
                // Case to handle number field
                textFieldView.etValue.inputType =
                    InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL
                textFieldView.etValue.setFilters(arrayOf(numberFilter))
            }
        }

        // Add view to parent layout
        profileLinearLayout.addView(textFieldView)
    }

    // Show GUI for contact details tab
    private fun showContactDetailsTab() {
        txtFilter.setTextColor(
            ContextCompat.getColor(
                this,
                R.color.colorLightThemeSubTextColor
            )
        )
        txtContactDetails.setTextColor(
            ContextCompat.getColor(
                this,
                R.color.white
            )
        )
        updateTabBackgrounds(selectedColor, unSelectedColor, txtContactDetails, txtFilter)
        profileLinearLayout.visibility = View.VISIBLE
        optionsConstraintSet.visibility = View.GONE
    }

    // Show alert when there is no field available
    private fun showNoFieldsMessage(shouldShow: Boolean) {
        // Shows the same fixed text through showMessage whatever argument is passed.
        showMessage("No Filter fields available")
    }

    // show offline layout
    private fun setOfflineVisible(isVisible: Boolean) {
        // Toggles only offlineContent; no rows are built on this path, so apply stays inert.
        offlineContent.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    // Load fields from server
    private fun loadCustomFields() {
        // Offline at start means no request and no rows. Online, "user_type" is posted, the
        // progress bar is shown, and the LiveData result is observed for this activity's
        // lifecycle.
        if (isInternetAvailable(this)) {
            requestParams.put("user_type", "3")
            loadingProgressBar!!.showProgress()
            reportViewModel.getCustomFieldsUserCoursesList(requestParams).observe(this, {
                // Hides progress on every result, including a null one, where nothing else
                // happens.
                loadingProgressBar?.hideProgress()
                var showNoFields = false
                if (it != null) {
                    // status true builds the rows and fills the category and line-manager lists;
                    // any other status stores the response and shows the no-fields message.
                    if (it.status == true) {
                        // On callback, initialize field builder
                        onFieldsLoaded(it.reports?.sequenceDetails!!)
                        // Course category
                        for (k in it.reports?.allCategories?.indices!!) {
                            // Neither list is cleared first, so each emission from the observer
                            // appends its entries again.
                            categoryList.add(it.reports?.allCategories?.get(k)?.id.toString() + ',' + (it.reports?.allCategories?.get(k)?.categoryName))
                            Log.e("array", categoryList.toString())
                        }
                        // Line managers
                        for (k in it.reports?.managers?.indices!!) {
                            // Each entry joins the manager id and lFirstName with a comma;
                            // ReportCatalogFilterDialog receives these strings as they are.
                            lineManagerList.add(it.reports?.managers?.get(k)?.id.toString() + ',' + (it.reports?.managers?.get(k)?.lFirstName))
                            Log.e("array", lineManagerList.toString())
                        }
                    } else {
                        showNoFields = true
                        // Set only on the failure path; the success path never assigns this
                        // lateinit property.
                        userCourseReportCustomFields = it
                    }

                    if (showNoFields) {
                        showNoFieldsMessage(false)
                    }
                }
            })
        } else {
            setOfflineVisible(true)
        }
    }

    // Method called on success of custom field API
    private fun onFieldsLoaded(sequenceDetails: ArrayList<SequenceDetails>) {
        // Build fields based on meta data
        this.sequenceDetails = sequenceDetails
        buildFilterFields(sequenceDetails)
        loadingProgressBar?.hideProgress()
    }

    var defaultOrientation = ""

    val blockCharacterSet = ","
    val blockCharacterSetNumber = ",."

    /**
     * Returning "" drops the inserted text, and null keeps it. The test asks whether the whole
     * inserted text is a substring of the block set. A typed "," is dropped, while a pasted "a,b"
     * is kept because "," does not contain "a,b".
     */
    val filter: InputFilter =
        InputFilter { source, start, end, dest, dstart, dend ->
            if (source != null && blockCharacterSet.contains(source.toString())) {
                return@InputFilter ""
            }
            null
        }

    /**
     * Same substring rule with ",." as the set: a typed "," or "." is dropped, and so is a pasted
     * ",." as one piece.
     */
    val numberFilter: InputFilter =
        InputFilter { source, start, end, dest, dstart, dend ->
            if (source != null && blockCharacterSetNumber.contains(source.toString())) {
                return@InputFilter ""
            }
            null
        }

    /**
     * The three flags tell the caller which action closed the screen; every path returns RESULT_OK
     * with the current filterJson, even clear and back.
     */
    private fun finishWithResult(isBackButtonClicked: Boolean, isClearButtonClicked: Boolean, isSubmitButtonClicked: Boolean) {
        val intent = Intent()
        intent.putExtra("intent_filter_json", filterJson.toString())
        intent.putExtra("is_clear_button_clicked", isClearButtonClicked)
        intent.putExtra("is_submit_button_clicked", isSubmitButtonClicked)
        intent.putExtra("is_back_button_clicked", isBackButtonClicked)
        intent.putExtra("progress_state", courseStatus)

        // Save in shared preference
        val gson = Gson()
        // Gson serialises the JSONObject instance itself, so the stored preference string need not
        // match filterJson.toString() in the Intent.
        val json = gson.toJson(filterJson)
        SharedPreferenceUtil.writeString("reportfilter_search_params", json)

        // The result must be set before finishing. super.onBackPressed bypasses the override here,
        // so finishWithResult does not call itself again.
        setResult(Activity.RESULT_OK, intent)
        super.onBackPressed()
        // Applied after finishing so that the closing screen slides out to the right with no enter
        // animation.
        overridePendingTransition(0, R.anim.fab_slide_out_to_right)
    }

    // Update tabs
    private fun updateTabBackgrounds(
        selectedBackground: Drawable,
        unSelectedBackground: Drawable,
        selectedTab: TextView,
        unSelectedTab: TextView
    ) {
        // Only swaps drawables; callers set the text colours separately.
        selectedTab.background = selectedBackground
        unSelectedTab.background = unSelectedBackground
    }

    // Setup header
    private fun setupHeader() {
        // Header View
        txtHeaderTitle.text = getLabelMap()["advanced_filter"]
        imgBack.setOnClickListener(this)
    }

    // Show tab color
    private fun showTabColors() {
        // Applies the same colours as showContactDetailsTab but leaves panel visibility alone.
        updateTabBackgrounds(selectedColor, unSelectedColor, txtContactDetails, txtFilter)
        txtFilter.setTextColor(
            ContextCompat.getColor(
                this,
                R.color.colorLightThemeSubTextColor
            )
        )
        txtContactDetails.setTextColor(
            ContextCompat.getColor(
                this,
                R.color.white
            )
        )
    }

    // Open filter dialog
    private fun openFilterDialog(type: String) {
        // The type string picks the dialog and its list; any other string opens nothing.
        when (type) {
            "status" -> {
                val customAlertDialog =
                    FilterCourseDialog(
                        this,
                        enableList,
                        type,
                        object : FilterCourseDialog.FilterDialogListener {
                            // Stores and shows the picked label; the mapping to a filter value
                            // happens only in applyFilters.
                            override fun onFilterSelected(item: String, position: Int) {
                                selectedStatus = item
                                Log.e("position ???", position.toString())
                                Log.e("selectedStatusId 2", selectedStatus.toString())
                                txtStatus.text = item.toString()
                            }
                        })

                val window: Window? = customAlertDialog.window
                val wlp = WindowManager.LayoutParams()
                wlp.copyFrom(window?.attributes)
                wlp.width = WindowManager.LayoutParams.FILL_PARENT
                wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
                val inset = InsetDrawable(ColorDrawable(Color.TRANSPARENT), 60)
                customAlertDialog.window!!.setBackgroundDrawable(inset)
                customAlertDialog.show()
                window?.attributes = wlp
            }
            "course_type" -> {
                val customAlertDialog =
                    FilterCourseDialog(
                        this,
                        courseTypeList,
                        type,
                        object : FilterCourseDialog.FilterDialogListener {
                            override fun onFilterSelected(item: String, position: Int) {
                                // Toggles the picked type in a comma-separated text. Starting
                                // empty, Elearner gives "Elearner", then Webinar gives "Elearner,
                                // Webinar", and Webinar again matches ", Webinar" and leaves
                                // "Elearner". When the picked type is first, "Elearner, " is
                                // removed instead, leaving "Webinar".
                                if (selectedCourseTypeText == "") {
                                    txtCourseType.text = item.toString()
                                    selectedCourseTypeText = txtCourseType.text.toString()

                                } else if (selectedCourseTypeText.contains(item)) {
                                    // Selecting an already chosen type removes it from the list
                                    var text = txtCourseType.text.toString()
                                    if (selectedCourseTypeText.contains(", $item")) {
                                        for (element: Char in item) {
                                            text = text.replace(", $item", "")
                                            txtCourseType.text = text
                                            selectedCourseTypeText = txtCourseType.text.toString()
                                        }
                                    } else if (selectedCourseTypeText.contains("$item,")) {
                                        for (element: Char in item) {
                                            text = text.replace("$item, ", "")
                                            txtCourseType.text = text
                                            selectedCourseTypeText = txtCourseType.text.toString()
                                        }
                                    } else if (selectedCourseTypeText == item) {
                                        text = text.replace(item, "")
                                        txtCourseType.text = text
                                        selectedCourseTypeText = txtCourseType.text.toString()
                                    }

                                }
                                else {
                                    txtCourseType.text = selectedCourseTypeText + ", " + item
                                    selectedCourseTypeText = txtCourseType.text.toString()

                                }
                                // The label maps to a fixed id before the add-or-remove step
                                // below, which stores or removes this id.
                                if (item == "Elearner") {
                                    selectedCourseTypeId = "0"
                                } else if (item == "Classroom") {
                                    selectedCourseTypeId = "1"
                                } else if (item == "Webinar") {
                                    selectedCourseTypeId = "2"
                                } else if (item == "Learning Path") {
                                    selectedCourseTypeId = "3"
                                }
                                // Each pick that adds a type appends its id under the next index,
                                // and a pick that removes it drops its id. Picking Elearner and
                                // then Webinar gives {"0":"0","1":"2"}. courseTypeJson is not
                                // cleared anywhere on this screen.
                                if (selectedCourseTypeText.contains(item)) {
                                    courseTypeJson.put(
                                        courseTypeCount.toString(),
                                        selectedCourseTypeId
                                    )
                                    courseTypeCount += 1
                                } else {
                                    removeSelectionValue(courseTypeJson, selectedCourseTypeId)
                                }
                            }
                        })

                val window: Window? = customAlertDialog.window
                val wlp = WindowManager.LayoutParams()
                wlp.copyFrom(window?.attributes)
                wlp.width = WindowManager.LayoutParams.FILL_PARENT
                wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
                val inset = InsetDrawable(ColorDrawable(Color.TRANSPARENT), 60)
                customAlertDialog.window!!.setBackgroundDrawable(inset)
                customAlertDialog.show()
                window?.attributes = wlp
            }
            "l_manager" -> {
                val customAlertDialog =
                    ReportCatalogFilterDialog(this, lineManagerList, object : ReportCatalogFilterDialog.FilterDialogListener {
                            override fun onSelected(selectedValue: String, selectedKey: String) {

                                if (selectedLineManagerText == "") {
                                    txtLineManager.text = selectedValue.toString()
                                    selectedLineManagerText = txtLineManager.text.toString()
                                } else if (selectedLineManagerText.split(", ").contains(selectedValue)) {
                                    // Selecting an already chosen manager removes it from the list
                                    var text = txtLineManager.text.toString()
                                    if (selectedLineManagerText.contains(", $selectedValue")) {
                                        for (element: Char in selectedValue) {
                                            // Removes the exact name and rejoins the rest, e.g.
                                            // "X, Y, Z" with Y picked again gives "X, Z".
                                            text = text.split(", ").filter { it != selectedValue }.joinToString(", ")
                                            txtLineManager.text = text
                                            selectedLineManagerText = txtLineManager.text.toString()
                                        }
                                    } else if (selectedLineManagerText.contains("$selectedValue,")) {
                                        for (element: Char in selectedValue) {
                                            text = text.split(", ").filter { it != selectedValue }.joinToString(", ")
                                            txtLineManager.text = text
                                            selectedLineManagerText = txtLineManager.text.toString()
                                        }
                                    } else if (selectedLineManagerText == selectedValue) {
                                        // Clears the text when the only remaining manager is
                                        // picked again.
                                        text = text.replace(selectedValue, "")
                                        txtLineManager.text = text
                                        selectedLineManagerText = txtLineManager.text.toString()
                                    }

                                } else {
                                    txtLineManager.text =
                                        selectedLineManagerText + ", " + selectedValue
                                    selectedLineManagerText = txtLineManager.text.toString()
                                }
                                // This uses the same add-or-remove rule as course types: the
                                // dialog's selectedKey is stored under the next index, in pick order.
                                if (selectedLineManagerText.split(", ").contains(selectedValue)) {
                                    lineManagerJson.put(
                                        lineManagerCount.toString(),
                                        selectedKey
                                    )
                                    lineManagerCount += 1
                                } else {
                                    removeSelectionValue(lineManagerJson, selectedKey)
                                }
                            }
                        })
                // Same window setup as the other dialogs, reading customAlertDialog.window each
                // time instead of a local.
                val wlp = WindowManager.LayoutParams()
                wlp.copyFrom(customAlertDialog.window?.attributes)
                wlp.width = WindowManager.LayoutParams.FILL_PARENT
                wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
                val inset = InsetDrawable(ColorDrawable(Color.TRANSPARENT), 60)
                customAlertDialog.window!!.setBackgroundDrawable(inset)
                customAlertDialog.show()
                customAlertDialog.window?.attributes = wlp

            }
            "request_type" -> {
                val customAlertDialog =
                    FilterCourseDialog(
                        this,
                        requestTypeList,
                        type,
                        object : FilterCourseDialog.FilterDialogListener {
                            override fun onFilterSelected(item: String, position: Int) {
                                // Shows and stores the label; applyFilters maps it to "0", "1" or
                                // "2".
                                txtRequestType.text = item
                                selectedRequestType = item
                            }
                        })

                val window: Window? = customAlertDialog.window
                val wlp = WindowManager.LayoutParams()
                wlp.copyFrom(window?.attributes)
                wlp.width = WindowManager.LayoutParams.FILL_PARENT
                wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
                val inset = InsetDrawable(ColorDrawable(Color.TRANSPARENT), 60)
                customAlertDialog.window!!.setBackgroundDrawable(inset)
                customAlertDialog.show()
                window?.attributes = wlp
            }
            "criteria" -> {
                val customAlertDialog =
                    FilterCourseDialog(
                        this,
                        criteriaList,
                        type,
                        object : FilterCourseDialog.FilterDialogListener {
                            override fun onFilterSelected(item: String, position: Int) {
                                // The criteria value is the upper-cased label text itself, and
                                // applyFilters stores that text unchanged.
                                selectedCriteriaId = item
                                txtCriteria.text = selectedCriteriaId
                            }
                        })

                val window: Window? = customAlertDialog.window
                val wlp = WindowManager.LayoutParams()
                wlp.copyFrom(window?.attributes)
                wlp.width = WindowManager.LayoutParams.FILL_PARENT
                wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
                val inset = InsetDrawable(ColorDrawable(Color.TRANSPARENT), 60)
                customAlertDialog.window!!.setBackgroundDrawable(inset)
                customAlertDialog.show()
                window?.attributes = wlp
            }
        }
    }

    // Submit all filters
    private fun applyFilters() {

        // postParams gathers values per techName alongside filterJson; only filterJson reaches the
        // result.
        val postParams: HashMap<String, String?> = HashMap()
        val newJSON: HashMap<String, String?> = HashMap()
        // Add is mobile app flag
        postParams["is_mobile_app"] = "1"
        var isMandatoryMissing = false

        // Parse all fields
        for (sequenceDetails in fieldDetailList) {
            if (sequenceDetails.techName.equals("l_manager")) {
                continue
            }
            when (sequenceDetails.fieldType) {
                0 -> {
                }
                // An empty text row always ends as "" in filterJson and does not set
                // isMandatoryMissing; only an invalid mandatory email does that.
                2, 3, 4 -> {
                    var fieldView: View? = null
                    // Lookup is by the fieldName tag set when the row was built; a row that is not
                    // found is skipped.
                    try {
                        fieldView =
                            profileLinearLayout.findViewWithTag(sequenceDetails.fieldName)
                    } catch (e: Exception) {
                        // View lookup failures are ignored
                    }

                    if (fieldView != null) {
                        // Check for empty value and the mandatory flag
                        if (fieldView.etValue.text.isNullOrEmpty()) {
                            if (sequenceDetails.isMandatory == "1") {
                                if (filterJson.has(sequenceDetails.techName)) {
                                    filterJson.remove(sequenceDetails.techName)
                                }
                            } else {
                                postParams["${sequenceDetails.techName}"] = ""
                                if (filterJson.has(sequenceDetails.techName)) {
                                    filterJson.remove(sequenceDetails.techName)
                                }
                            }
                            filterJson.put(sequenceDetails.techName, "")
                        } else {
                            // If valid value is present, remove error and add it to global map
                            if (!sequenceDetails.fieldName.equals("Email Address")) {
                                fieldView.etValue.error = null
                                if (filterJson.has(sequenceDetails.techName)) {
                                    filterJson.remove(sequenceDetails.techName)
                                }
                                filterJson.put(
                                    sequenceDetails.techName,
                                    fieldView.etValue.text.toString()
                                )
                                postParams["${sequenceDetails.techName}"] =
                                    fieldView.etValue.text.toString()
                            } else {
                                // Email field also needs a valid email address
                                if (isValidEmail(fieldView.etValue.text)) {
                                    postParams["${sequenceDetails.techName}"] =
                                        fieldView.etValue.text.toString()
                                    if (filterJson.has(sequenceDetails.techName)) {
                                        filterJson.remove(sequenceDetails.techName)
                                    }
                                    filterJson.put(
                                        sequenceDetails.techName,
                                        fieldView.etValue.text.toString()
                                    )
                                } else {
                                    if (sequenceDetails.isMandatory == "1") {
                                        fieldView.etValue.error = "editProfile.results.errorMessages.ValidEmailError"
                                        isMandatoryMissing = true
                                        if (filterJson.has(sequenceDetails.techName)) {
                                            filterJson.remove(sequenceDetails.techName)
                                        }
                                        filterJson.put(sequenceDetails.techName, "")
                                    }
                                }
                            }
                        }
                    }
                }
                1, 5 -> {
                    // Option and date values were already written into filterJson by their pick
                    // listeners. The field's view is looked up in profileLinearLayout by its tag.
                    val fieldView: View? = profileLinearLayout.findViewWithTag(sequenceDetails.fieldName)
                    // Check mandatory flag
                    if (sequenceDetails.isMandatory == "1") {
                        // optString returns "" both for an unpicked option and for a missing key,
                        // so either counts as missing.
                        if (filterJson.optString(sequenceDetails.techName).isEmpty()) {
                            // If yes then show error
                            fieldView?.txtError1?.text =
                                String.format(
                                    getLabelMap()["please_select_option_for"].toString(),
                                    sequenceDetails.fieldName
                                )
                            // The error text is the "please_select_option_for" label formatted
                            // with the field name and shown on that row.
                            fieldView?.txtError1?.visibility = View.VISIBLE
                            isMandatoryMissing = true
                        } else {
                            fieldView?.txtError1?.visibility = View.GONE
                        }
                    } else {
                        // If not -> set blank string as value for the tech name to the map
                        postParams["${sequenceDetails.techName}"] = ""
                    }
                }
            }
        }

        // Criteria (drop down close)
        if (txtCriteria.text.toString().trim().isNotEmpty() && !txtCriteria.text.toString().trim()
                .isBlank() && txtCriteria.text.toString().trim() != getLabelMap()["select"]
        ) {
            if (filterJson.has(AppConstants.CRITERIA)) {
                filterJson.remove(AppConstants.CRITERIA)
            }
            filterJson.put(AppConstants.CRITERIA, txtCriteria.text.toString().trim())
        } else {
            if (filterJson.has(AppConstants.CRITERIA)) {
                filterJson.remove(AppConstants.CRITERIA)
            }
            filterJson.put(AppConstants.CRITERIA, "")
        }

        // Line Manager (drop down close)
        if (txtLineManager.text.toString().trim().isNotEmpty() && !txtLineManager.text.toString().trim()
                .isBlank() && txtLineManager.text.toString().trim() != getLabelMap()["select"]
        ) {
            if (filterJson.has(AppConstants.LINE_MANAGERS)) {
                filterJson.remove(AppConstants.LINE_MANAGERS)
            }
            // Stores the JSON object as a string value, e.g. "{\"0\":\"5\"}", so a reader must
            // parse the value a second time.
            filterJson.put(AppConstants.LINE_MANAGERS, lineManagerJson.toString())
        } else {
            if (filterJson.has(AppConstants.LINE_MANAGERS)) {
                filterJson.remove(AppConstants.LINE_MANAGERS)
            }
            filterJson.put(AppConstants.LINE_MANAGERS, "")
        }


        // Status (drop down close)
        if (txtStatus.text.toString().trim().isNotEmpty() && !txtStatus.text.toString().trim()
                .isBlank() && txtStatus.text.toString().trim() != getLabelMap()["select"]
        ) {
            // Writes "" first, and each branch below then replaces it. "Enable" gives "y",
            // "Disable" gives "n", "Both" gives "both", and anything else gives "".
            filterJson.put(AppConstants.L_STATUS, "")
            if (selectedStatus == "Enable") {
                if (filterJson.has(AppConstants.L_STATUS)) {
                    filterJson.remove(AppConstants.L_STATUS)
                }
                filterJson.put(AppConstants.L_STATUS, "y")
            } else if (selectedStatus == "Disable") {
                if (filterJson.has(AppConstants.L_STATUS)) {
                    filterJson.remove(AppConstants.L_STATUS)
                }
                filterJson.put(AppConstants.L_STATUS, "n")
            } else if (selectedStatus == "Both") {
                if (filterJson.has(AppConstants.L_STATUS)) {
                    filterJson.remove(AppConstants.L_STATUS)
                }
                filterJson.put(AppConstants.L_STATUS, "both")
            } else {
                if (filterJson.has(AppConstants.L_STATUS)) {
                    filterJson.remove(AppConstants.L_STATUS)
                }
                filterJson.put(AppConstants.L_STATUS, "")
            }
        } else {
            filterJson.put(AppConstants.L_STATUS, "")
        }

        // Request Type (drop down close)
        if (txtRequestType.text.toString().trim().isNotEmpty() && !txtRequestType.text.toString().trim()
                .isBlank() && txtRequestType.text.toString().trim() != getLabelMap()["select"]
        ) {
            // Each branch compares selectedRequestType with a label from requestTypeList: "System
            // Certification" gives "0", "External Certification" gives "1" and "Archieved
            // Certification" gives "2". An unmatched label, or no pick at all, also gives "0".
            if (selectedRequestType == "System Certification") {
                if (filterJson.has(AppConstants.REQUEST_TYPE)) {
                    filterJson.remove(AppConstants.REQUEST_TYPE)
                }
                filterJson.put(AppConstants.REQUEST_TYPE, "0")
            } else if (selectedRequestType == "External Certification") {
                if (filterJson.has(AppConstants.REQUEST_TYPE)) {
                    filterJson.remove(AppConstants.REQUEST_TYPE)
                }
                filterJson.put(AppConstants.REQUEST_TYPE, "1")
            } else if (selectedRequestType == "Archieved Certification") {
                if (filterJson.has(AppConstants.REQUEST_TYPE)) {
                    filterJson.remove(AppConstants.REQUEST_TYPE)
                }
                filterJson.put(AppConstants.REQUEST_TYPE, "2")
            } else {
                if (filterJson.has(AppConstants.REQUEST_TYPE)) {
                    filterJson.remove(AppConstants.REQUEST_TYPE)
                }
                filterJson.put(AppConstants.REQUEST_TYPE, "0")
            }
        } else {
            filterJson.put(AppConstants.REQUEST_TYPE, "0")
        }

        // Certificate Name (edit text)
        if (etCertificateName.text.toString().trim().isNotEmpty() && !etCertificateName.text.toString().trim()
                .isBlank() && etCertificateName.text.toString().trim() != getLabelMap()["select"]
        ) {
            if (filterJson.has(AppConstants.CERTIFICATE_NAME)) {
                filterJson.remove(AppConstants.CERTIFICATE_NAME)
            }
            // Stores the trimmed text, e.g. "  Fire Safety " becomes "Fire Safety".
            filterJson.put(AppConstants.CERTIFICATE_NAME, etCertificateName.text.toString().trim())
        } else {
            if (filterJson.has(AppConstants.CERTIFICATE_NAME)) {
                filterJson.remove(AppConstants.CERTIFICATE_NAME)
            }
            filterJson.put(AppConstants.CERTIFICATE_NAME, "")
        }

        // Course Learning Path Name
         if (etCourseLearningPathName.text.toString().trim().isNotEmpty() && !etCourseLearningPathName.text.toString().trim()
                .isBlank() && etCourseLearningPathName.text.toString().trim() != getLabelMap()["select"]
        ) {
             if (filterJson.has(AppConstants.COURSE_NAME)) {
                 filterJson.remove(AppConstants.COURSE_NAME)
             }
             filterJson.put(AppConstants.COURSE_NAME, etCourseLearningPathName.text.toString().trim())
         } else {
             if (filterJson.has(AppConstants.COURSE_NAME)) {
                 filterJson.remove(AppConstants.COURSE_NAME)
             }
             filterJson.put(AppConstants.COURSE_NAME, "")
         }

        // Course Type (menu option with check box)
        if (txtCourseType.text.toString().trim().isNotEmpty() && !txtCourseType.text.toString()
                .trim().isBlank() && txtCourseType.text.toString().trim() != getLabelMap()["select"]
        ) {
            if (filterJson.has(AppConstants.COURSE_TYPE)) {
                filterJson.remove(AppConstants.COURSE_TYPE)
            }
            // Like LINE_MANAGERS, the value is courseTypeJson's string form, e.g.
            // "{\"0\":\"0\",\"1\":\"2\"}".
            filterJson.put(AppConstants.COURSE_TYPE, courseTypeJson.toString())
        } else {
            if (filterJson.has(AppConstants.COURSE_TYPE)) {
                filterJson.remove(AppConstants.COURSE_TYPE)
            }
            filterJson.put(AppConstants.COURSE_TYPE, "")
        }

        // Certificate Number (edit text)
        if (etUniqueCertificateName.text.toString().trim().isNotEmpty() && !etUniqueCertificateName.text.toString().trim()
                .isBlank() && etUniqueCertificateName.text.toString().trim() != getLabelMap()["select"]
        ) {
            if (filterJson.has(AppConstants.CERTIFICATE_NUMBER)) {
                filterJson.remove(AppConstants.CERTIFICATE_NUMBER)
            }
            filterJson.put(AppConstants.CERTIFICATE_NUMBER, etUniqueCertificateName.text.toString().trim())
        } else {
            if (filterJson.has(AppConstants.CERTIFICATE_NUMBER)) {
                filterJson.remove(AppConstants.CERTIFICATE_NUMBER)
            }
            filterJson.put(AppConstants.CERTIFICATE_NUMBER, "")
        }

        // Issued Date From (text view with date picker)
        if (txtIssuedFromDate.text.toString().trim().isNotEmpty() && !txtIssuedFromDate.text.toString()
                .trim().isBlank() && txtIssuedFromDate.text.toString()
                .trim() != getLabelMap()["from"]
        ) {
            if (filterJson.has(AppConstants.ISSUED_FROM_DATE)) {
                filterJson.remove(AppConstants.ISSUED_FROM_DATE)
            }
            filterJson.put(AppConstants.ISSUED_FROM_DATE, txtIssuedFromDate.text.toString().trim())
        } else {
            if (filterJson.has(AppConstants.ISSUED_FROM_DATE)) {
                filterJson.remove(AppConstants.ISSUED_FROM_DATE)
            }
            filterJson.put(AppConstants.ISSUED_FROM_DATE, "")
        }

        // Issued Date To
        if (txtIssuedToDate.text.toString().trim().isNotEmpty() && !txtIssuedToDate.text.toString()
                .trim().isBlank() && txtIssuedToDate.text.toString()
                .trim() != getLabelMap()["to"]
        ) {
            if (filterJson.has(AppConstants.ISSUED_TO_DATE)) {
                filterJson.remove(AppConstants.ISSUED_TO_DATE)
            }
            filterJson.put(AppConstants.ISSUED_TO_DATE, txtIssuedToDate.text.toString().trim())
        } else {
            if (filterJson.has(AppConstants.ISSUED_TO_DATE)) {
                filterJson.remove(AppConstants.ISSUED_TO_DATE)
            }
            filterJson.put(AppConstants.ISSUED_TO_DATE, "")
        }

        // Valid From Date
        if (txtValidityFromDate.text.toString().trim().isNotEmpty() && !txtValidityFromDate.text.toString()
                .trim().isBlank() && txtValidityFromDate.text.toString()
                .trim() != getLabelMap()["from"]
        ) {
            if (filterJson.has(AppConstants.VALIDITY_FROM_DATE)) {
                filterJson.remove(AppConstants.VALIDITY_FROM_DATE)
            }
            filterJson.put(AppConstants.VALIDITY_FROM_DATE, txtValidityFromDate.text.toString().trim())
        } else {
            if (filterJson.has(AppConstants.VALIDITY_FROM_DATE)) {
                filterJson.remove(AppConstants.VALIDITY_FROM_DATE)
            }
            filterJson.put(AppConstants.VALIDITY_FROM_DATE, "")
        }

        // Valid To Date
        if (txtValidityToDate.text.toString().trim().isNotEmpty() && !txtValidityToDate.text.toString()
                .trim().isBlank() && txtValidityToDate.text.toString()
                .trim() != getLabelMap()["to"]
        ) {
            if (filterJson.has(AppConstants.VALIDITY_TO_DATE)) {
                filterJson.remove(AppConstants.VALIDITY_TO_DATE)
            }
            filterJson.put(AppConstants.VALIDITY_TO_DATE, txtValidityToDate.text.toString().trim())
        } else {
            if (filterJson.has(AppConstants.VALIDITY_TO_DATE)) {
                filterJson.remove(AppConstants.VALIDITY_TO_DATE)
            }
            filterJson.put(AppConstants.VALIDITY_TO_DATE, "")
        }

        // These keys are always written as "", so the result carries them even though this screen
        // has no control for them.
        filterJson.put(AppConstants.CHART_ID, "")
        filterJson.put(AppConstants.SECTOR, "")
        filterJson.put("l_city", "")
        filterJson.put("l_cntry", "")
        filterJson.put("l_state", "")

        Log.e("Filter json",filterJson.toString())
        // When a mandatory value is missing, the rows tab is brought forward so its errors are
        // visible, and the screen stays open. filterJson keeps the values written during this
        // pass.
        if (isMandatoryMissing) {
            showContactDetailsTab()
            return
        }
        finishWithResult(false, false, true)

    }

    /**
     * Rotation 0 or 180 gives the portrait string and 90 or 270 the landscape string. The window
     * service must be present, or the !! throws.
     */
    fun getScreenOrientation(context: Context): String {
        val wm: WindowManager? = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val screenOrientation: String
        val rotation = wm!!.defaultDisplay.orientation
        screenOrientation = if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            "SCREEN_ORIENTATION_PORTRAIT"
        } else {
            "SCREEN_ORIENTATION_LANDSCAPE"
        }
        return screenOrientation
    }

    /**
     * Back also returns RESULT_OK with the current filterJson, flagged as a back action.
     */
    override fun onBackPressed() {
        finishWithResult(true, false, false)
    }

    override fun onClick(view: View?) {
        // Click listener
        when (view) {
            txtContactDetails -> {
                showContactDetailsTab()
            }
            // Shows the fixed controls in optionsConstraintSet and hides the server-driven rows,
            // mirroring showContactDetailsTab.
            txtFilter -> {
                // Set filter tab
                txtContactDetails.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.colorLightThemeSubTextColor
                    )
                )
                txtFilter.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.white
                    )
                )
                updateTabBackgrounds(selectedColor, unSelectedColor, txtFilter, txtContactDetails)
                profileLinearLayout.visibility = View.GONE
                optionsConstraintSet.visibility = View.VISIBLE
            }
            imgBack -> {
                onBackPressed()
            }
            btnCancel -> {
                // Returns with the clear flag but leaves filterJson as it is, so the caller
                // receives its current content.
                finishWithResult(false, true, false)

            }
            // Status
            txtStatus -> {
                openFilterDialog("status")
            }
            // Course Type
            txtCourseType -> {
                openFilterDialog("course_type")
            }
            // Request Type
            txtRequestType -> {
                openFilterDialog("request_type")
            }

            txtLineManager -> {
                openFilterDialog("l_manager")
            }

            // Validity Date From
            txtValidityFromDate -> {
                // No listener is passed; applyFilters later reads the chosen date from this
                // TextView's text.
                showDatePicker(
                    "",
                    txtValidityFromDate,
                    null
                )
            }
            // Validity Date To
            txtValidityToDate -> {
                showDatePicker(
                    "",
                    txtValidityToDate,
                    null
                )
            }
            // Issued Date From
            txtIssuedFromDate -> {
                showDatePicker(
                    "",
                    txtIssuedFromDate,
                    null
                )
            }
            // Issued Date To
            txtIssuedToDate -> {
                showDatePicker(
                    "",
                    txtIssuedToDate,
                    null
                )
            }
            // Criteria
            txtCriteria -> {
                openFilterDialog("criteria")
            }

        }
    }
}
