/*
 * Shows an advanced filter form for the team list and hands the chosen filter back to the screen
 * that started it as a JSON string. On create, initialize seeds filterJson with the stack,
 * line-manager, language and page entries, then asks MyTeamViewModel for the filter field
 * definitions. When they arrive with a true status, buildFilterFields appends one row per
 * definition to profileLinearLayout, tagged with its fieldName. Option and date rows write into
 * filterJson as soon as a value is picked, while text rows are read only when apply runs.
 * applyFilters checks mandatory fields and adds the criteria, status and date entries, then
 * finishWithResult returns filterJson through the result intent and shared preferences.
 */
package com.prilatec.learninghub.myteam.views

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import com.prilatec.learninghub.R
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.dialogs.FilterCourseDialog
import com.prilatec.learninghub.listeners.OnDateSelectedListener
import com.prilatec.learninghub.login.viewmodels.LoginViewModel
import com.prilatec.learninghub.models.myteam.MyTeamData
import com.prilatec.learninghub.models.myteam.MyTeamMembers
import com.prilatec.learninghub.models.myteam.SequenceDetails
import com.prilatec.learninghub.myteam.viewmodels.MyTeamViewModel
import com.prilatec.learninghub.utils.AppConstants
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.brandColor
import com.prilatec.learninghub.utils.isInternetAvailable
import com.prilatec.learninghub.utils.isValidEmail
import com.google.gson.Gson
import org.json.JSONObject
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Acts as its own click listener, so the fixed controls wired in initialize and the text inputs
 * all arrive in onClick. There the clicked view is matched against fresh findViewById lookups.
 */
class FilterMyTeamActivity : BaseActivity(), OnClickListener{

    private lateinit var myTeamViewModel: MyTeamViewModel
    private var dataLoaded = false
    /**
     * Parsed from the "intent_filter_json" extra in initialize, and replaced by the response when
     * a field-definition request comes back with a status that is not true.
     */
    private var myTeamData: MyTeamData? = null
    /**
     * Keeps the last definitions passed to onSequenceDetailsLoaded; buildFilterFields works from
     * its own copy in fieldDetailList.
     */
    private var sequenceDetails: ArrayList<SequenceDetails>? = null
    private lateinit var loginViewModel : LoginViewModel
    lateinit var loadingProgressBar : LoadingProgressBar
    val ft: FragmentManager = supportFragmentManager
    /**
     * The single JSON object every method reads and writes. Its keys are the definitions' techName
     * values plus the AppConstants keys, and its string form becomes the activity's result.
     */
    private var filterJson = JSONObject()
    /**
     * Filled in initialize with the upper-cased "and" and "or" labels; applyFilters lower-cases
     * the chosen one back before storing it.
     */
    private val criteriaOptions = ArrayList<String>()
    /**
     * These three texts are matched literally in applyFilters, where they become "y", "n" and
     * "both", so the list and that mapping must change together.
     */
    private val statusOptions = ArrayList<String>()
    private var teamMembers = ArrayList<MyTeamMembers>()
    /**
     * Holds the text of the item last picked in the status dialog; the initial "0" matches no
     * branch in applyFilters and maps to an empty status.
     */
    private var selectedStatus = "0"
    /**
     * Copied from the "progress_state" extra and returned unchanged in the result intent.
     */
    var courseStatus = ""
    /**
     * Written by the criteria dialog, but applyFilters takes the criteria from the txtCriteria
     * text rather than from this field.
     */
    private var selectedCriteria = "0"
    var lineManagerId = ""
    var TAB = 1

    /**
     * Builds a date row whose value goes into filterJson when a date is picked, not when apply
     * runs.
     */
    private fun addDatePickerField(data: SequenceDetails) {
        // Seeding the key with an empty string lets applyFilters treat an unpicked mandatory date
        // as missing through optString(...).isEmpty().
        filterJson.put(data.techName, "")
        val view = layoutInflater.inflate(R.layout.single_drop_down_layout_new_theme, null)
        // applyFilters finds the row with findViewWithTag(fieldName), so if two definitions share
        // a fieldName, both resolve to the row added first.
        view.tag = data.fieldName
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // setMargins takes pixels: 16 on the left and right, 30 on top and none below.
        params.setMargins(16, 30, 16, 0)
        view.layoutParams = params

        view.findViewById<TextView>(R.id.txtTitle).text = data.fieldName ?: ""
        view.findViewById<TextView>(R.id.txtTitle).text =
            if (data.isMandatory == "0") {
                data.fieldName
            }
            else {
                // A mandatory field (any isMandatory other than "0") gets its name passed through
                // the txt_star_txt format string.
                String.format(getString(R.string.txt_star_txt), data.fieldName)
            }
        view.findViewById<EditText>(R.id.tvLabel).setText(data.fieldName ?: "")

        view.findViewById<TextView>(R.id.txtTitle).text =
            if (data.isMandatory == "0") {
                data.fieldName
            }
            else {
                String.format(getString(R.string.txt_star_txt), data.fieldName)
            }

        // The whole row opens the picker. A picked date hides txtError and replaces whatever was
        // stored under techName, so picking twice keeps only the last date.
        view.setOnClickListener {
            showDatePicker("", view.findViewById(R.id.txtTitle), object : OnDateSelectedListener{
                override fun onDateSelected(item: String) {
                    view.findViewById<TextView>(R.id.txtError).visibility = View.GONE
                    if(filterJson.has(data.techName)){
                        filterJson.remove(data.techName)
                    }
                    filterJson.put(data.techName, item)
                }
            })
        }

        findViewById<LinearLayout>(R.id.profileLinearLayout).addView(view)
    }

    /**
     * Text that the comma filter rejects; the number variant below also rejects the decimal point.
     */
    val blockCharacterSet = ","
    val blockCharacterSetNumber = ",."

    /**
     * Under the InputFilter contract, returning null keeps the inserted text and returning ""
     * discards it. The test asks whether the inserted text as a whole occurs in the block string.
     * Typing "," is dropped, but a pasted "a,b" is not a substring of "," and goes through
     * unchanged. A deletion passes an empty source, which every string contains, so the ""
     * returned matches the deletion anyway.
     */
    val filter: InputFilter = object : InputFilter{
        override fun filter(p0: CharSequence?, p1: Int, p2: Int, p3: Spanned?, p4: Int, p5: Int): CharSequence? {
            if (p0 != null && blockCharacterSet.contains("" + p0)) {
                return "";
            }
            return null;        }
    }

    /**
     * Same test against ",." so an inserted ",", "." or ",." is dropped. A lone decimal point
     * therefore cannot be typed, even in fields whose input type allows decimals.
     */
    val numberFilter: InputFilter = object : InputFilter{
        override fun filter(p0: CharSequence?, p1: Int, p2: Int, p3: Spanned?, p4: Int, p5: Int): CharSequence? {
            if (p0 != null && blockCharacterSetNumber.contains("" + p0)) {
                return "";
            }
            return null;        }
    }

    /**
     * The definitions applyFilters walks when validating; buildFilterFields replaces it with a
     * fresh list on each load.
     */
    var fieldDetailList = ArrayList<SequenceDetails>()

    /**
     * Builds a drop-down row; the picked option text, not its position, is what lands in
     * filterJson.
     */
    private fun addOptionsField(data: SequenceDetails) {
        // Seeded empty so the mandatory check in applyFilters fires until something is picked.
        filterJson.put(data.techName, "")
        val view = layoutInflater.inflate(R.layout.single_drop_down_layout_new_theme, null)
        view.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        view.tag = data.fieldName
        val placeHolder =
            String.format(getLabelMap()["please_select_field_name"].toString(), data.fieldName)

        // The hint carries the field name, with txt_star_txt applied for mandatory fields, as in
        // the other row builders.
        view.findViewById<EditText>(R.id.tvLabel).hint =
            if (data.isMandatory == "0") {
                data.fieldName
            }
            else {
                String.format(getString(R.string.txt_star_txt), data.fieldName)
            }

        view.findViewById<TextView>(R.id.txtTitle).setSingleLine(true)
        // The comma filter on the title rejects a typed comma.
        view.findViewById<TextView>(R.id.txtTitle).filters = arrayOf(filter)
        view.findViewById<TextView>(R.id.txtTitle).imeOptions = EditorInfo.IME_ACTION_NEXT
        view.findViewById<TextView>(R.id.txtTitle).text = ""
        view.findViewById<EditText>(R.id.tvLabel).setText(data.fieldName ?: "")

        findViewById<LinearLayout>(R.id.profileLinearLayout).addView(view)
        val listOptions = ArrayList<String>()
        // Only the option values are kept. A null optionDetails leaves the list empty, and a null
        // optionvalue throws a NullPointerException through the !! operator.
        data.optionDetails?.let { options -> listOptions.addAll(options.map { it.optionvalue!! })}

        // Only rootLayout1 opens the picker, not the whole inflated row.
        view.findViewById<ConstraintLayout>(R.id.rootLayout1).setOnClickListener{
            val dialog = FilterCourseDialog(this, listOptions, "Select", object : FilterCourseDialog.FilterDialogListener {
                // Hides txtError1, the error view applyFilters uses for option rows, and replaces
                // the stored value under techName with the picked item.
                override fun onFilterSelected(item: String, position: Int) {
                    view.findViewById<TextView>(R.id.txtTitle).text = item
                    view.findViewById<TextView>(R.id.txtError1).visibility = View.GONE
                    view.findViewById<TextView>(R.id.txtTitle).text = item
                    if(filterJson.has(data.techName)){
                        filterJson.remove(data.techName)
                    }
                    filterJson.put(data.techName, item)
                }
            })

            // Sizes the dialog window: the current attributes are copied and then forced to full
            // width and content height. The transparent InsetDrawable with an inset of 60 pixels
            // leaves a see-through margin on every side. The attributes are assigned after show().
            val lp = WindowManager.LayoutParams()
            lp.copyFrom(dialog.window?.attributes)
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            val insetValue = 60
            val colorDrawable = ColorDrawable(Color.TRANSPARENT)
            val insetDrawable = InsetDrawable(colorDrawable, insetValue)
            dialog.window!!.setBackgroundDrawable(insetDrawable)
            dialog.show()
            dialog.window?.apply {
                attributes = lp
            }
        }
    }

    /**
     * Builds a free-text row. Nothing is written to filterJson here; applyFilters reads etValue
     * when apply runs and finds the row by its fieldName tag.
     */
    private fun addMultiLineField(data: SequenceDetails) {
        val view = layoutInflater.inflate(R.layout.single_edit_text_layout_new_theme, null)
        view.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        view.tag = data.fieldName
        view.findViewById<EditText>(R.id.txtSubLabel).hint =
            if (data.isMandatory == "0") {
                data.fieldName
            }
            else {
                String.format(getString(R.string.txt_star_txt), data.fieldName)
            }
        view.findViewById<EditText>(R.id.etValue).hint =
            if (data.isMandatory == "0") {
                data.fieldName
            }
            else {
                String.format(getString(R.string.txt_star_txt), data.fieldName)
            }

        view.findViewById<EditText>(R.id.etValue).setSingleLine(true)
        view.findViewById<EditText>(R.id.etValue).filters = arrayOf(filter)
        view.findViewById<EditText>(R.id.etValue).hint =
            if (data.isMandatory == "0") {
                data.fieldName
            }
            else {
                String.format(getString(R.string.txt_star_txt), data.fieldName)
            }
        // Fixes the box at four visible lines with a vertical scrollbar. Together with the
        // top-start gravity below, input starts at the top-left corner instead of the vertical
        // middle.
        view.findViewById<EditText>(R.id.etValue).setLines(4)
        view.findViewById<EditText>(R.id.etValue).minLines = 4
        view.findViewById<EditText>(R.id.etValue).maxLines = 4
        view.findViewById<EditText>(R.id.etValue).setVerticalScrollBarEnabled(true)
        // Commas are rejected here just as in single-line text rows.
        view.findViewById<EditText>(R.id.etValue).filters = arrayOf(filter)
        view.findViewById<EditText>(R.id.etValue).setText("")
        view.findViewById<EditText>(R.id.txtSubLabel).setText(data.fieldName ?: "")
        view.findViewById<EditText>(R.id.etValue).imeOptions = EditorInfo.IME_ACTION_NEXT
        view.findViewById<EditText>(R.id.etValue).gravity = Gravity.TOP or Gravity.START
        view.findViewById<EditText>(R.id.etValue).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.profileLinearLayout).addView(view)
    }

    /**
     * Builds a single-line text row, picking the keyboard and character filter from fieldType and
     * the exact field name.
     */
    private fun addTextField(data: SequenceDetails) {
        val view = layoutInflater.inflate(R.layout.single_edit_text_layout_new_theme, null)
        view.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        view.tag = data.fieldName
        view.findViewById<EditText>(R.id.txtSubLabel).hint =
            if (data.isMandatory == "0") {
                data.fieldName
            }
            else {
                String.format(getString(R.string.txt_star_txt), data.fieldName)
            }

        view.findViewById<EditText>(R.id.etValue).setSingleLine(true)
        view.findViewById<EditText>(R.id.etValue).filters = arrayOf(filter)

        view.findViewById<EditText>(R.id.etValue).setText("")
        view.findViewById<EditText>(R.id.txtSubLabel).setText(data.fieldName ?: "")

        Log.e("log 15" , "loc 15")
        view.findViewById<EditText>(R.id.etValue).setOnClickListener(this)

        // fieldType 2 is text, with an email keyboard only for the exact name "Email Address";
        // fieldType 4 is numeric.
        when {
            data.fieldType == 2 -> {
                if(data.fieldName.equals("Email Address"))
                {
                    view.findViewById<EditText>(R.id.etValue).setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                }
                else
                {
                    view.findViewById<EditText>(R.id.etValue).setInputType(InputType.TYPE_CLASS_TEXT)
                }
                // This check runs after the email/plain branch. For "Phone Number", the numeric
                // input type overrides the plain text type set just before, and numberFilter
                // replaces the comma filter.
                if(data.fieldName.equals("Phone Number"))
                {
                    view.findViewById<EditText>(R.id.etValue).setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL)
                    view.findViewById<EditText>(R.id.etValue).filters = arrayOf(numberFilter)
                }
            }
            // Numeric keyboard with sign and decimal flags; numberFilter still drops a typed "."
            // or ",".
            data.fieldType == 4 -> {
                view.findViewById<EditText>(R.id.etValue).setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL)
                view.findViewById<EditText>(R.id.etValue).filters = arrayOf(numberFilter)
            }
        }

        findViewById<LinearLayout>(R.id.profileLinearLayout).addView(view)
    }

    private fun showNoFieldsMessage(success: Boolean) {
        showMessage("No Filter fields available")
    }

    private fun onEmptyResponse(success: Boolean) {
    }

    private fun showProfileLayout(success: Boolean) {
        findViewById<LinearLayout>(R.id.profileLinearLayout).visibility = View.VISIBLE
    }

    /**
     * Fetches the filter field definitions. The progress bar is shown only for a first,
     * non-pagination call, and the request receives filterJson as it stands.
     */
    private fun loadTeamData(isPaginationCall: Boolean) {
        if (!isPaginationCall) loadingProgressBar.showProgress()

        // Each result first hides the progress and sets dataLoaded. A true status builds the rows.
        // Any other status stores the response in myTeamData and shows the no-fields message. A
        // null response runs the two failure handlers, which are empty.
        myTeamViewModel.getMyTeamData("5",filterJson).observe(this) { data ->
            loadingProgressBar.hideProgress()
            dataLoaded = true
            if (data != null) {
                var isFailed = true
                if (data.status == true) {
                    onSequenceDetailsLoaded(data.sequenceDetails)
                    isFailed = false
                } else {
                    myTeamData = data
                }
                if (isFailed) {
                    showNoFieldsMessage(false)
                }
            } else {
                onTeamDataFailed()
                onEmptyResponse(true)
            }
        }
    }

    private fun onTeamDataFailed() {}

    private fun initialize() {
        // Gson returns null for a null string, so a missing extra leaves myTeamData null instead
        // of throwing.
        myTeamData = Gson().fromJson(intent.getStringExtra("intent_filter_json"), MyTeamData::class.java)
        // Calling toString on a missing extra yields the text "null", and that text is returned
        // later as "progress_state".
        courseStatus = intent?.getStringExtra("progress_state").toString()
        Log.e("Course Status 70 :",courseStatus)
        // NewInstanceFactory.create builds each view model through its no-argument constructor,
        // without a ViewModelStore.
        myTeamViewModel = ViewModelProvider.NewInstanceFactory().create(MyTeamViewModel::class.java)
        loginViewModel = ViewModelProvider.NewInstanceFactory().create(LoginViewModel::class.java)
        loadingProgressBar = LoadingProgressBar(this)
        setupHeader()
        // Must run before loadTeamData, so the request already carries the stack, line-manager,
        // language and page entries.
        createDefaultSearchTeamParameters()
        loginViewModel.setBaseUrl()

        loadTeamData(false)

        (findViewById<EditText>(R.id.edtStatusLabel)).hint = getLabelMap()["status"]
        (findViewById<EditText>(R.id.edtCriteriaLabel)).hint = getLabelMap()["criteria"]
        (findViewById<EditText>(R.id.edtStatusFromDateLabel)).hint = "Course Status Date"
        (findViewById<EditText>(R.id.edtStatusToDateLabel)).hint = "Course Status Date"
        (findViewById<TextView>(R.id.txtStatusFromDate)).setText(getLabelMap()["from"].toString())
        (findViewById<TextView>(R.id.txtStatusToDate)).setText(getLabelMap()["to"])
        (findViewById<Button>(R.id.btnSubmit)).setText(getLabelMap()["apply"])
        (findViewById<Button>(R.id.btnCancel)).setText(getLabelMap()["clear"])

        // The cast expects the submit button's background to be a GradientDrawable; any other
        // drawable throws a ClassCastException before the tint is applied.
        val gradient = (findViewById<Button>(R.id.btnSubmit)).background as GradientDrawable
        gradient.setTint(brandColor)

        criteriaOptions.clear()
        // A label map without "and" or "or" throws a NullPointerException here. For example, the
        // label "and" becomes the option "AND".
        criteriaOptions.add(getLabelMap()["and"]!!.uppercase(Locale.getDefault()))
        criteriaOptions.add(getLabelMap()["or"]!!.uppercase(Locale.getDefault()))

        statusOptions.clear()
        // These texts must match the comparisons in applyFilters exactly, including their case.
        statusOptions.add("Enable")
        statusOptions.add("Disable")
        statusOptions.add("Both")

        (findViewById<TextView>(R.id.txtStatus)).setOnClickListener(this)
        (findViewById<ImageView>(R.id.ivStatusIcon)).setOnClickListener(this)
        (findViewById<TextView>(R.id.txtCriteria)).setOnClickListener(this)
        (findViewById<ImageView>(R.id.ivCriteriaIcon)).setOnClickListener(this)
        (findViewById<TextView>(R.id.txtStatusFromDate)).setOnClickListener(this)
        (findViewById<TextView>(R.id.txtStatusToDate)).setOnClickListener(this)
        (findViewById<Button>(R.id.btnSubmit)).setOnClickListener(this)
        (findViewById<Button>(R.id.btnCancel)).setOnClickListener(this)

        // The field container is shown before any definition has arrived, so it starts out empty
        // until buildFilterFields fills it.
        showProfileLayout(true)
    }

    /**
     * Appends rows in the order of the definitions. Types 1, 2/4, 3 and 5 map to option, text,
     * multi-line and date rows; any other type gets no row and is also skipped by applyFilters.
     */
    private fun buildFilterFields(details: ArrayList<SequenceDetails>) {
        // A new list, so applyFilters only validates the definitions from the latest load.
        fieldDetailList = ArrayList()
        this.fieldDetailList.addAll(details)
        fieldDetailList.forEach { sequenceDetails ->
            when{
                sequenceDetails.fieldType == 1 -> {
                    addOptionsField(sequenceDetails)
                }
                sequenceDetails.fieldType == 2 || sequenceDetails.fieldType == 4 -> {
                    addTextField(sequenceDetails)
                }
                sequenceDetails.fieldType == 5 -> {
                    addDatePickerField(sequenceDetails)
                }
                sequenceDetails.fieldType == 3 -> {
                    addMultiLineField(sequenceDetails)
                }
            }
        }

        // From here on, the submit button runs this lambda instead of onClick; both check
        // connectivity the same way before calling applyFilters.
        findViewById<Button>(R.id.btnSubmit).setOnClickListener {
            if(this@FilterMyTeamActivity.isInternetAvailable()){
                applyFilters()
            }else{
                getLabelMap()["functionality_not_available"]?.let { it1 -> showMessage(it1) }
            }

        }

    }

    private fun onSequenceDetailsLoaded(details: ArrayList<SequenceDetails>) {
        sequenceDetails = details
        buildFilterFields(details)
        // Hides the progress again, although the observer in loadTeamData has already hidden it
        // before calling here.
        loadingProgressBar.hideProgress()
    }

    /**
     * Packs filterJson and three flags into the result, saying which of back, clear or submit
     * ended the screen. The result code is always RESULT_OK, so a caller can only tell these cases
     * apart through the flags.
     */
    private fun finishWithResult(isBackButtonClicked: Boolean, isClearButtonClicked: Boolean, isSubmitButtonClicked: Boolean) {
        val intent = Intent()
        intent.putExtra("intent_filter_json", filterJson.toString())
        intent.putExtra("is_clear_button_clicked", isClearButtonClicked)
        intent.putExtra("is_submit_button_clicked", isSubmitButtonClicked)
        intent.putExtra("is_back_button_clicked", isBackButtonClicked)
        intent.putExtra("progress_state", courseStatus)
        // Also stores the Gson serialization of filterJson under "myteam_search_params" in shared
        // preferences, alongside the JSON string sent in the intent.
        SharedPreferenceUtil.writeString("myteam_search_params",Gson().toJson(filterJson))
        setResult(Activity.RESULT_OK, intent)
        finish()
        super.onBackPressed()
        // A 0 enter animation leaves the returning screen unanimated, while this one slides out to
        // the right.
        overridePendingTransition(0, R.anim.fab_slide_out_to_right)
    }

    private fun setupHeader() {
        (findViewById<TextView>(R.id.txtHeaderTitle)).text = getLabelMap()["advanced_filter"]
        (findViewById<ImageView>(R.id.imgBack)).setOnClickListener(this)
    }

    /**
     * Opens a single-choice dialog for "course_status" or "criteria". Any other type does nothing,
     * and the window is sized the same way as in addOptionsField.
     */
    private fun showFilterDialog(type: String) {
        when(type){
            "course_status" -> {
                val dialog = FilterCourseDialog(this, statusOptions, type, object : FilterCourseDialog.FilterDialogListener {
                    override fun onFilterSelected(item: String, position: Int) {
                        // Only the item text is kept; applyFilters later turns it into the status
                        // code.
                        this@FilterMyTeamActivity.selectedStatus = item
                        Log.e("position", position.toString())
                        Log.e("selectedStatusId 2", selectedStatus.toString())
                        findViewById<TextView>(R.id.txtStatus).text = item.toString()
                    }
                })

                val lp = WindowManager.LayoutParams()
                lp.copyFrom(dialog.window?.attributes)
                lp.width = WindowManager.LayoutParams.MATCH_PARENT
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT
                val insetValue = 60
                val colorDrawable = ColorDrawable(Color.TRANSPARENT)
                val insetDrawable = InsetDrawable(colorDrawable, insetValue)
                dialog.window!!.setBackgroundDrawable(insetDrawable)
                dialog.show()
                dialog.window?.apply {
                    attributes = lp
                }

            }
            "criteria" -> {
                val dialog = FilterCourseDialog(this, criteriaOptions, type, object : FilterCourseDialog.FilterDialogListener {
                    override fun onFilterSelected(item: String, position: Int) {
                        // Shown in txtCriteria, and that text, not this field, is what
                        // applyFilters stores.
                        this@FilterMyTeamActivity.selectedCriteria = item
                        findViewById<TextView>(R.id.txtCriteria).text = item
                    }
                })

                val lp = WindowManager.LayoutParams()
                lp.copyFrom(dialog.window?.attributes)
                lp.width = WindowManager.LayoutParams.MATCH_PARENT
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT
                val insetValue = 60
                val colorDrawable = ColorDrawable(Color.TRANSPARENT)
                val insetDrawable = InsetDrawable(colorDrawable, insetValue)
                dialog.window!!.setBackgroundDrawable(insetDrawable)
                dialog.show()
                dialog.window?.apply {
                    attributes = lp
                }

            }
        }
    }

    /**
     * Validates the dynamic rows, then writes the fixed criteria, status and date entries into
     * filterJson and finishes with the submit flag. Every row is checked before returning, so all
     * missing mandatory fields show their errors at once.
     */
    private fun applyFilters() {
        val filters_applied = HashMap<String, String>()
        val tech_names = HashMap<String, String>()
        filters_applied["is_mobile_app"] = "1"
        var hasError = false

        fieldDetailList.forEach { sequenceDetails ->
            when{
                // Option and date values are already in filterJson. A mandatory row still holding
                // "" gets a "please_select_option_for" message in txtError for dates or txtError1
                // for options.
                sequenceDetails.fieldType == 1 || sequenceDetails.fieldType == 5 -> {
                    val view = findViewById<LinearLayout>(R.id.profileLinearLayout).findViewWithTag<View>(sequenceDetails.fieldName)

                    if (sequenceDetails.isMandatory == "1") {
                        if (view != null && filterJson.optString(sequenceDetails.techName).isEmpty()) {
                            val txtError = view.findViewById<TextView>(if (sequenceDetails.fieldType == 5) R.id.txtError else R.id.txtError1)
                            txtError.text = String.format(getLabelMap()["please_select_option_for"].toString(), sequenceDetails.fieldName)
                            txtError.visibility = View.VISIBLE
                            hasError = true
                        }
                    }
                    else
                    {
                        filters_applied[sequenceDetails.techName.toString()] = ""
                    }
                }
                // Text, number and multi-line rows are read from etValue only now. The lookup is
                // guarded, so a definition without a row is passed over.
                sequenceDetails.fieldType == 2 || sequenceDetails.fieldType == 4 || sequenceDetails.fieldType == 3 -> {
                    var view: View? = null
                    try {
                        view = findViewById<LinearLayout>(R.id.profileLinearLayout).findViewWithTag<View>(sequenceDetails.fieldName)
                    } catch (nf: Exception) {
                    }

                    if (view != null) {

                        // An empty box sets its key to "" whether it is mandatory or not, and
                        // raises no error.
                        if(view.findViewById<EditText>(R.id.etValue).text.isNullOrEmpty())
                        {
                            if (sequenceDetails.isMandatory == "1") {
                                if(filterJson.has(sequenceDetails.techName)){
                                    filterJson.remove(sequenceDetails.techName)
                                }
                            }
                            else
                            {
                                filters_applied[sequenceDetails.techName.toString()] = ""

                                if(filterJson.has(sequenceDetails.techName)){
                                    filterJson.remove(sequenceDetails.techName)
                                }
                            }
                            filterJson.put(sequenceDetails.techName, "")
                        }
                        else
                        {
                            // Only the exact name "Email Address" is checked with isValidEmail. A
                            // valid address is stored; an invalid one in a mandatory field sets an
                            // error on the box and blanks the key.
                            if(sequenceDetails.fieldName.equals("Email Address"))
                            {
                                if(view.findViewById<EditText>(R.id.etValue).text.isValidEmail())
                                {
                                    filters_applied[sequenceDetails.techName.toString()] = "" + view.findViewById<EditText>(R.id.etValue).text.toString()
                                    if(filterJson.has(sequenceDetails.techName)){
                                        filterJson.remove(sequenceDetails.techName)
                                    }

                                    filterJson.put(sequenceDetails.techName, "" + view.findViewById<EditText>(R.id.etValue).text.toString())
                                }
                                else
                                {
                                    if (sequenceDetails.isMandatory == "1") {
                                        view.findViewById<EditText>(R.id.etValue).error = "editProfile.results.errorMessages.ValidEmailError"
                                        hasError = true
                                        if(filterJson.has(sequenceDetails.techName)){
                                            filterJson.remove(sequenceDetails.techName)
                                        }
                                        filterJson.put(sequenceDetails.techName, "")
                                    }
                                }
                            }
                            else
                            {
                                // Any other non-empty text clears an earlier error on the box and
                                // is stored as typed, e.g. "Sales" under that row's techName.
                                view.findViewById<EditText>(R.id.etValue).error = null

                                if(filterJson.has(sequenceDetails.techName)){
                                    filterJson.remove(sequenceDetails.techName)
                                }

                                filterJson.put(sequenceDetails.techName, "" + view.findViewById<EditText>(R.id.etValue).text.toString())

                                filters_applied[sequenceDetails.techName.toString()] = "" + view.findViewById<EditText>(R.id.etValue).text.toString()
                            }
                        }
                    }
                }
            }
        }
        // Stops with the screen still open; entries already written for earlier rows stay in
        // filterJson.
        if (hasError) return

        // Resets back, status, dates and criteria to "" so each branch below starts from empty.
        // The status stays "" unless a status was chosen.
        createFilterDefaultTeamParameters()

        // The criteria come from the displayed text: "AND" is stored as "and", while a blank text
        // or the "select" label stores "".
        var selectedValue: String =  findViewById<TextView>(R.id.txtCriteria).text?.trim().toString()
        if (selectedValue.isNotEmpty() && selectedValue.isNotBlank() && selectedValue != getLabelMap()["select"])
        {
            if(filterJson.has(AppConstants.OR_AND)){
                filterJson.remove(AppConstants.OR_AND)
            }
            filterJson.put(AppConstants.OR_AND, selectedValue.lowercase(Locale.getDefault()))
        }
        else
        {
            if(filterJson.has(AppConstants.OR_AND)){
                filterJson.remove(AppConstants.OR_AND)
            }
            filterJson.put(AppConstants.OR_AND, "")
        }

        // Maps the status picked in the dialog: "Enable" to "y", "Disable" to "n", "Both" to
        // "both", and anything else to "".
        selectedValue =  findViewById<TextView>(R.id.txtStatus).text?.trim().toString()
        if (selectedValue.isNotEmpty() && selectedValue.isNotBlank() && selectedValue != getLabelMap()["select"])
        {
            filterJson.put(AppConstants.ENABELE_DISABLE, "")
            if (selectedStatus == "Enable"){
                if(filterJson.has(AppConstants.ENABELE_DISABLE)){
                    filterJson.remove(AppConstants.ENABELE_DISABLE)
                }
                filterJson.put(AppConstants.ENABELE_DISABLE, "y")
            }else if(selectedStatus == "Disable"){
                if(filterJson.has(AppConstants.ENABELE_DISABLE)){
                    filterJson.remove(AppConstants.ENABELE_DISABLE)
                }
                filterJson.put(AppConstants.ENABELE_DISABLE, "n")
            }else if(selectedStatus == "Both"){
                if(filterJson.has(AppConstants.ENABELE_DISABLE)){
                    filterJson.remove(AppConstants.ENABELE_DISABLE)
                }
                filterJson.put(AppConstants.ENABELE_DISABLE, "both")
            }else{
                if(filterJson.has(AppConstants.ENABELE_DISABLE)){
                    filterJson.remove(AppConstants.ENABELE_DISABLE)
                }
                filterJson.put(AppConstants.ENABELE_DISABLE, "")
            }
            Log.e("Status 602", selectedStatus.toString())
        }

        // initialize fills these TextViews with the "from" and "to" labels, so text equal to the
        // label means no date was picked and stores "". Any other text is stored as shown.
        selectedValue =  findViewById<TextView>(R.id.txtStatusFromDate).text?.trim().toString()

        if (selectedValue.isNotEmpty() && selectedValue.isNotBlank() && selectedValue != getLabelMap()["from"])
        {
            if(filterJson.has(AppConstants.FROM_DATE)){
                filterJson.remove(AppConstants.FROM_DATE)
            }
            filterJson.put(AppConstants.FROM_DATE, selectedValue)
        }
        else
        {
            if(filterJson.has(AppConstants.FROM_DATE)){
                filterJson.remove(AppConstants.FROM_DATE)
            }
            filterJson.put(AppConstants.FROM_DATE, "")
        }

        selectedValue =  findViewById<TextView>(R.id.txtStatusToDate).text?.trim().toString()

        if (selectedValue.isNotEmpty() && selectedValue.isNotBlank() && selectedValue != getLabelMap()["to"])
        {
            if(filterJson.has(AppConstants.to_DATE)){
                filterJson.remove(AppConstants.to_DATE)
            }
            filterJson.put(AppConstants.to_DATE, selectedValue)
        }
        else
        {
            if(filterJson.has(AppConstants.to_DATE)){
                filterJson.remove(AppConstants.to_DATE)
            }
            filterJson.put(AppConstants.to_DATE, "")
        }

        println(">>>>>>>> filter json $filterJson")

        finishWithResult(false, false, true)
    }

    /**
     * Entries every request carries: the line manager is the stored "userId", and the stack starts
     * at "start" with language and page both set to "1".
     */
    fun createDefaultSearchTeamParameters(){
        filterJson.put(AppConstants.STACK, "start")
        filterJson.put(AppConstants.LINE_MANAGER,SharedPreferenceUtil.readString("userId"))
        filterJson.put("lang_id", "1")
        filterJson.put("page", "1")
    }

    /**
     * Only these five keys are reset; techName entries from the rows are left as they are.
     */
    fun createFilterDefaultTeamParameters(){
        filterJson.put(AppConstants.BACK, "")
        filterJson.put(AppConstants.ENABELE_DISABLE, "")
        filterJson.put(AppConstants.to_DATE, "")
        filterJson.put(AppConstants.FROM_DATE, "")
        filterJson.put(AppConstants.OR_AND, "")
    }

    /**
     * matches() needs the whole string to fit, and the surrounding .* allows any text around one
     * digit: "abc1" gives true, "abc" gives false. A null argument makes Pattern.matcher throw a
     * NullPointerException.
     */
    fun isAtleastOneDigit(password: String?): Boolean {
        val pattern: Pattern
        pattern = Pattern.compile(".*[0-9].*")
        val matcher: Matcher = pattern.matcher(password)

        return matcher.matches()
    }

    fun isAtleastOneSpecialChar(password: String?): Boolean {
        val pattern: Pattern
        pattern = Pattern.compile("^(?=.*[@#\$%^&+=])(?=\\S+\$).{4,}\$")
        val matcher: Matcher = pattern.matcher(password)

        return matcher.matches()
    }

    fun isAtleastOneUpperLowerCase(password: String?): Boolean {
        val pattern: Pattern
        // Needs an uppercase letter directly followed by a lowercase one: "xAb" gives true, while
        // "aB" and "AB" give false.
        pattern = Pattern.compile(".*[A-Z][a-z].*")
        val matcher: Matcher = pattern.matcher(password)

        return matcher.matches()
    }

    /**
     * Compares the clicked view with fresh lookups by identity. The first branch that matches
     * wins, and unmatched views such as etValue fall through with no action.
     */
    override fun onClick(view: View?) {
        when (view) {
            findViewById<TextView>(R.id.txtStatus),
            findViewById<ImageView>(R.id.ivStatusIcon) -> {
                showFilterDialog("course_status")
            }
            findViewById<TextView>(R.id.txtCriteria),
            findViewById<ImageView>(R.id.ivCriteriaIcon) -> {
                showFilterDialog("criteria")
            }
            // applyFilters later reads whatever text these two TextViews hold as the status date
            // range.
            findViewById<TextView>(R.id.txtStatusFromDate) -> {
                showDatePicker(
                    "",
                    findViewById(R.id.txtStatusFromDate)
                )
            }
            findViewById<TextView>(R.id.txtStatusToDate) -> {
                showDatePicker(
                    "",
                    findViewById(R.id.txtStatusToDate)
                )
            }
            // Until the fields have loaded (or when they failed to), apply sends the status,
            // criteria and dates alone.
            findViewById<Button>(R.id.btnSubmit) -> {
                if (isInternetAvailable()) applyFilters()
                else getLabelMap()["functionality_not_available"]?.let { showMessage(it) }
            }
            findViewById<Button>(R.id.btnCancel) -> {
                // Clear returns filterJson as it stands, including any option or date picks, and
                // sets only the clear flag.
                finishWithResult(false, true, false)
            }
            findViewById<ImageView>(R.id.imgBack) -> {
                onBackPressed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initialize, which looks up its views by id.
        setContentView(R.layout.activity_filter_my_team)
        initialize()
    }
}
