/*
 * Collects filter choices for a users-and-courses report and hands them back to the calling screen
 * as one JSON string. On create, initViews labels the fixed filter controls, fills their choice
 * lists and asks ReportViewModel for the custom field definitions. buildFilterFields then inflates
 * one input row per definition into profileLinearLayout, tagged by its field name, and
 * collectFilters later finds each row again through that tag. Picker dialogs on the fixed controls
 * toggle entries in comma-separated display text and in per-filter JSONObject selections.
 * filterJson is the shared state: field callbacks and collectFilters write into it, and
 * finishWithResult sends it back in the result intent and stores a copy in shared preferences.
 */
package com.prilatec.learninghub.reports.views

import android.app.Activity
import android.app.Dialog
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
import com.prilatec.learninghub.models.reports.UserCourseReportFields
import com.prilatec.learninghub.reports.viewmodels.ReportViewModel
import com.prilatec.learninghub.utils.AppConstants
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.brandColor
import com.prilatec.learninghub.utils.isInternetAvailable
import com.prilatec.learninghub.utils.isValidEmail
import com.google.gson.Gson
import org.json.JSONObject
import java.util.Locale

class FilterUsersCourseReportActivity : BaseActivity(), View.OnClickListener {

    /**
     * Holds the list last passed to onFieldDetailsLoaded; buildFilterFields keeps its own copy in
     * fieldDetailList, and that copy is what collectFilters walks.
     */
    private var sequenceDetailList: ArrayList<SequenceDetails>?=null
    private var progressBar: LoadingProgressBar? = null
    /**
     * Request body for getCustomFieldsUserCoursesList; loadCustomFields puts its two fixed keys
     * into it before each request.
     */
    private var requestParams: JSONObject = JSONObject()
    /**
     * The filter returned to the caller, keyed by each custom field's techName or by AppConstants
     * keys. Values are strings, and multi-select filters are stored as the string form of their
     * selection object, so they arrive as text rather than as nested JSON.
     */
    private var filterJson : JSONObject = JSONObject()
    private lateinit var reportViewModel: ReportViewModel
    /**
     * Assigned only when the custom field response has a status other than true, so reading it on
     * any other path throws UninitializedPropertyAccessException.
     */
    lateinit var userCourseReportCustomFields : UserCourseReportFields
    var defaultOrientation = ""

    /**
     * Holds the text picked in the status dialog. collectFilters maps "Enable" to "y" and
     * "Disable" to "n"; the starting "0" matches no mapping and gives "".
     */
    private var selectedStatusValue = "0"
    /**
     * Sent back as the progress_state extra by finishWithResult.
     */
    var courseStatus = ""
    /**
     * The course status dialog first sets this to the picked text and then replaces it with that
     * status's numeric code before the code is stored.
     */
    private var selectedCourseStatusId = "0"
    private var selectedStatusText = ""
    /**
     * Code of the course type picked most recently: "0" for Elearner, "1" for Classroom, "2" for
     * Webinar.
     */
    private var selectedCourseType = "0"
    private var selectedCriteria = ""
    private var selectedCriteriaId = "0"
    var lineManagerId = ""
    /**
     * Each of these four mirrors the current text of its multi-select TextView, with items joined
     * by ", ". An empty string means nothing is picked, and the next pick then replaces the text
     * instead of appending to it.
     */
    private var selectedCourseTypeText = ""
    private var selectedCourseStatusText = ""
    private var selectedCourseCategoryText = ""
    private var selectedLineManagerText = ""
    /**
     * Next key for each selection object. The counters only go up and are never reset, so keys can
     * have gaps: picking A then B and then picking A again leaves the single entry {"1": code of
     * B}.
     */
    private  var courseTypeIndex=0
    private  var courseStatusIndex=0
    private  var courseCategoryIndex=0
    private  var lineManagerIndex=0

    val courseTypeMap:HashMap<String, String> = HashMap()
    val courseStatusMap:HashMap<String, String> = HashMap()
    val courseCatagoryMap:HashMap<String, String> = HashMap()

    /**
     * Each maps counter keys to the code or key of a picked item. collectFilters stores its
     * toString() under the matching filter key, but only while the related TextView shows a
     * selection.
     */
    private var courseTypeSelection: JSONObject = JSONObject()
    private var courseStatusSelection: JSONObject = JSONObject()
    private var courseCategorySelection: JSONObject = JSONObject()
    private var lineManagerSelection: JSONObject = JSONObject()

    /**
     * Choice lists for the picker dialogs. initViews fills the fixed ones. loadCustomFields fills
     * courseListArray and managerList with "id,name" strings for ReportCatalogFilterDialog.
     */
    private  var criteriaArray : ArrayList<String> = ArrayList()
    private  var courseStatusArray : ArrayList<String> = ArrayList()
    private  var courseTypeArray : ArrayList<String> = ArrayList()
    private  var statusListArray : ArrayList<String> = ArrayList()
    private  var courseListArray : ArrayList<String> = ArrayList()
    private  var managerList : ArrayList<String> = ArrayList()

    /**
     * Tab backgrounds built in initViews: brand-tinted for the active tab and white for the other.
     * applyTabColors swaps which TextView gets which.
     */
    lateinit var selectedColor: Drawable
    lateinit var unSelectedColor: Drawable
    /**
     * Assigned in buildFilterFields. The Apply listener that calls collectFilters is installed
     * only after this assignment, so collectFilters never sees it uninitialized.
     */
    lateinit var fieldDetailList: ArrayList<SequenceDetails>

    /**
     * Builds a row for fieldType 5. Tapping the row opens the date picker and stores the picked
     * date string under the field's techName.
     */
    private fun addSingleDropDownField(data: SequenceDetails) {


        // Seeding "" makes the key present before any pick. The mandatory check in collectFilters
        // reads this entry with optString and treats "" as not chosen.
        filterJson.put(data.techName, "")
        val view =
            layoutInflater.inflate(R.layout.single_drop_down_layout_new_theme, null) as View
        // The tag is the only link between a definition and its row. collectFilters calls
        // findViewWithTag(fieldName), so two definitions with the same fieldName resolve to
        // whichever row the traversal finds first.
        view.tag = data.fieldName
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. The margins are raw pixels, not dp.
        val parms = LinearLayout.LayoutParams(-1, -2)
        parms.setMargins(16, 30, 16, 0)
        view.layoutParams = parms
        view.findViewById<TextView>(R.id.txtTitle).text = data.fieldName ?: ""
        // Only an isMandatory of exactly "0" shows the plain name. Any other value, including
        // null, formats the name through txt_star_txt to mark the field as required.
        view.findViewById<TextView>(R.id.txtTitle).text = if (data.isMandatory == "0") {
            data.fieldName
        } else {
            java.lang.String.format(getString(R.string.txt_star_txt), data.fieldName)
        }
        view.findViewById<EditText>(R.id.tvLabel).setText(data.fieldName ?: "")

        view.findViewById<TextView>(R.id.txtTitle).text = if (data.isMandatory == "0") {
            data.fieldName
        } else {
            java.lang.String.format(getString(R.string.txt_star_txt), data.fieldName)
        }

        view.setOnClickListener {


            // The listener overwrites the previous date for this techName, so the last pick wins.
            showDatePicker("", view.findViewById<TextView>(R.id.txtTitle), object :
                OnDateSelectedListener {
                override fun onDateSelected(date: String) {
                    if (filterJson.has(data.techName)) {
                        filterJson.remove(data.techName)
                    }
                    filterJson.put(data.techName, date)

                }
            })



        }

        // Rows are appended in the order of the definition list, and that is the order they appear
        // on screen.
        findViewById<LinearLayout>(R.id.profileLinearLayout).addView(view)
    }

    /**
     * Builds a row for fieldType 1. Tapping it opens a FilterCourseDialog over the definition's
     * option values, and the chosen text becomes the field's filter value.
     */
    private fun addOptionsField(data: SequenceDetails) {
        // Seeded with "" for the same reason as the date rows: an unpicked mandatory option is
        // detected from this empty value.
        filterJson.put(data.techName, "")
        val view =
            layoutInflater.inflate(R.layout.single_drop_down_layout_new_theme, null) as View
        view.layoutParams = LinearLayout.LayoutParams(-1, -2)
        view.tag = data.fieldName
        java.lang.String.format(getLabelMap()["please_select_field_name"].toString(), data.fieldName)
        view.findViewById<EditText>(R.id.tvLabel).hint = if (data.isMandatory == "0") {
            data.fieldName
        } else {
            java.lang.String.format(getString(R.string.txt_star_txt), data.fieldName)
        }
        val titleView = view.findViewById<TextView>(R.id.txtTitle)
        titleView.setSingleLine(true)
        view.findViewById<TextView>(R.id.txtTitle).filters = arrayOf(
            filter
        )
        view.findViewById<TextView>(R.id.txtTitle).imeOptions = EditorInfo.IME_ACTION_NEXT
        view.findViewById<TextView>(R.id.txtTitle).text = ""
        view.findViewById<EditText>(R.id.tvLabel).setText(data.fieldName ?: "")

        findViewById<LinearLayout>(R.id.profileLinearLayout).addView(view)
        val options = ArrayList<String>()
        // A null optionDetails gives an empty choice list. An option whose optionvalue is null
        // throws a NullPointerException through the !! as soon as the row is built.
        data.optionDetails?.forEach { option ->
            options.add(option.optionvalue!!)
        }
        // The click is taken on rootLayout1 inside the row, not on the row view itself.
        view.findViewById<ConstraintLayout>(R.id.rootLayout1).setOnClickListener {
            val dialog: Dialog = FilterCourseDialog(
                this, options, "Select",object : FilterCourseDialog.FilterDialogListener{
                    override fun onFilterSelected(selectedItem: String, position: Int) {
                        view.findViewById<TextView>(R.id.txtTitle).text = selectedItem
                        // Hides the error text that collectFilters shows for an unpicked mandatory
                        // option, so it disappears once the user chooses something.
                        view.findViewById<TextView>(R.id.txtError1).visibility = View.GONE
                        view.findViewById<TextView>(R.id.txtTitle).text = selectedItem
                        if (filterJson.has(data.techName)) filterJson.remove(
                            data.techName
                        )
                        filterJson.put(data.techName, selectedItem)
                    }
                }

            )
            // The window attributes are copied, widened to full width with wrapped height, and
            // then applied after show(). The 60-pixel transparent inset leaves a margin around the
            // dialog. The same sizing block is repeated for every picker in showFilterDialog.
            val lp = WindowManager.LayoutParams()

            lp.copyFrom(dialog.window?.getAttributes())
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            val inset = InsetDrawable(ColorDrawable(Color.TRANSPARENT), 60)
            dialog.getWindow()!!.setBackgroundDrawable(inset)
            dialog.show()
            dialog.getWindow()?.setAttributes(lp)
        }
    }

    /**
     * Builds a four-line free-text row for fieldType 3. collectFilters reads its etValue text
     * through the row's tag.
     */
    private fun addMultiLineField(data: SequenceDetails) {
        val view =
            layoutInflater.inflate(R.layout.single_edit_text_layout_new_theme, null) as View
        view.layoutParams = LinearLayout.LayoutParams(-1, -2)
        view.tag = data.fieldName
        view.findViewById<EditText>(R.id.txtSubLabel).hint = if (data.isMandatory == "0") {
            data.fieldName
        } else {
            java.lang.String.format(getString(R.string.txt_star_txt), data.fieldName)
        }
        view.findViewById<EditText>(R.id.etValue).hint = if (data.isMandatory == "0") {
            data.fieldName
        } else {
            java.lang.String.format(getString(R.string.txt_star_txt), data.fieldName)
        }
        view.findViewById<EditText>(R.id.etValue).setSingleLine(true)
        view.findViewById<EditText>(R.id.etValue).filters = arrayOf(
            filter
        )
        view.findViewById<EditText>(R.id.etValue).hint = if (data.isMandatory == "0") {
            data.fieldName
        } else {
            java.lang.String.format(getString(R.string.txt_star_txt), data.fieldName)
        }
        // setLines, minLines and maxLines all set to 4 fix the box height at four lines.
        // isVerticalScrollBarEnabled lets longer text scroll inside it.
        view.findViewById<EditText>(R.id.etValue).setLines(4)
        view.findViewById<EditText>(R.id.etValue).minLines = 4
        view.findViewById<EditText>(R.id.etValue).maxLines = 4
        view.findViewById<EditText>(R.id.etValue).isVerticalScrollBarEnabled = true
        // The comma-blocking filter is applied, so values typed here cannot contain a bare comma.
        view.findViewById<EditText>(R.id.etValue).filters = arrayOf(
            filter
        )
        view.findViewById<EditText>(R.id.etValue).setText("")
        view.findViewById<EditText>(R.id.txtSubLabel).setText(data.fieldName ?: "")

        view.findViewById<EditText>(R.id.etValue).imeOptions = EditorInfo.IME_ACTION_NEXT
        // Gravity TOP|START puts the text in the upper-left of the taller box rather than in its
        // vertical centre.
        view.findViewById<EditText>(R.id.etValue).gravity = Gravity.TOP or Gravity.START
        view.findViewById<EditText>(R.id.etValue).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.profileLinearLayout).addView(view)
    }

    /**
     * Builds a single-line text row for fieldTypes 2 and 4 and picks the keyboard from the type
     * and from two exact field names.
     */
    private fun addTextField(data: SequenceDetails) {
        val view =
            layoutInflater.inflate(R.layout.single_edit_text_layout_new_theme, null) as View
        view.layoutParams = LinearLayout.LayoutParams(-1, -2)
        view.tag = data.fieldName
        view.findViewById<EditText>(R.id.txtSubLabel).hint = if (data.isMandatory == "0") {
            data.fieldName
        } else {
            java.lang.String.format(getString(R.string.txt_star_txt), data.fieldName)
        }
        view.findViewById<EditText>(R.id.etValue).setSingleLine(true)
        // Assigning filters replaces the whole array, so the later numberFilter assignments for
        // numeric fields take the place of this filter instead of adding to it.
        view.findViewById<EditText>(R.id.etValue).filters = arrayOf(
            filter
        )
        view.findViewById<EditText>(R.id.etValue).setText("")
        view.findViewById<EditText>(R.id.txtSubLabel).setText(data.fieldName ?: "")
        Log.e("log 15", "loc 15")


        view.findViewById<EditText>(R.id.etValue).setOnClickListener(this)
        when (data.fieldType) {
            2 -> {
                // Matches the exact fieldName strings "Email Address" and "Phone Number".
                // collectFilters checks the same "Email Address" string to decide whether to
                // validate the value.
                if (data.fieldName == "Email Address") view.findViewById<EditText>(
                    R.id.etValue
                ).inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS else view.findViewById<EditText>(
                    R.id.etValue
                ).inputType = InputType.TYPE_CLASS_TEXT
                // For "Phone Number", the numeric input type replaces the text type set just
                // above, and numberFilter blocks ',' and '.'.
                if (data.fieldName == "Phone Number")
                {
                    view.findViewById<EditText>(
                        R.id.etValue
                    ).inputType =  InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL

                    view.findViewById<EditText>(
                        R.id.etValue
                    ).filters = arrayOf(
                        numberFilter
                    )
                }
            }
            // fieldType 4 always gets the signed decimal number keyboard and numberFilter,
            // whatever its name.
            4 -> {
                view.findViewById<EditText>(R.id.etValue).inputType =
                    InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL
                view.findViewById<EditText>(R.id.etValue).filters = arrayOf(numberFilter)
            }
        }

        findViewById<LinearLayout>(R.id.profileLinearLayout).addView(view)
    }

    /**
     * Switches to the custom-field tab: swaps the tab text colours and backgrounds, shows
     * profileLinearLayout and hides optionsConstraintSet. collectFilters calls this when
     * validation fails so the rows that show errors are visible.
     */
    private  fun showContactDetails() {
        findViewById<TextView>(R.id.txtFilter)
            .setTextColor(ContextCompat.getColor(this, R.color.colorLightThemeSubTextColor))
        findViewById<TextView>(R.id.txtContactDetails)
            .setTextColor(ContextCompat.getColor(this, R.color.white))
        applyTabColors(
            selectedColor,
            unSelectedColor,
            findViewById(R.id.txtContactDetails),
            findViewById(R.id.txtFilter)
        )
        findViewById<LinearLayout>(R.id.profileLinearLayout).visibility=View.VISIBLE
        findViewById<ConstraintLayout>(R.id.optionsConstraintSet).visibility=View.GONE
    }

    /**
     * Reached from loadCustomFields when the response did not deliver fields. It always shows the
     * same fixed text.
     */
    private fun showNoFilterMessage(status: Boolean) {
     showMessage("No Filter fields available")
    }

    /**
     * Toggles the offlineContent block. loadCustomFields turns it on when there is no connection
     * at load time.
     */
    private fun setOfflineContentVisible(status: Boolean) {
        findViewById<RelativeLayout>(R.id.offlineContent).visibility =
            if (status) {
                View.VISIBLE
            } else {
                View.GONE
            }
    }

    /**
     * Requests the custom field definitions and the category and manager lists, then builds the
     * field rows from the response.
     */
    private fun loadCustomFields() {
        // When offline, no request is made, so no field rows are built and the Apply button keeps
        // the listener set in initViews.
        if (this.isInternetAvailable()) {
            // Fixed request values that are sent with every load of the custom fields.
            this.requestParams.put("user_type", "3")
            requestParams.put("enable_archive_course", "0")
            // initViews creates progressBar before calling this method, so the !! cannot fail on
            // this path.
            progressBar!!.showProgress()
            reportViewModel.getCustomFieldsUserCoursesList(this.requestParams)
                .observe(this, {
                    progressBar?.hideProgress()
                    var hasFilterFields=false
                    // A null response only hides the progress bar: no rows are built and no
                    // message is shown.
                    it?.let {
                        if (it.status == true) {

                            hasFilterFields=true
                            // With status true, a null sequenceDetails, allCategories or managers
                            // throws through its !!.
                            onFieldDetailsLoaded(it.reports?.sequenceDetails!!)
                            it.reports?.allCategories!!.forEach { allCatagory ->
                                courseListArray.add(allCatagory?.id.toString() + "," + allCatagory?.categoryName)
                                Log.e("array", courseListArray.toString())
                            }
                            it.reports?.managers!!.forEach { lineManager ->
                                managerList.add(lineManager?.id.toString() + "," + lineManager?.lFirstName)
                                Log.e("array", managerList.toString())
                            }
                        } else {
                            // Any status other than true stores the response and falls through to
                            // the no-filter message below.
                            userCourseReportCustomFields = it
                        }


                        if (!hasFilterFields) {
                            this.showNoFilterMessage(false)
                        }
                    }
                })
        } else {
            this.setOfflineContentVisible(true)
        }
    }

    /**
     * Sets up the screen in a required order: the label map before any hint is read, the view
     * model and progressBar before loadCustomFields, and the tab drawables before applyTabColors.
     */
    private fun initViews() {
        AndroidNetworking.initialize(this)
        setLabelMap(Utils.getLabelMap(this))
        // NewInstanceFactory builds the view model directly, without a ViewModelStore, so the
        // instance is not kept across a configuration change and each onCreate starts a new one.
        this.reportViewModel = ViewModelProvider.NewInstanceFactory().create(ReportViewModel::class.java)
        this.defaultOrientation = this.getScreenOrientation(this)
        this.progressBar = LoadingProgressBar(this)
        findViewById<TextView>(R.id.txtContactDetails).visibility=View.VISIBLE
        findViewById<TextView>(R.id.txtContactDetails).text="Contact Details"
        findViewById<TextView>(R.id.txtFilter).text="Course Filter"
        selectedColor = Utils.changeColorDrawable(this, SharedPreferenceUtil.getBrandColor())
        unSelectedColor = Utils.changeColorDrawable(this, Color.WHITE)
        applyTabColors(
            selectedColor,
            unSelectedColor,
            findViewById(R.id.txtContactDetails),
            findViewById(R.id.txtFilter)
        )
        showContactDetails()
        // Hints come from the label map by key. An absent key yields a null hint, and the field
        // then shows no hint.
        findViewById<EditText>(R.id.edtStatusLabel).hint= getLabelMap()["status"]
        findViewById<EditText>(R.id.edtCourseCatagoryLabel).hint= "Course Catagory"
        findViewById<EditText>(R.id.edtCourseTypeLabel).hint=  getLabelMap()["course_type"]
        findViewById<EditText>(R.id.edtSessionNameLabel).hint=  getLabelMap()["session_name"]
        findViewById<EditText>(R.id.edtCourseStatusLabel).hint=  getLabelMap()["course_status"]
        findViewById<EditText>(R.id.edtCourseProgressDateLabel).hint=  "Course Progress Date From"
        findViewById<EditText>(R.id.edtCourseProgressToDateLabel).hint=  "Course Progress Date To"
        findViewById<EditText>(R.id.edtCriteriaLabel).hint=  getLabelMap()["criteria"]
        findViewById<EditText>(R.id.edtCourseNameLabel).hint=  getLabelMap()["course_name"]
        findViewById<EditText>(R.id.edtLineManagerLabel).hint=  getLabelMap()["line_manager"]
        findViewById<Button>(R.id.btnSubmit).text=  getLabelMap()["apply"]
        findViewById<Button>(R.id.btnCancel).text=  getLabelMap()["clear"]
        findViewById<TextView>(R.id.txtStatus).hint =  getLabelMap()["select"]
        findViewById<TextView>(R.id.txtCourseCatagory).hint =  getLabelMap()["select"]
        findViewById<TextView>(R.id.txtCourseType).hint =  getLabelMap()["select"]
        findViewById<TextView>(R.id.txtCourseStatus).hint =  getLabelMap()["select"]
        findViewById<TextView>(R.id.txtCourseProgressFromDate).hint =  getLabelMap()["select"]
        findViewById<TextView>(R.id.txtCourseProgressToDate).hint =  getLabelMap()["select"]
        findViewById<TextView>(R.id.txtCriteria).hint =  getLabelMap()["select"]
        findViewById<TextView>(R.id.txtLineManager).hint =  getLabelMap()["select"]

        // The cast assumes the Apply button's background is a GradientDrawable. Any other drawable
        // type throws a ClassCastException here.
        var background = findViewById<Button>(R.id.btnSubmit).background
        (background as GradientDrawable).setTint(brandColor)
        // Each list is cleared before it is filled, so running initViews again does not duplicate
        // choices.
        criteriaArray.clear()
        // The "and" and "or" labels must exist, because the !! throws otherwise. The uppercased
        // label text is what ends up in filterJson under the criteria key.
        criteriaArray.add(getLabelMap()["and"]!!.uppercase(Locale.getDefault()))
        criteriaArray.add(getLabelMap()["or"]!!.uppercase(Locale.getDefault()))
        statusListArray.clear()
        // These literal strings are matched again in the dialog callbacks and in collectFilters,
        // so renaming one here breaks its mapping to "y"/"n" or to a numeric code.
        statusListArray.add("Enable")
        statusListArray.add("Disable")
        courseStatusArray.clear()
        courseStatusArray.add("Not Started")
        courseStatusArray.add("Completed")
        courseStatusArray.add("Not Completed")
        courseStatusArray.add("In Progress")
        courseTypeArray.clear()
        courseTypeArray.add("Elearner")
        courseTypeArray.add("Classroom")
        courseTypeArray.add("Webinar")

        findViewById<TextView>(R.id.txtStatus).setOnClickListener(this)
        findViewById<TextView>(R.id.txtCourseCatagory).setOnClickListener(this)
        findViewById<TextView>(R.id.txtCourseType).setOnClickListener(this)
        findViewById<TextView>(R.id.txtCourseStatus).setOnClickListener(this)
        findViewById<TextView>(R.id.txtCourseProgressFromDate).setOnClickListener(this)
        findViewById<TextView>(R.id.txtCourseProgressToDate).setOnClickListener(this)
        findViewById<TextView>(R.id.txtCriteria).setOnClickListener(this)
        findViewById<TextView>(R.id.txtLineManager).setOnClickListener(this)
        // This routes Apply to onClick, which has no branch for btnSubmit, so Apply does nothing
        // until buildFilterFields installs its own listener.
        findViewById<Button>(R.id.btnSubmit).setOnClickListener(this)
        findViewById<Button>(R.id.btnCancel).setOnClickListener(this)
        findViewById<TextView>(R.id.txtContactDetails).setOnClickListener(this)
        findViewById<TextView>(R.id.txtFilter).setOnClickListener(this)

        setTabColors()
        setupHeader()
        // Called last so that every view, list and listener is in place before the response can
        // arrive.
        this.loadCustomFields()
    }

    val blockCharacterSet = ","
    val blockCharacterSetNumber = ",."
    /**
     * An InputFilter that returns "" drops the inserted text and one that returns null accepts it.
     * The whole inserted chunk is tested for being contained in the set, so a single typed "," is
     * dropped while a pasted "a,b" is accepted.
     */
    private val blockCharacterFilter = InputFilter { source, _, _, _, _, _ ->
        if (source != null && blockCharacterSet.contains("" + source)) {
            ""
        } else {
            null
        }
    }
    /**
     * Same rule with ",." as the set: a lone "," or "." is dropped, and any longer chunk is
     * checked as a whole.
     */
    private val blockNumberFilter = InputFilter { source, _, _, _, _, _ ->
        if (source != null && blockCharacterSetNumber.contains("" + source)) {
            ""
        } else {
            null
        }
    }
    /**
     * Both getters return the same filter instance each time, and one instance is shared by every
     * row that uses it.
     */
    val filter: InputFilter
        get() = blockCharacterFilter
    val numberFilter: InputFilter
        get() = blockNumberFilter


    /**
     * Keeps the delivered list, builds the rows and hides the progress bar, which the observer in
     * loadCustomFields has usually hidden already.
     */
    private fun onFieldDetailsLoaded(it: ArrayList<SequenceDetails>) {
        sequenceDetailList=it
        buildFilterFields(it)
        progressBar?.hideProgress()
    }

    /**
     * Dispatches on fieldType: 1 is an option picker, 2 and 4 a text row, 3 a multi-line row and 5
     * a date row. Any other type, and any field whose techName is l_manager, gets no row.
     */
    private fun buildFilterFields(filterDetail: ArrayList<SequenceDetails>) {
        // A fresh list is built on each call. The rows already in profileLinearLayout are not
        // cleared here.
        fieldDetailList = ArrayList()

        fieldDetailList.addAll(filterDetail)

        fieldDetailList.forEach { data ->

            if(data.techName=="l_manager")
            {
                // line managers are picked through the line manager dialog
            }
            else
           if (data.fieldType == 1)
            {
                this.addOptionsField(data)
            }
            else if (data.fieldType == 2 || data.fieldType == 4)
            {
                this.addTextField(data)
            }
             else if (data.fieldType == 3){
                this.addMultiLineField(data)
            } else if (data.fieldType == 5) {
                 this.addSingleDropDownField(data)
             }
        }
        // Replaces the listener set in initViews. When online, Apply runs collectFilters; when
        // offline, it shows the functionality_not_available label if the map contains that key and
        // does nothing otherwise.
        findViewById<Button>(R.id.btnSubmit).setOnClickListener {
            if (this.isInternetAvailable()) {
                this.collectFilters()
            } else {
                getLabelMap()["functionality_not_available"]?.let { message ->
                    showMessage(message)
                }
            }
        }
    }

    /**
     * Every exit goes through here, whether Apply, Clear or back. The caller tells them apart only
     * by the three boolean extras, since the result code is RESULT_OK in each case.
     */
    private fun finishWithResult(isBackButtonClicked: Boolean, isClearButtonClicked: Boolean, isSubmitButtonClicked: Boolean) {
        val intent = Intent()
        // The extra holds JSONObject.toString() of the filter as it stands, including values
        // written before a Clear.
        intent.putExtra("intent_filter_json", this.filterJson.toString())
        intent.putExtra("is_clear_button_clicked", isClearButtonClicked)
        intent.putExtra("is_submit_button_clicked", isSubmitButtonClicked)
        intent.putExtra("is_back_button_clicked", isBackButtonClicked)
        intent.putExtra("progress_state", courseStatus)
        // The shared preference copy is serialized with Gson, not with toString(), so its text is
        // not built the same way as the intent extra.
        val json = Gson().toJson(filterJson)
        SharedPreferenceUtil.writeString("reportfilter_search_params", json)
        setResult(Activity.RESULT_OK, intent)
        // super.onBackPressed is needed here: this class overrides onBackPressed to call
        // finishWithResult, so calling the override would loop back into this method.
        super.onBackPressed()
        // Replaces the default exit animation: no enter animation and a slide out to the right.
        overridePendingTransition(0, R.anim.fab_slide_out_to_right)
    }

    /**
     * Only the two backgrounds change; text colours are set by each caller.
     */
    private fun applyTabColors(selectedColor: Drawable, unSelectedColor: Drawable, selectedView: TextView, unSelectedView: TextView) {
        selectedView.background = selectedColor
        unSelectedView.background = unSelectedColor
    }

    private fun setupHeader() {
        // Sets the header title from the advanced_filter label and lets the back arrow route
        // through onClick to onBackPressed.
        findViewById<TextView>(R.id.txtHeaderTitle).text = getLabelMap()["advanced_filter"]
        findViewById<ImageView>(R.id.imgBack).setOnClickListener(this)
    }

    /**
     * Repeats the initial tab look: Contact Details active with white text, Course Filter
     * inactive.
     */
    private fun setTabColors() {
        applyTabColors(selectedColor, unSelectedColor, findViewById<TextView>(R.id.txtContactDetails), findViewById<TextView>(R.id.txtFilter))
        findViewById<TextView>(R.id.txtFilter)
            .setTextColor(ContextCompat.getColor(this, R.color.colorLightThemeSubTextColor))
        findViewById<TextView>(R.id.txtContactDetails).setTextColor(ContextCompat.getColor(this, R.color.white))
    }
    /**
     * Opens the picker that matches filterLable. status and criteria are single-choice,
     * course_type and course_status toggle items in place, and course_category and l_manager use
     * ReportCatalogFilterDialog over "id,name" lists. Any other label opens nothing.
     */
    private fun showFilterDialog(filterLable: String) {
        when(filterLable){
            "status"->{
                val dialog: Dialog = FilterCourseDialog(
                    this, statusListArray, filterLable,object:
                        FilterCourseDialog.FilterDialogListener {
                        override fun onFilterSelected(selectedItem: String, position: Int) {
                            // Only the text is stored here; collectFilters turns it into "y" or
                            // "n".
                            selectedStatusValue = selectedItem
                            Log.e("position",position.toString())
                            Log.e("selectedStatusId 2", selectedStatusValue.toString())
                            findViewById<TextView>(R.id.txtStatus).setText(selectedItem.toString())
                        }
                    }
                )
                val lp = WindowManager.LayoutParams()
                lp.copyFrom(dialog.window?.getAttributes())
                lp.width = WindowManager.LayoutParams.MATCH_PARENT
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT
                val inset = InsetDrawable(ColorDrawable(Color.TRANSPARENT), 60)
                dialog.getWindow()!!.setBackgroundDrawable(inset)
                dialog.show()
                dialog.getWindow()?.setAttributes(lp)
            }
            "course_type"->{
                val dialog: Dialog = FilterCourseDialog(
                    this,courseTypeArray, filterLable,object:
                        FilterCourseDialog.FilterDialogListener {
                        // A pick adds the item if it is absent and removes it if present. For
                        // example, Elearner then Webinar shows "Elearner, Webinar"; picking
                        // Elearner again matches "Elearner," and leaves "Webinar".
                        override fun onFilterSelected(selectedItem: String, position: Int) {
                            // Toggle the picked item in the comma separated selection
                            if(selectedCourseTypeText=="")
                            {
                                findViewById<TextView>(R.id.txtCourseType).setText(selectedItem.toString())
                                selectedCourseTypeText=findViewById<TextView>(R.id.txtCourseType).text.toString()
                            }
                            else if(selectedCourseTypeText.contains(selectedItem))
                            {
                                var text=findViewById<TextView>(R.id.txtCourseType).text.toString()

                                if (selectedCourseTypeText.contains(", $selectedItem")) {

                                    for (i in 0 until selectedItem.length) {
                                        text = text.replace(", $selectedItem", "")
                                        findViewById<TextView>(R.id.txtCourseType).setText(text)
                                        selectedCourseTypeText=findViewById<TextView>(R.id.txtCourseType).text.toString()
                                    }
                                } else if (selectedCourseTypeText.contains("$selectedItem,")) {
                                    for (i in 0 until selectedItem.length) {
                                        text = text.replace("$selectedItem, ", "")
                                        findViewById<TextView>(R.id.txtCourseType).setText(text)
                                        selectedCourseTypeText=findViewById<TextView>(R.id.txtCourseType).text.toString()
                                    }
                                } else if (selectedCourseTypeText.equals(selectedItem)) {
                                    text = text.replace(selectedItem.toString(),"")
                                    findViewById<TextView>(R.id.txtCourseType).setText(text)
                                    selectedCourseTypeText=findViewById<TextView>(R.id.txtCourseType).text.toString()

                                }
                            }
                            else{
                                findViewById<TextView>(R.id.txtCourseType).setText(selectedCourseTypeText + ", " + selectedItem)
                                selectedCourseTypeText=findViewById<TextView>(R.id.txtCourseType).text.toString()

                            }

                            // Maps the display name to the code stored in courseTypeSelection.
                            if(selectedItem=="Elearner"){selectedCourseType="0"}
                            else if(selectedItem=="Classroom") selectedCourseType="1"
                            else if(selectedItem=="Webinar") selectedCourseType="2"
                            // Keys count up from "0". A pick that adds the name appends one entry,
                            // and a pick that removes the name from the text drops its code.
                            // Picking Classroom then Webinar gives {"0":"1","1":"2"}.
                            if (selectedCourseTypeText.split(", ").contains(selectedItem)) {
                                // The key is the counter's value before the increment, so the
                                // first pick gets key "0".
                                courseTypeSelection.put(courseTypeIndex.toString(), selectedCourseType )
                                courseTypeIndex++
                            } else removeSelectionValue(courseTypeSelection, selectedCourseType)
                        }
                    }
                )
                val lp = WindowManager.LayoutParams()
                lp.copyFrom(dialog.window?.getAttributes())
                lp.width = WindowManager.LayoutParams.MATCH_PARENT
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT
                val inset = InsetDrawable(ColorDrawable(Color.TRANSPARENT), 60)
                dialog.getWindow()!!.setBackgroundDrawable(inset)
                dialog.show()
                dialog.getWindow()?.setAttributes(lp)
            }
            "criteria"->{
                val dialog: Dialog = FilterCourseDialog(
                    this, criteriaArray, filterLable,object:
                        FilterCourseDialog.FilterDialogListener {
                        override fun onFilterSelected(selectedItem: String, position: Int) {
                            // Stores the picked text only. collectFilters reads the criteria from
                            // the TextView, not from this field.
                            selectedCriteriaId = selectedItem
                            findViewById<TextView>(R.id.txtCriteria).setText(selectedItem)
                        }
                    }
                )
                val lp = WindowManager.LayoutParams()
                lp.copyFrom(dialog.window?.getAttributes())
                lp.width = WindowManager.LayoutParams.MATCH_PARENT
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT
                val inset = InsetDrawable(ColorDrawable(Color.TRANSPARENT), 60)
                dialog.getWindow()!!.setBackgroundDrawable(inset)
                dialog.show()
                dialog.getWindow()?.setAttributes(lp)
            }
            "course_status"->{
                val dialog: Dialog = FilterCourseDialog(
                    this, courseStatusArray, filterLable,object: FilterCourseDialog.FilterDialogListener{
                        override fun onFilterSelected(selectedItem: String, position: Int) {
                            // Temporarily the picked text; the name-to-code mapping below
                            // overwrites it before it is stored.
                            selectedCourseStatusId = selectedItem
                            // Toggle the picked item in the comma separated selection
                            if(selectedCourseStatusText=="")
                            {
                                findViewById<TextView>(R.id.txtCourseStatus).setText(selectedItem.toString())
                                selectedCourseStatusText=findViewById<TextView>(R.id.txtCourseStatus).text.toString()
                            }
                            else if(selectedCourseStatusText.split(", ").contains(selectedItem))
                            {
                                var text=findViewById<TextView>(R.id.txtCourseStatus).text.toString()
                                if (selectedCourseStatusText.contains(", $selectedItem")) {
                                    for (i in 0 until selectedItem.length) {
                                        // Removal filters out only the exact item, so removing
                                        // Completed leaves "Not Completed" untouched.
                                        text = text.split(", ").filter { item -> item != selectedItem }.joinToString(", ")
                                        findViewById<TextView>(R.id.txtCourseStatus).setText(text)
                                        selectedCourseStatusText=findViewById<TextView>(R.id.txtCourseStatus).text.toString()
                                    }
                                } else if (selectedCourseStatusText.contains("$selectedItem,")) {
                                    for (i in 0 until selectedItem.length) {
                                        text = text.split(", ").filter { item -> item != selectedItem }.joinToString(", ")
                                        findViewById<TextView>(R.id.txtCourseStatus).setText(text)
                                        selectedCourseStatusText=findViewById<TextView>(R.id.txtCourseStatus).text.toString()
                                    }
                                } else if (selectedCourseStatusText.equals(selectedItem)) {
                                    text = text.replace(selectedItem.toString(),"")
                                    findViewById<TextView>(R.id.txtCourseStatus).setText(text)
                                    selectedCourseStatusText=findViewById<TextView>(R.id.txtCourseStatus).text.toString()

                                }
                            }
                            else{
                                findViewById<TextView>(R.id.txtCourseStatus).setText(selectedCourseStatusText + ", " + selectedItem)
                                selectedCourseStatusText=findViewById<TextView>(R.id.txtCourseStatus).text.toString()

                            }
                            // Maps each status name to its code: Not Started "0", In Progress "1",
                            // Completed "3", Not Completed "4".
                            if(selectedItem=="Not Started") selectedCourseStatusId="0"
                            else if(selectedItem=="Completed") selectedCourseStatusId="3"
                            else if(selectedItem=="Not Completed") selectedCourseStatusId="4"
                            else if(selectedItem=="In Progress") selectedCourseStatusId="1"

                            // Same rule as course types. Picking Completed then In
                            // Progress gives {"0":"3","1":"1"}.
                            if (selectedCourseStatusText.split(", ").contains(selectedItem)) {
                                courseStatusSelection.put(courseStatusIndex.toString(), selectedCourseStatusId )
                                courseStatusIndex++
                            } else removeSelectionValue(courseStatusSelection, selectedCourseStatusId)



                        }
                    }
                )
                val lp = WindowManager.LayoutParams()
                lp.copyFrom(dialog.window?.getAttributes())
                lp.width = WindowManager.LayoutParams.MATCH_PARENT
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT
                val inset = InsetDrawable(ColorDrawable(Color.TRANSPARENT), 60)
                dialog.getWindow()!!.setBackgroundDrawable(inset)
                dialog.show()
                dialog.getWindow()?.setAttributes(lp)
            }
            "course_category"->{
                // Each callback gives the text to show and match (selectedValue) and the key to
                // store (selectedKey). Toggling follows the same exact-item rule as course status.
                val dialog: Dialog = ReportCatalogFilterDialog(
                    this,courseListArray,object:
                        ReportCatalogFilterDialog.FilterDialogListener {
                        override fun onSelected(
                            selectedValue: String,
                            selectedKey: String
                        ) {
                            if(selectedCourseCategoryText=="")
                            {
                                findViewById<TextView>(R.id.txtCourseCatagory).setText(selectedValue.toString())
                                selectedCourseCategoryText=findViewById<TextView>(R.id.txtCourseCatagory).text.toString()
                            }
                            else if(selectedCourseCategoryText.split(", ").contains(selectedValue))
                            {
                                var text=findViewById<TextView>(R.id.txtCourseCatagory).text.toString()
                                for (i in 0 until selectedValue.length) {
                                    // Rebuilds the text without the exact item. For example,
                                    // "Safety, Fire" minus Safety gives "Fire".
                                    text = text.split(", ").filter { item -> item != selectedValue }.joinToString(", ")
                                    findViewById<TextView>(R.id.txtCourseCatagory).setText(text)
                                    selectedCourseCategoryText=findViewById<TextView>(R.id.txtCourseCatagory).text.toString()
                                } } else{
                                findViewById<TextView>(R.id.txtCourseCatagory).setText(selectedCourseCategoryText + ", " + selectedValue)
                                selectedCourseCategoryText=findViewById<TextView>(R.id.txtCourseCatagory).text.toString()

                            }
                            // Same rule as course types, storing the key the dialog returns for the
                            // category.
                            if (selectedCourseCategoryText.split(", ").contains(selectedValue)) {
                                // The stored value is selectedKey, not the displayed text, so the
                                // filter carries the key the dialog returned.
                                courseCategorySelection.put(courseCategoryIndex.toString(), selectedKey )
                                courseCategoryIndex++
                            } else removeSelectionValue(courseCategorySelection, selectedKey)
                        }
                    }
                )
                val lp = WindowManager.LayoutParams()
                lp.copyFrom(dialog.window?.getAttributes())
                lp.width = WindowManager.LayoutParams.MATCH_PARENT
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT
                val inset = InsetDrawable(ColorDrawable(Color.TRANSPARENT), 60)
                dialog.getWindow()!!.setBackgroundDrawable(inset)
                dialog.show()
                dialog.getWindow()?.setAttributes(lp)
            }
            "l_manager"->{
                // Same toggle and storage rules as course categories, working on managerList and
                // lineManagerSelection.
                val dialog: Dialog = ReportCatalogFilterDialog(
                    this,managerList,object:
                        ReportCatalogFilterDialog.FilterDialogListener {
                        override fun onSelected(
                            selectedValue: String,
                            selectedKey: String
                        ) {
                            if(selectedLineManagerText=="")
                            {
                                findViewById<TextView>(R.id.txtLineManager).setText(selectedValue.toString())
                                selectedLineManagerText=findViewById<TextView>(R.id.txtLineManager).text.toString()
                            }
                            else if(selectedLineManagerText.split(", ").contains(selectedValue))
                            {
                                var text=findViewById<TextView>(R.id.txtLineManager).text.toString()

                                // Both the middle/end and start cases remove the exact item
                                // through split and filter. The sole-item case below clears the
                                // text completely.
                                if (selectedLineManagerText.contains(", $selectedValue")) {

                                    for (i in 0 until selectedValue.length) {
                                        text = text.split(", ").filter { item -> item != selectedValue }.joinToString(", ")
                                        findViewById<TextView>(R.id.txtLineManager).setText(text)
                                        selectedLineManagerText=findViewById<TextView>(R.id.txtLineManager).text.toString()
                                    }
                                } else if (selectedLineManagerText.contains("$selectedValue,")) {
                                    for (i in 0 until selectedValue.length) {
                                        text = text.split(", ").filter { item -> item != selectedValue }.joinToString(", ")
                                        findViewById<TextView>(R.id.txtLineManager).setText(text)
                                        selectedLineManagerText=findViewById<TextView>(R.id.txtLineManager).text.toString()
                                    }
                                } else if (selectedLineManagerText.equals(selectedValue)) {
                                    text = text.replace(selectedValue.toString(),"")
                                    findViewById<TextView>(R.id.txtLineManager).setText(text)
                                    selectedLineManagerText=findViewById<TextView>(R.id.txtLineManager).text.toString()

                                }
                            } else{
                                findViewById<TextView>(R.id.txtLineManager).setText(selectedLineManagerText + ", " + selectedValue)
                                selectedLineManagerText=findViewById<TextView>(R.id.txtLineManager).text.toString()

                            }
                            // Same rule as course types, storing the key the dialog returns for the
                            // manager.
                            if (selectedLineManagerText.split(", ").contains(selectedValue)) {
                                lineManagerSelection.put(lineManagerIndex.toString(), selectedKey )
                                lineManagerIndex++
                            } else removeSelectionValue(lineManagerSelection, selectedKey)
                        }
                    }
                )
                val lp = WindowManager.LayoutParams()
                lp.copyFrom(dialog.window?.getAttributes())
                lp.width = WindowManager.LayoutParams.MATCH_PARENT
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT
                val inset = InsetDrawable(ColorDrawable(Color.TRANSPARENT), 60)
                dialog.getWindow()!!.setBackgroundDrawable(inset)
                dialog.show()
                dialog.getWindow()?.setAttributes(lp)
            }
        }



    }

    /**
     * Copies every field into filterJson, then returns it through finishWithResult unless a
     * mandatory field shows an error. Fixed fields
     * always end with a value or "", except l_status.
     */
    private fun collectFilters() {
        // The field values are also copied into params; only filterJson leaves the method, through
        // finishWithResult.
        var params = HashMap<String, String>()
        var attributeParams = HashMap<String, String>()
        params["is_mobile_app"] = "1"
        // Set only by an invalid mandatory email or an unpicked mandatory option or date. When
        // set, the method returns without finishing, and the values already written stay in
        // filterJson.
        var hasError = false

        this.fieldDetailList.forEach {
            // No custom row exists for l_manager; its value comes from lineManagerSelection
            // further down.
            if (it.techName == "l_manager") {
                // line managers are sent from the line manager selection below
            } else if (it.fieldType == 2 || it.fieldType == 4 || it.fieldType == 3) {
                var fieldView: View? = null
                try {
                    // The row is found through the fieldName tag. If it cannot be found, the field
                    // is skipped and its filterJson entry stays as before; text fields are never
                    // seeded, so in that case the key is absent.
                    fieldView = this.findViewById<LinearLayout>(R.id.profileLinearLayout).findViewWithTag<View>(it.fieldName)

                } catch (e: Exception) {

                }

                if (fieldView != null) {

                    // An empty text field ends as "" under its techName whether or not it is
                    // mandatory. Emptiness on its own does not set hasError.
                    if ((fieldView.findViewById<EditText>(R.id.etValue).text.isNullOrEmpty())) {

                        if(it.isMandatory=="1")
                        {
                            if (filterJson.has(it.techName)) {
                                filterJson.remove(it.techName)
                            } }
                            else {

                                params[it.techName.toString()] = ""
                                if (filterJson.has(it.techName)) {
                                    filterJson.remove(it.techName)
                                }

                            }
                        filterJson.put(it.techName, "")

                    } else {
                        // Only a field named exactly "Email Address" is validated. A valid address
                        // is stored. An invalid mandatory one gets an error, hasError and "". An
                        // invalid optional one leaves the filterJson entry as it was.
                        if(it.fieldName == "Email Address"){

                            if(fieldView.findViewById<EditText>(R.id.etValue).text.isValidEmail())
                            {
                                params[it.techName.toString()] = fieldView.findViewById<EditText>(
                                    R.id.etValue
                                ).text.toString()
                                if (filterJson.has(it.techName)) {
                                    filterJson.remove(it.techName)
                                }
                                filterJson.put(it.techName, fieldView.findViewById<EditText>(
                                    R.id.etValue
                                ).text.toString())
                            }
                            else
                            {
                                if(it.isMandatory=="1")
                                {
                                    fieldView.findViewById<EditText>(
                                        R.id.etValue
                                    ).error = "editProfile.results.errorMessages.ValidEmailError"
                                    hasError = true

                                    if (filterJson.has(it.techName)) {
                                        filterJson.remove(it.techName)
                                    }
                                    filterJson.put(it.techName, "")

                                }

                            }




                        }
                        else
                        {
                            // Clears any error from an earlier attempt and stores the text exactly
                            // as typed, without trimming.
                            fieldView.findViewById<EditText>(
                                R.id.etValue
                            ).setError(null)
                            if (filterJson.has(it.techName)) {
                                filterJson.remove(it.techName)
                            }
                            filterJson.put(it.techName, fieldView.findViewById<EditText>(
                                R.id.etValue
                            ).text.toString())
                            params[it.techName.toString()] = fieldView.findViewById<EditText>(
                                R.id.etValue
                            ).text.toString()
                        }

                    }

                }

            } else if (it.fieldType == 1 || it.fieldType == 5) {
                // Option and date rows already wrote their value through their callbacks, so here
                // a mandatory field is only checked. Its error shows only if the row is found and
                // its stored value is "".
                val view = this.findViewById<LinearLayout>(R.id.profileLinearLayout).findViewWithTag<View>(it.fieldName)
                if (it.isMandatory == "1") {
                    if (filterJson.optString(it.techName).isEmpty() && view != null) {
                        view.findViewById<TextView>(R.id.txtError1).text =
                            java.lang.String.format(getLabelMap()["please_select_option_for"].toString(), it.fieldName)
                        view.findViewById<TextView>(R.id.txtError1).visibility = View.VISIBLE
                        hasError = true
                    }
                } else {
                    params[it.techName.toString()] = ""
                }
            }
        }


        // Each fixed filter is treated as empty when its text is blank or equals a placeholder
        // label: "select" for most, "from" and "to" for the two dates. For example, text "AND" is
        // stored, while blank text stores "".
        var criteria = findViewById<TextView>(R.id.txtCriteria).text?.trim().toString()
        if (criteria.length > 0 && !criteria.isBlank() && criteria != getLabelMap()["select"]) {
            if (filterJson.has(AppConstants.CRITERIA)) {
                filterJson.remove(AppConstants.CRITERIA)
            }
            filterJson.put(AppConstants.CRITERIA, criteria)
        } else {
            if (filterJson.has(AppConstants.CRITERIA)) {
                filterJson.remove(AppConstants.CRITERIA)
            }
            filterJson.put(AppConstants.CRITERIA, "")
        }
        var status = findViewById<TextView>(R.id.txtStatus).text?.trim().toString()
        // l_status is written only when the status text is non-empty.
        if (status.length > 0 && !status.isBlank() && status != getLabelMap()["select"])
        {

            // Starts at "", which the mapping below replaces: "Enable" gives "y", "Disable" gives
            // "n", "Both" gives "both", and anything else gives "".
            filterJson.put(AppConstants.L_STATUS, "")
            if (selectedStatusValue == "Enable" ){
                if (filterJson.has(AppConstants.L_STATUS)) {
                    filterJson.remove(AppConstants.L_STATUS)
                }
                filterJson.put(AppConstants.L_STATUS, "y")
            }
            else if((selectedStatusValue == "Disable" ))
            {
                if (filterJson.has(AppConstants.L_STATUS)) {
                    filterJson.remove(AppConstants.L_STATUS)
                }
                filterJson.put(AppConstants.L_STATUS, "n")
            }
            else if((selectedStatusValue == "Both" )){
                if (filterJson.has(AppConstants.L_STATUS)) {
                    filterJson.remove(AppConstants.L_STATUS)
                }
                filterJson.put(AppConstants.L_STATUS, "both")
            } else{
                if (filterJson.has(AppConstants.L_STATUS)) {
                    filterJson.remove(AppConstants.L_STATUS)
                }
                filterJson.put(AppConstants.L_STATUS, "")
            }
        }

        var course_status = findViewById<TextView>(R.id.txtCourseStatus).text?.trim().toString()
        if (course_status.length > 0 && !course_status.isBlank() && course_status != getLabelMap()["select"])
        {
            if (filterJson.has("course_status")) {
                filterJson.remove("course_status")
            }
            // The selection object is stored as its string. Picking Completed and In Progress
            // stores the text {"0":"3","1":"1"}, not a nested object. Unlike the other fixed
            // filters, this uses the literal key "course_status".
            filterJson.put("course_status", courseStatusSelection.toString())
        } else {
            if (filterJson.has("course_status")) {
                filterJson.remove("course_status")
            }
            filterJson.put("course_status", "")
        }
        // Course and session names come from free-text fields, so they are trimmed before being
        // stored. The "select" comparison applies only if someone types that label exactly.
        var courseName = findViewById<EditText>(R.id.etCourseName).text?.trim().toString()
        if (courseName.length > 0 && !courseName.isBlank() && courseName != getLabelMap()["select"])
        {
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
        var sessionName = findViewById<EditText>(R.id.etSessionName).text?.trim().toString()
        if (sessionName.length > 0 && !sessionName.isBlank() && sessionName != getLabelMap()["select"])
        {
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


        var course_type = findViewById<TextView>(R.id.txtCourseType).text?.trim().toString()
        if (course_type.length > 0 && !course_type.isBlank() && course_type != getLabelMap()["select"])
        {
            if (filterJson.has(AppConstants.COURSE_TYPE)) {
                filterJson.remove(AppConstants.COURSE_TYPE)
            }
            filterJson.put(AppConstants.COURSE_TYPE, courseTypeSelection.toString())
        } else {
            if (filterJson.has(AppConstants.COURSE_TYPE)) {
                filterJson.remove(AppConstants.COURSE_TYPE)
            }
            filterJson.put(AppConstants.COURSE_TYPE, "")
        }


        // Line managers come only from this picker, because buildFilterFields and the loop above
        // both skip the l_manager definition.
        var lineManager = findViewById<TextView>(R.id.txtLineManager).text?.trim().toString()
        if (lineManager.length > 0 && !lineManager.isBlank() && lineManager != getLabelMap()["select"])
        {
            if (filterJson.has(AppConstants.LINE_MANAGERS)) {
                filterJson.remove(AppConstants.LINE_MANAGERS)
            }
            filterJson.put(AppConstants.LINE_MANAGERS, lineManagerSelection.toString())
        } else {
            if (filterJson.has(AppConstants.LINE_MANAGERS)) {
                filterJson.remove(AppConstants.LINE_MANAGERS)
            }
            filterJson.put(AppConstants.LINE_MANAGERS, "")
        }
        var courseCategory = findViewById<TextView>(R.id.txtCourseCatagory).text?.trim().toString()
        if (courseCategory.length > 0 && !courseCategory.isBlank() && courseCategory != getLabelMap()["select"])
        {
            if (filterJson.has(AppConstants.COURSE_CATEGORY)) {
                filterJson.remove(AppConstants.COURSE_CATEGORY)
            }
            filterJson.put(AppConstants.COURSE_CATEGORY, courseCategorySelection.toString())
        } else {
            if (filterJson.has(AppConstants.COURSE_CATEGORY)) {
                filterJson.remove(AppConstants.COURSE_CATEGORY)
            }
            filterJson.put(AppConstants.COURSE_CATEGORY, "")
        }

        // The dates are taken from whatever text the TextViews hold, with no parsing or check that
        // the from date comes before the to date.
        var course_progress_date_from = findViewById<TextView>(R.id.txtCourseProgressFromDate).text?.trim().toString()
        if (course_progress_date_from.length > 0 && !course_progress_date_from.isBlank() && course_progress_date_from != getLabelMap()["from"])
        {
            if (filterJson.has(AppConstants.FROM_DATE)) {
                filterJson.remove(AppConstants.FROM_DATE)
            }
            filterJson.put(AppConstants.FROM_DATE, course_progress_date_from)
        } else {
            if (filterJson.has(AppConstants.FROM_DATE)) {
                filterJson.remove(AppConstants.FROM_DATE)
            }
            filterJson.put(AppConstants.FROM_DATE, "")
        }
        var course_progress_date_to = findViewById<TextView>(R.id.txtCourseProgressToDate).text?.trim().toString()
        if (course_progress_date_to.length > 0 && !course_progress_date_to.isBlank() && course_progress_date_to != getLabelMap()["to"])
        {
            if (filterJson.has(AppConstants.To_DATE)) {
                filterJson.remove(AppConstants.To_DATE)
            }
            filterJson.put(AppConstants.To_DATE, course_progress_date_to)
        } else {
            if (filterJson.has(AppConstants.To_DATE)) {
                filterJson.remove(AppConstants.To_DATE)
            }
            filterJson.put(AppConstants.To_DATE, "")
        }

        Log.e("Filter json", filterJson.toString())
        // On an error the activity stays open and switches to the custom-field tab so the flagged
        // rows are on screen; otherwise Apply finishes with the submit flag.
        if (hasError) { showContactDetails(); return }
        finishWithResult(false, false, true)
    }


    /**
     * defaultDisplay.orientation returns the display rotation as 0 to 3. Values 1 and 3 (90 and
     * 270 degrees) give landscape. Because rotation is measured from the device's natural
     * orientation, a device that is naturally landscape reports its rest position as portrait.
     */
    fun getScreenOrientation(context: Context): String {
        val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val orientation = manager.defaultDisplay.orientation
        // Rotations of 0 and 180 degrees count as portrait
        return if (orientation != 0 && orientation != 2) {
            "SCREEN_ORIENTATION_LANDSCAPE"
        } else {
            "SCREEN_ORIENTATION_PORTRAIT"
        }
    }

    /**
     * Back still returns RESULT_OK with the current filterJson. Only is_back_button_clicked set to
     * true tells the caller it was a back press.
     */
    override fun onBackPressed() {
        finishWithResult(true, false, false)
    }

    /**
     * Each branch compares the clicked view with a freshly looked-up view, which for View amounts
     * to identity. Clicks on etValue rows and on Apply match no branch and do nothing here.
     */
    override fun onClick(v: View?) {
        when (v) {
            findViewById<TextView>(R.id.txtContactDetails) -> {
                this.showContactDetails()
            }
            // Shows the fixed-filter tab: the mirror image of showContactDetails, with
            // optionsConstraintSet visible and the custom rows hidden.
            findViewById<TextView>(R.id.txtFilter) -> {
                findViewById<TextView>(R.id.txtContactDetails)
                    .setTextColor(ContextCompat.getColor(this, R.color.colorLightThemeSubTextColor))
                findViewById<TextView>(R.id.txtFilter).setTextColor(ContextCompat.getColor(this, R.color.white))
                applyTabColors(
                    selectedColor,
                    unSelectedColor,
                    findViewById(R.id.txtFilter),
                    findViewById(R.id.txtContactDetails)
                )
                findViewById<LinearLayout>(R.id.profileLinearLayout).visibility=View.GONE
                findViewById<ConstraintLayout>(R.id.optionsConstraintSet).visibility=View.VISIBLE
            }
            findViewById<ImageView>(R.id.imgBack) -> this.onBackPressed()
            // Clear finishes with is_clear_button_clicked set to true but does not empty
            // filterJson first. The caller decides what clearing means.
            findViewById<Button>(R.id.btnCancel) -> this.finishWithResult(false, true, false)
            findViewById<TextView>(R.id.txtStatus) -> this.showFilterDialog("status")
            findViewById<TextView>(R.id.txtCourseCatagory) -> this.showFilterDialog("course_category")
            findViewById<TextView>(R.id.txtCourseType) -> this.showFilterDialog("course_type")
            findViewById<TextView>(R.id.txtCourseStatus) -> this.showFilterDialog("course_status")
            // The fixed date pickers get no listener; their value is read back from the TextView
            // text in collectFilters.
            findViewById<TextView>(R.id.txtCourseProgressFromDate) ->{
                this.showDatePicker("", findViewById<TextView>(R.id.txtCourseProgressFromDate))
            }
            findViewById<TextView>(R.id.txtCourseProgressToDate) -> {
                this.showDatePicker("", findViewById<TextView>(R.id.txtCourseProgressToDate))
            }
            findViewById<TextView>(R.id.txtCriteria) -> this.showFilterDialog("criteria")
            findViewById<TextView>(R.id.txtLineManager) ->this.showFilterDialog("l_manager")

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initViews, because initViews finds all its views in it.
        setContentView(R.layout.activity_user_courses_report)
        initViews()
    }
}

/** Removes every entry of a report filter's selection whose value equals [value]. */
internal fun removeSelectionValue(selection: JSONObject, value: String) {
    // The keys are copied to a list first, so entries are removed while walking that copy rather
    // than the object's own key iterator. For example, {"0":"1","1":"2","2":"1"} with value "1"
    // leaves {"1":"2"}.
    selection.keys().asSequence().toList().forEach { key ->
        if (selection.optString(key) == value) selection.remove(key)
    }
}
