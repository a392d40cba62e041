/*
 * Builds a filter form for a user badges report and returns the chosen values to the calling
 * screen. setupScreen wires the fixed controls (status, AND/OR criteria, badge name and line
 * managers) and starts loadCustomFields. When the server responds, buildFields inflates one row
 * per custom field into profileLinearLayout, and the manager entries are collected for the line
 * manager dialog. Dropdown and date rows write each pick into filterJson as it happens.
 * submitFilter reads the text rows and the fixed controls into filterJson, and finishWithResult
 * returns it in the result Intent and also saves a Gson copy to shared preferences. Two tabs
 * switch between the custom field rows and the fixed options panel.
 */
package com.prilatec.learninghub.reports.views

import android.annotation.SuppressLint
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
import android.text.Spanned
import android.util.Log
import android.view.Gravity
import android.view.Surface
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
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
import com.prilatec.learninghub.models.myteam.SequesnceDetailOption
import com.prilatec.learninghub.models.reports.UserBadgesCustomFields
import com.prilatec.learninghub.reports.viewmodels.ReportViewModel
import com.prilatec.learninghub.utils.AppConstants
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.brandColor
import com.prilatec.learninghub.utils.isInternetAvailable
import com.prilatec.learninghub.utils.isValidEmail
import com.google.gson.Gson
import org.jetbrains.anko.lines
import org.jetbrains.anko.singleLine
import org.json.JSONObject
import java.util.Locale

/**
 * Serves as the click listener for its own views; onClick tells them apart by comparing the
 * clicked view with each looked-up view.
 */
class BadgesFilterActivity : BaseActivity(), View.OnClickListener {

    /**
     * Set only when the server answers with a status that is not true; the success path never
     * stores the response here.
     */
    private var badgesCustomFields: UserBadgesCustomFields? = null
    /**
     * Set to true whenever the observer fires, including for a null response.
     */
    private var dataLoaded: Boolean = false
    /**
     * The list last passed to onFieldsReceived, which may be null.
     */
    private var sequenceDetails: ArrayList<SequenceDetails>? = null
    /**
     * Next numeric key for lineManagerJson. Adds use it and then increment it, and removals
     * renumber from 0, so the keys are always "0" to count-1 and this equals the number of
     * selected managers.
     */
    private var managerIndex = 0
    /**
     * Copy of the received field definitions, replaced on each buildFields call. submitFilter
     * walks it to validate and collect the rows.
     */
    var fieldDetailList: ArrayList<SequenceDetails> = ArrayList()
    /**
     * Created in setupScreen before loadCustomFields runs, because the request shows it at once.
     */
    lateinit var loadingProgressBar: LoadingProgressBar

    /**
     * Tab backgrounds: the brand-coloured drawable marks the active tab and the white one the
     * inactive tab. Both are built in setupScreen before any tab code reads them.
     */
    lateinit var selectedColor: Drawable
    lateinit var unSelectedColor: Drawable
    /**
     * Collects every filter value, keyed by a field's techName or an AppConstants key. It is never
     * reset, so each submit or back press returns whatever has built up over the life of the
     * screen.
     */
    private var filterJson = JSONObject()

    /**
     * Request body for the custom field call. put replaces user_type, so repeated loads do not
     * duplicate it.
     */
    private var requestParams = JSONObject()
    /**
     * Upper-cased "and"/"or" labels shown in the criteria dialog; submitFilter lowercases the
     * chosen text.
     */
    private val andOrOptions = ArrayList<String>()
    /**
     * English literals that submitFilter compares statusFilter against to choose "y" or "n".
     */
    private val statusOptions = ArrayList<String>()
    /**
     * Holds the text of the last status pick; it keeps "0" until the status dialog reports one.
     */
    private var statusFilter = "0"
    /**
     * Sent back as the "progress_state" extra by finishWithResult.
     */
    var courseStatus = ""
    private var criteriaValue = "0"
    var lineManagerId = ""
    /**
     * Mirrors the txtLineManager text: selected names joined with ", ", empty while none are
     * chosen.
     */
    private var lineManagerNames = ""
    var TAB = 1

    /**
     * Characters rejected by `filter`.
     */
    val blockCharacterSet = ","
    /**
     * Characters rejected by `numberFilter`; it adds "." to the comma.
     */
    val blockCharacterSetNumber = ",."
    /**
     * Maps "0", "1", … to the keys of the selected managers. submitFilter stores its toString()
     * under LINE_MANAGERS.
     */
    private var lineManagerJson = JSONObject()
    /**
     * One "id,firstName" entry per manager from the response, for example id 42 and name Ann give
     * "42,Ann". It is appended to on each successful load and never cleared.
     */
    private val lineManagerList = ArrayList<String>()
    private lateinit var reportViewModel: ReportViewModel
    /**
     * Filled in setupScreen from getScreenOrientation.
     */
    var defaultOrientation = ""

    /**
     * Blocks an insert only when the whole inserted text is a substring of blockCharacterSet. A
     * lone "," typed in is replaced by "" and dropped, while a pasted "a,b" is not a substring and
     * is kept. Returning null accepts the input unchanged.
     */
    val filter: InputFilter = object : InputFilter {
        override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {

            if (source != null && blockCharacterSet.contains("" + source)) {
                return ""
            }
            return null
        }
    }

    /**
     * Same test against ",.". A single "," or "." keystroke is dropped, but a multi-character
     * insert such as "1.5" is kept because it is not a substring of ",.".
     */
    val numberFilter: InputFilter = object : InputFilter {
        override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {

            if (source != null && blockCharacterSetNumber.contains("" + source)) {
                return ""
            }
            return null
        }
    }

    /**
     * Add date Field
     *
     * @param data
     */
    @SuppressLint("InflateParams")
    private fun addDateField(data: SequenceDetails) {
        // Seeds the key with "" so the field appears in the result even if no date is picked. The
        // key is techName as received. techName is reassigned below; the date callback restores
        // it before writing the picked date under that key.
        filterJson.put(data.techName, "")
        val fieldKey = data.techName
        // Inflated with a null parent; the layout params are set by hand below.
        val rowView: View = layoutInflater.inflate(R.layout.single_drop_down_layout_new_theme, null)
        // submitFilter finds this row with findViewWithTag(fieldName), so two fields with the same
        // fieldName resolve to the first row added.
        rowView.tag = data.fieldName

        val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // LinearLayout margins are in pixels, not dp.
        lp.setMargins(16, 30, 16, 0)
        rowView.layoutParams = lp

        rowView.findViewById<TextView>(R.id.txtTitle).text = data.fieldName ?: ""
        // Replaces the text set just above. Any isMandatory value other than "0" gets the starred
        // format, while submitFilter enforces only "1".
        rowView.findViewById<TextView>(R.id.txtTitle).text = if (data.isMandatory.equals("0")) data.fieldName else String.format(getString(R.string.txt_star_txt), data.fieldName)


        data.techName = data.fieldName ?: ""
        rowView.findViewById<EditText>(R.id.tvLabel).setText(data.fieldName ?: "")

        val activity = this
        // The whole row is the tap target here, unlike dropdown rows, which listen on rootLayout1.
        rowView.setOnClickListener {

            showDatePicker("", rowView.findViewById<TextView>(R.id.txtTitle),
                    object : OnDateSelectedListener {

                        override fun onDateSelected(item: String) {
                            data.techName = fieldKey
                            if (filterJson.has(data.techName)) {
                                filterJson.remove(data.techName)
                            }
                            filterJson.put(data.techName, item)
                        }
                    })
        }
        // Rows are appended in the order of the field list.
        activity.findViewById<LinearLayout>(R.id.profileLinearLayout).addView(rowView)
    }

    /**
     * Add Dropdown field
     *
     * @param data
     */
    @SuppressLint("InflateParams")
    private fun addDropDownField(data: SequenceDetails) {
        // Seeded with "" so optional dropdowns appear in the result even when nothing is picked;
        // the mandatory check in submitFilter treats "" as missing.
        filterJson.put(data.techName, "")
        val rowView: View = layoutInflater.inflate(R.layout.single_drop_down_layout_new_theme, null)
        rowView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        rowView.tag = data.fieldName
        String.format(labelMap["please_select_field_name"].toString(), data.fieldName)

        // Label hint; the setText below puts the plain field name in the same view.
        rowView.findViewById<EditText>(R.id.tvLabel).hint = if (data.isMandatory.equals("0")) data.fieldName else String.format(getString(R.string.txt_star_txt), data.fieldName)
        rowView.findViewById<TextView>(R.id.txtTitle).singleLine = true
        rowView.findViewById<TextView>(R.id.txtTitle).filters = arrayOf(filter)
        rowView.findViewById<TextView>(R.id.txtTitle).imeOptions = EditorInfo.IME_ACTION_NEXT
        rowView.findViewById<TextView>(R.id.txtTitle).text = ""
        rowView.findViewById<EditText>(R.id.tvLabel).setText(data.fieldName ?: "")

        findViewById<LinearLayout>(R.id.profileLinearLayout).addView(rowView)

        // Option values shown by the dialog. Null optionDetails gives an empty list, and any
        // option with a null optionvalue throws here.
        val list = ArrayList<String>()
        data.optionDetails?.let {
            for (item: SequesnceDetailOption in it) {
                list.add(item.optionvalue!!)
            }
        }
        val activity = this
        // A new dialog is built on each tap, so it always shows the same option list.
        rowView.findViewById<ConstraintLayout>(R.id.rootLayout1).setOnClickListener {

            val dialog = FilterCourseDialog(activity, list, "Select", object : FilterCourseDialog.FilterDialogListener {

                // Hides the txtError1 message that submitFilter shows for an empty mandatory
                // field, then stores the pick under the field's techName.
                override fun onFilterSelected(item: String, position: Int) {
                    rowView.findViewById<TextView>(R.id.txtTitle).text = item
                    rowView.findViewById<TextView>(R.id.txtError1).visibility = View.GONE
                    rowView.findViewById<TextView>(R.id.txtTitle).text = item
                    if (filterJson.has(data.techName)) {
                        filterJson.remove(data.techName)
                    }
                    filterJson.put(data.techName, item)
                }
            })
            // The params are copied before show() and applied after it, making the dialog full
            // width with its content height.
            val lp: WindowManager.LayoutParams = WindowManager.LayoutParams()
            lp.copyFrom(dialog.window?.attributes)
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT

            val drawable = ColorDrawable(Color.TRANSPARENT)
            // The transparent inset leaves a 60-pixel empty margin on every side of the full-width
            // dialog.
            val inset = InsetDrawable(drawable, 60)
            dialog.window!!.setBackgroundDrawable(inset)
            dialog.show()

            dialog.window?.attributes = lp
        }
    }

    /**
     * Add multiline field
     *
     * @param data
     */
    @SuppressLint("InflateParams")
    private fun addMultiLineField(data: SequenceDetails) {
        // Nothing is seeded into filterJson here; submitFilter reads etValue itself and writes the
        // key.
        val rowView: View = layoutInflater.inflate(R.layout.single_edit_text_layout_new_theme, null)
        rowView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        rowView.tag = data.fieldName
        // The hint text is starred for any isMandatory value other than "0", as with the other
        // field types.
        rowView.findViewById<EditText>(R.id.txtSubLabel).hint = if (data.isMandatory.equals("0")) data.fieldName else String.format(getString(R.string.txt_star_txt), data.fieldName)
        rowView.findViewById<EditText>(R.id.etValue).hint = if (data.isMandatory.equals("0")) data.fieldName else String.format(getString(R.string.txt_star_txt), data.fieldName)
        rowView.findViewById<EditText>(R.id.etValue).singleLine = true
        rowView.findViewById<EditText>(R.id.etValue).filters = arrayOf(filter)
        rowView.findViewById<EditText>(R.id.etValue).hint = if (data.isMandatory.equals("0")) data.fieldName else String.format(getString(R.string.txt_star_txt), data.fieldName)

        // Fixes the value box at four lines high, with a vertical scroll bar for longer text.
        rowView.findViewById<EditText>(R.id.etValue).lines = 4
        rowView.findViewById<EditText>(R.id.etValue).minLines = 4
        rowView.findViewById<EditText>(R.id.etValue).maxLines = 4
        rowView.findViewById<EditText>(R.id.etValue).isVerticalScrollBarEnabled = true
        rowView.findViewById<EditText>(R.id.etValue).filters = arrayOf(filter)
        rowView.findViewById<EditText>(R.id.etValue).setText("")
        rowView.findViewById<EditText>(R.id.txtSubLabel).setText(data.fieldName
                ?: "")
        rowView.findViewById<EditText>(R.id.etValue).imeOptions = EditorInfo.IME_ACTION_NEXT
        // Starts the text at the top-left of the four-line box instead of centring it vertically.
        rowView.findViewById<EditText>(R.id.etValue).gravity = Gravity.TOP or Gravity.START
        rowView.findViewById<EditText>(R.id.etValue).textSize = 15f

        // onClick has no branch for this view, so the tap passes through the when without effect.
        rowView.findViewById<EditText>(R.id.etValue).setOnClickListener(this)

        // Appended after the rows already added, so the rows follow the field order.
        findViewById<LinearLayout>(R.id.profileLinearLayout).addView(rowView)
    }

    /**
     * Add Editext field
     *
     * @param data
     */
    @SuppressLint("InflateParams")
    private fun addTextField(data: SequenceDetails) {
        // Same layout as the multi-line field, so submitFilter reads both kinds through etValue.
        val rowView: View = layoutInflater.inflate(R.layout.single_edit_text_layout_new_theme, null)
        rowView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        rowView.tag = data.fieldName

        rowView.findViewById<EditText>(R.id.txtSubLabel).hint = if (data.isMandatory.equals("0")) data.fieldName else String.format(getString(R.string.txt_star_txt), data.fieldName)

        rowView.findViewById<EditText>(R.id.etValue).singleLine = true
        rowView.findViewById<EditText>(R.id.etValue).filters = arrayOf(filter)
        rowView.findViewById<EditText>(R.id.etValue).setText("")
        rowView.findViewById<EditText>(R.id.txtSubLabel).setText(data.fieldName
                ?: "")
        rowView.findViewById<EditText>(R.id.etValue).textSize = 15f
        Log.e("log 15", "loc 15")

        rowView.findViewById<EditText>(R.id.etValue).setOnClickListener(this)

        // fieldType 2 is text, refined by exact, case-sensitive name matches. "Email Address" gets
        // email input, and "Phone Number" switches to signed decimal input with numberFilter. Any
        // other name stays plain text.
        when (data.fieldType) {

            2 -> {
                // Email field
                if (data.fieldName.equals("Email Address", false)) {
                    rowView.findViewById<EditText>(R.id.etValue).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                } else {
                    rowView.findViewById<EditText>(R.id.etValue).inputType = InputType.TYPE_CLASS_TEXT
                }
                // Phone Number field
                if (data.fieldName.equals("Phone Number", false)) {
                    rowView.findViewById<EditText>(R.id.etValue).inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL
                    rowView.findViewById<EditText>(R.id.etValue).filters = arrayOf(numberFilter)
                }

            }
            // fieldType 4 is always numeric, signed and decimal, with "," and "." keystrokes
            // blocked.
            4 -> {
                rowView.findViewById<EditText>(R.id.etValue).inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL
                rowView.findViewById<EditText>(R.id.etValue).filters = arrayOf(numberFilter)
            }
        }
        // Added after the input type and filters are set.
        findViewById<LinearLayout>(R.id.profileLinearLayout).addView(rowView)
    }


    /**
     * We use this method for showing Contact details View
     */
    private fun showContactDetails() {
        // Selects the custom field tab: white text and the brand background on it, the custom rows
        // shown and the fixed options panel hidden. submitFilter also calls this so that
        // validation errors are in view.
        findViewById<TextView>(R.id.txtFilter).setTextColor(ContextCompat.getColor(this, R.color.colorLightThemeSubTextColor))
        findViewById<TextView>(R.id.txtContactDetails).setTextColor(ContextCompat.getColor(this, R.color.white))

        highlightTabs(selectedColor, unSelectedColor, findViewById<TextView>(R.id.txtContactDetails),
                findViewById<TextView>(R.id.txtFilter))

        findViewById<LinearLayout>(R.id.profileLinearLayout).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.optionsConstraintSet).visibility = View.GONE
    }

    /**
     * Shows a message when no filter fields are available
     */
    private fun showNoFilterMessage(show: Boolean) {
        showMessage("No Filter fields available")
    }

    /**
     * Called when loading the custom fields failed; nothing to do here
     */
    private fun onLoadFailed(show: Boolean) {
    }

    /**
     * Function to show the content view
     */
    private fun setFieldsVisible(show: Boolean) {
        findViewById<LinearLayout>(R.id.profileLinearLayout).visibility = View.VISIBLE
    }

    /**
     * API hit for to get custom fields
     */
    private fun loadCustomFields() {

        // With no connection nothing is requested and no message is shown, so only the fixed
        // controls are usable.
        if (isInternetAvailable(this)) {
            requestParams.put("user_type", "3")
            loadingProgressBar.showProgress()
            // Each call observes a fresh LiveData from the view model. The observer runs with the
            // response, or with null, which goes to the empty-response path.
            reportViewModel.getCustomFieldsUserBadgesList(requestParams).observe(this) { badgesCustomFields: UserBadgesCustomFields? ->
                loadingProgressBar.hideProgress()
                dataLoaded = true
                if (badgesCustomFields != null) {
                    // A null status counts as failure here.
                    if (badgesCustomFields.status == true) {
                        // The fields are built before the managers are read. A successful response
                        // must carry a managers list, because `!!` throws on null.
                        onFieldsReceived(badgesCustomFields.sequenceDetails)
                        for (index in badgesCustomFields.managers!!.indices) {

                            // Joins the id and first name with a comma to form the entry shown by
                            // the manager dialog.
                            lineManagerList.add(badgesCustomFields.managers!!.get(index).id.toString() + "," + badgesCustomFields.managers!!.get(index).lFirstName)
                            Log.e("array", lineManagerList.toString())
                        }
                    } else {
                        this.badgesCustomFields = badgesCustomFields
                        showNoFilterMessage(false)
                    }
                } else {
                    onEmptyResponse()
                    onLoadFailed(true)
                }
            }
        }
    }

    /**
     * Method to handle empty response coming from server
     */
    private fun onEmptyResponse() {
    }

    /**
     * Setup the screen with desired data
     */
    @SuppressLint("SetTextI18n")
    private fun setupScreen() {
        // Initialised before any request is made through the view model.
        AndroidNetworking.initialize(this)
        // NewInstanceFactory creates a plain instance that is not kept in this activity's
        // ViewModelStore, so it does not survive a configuration change.
        reportViewModel = ViewModelProvider.NewInstanceFactory().create(ReportViewModel::class.java)

        // Must be loaded before setupHeader and the hint and label code below, all of which read
        // it.
        labelMap = Utils.getLabelMap(this)
        defaultOrientation = getScreenOrientation(this)
        loadingProgressBar = LoadingProgressBar(this)

        findViewById<TextView>(R.id.txtContactDetails).text = "Contact Details"
        findViewById<TextView>(R.id.txtFilter).text = "User Badges Filter"

        // Both drawables are lateinit and must exist before setupTabColors and showContactDetails
        // use them.
        selectedColor = Utils.changeColorDrawable(this, SharedPreferenceUtil.getBrandColor())
        unSelectedColor = Utils.changeColorDrawable(this, Color.WHITE)
        setupHeader()
        setupTabColors()
        showContactDetails()
        // The request finishes later, so the custom rows appear after the rest of this method has
        // run.
        loadCustomFields()

        findViewById<EditText>(R.id.edtStatusLabel).hint = labelMap["status"]
        findViewById<EditText>(R.id.edtBadgeNameLabel).hint = labelMap["badge_name"]
        findViewById<EditText>(R.id.edtCriteriaLabel).hint = labelMap["criteria"]
        findViewById<EditText>(R.id.edtLineManagerLabel).hint = labelMap["line_manager"]

        findViewById<Button>(R.id.btnSubmit).text = labelMap["apply"]
        findViewById<Button>(R.id.btnCancel).text = labelMap["clear"]

        findViewById<TextView>(R.id.txtLineManager).hint = labelMap["select"]
        findViewById<TextView>(R.id.txtStatus).hint = labelMap["select"]
        findViewById<TextView>(R.id.txtCriteria).hint = labelMap["select"]

        // Throws a ClassCastException if the button background is not a GradientDrawable.
        val layer: GradientDrawable = findViewById<Button>(R.id.btnSubmit).background as GradientDrawable
        layer.setTint(brandColor)

        andOrOptions.clear()
        // Requires "and" and "or" entries in labelMap; `!!` throws if either is missing.
        andOrOptions.add(labelMap["and"]!!.toUpperCase(Locale.getDefault()))
        andOrOptions.add(labelMap["or"]!!.toUpperCase(Locale.getDefault()))

        statusOptions.clear()
        // These literals must match the strings submitFilter compares statusFilter with.
        statusOptions.add("Enable")
        statusOptions.add("Disable")

        findViewById<TextView>(R.id.txtStatus).setOnClickListener(this)
        findViewById<TextView>(R.id.txtCriteria).setOnClickListener(this)
        // buildFields later replaces this listener with a lambda that behaves the same.
        findViewById<Button>(R.id.btnSubmit).setOnClickListener(this)
        findViewById<Button>(R.id.btnCancel).setOnClickListener(this)
        findViewById<TextView>(R.id.txtFilter).setOnClickListener(this)
        findViewById<TextView>(R.id.txtLineManager).setOnClickListener(this)
        findViewById<TextView>(R.id.txtContactDetails).setOnClickListener(this)
        setFieldsVisible(true)
    }

    /**
     * The content view must be set before setupScreen, because every step of it uses findViewById.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter_badges_report)
        setupScreen()
    }

    /**
     * Builds the filter fields from the given details
     *
     * @param fieldDetails
     */
    private fun buildFields(fieldDetails: ArrayList<SequenceDetails>) {
        // Replaces the list but keeps the existing rows, so a second call would add a second set
        // of rows.
        fieldDetailList = ArrayList()
        fieldDetailList.addAll(fieldDetails)

        for (details in fieldDetailList) {
            // The line manager field gets no row; managers are chosen through txtLineManager and
            // lineManagerJson instead.
            if (!details.techName.equals("l_manager")){
                // 1 gives a dropdown, 2 or 4 a single-line text field, 3 a multi-line field and 5
                // a date picker row. Any other type gets no row, and submitFilter's when skips it
                // too.
                if (details.fieldType == 1) {
                    addDropDownField(details)
                } else if (details.fieldType == 2 || details.fieldType == 4) {
                    addTextField(details)
                } else if (details.fieldType == 3) {
                    addMultiLineField(details)
                } else if (details.fieldType == 5) {
                    addDateField(details)
                }
            }

        }
        val activity = this
        // Replaces the submit listener set in setupScreen, so from here on submit taps go through
        // this lambda rather than onClick. Both check connectivity before submitFilter.
        findViewById<Button>(R.id.btnSubmit).setOnClickListener { if (isInternetAvailable(activity)) submitFilter() else labelMap["functionality_not_available"]?.let { activity.showMessage(it) } }
    }

    /**
     * This method is used for receiving fields
     *
     * @param sequenceDetailList List<SequenceDetails>
     */
    private fun onFieldsReceived(sequenceDetailList: ArrayList<SequenceDetails>?) {
        // Kept even when null; no rows are built in that case.
        sequenceDetails = sequenceDetailList
        if (sequenceDetailList != null) {
            buildFields(sequenceDetailList)
        }
        // The observer has already hidden the progress bar, so this call repeats it.
        loadingProgressBar.hideProgress()
    }

    /**
     * Function to finish the screen with results
     *
     * @param isBackButtonClicked Boolean
     * @param isClearButtonClicked Boolean
     * @param isSubmitButtonClicked Boolean
     */
    private fun finishWithResult(isBackButtonClicked: Boolean, isClearButtonClicked: Boolean, isSubmitButtonClicked: Boolean) {
        // The caller receives filterJson as a string plus three flags telling back, clear and
        // submit apart.
        val intent = Intent()
        intent.putExtra("intent_filter_json", filterJson.toString())
        intent.putExtra("is_clear_button_clicked", isClearButtonClicked)
        intent.putExtra("is_submit_button_clicked", isSubmitButtonClicked)
        intent.putExtra("is_back_button_clicked", isBackButtonClicked)
        intent.putExtra("progress_state", courseStatus)
        val gson = Gson()
        // Gson serializes the JSONObject through reflection on its fields, so the stored text need
        // not match filterJson.toString().
        val json: String = gson.toJson(filterJson)
        SharedPreferenceUtil.writeString("reportfilter_search_params", json)
        setResult(Activity.RESULT_OK, intent)
        // Calls the base onBackPressed to finish the screen, which avoids re-entering this class's
        // override and calling finishWithResult again.
        super.onBackPressed()
        // No enter animation; the screen slides out to the right.
        overridePendingTransition(0, R.anim.fab_slide_out_to_right)
    }

    /**
     * This method used for highlighting the tabs
     *
     * @param selectedColor
     * @param unSelectedColor
     * @param selectedView
     * @param unSelectedView
     */
    private fun highlightTabs(selectedColor: Drawable, unSelectedColor: Drawable, selectedView: TextView, unSelectedView: TextView) {
        // Only the backgrounds change; callers set the text colours themselves.
        selectedView.background = selectedColor
        unSelectedView.background = unSelectedColor
    }

    /**
     * Reads labelMap, so it must run after setupScreen loads it.
     */
    private fun setupHeader() {
        // Set the screen title
        findViewById<TextView>(R.id.txtHeaderTitle).text = labelMap["advanced_filter"]
        // Set the back button click listener
        findViewById<ImageView>(R.id.imgBack).setOnClickListener(this)
    }

    /**
     * This method used for setting up the tabs colors
     */
    private fun setupTabColors() {
        // Gives the same visual state as showContactDetails but leaves the panels' visibility
        // unchanged.
        highlightTabs(selectedColor, unSelectedColor, findViewById<TextView>(R.id.txtContactDetails),
                findViewById<TextView>(R.id.txtFilter))

        findViewById<TextView>(R.id.txtFilter).setTextColor(ContextCompat.getColor(this, R.color.colorLightThemeSubTextColor))
        findViewById<TextView>(R.id.txtContactDetails).setTextColor(ContextCompat.getColor(this, R.color.white))
    }

    /**
     * Method to build filter items and show a popup dialog
     *
     * @param type one of "l_manager", "status" or "criteria"
     */
    private fun showSelectionDialog(type: String) {
        // type must be "l_manager", "status" or "criteria"; any other value shows nothing.
        when (type) {

            "l_manager" -> {
                val dialog = ReportCatalogFilterDialog(this
                        , lineManagerList
                        , object : ReportCatalogFilterDialog.FilterDialogListener {

                    // Toggles the picked name. If the list is empty it becomes that name. If the
                    // name is already listed it is removed, for example "Ann, Bob" with Bob picked
                    // becomes "Ann". Otherwise it is appended, so "Ann" with Cid picked becomes
                    // "Ann, Cid".
                    override fun onSelected(selectedValue: String, selectedKey: String) {

                        if (lineManagerNames == "") {
                            findViewById<TextView>(R.id.txtLineManager).text = selectedValue
                            lineManagerNames = findViewById<TextView>(R.id.txtLineManager).text.toString()


                        } else {
                            // Splitting on ", " means only an exact name match counts as already
                            // selected.
                            if (lineManagerNames.split(", ").contains(selectedValue)) {

                                var finalValue = findViewById<TextView>(R.id.txtLineManager).text.toString()
                                if (lineManagerNames.contains(", $selectedValue")) {
                                    for (item in selectedValue) {
                                        finalValue = finalValue.split(", ").filter { it != selectedValue }.joinToString(", ")
                                        findViewById<TextView>(R.id.txtLineManager).text = finalValue
                                        lineManagerNames = findViewById<TextView>(R.id.txtLineManager).text.toString()
                                    }
                                } else if (lineManagerNames.contains("$selectedValue,")) {
                                    for (item in selectedValue) {
                                        finalValue = finalValue.split(", ").filter { it != selectedValue }.joinToString(", ")
                                        findViewById<TextView>(R.id.txtLineManager).text = finalValue
                                        lineManagerNames = findViewById<TextView>(R.id.txtLineManager).text.toString()
                                    }
                                } else if (lineManagerNames == selectedValue) {
                                    finalValue = finalValue.split(", ").filter { it != selectedValue }.joinToString(", ")
                                    findViewById<TextView>(R.id.txtLineManager).text = finalValue
                                    lineManagerNames = findViewById<TextView>(R.id.txtLineManager).text.toString()
                                }

                            } else {
                                findViewById<TextView>(R.id.txtLineManager).text = "$lineManagerNames, $selectedValue"
                                lineManagerNames = findViewById<TextView>(R.id.txtLineManager).text.toString()

                            }
                        }
                        // A pick that adds a name adds its key under the next index. A pick that
                        // removes a name drops its key and renumbers the rest from 0.
                        if (lineManagerNames.split(", ").contains(selectedValue)) {
                            lineManagerJson.put(managerIndex.toString(), selectedKey)
                            managerIndex++
                        } else {
                            // Worked case: picking Ann (key "7") and then Bob (key "9") gives
                            // {"0":"7","1":"9"} with index 2. Picking Ann again keeps ["9"], which
                            // is rebuilt as {"0":"9"} with index 1.
                            val keptKeys = lineManagerJson.keys().asSequence().map { lineManagerJson.getString(it) }.filter { it != selectedKey }.toList()
                            lineManagerJson = JSONObject()
                            managerIndex = 0
                            for (key in keptKeys) {
                                lineManagerJson.put(managerIndex.toString(), key)
                                managerIndex++
                            }
                        }
                    }
                })

                // Full width with content height, applied after show(), as for the other dialogs.
                val params: WindowManager.LayoutParams = WindowManager.LayoutParams()
                params.copyFrom(dialog.window?.attributes)
                params.width = WindowManager.LayoutParams.MATCH_PARENT
                params.height = WindowManager.LayoutParams.WRAP_CONTENT

                val drawable = ColorDrawable(Color.TRANSPARENT)
                val inset = InsetDrawable(drawable, 60)
                dialog.window!!.setBackgroundDrawable(inset)
                dialog.show()
                dialog.window?.attributes = params
            }
            "status" -> {
                val dialog = FilterCourseDialog(this, statusOptions, type, object : FilterCourseDialog.FilterDialogListener {

                    override fun onFilterSelected(item: String, position: Int) {
                        // Stores the option text, "Enable" or "Disable", which submitFilter maps
                        // to "y" or "n".
                        statusFilter = item
                        Log.e("position", position.toString())
                        Log.e("selectedStatusId 2", statusFilter.toString())
                        findViewById<TextView>(R.id.txtStatus).text = item.toString()
                    }
                })

                val params: WindowManager.LayoutParams = WindowManager.LayoutParams()
                params.copyFrom(dialog.window?.attributes)
                params.width = WindowManager.LayoutParams.MATCH_PARENT
                params.height = WindowManager.LayoutParams.WRAP_CONTENT

                val drawable = ColorDrawable(Color.TRANSPARENT)
                val inset = InsetDrawable(drawable, 60)
                dialog.window!!.setBackgroundDrawable(inset)
                dialog.show()

                dialog.window?.attributes = params
            }
            "criteria" -> {
                // The dialog is titled with the type string and lists the upper-cased AND/OR
                // labels.
                val dialog = FilterCourseDialog(this, andOrOptions, type, object : FilterCourseDialog.FilterDialogListener {

                    override fun onFilterSelected(item: String, position: Int) {
                        // submitFilter reads the txtCriteria text, not this field.
                        criteriaValue = item
                        findViewById<TextView>(R.id.txtCriteria).text = item
                    }
                })

                val params: WindowManager.LayoutParams = WindowManager.LayoutParams()
                params.copyFrom(dialog.window?.attributes)
                params.width = WindowManager.LayoutParams.MATCH_PARENT
                params.height = WindowManager.LayoutParams.WRAP_CONTENT

                val drawable = ColorDrawable(Color.TRANSPARENT)
                val inset = InsetDrawable(drawable, 60)
                dialog.window!!.setBackgroundDrawable(inset)
                dialog.show()

                dialog.window?.attributes = params
            }
        }
    }


    /**
     * Builds the filter JSON from the form and finishes with the result
     */
    @SuppressLint("InflateParams")
    private fun submitFilter() {
        val postParams = HashMap<String, String>()
        // Every field is checked before the result is decided, so all missing mandatory fields
        // show their errors in one pass.
        var hasError = false
        postParams["is_mobile_app"] = "1"
        for (field in fieldDetailList) {
            if (!field.techName.equals("l_manager")){
                when {
                    // Dropdown and date values are not read here; their selection callbacks
                    // already wrote them to filterJson. This branch shows the error on the field's
                    // row when a mandatory one is empty, and for optional fields it adds an empty
                    // post parameter.
                    field.fieldType == 1 || field.fieldType == 5 -> {
                        // DropDown and Date Field
                        val rowView: View? = findViewById<LinearLayout>(R.id.profileLinearLayout).findViewWithTag(field.fieldName)
                        if (field.isMandatory.equals("1")) {
                            // optString returns "" for a missing key too, so a never-seeded key
                            // also counts as empty.
                            if (filterJson.optString(field.techName).isEmpty() && rowView != null) {
                                rowView.findViewById<TextView>(R.id.txtError1).text = String.format(labelMap["please_select_option_for"].toString(), field.fieldName)
                                rowView.findViewById<TextView>(R.id.txtError1).visibility = View.VISIBLE
                                hasError = true
                            }
                        } else {

                            postParams[field.techName.toString()] = ""
                        }
                    }
                    field.fieldType == 2 || field.fieldType == 4 ||
                            field.fieldType == 3 -> {
                        // Edit Field or SubFields
                        var rowView: View? = null
                        // A lookup failure leaves rowView null, and the field is then skipped.
                        try {
                            rowView = findViewById<LinearLayout>(R.id.profileLinearLayout).findViewWithTag(field.fieldName)
                        } catch (ignored: Exception) {
                        }
                        if (null != rowView) {
                            // Empty input marks a mandatory field with an error. Whether mandatory
                            // or not, the key is then written as "".
                            if (rowView.findViewById<EditText>(R.id.etValue).text.isNullOrEmpty()) {
                                if (field.isMandatory.equals("1")) {
                                    rowView.findViewById<EditText>(R.id.etValue).error = String.format(labelMap["please_enter_a_field_name"].toString(), field.fieldName)
                                    hasError = true
                                    if (filterJson.has(field.techName)) {
                                        filterJson.remove(field.techName)
                                    }
                                } else {
                                    postParams[field.techName.toString()] = ""
                                    if (filterJson.has(field.techName)) {
                                        filterJson.remove(field.techName)
                                    }
                                }
                                filterJson.put(field.techName, "")
                            } else {
                                // Exact, case-sensitive name match. A valid address is stored as
                                // typed. An invalid optional one writes nothing, so filterJson
                                // keeps any earlier value or lacks the key.
                                if (field.fieldName.equals("Email Address", false)) {
                                    if (isValidEmail(rowView.findViewById<EditText>(R.id.etValue).text)) {
                                        postParams[field.techName.toString()] = rowView.findViewById<EditText>(R.id.etValue).text.toString()
                                        if (filterJson.has(field.techName)) {
                                            filterJson.remove(field.techName)
                                        }
                                        filterJson.put(field.techName, rowView.findViewById<EditText>(R.id.etValue).text.toString())
                                    } else {
                                        if (field.isMandatory.equals("1")) {
                                            rowView.findViewById<EditText>(R.id.etValue).error = "editProfile.results.errorMessages.ValidEmailError"
                                            hasError = true
                                            if (filterJson.has(field.techName)) {
                                                filterJson.remove(field.techName)
                                            }
                                            filterJson.put(field.techName, "")
                                        }
                                    }
                                } else {
                                    // Clears an error left by an earlier submit once the field has
                                    // text.
                                    rowView.findViewById<EditText>(R.id.etValue).error = null
                                    if (filterJson.has(field.techName)) {
                                        filterJson.remove(field.techName)
                                    }
                                    filterJson.put(field.techName, rowView.findViewById<EditText>(R.id.etValue).text.toString())
                                    postParams[field.techName.toString()] = rowView.findViewById<EditText>(R.id.etValue).text.toString()
                                }
                            }
                        }
                    }
                }
            }
        }


        // Text equal to the "select" label counts as no choice. A pick is stored lowercased, for
        // example "AND" becomes "and".
        val criteria = findViewById<TextView>(R.id.txtCriteria).text?.trim().toString()
        if (criteria.isEmpty() || criteria.isBlank() || criteria == labelMap["select"]) {

            if (filterJson.has(AppConstants.OR_AND)) {
                filterJson.remove(AppConstants.OR_AND)
            }
            filterJson.put(AppConstants.OR_AND, "")

        } else {

            if (filterJson.has(AppConstants.OR_AND)) {
                filterJson.remove(AppConstants.OR_AND)
            }
            filterJson.put(AppConstants.OR_AND, criteria.lowercase(Locale.getDefault()))
        }

        // The value is lineManagerJson as a JSON string, for example "{\"0\":\"9\"}", not a nested
        // object.
        val lineManager = findViewById<TextView>(R.id.txtLineManager).text?.trim().toString()
        if (lineManager.isEmpty() || lineManager.isBlank() || lineManager == labelMap["select"]) {

            if (filterJson.has(AppConstants.LINE_MANAGERS)) {
                filterJson.remove(AppConstants.LINE_MANAGERS)
            }
            filterJson.put(AppConstants.LINE_MANAGERS, "")

        } else {

            if (filterJson.has(AppConstants.LINE_MANAGERS)) {
                filterJson.remove(AppConstants.LINE_MANAGERS)
            }
            filterJson.put(AppConstants.LINE_MANAGERS, lineManagerJson.toString())
        }

        // Text equal to the badge_name label counts as empty; anything else is stored lowercased.
        val badgeName = findViewById<EditText>(R.id.edtBadgeName).text?.trim().toString()
        if (badgeName.isEmpty() || badgeName.isBlank() || badgeName == labelMap["badge_name"]) {

            if (filterJson.has(AppConstants.BADGE_NAME)) {
                filterJson.remove(AppConstants.BADGE_NAME)
            }
            filterJson.put(AppConstants.BADGE_NAME, "")

        } else {

            if (filterJson.has(AppConstants.BADGE_NAME)) {
                filterJson.remove(AppConstants.BADGE_NAME)
            }
            filterJson.put(AppConstants.BADGE_NAME, badgeName.lowercase(Locale.getDefault()))
        }

        // With no status picked this block is skipped, so ENABELE_DISABLE keeps any earlier value
        // or is absent. Otherwise "Enable" gives "y", "Disable" gives "n" and any other text gives
        // "".
        val status = findViewById<TextView>(R.id.txtStatus).text?.trim().toString()
        if (status.isNotEmpty() && status.isNotBlank() && status != labelMap["select"]) {
            filterJson.put(AppConstants.ENABELE_DISABLE, "")
            if (statusFilter == "Enable") {
                if (filterJson.has(AppConstants.ENABELE_DISABLE)) {
                    filterJson.remove(AppConstants.ENABELE_DISABLE)
                }
                filterJson.put(AppConstants.ENABELE_DISABLE, "y")

            } else if (statusFilter == "Disable") {
                if (filterJson.has(AppConstants.ENABELE_DISABLE)) {
                    filterJson.remove(AppConstants.ENABELE_DISABLE)
                }
                filterJson.put(AppConstants.ENABELE_DISABLE, "n")
            }
            else if (statusFilter == "Both") {
                if (filterJson.has(AppConstants.ENABELE_DISABLE)) {
                    filterJson.remove(AppConstants.ENABELE_DISABLE)
                }
                filterJson.put(AppConstants.ENABELE_DISABLE, "both")
            }
            else {
                if (filterJson.has(AppConstants.ENABELE_DISABLE)) {
                    filterJson.remove(AppConstants.ENABELE_DISABLE)
                }
                filterJson.put(AppConstants.ENABELE_DISABLE, "")
            }
            Log.e("Status working", statusFilter.toString())
        }
        Log.e("Filter json", filterJson.toString())
        // The result is returned only when no text field error was set above.
        if (hasError) { showContactDetails(); return }
        // Reached only when neither a mandatory dropdown or date check nor a text field check set
        // hasError; the flags mark the result as a submit.
        finishWithResult(false, false, true)
    }

    /**
     * Decides by display rotation alone: ROTATION_0 or ROTATION_180 gives the portrait string, and
     * any other rotation gives the landscape string.
     */
    fun getScreenOrientation(context: Context): String {
        val screenOrientation: String
        val rotation = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.orientation
        screenOrientation = if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            "SCREEN_ORIENTATION_PORTRAIT"
        } else {
            "SCREEN_ORIENTATION_LANDSCAPE"
        }
        return screenOrientation
    }

    /**
     * Back also returns RESULT_OK, carrying filterJson as it stands. Dropdown and date picks are
     * included, but text fields are only read by submitFilter.
     */
    override fun onBackPressed() {
        finishWithResult(true, isClearButtonClicked = false, isSubmitButtonClicked = false)
    }

    /**
     * Each branch compares v with a freshly looked-up view, and the first match wins.
     */
    override fun onClick(v: View?) {
        when (v) {
            findViewById<TextView>(R.id.txtContactDetails) -> {
                showContactDetails()
            }
            // Selects the options tab: it hides the custom rows and shows the fixed status,
            // criteria, badge name and manager panel.
            findViewById<TextView>(R.id.txtFilter) -> {
                findViewById<TextView>(R.id.txtContactDetails).setTextColor(ContextCompat.getColor(this, R.color.colorLightThemeSubTextColor))
                findViewById<TextView>(R.id.txtFilter).setTextColor(ContextCompat.getColor(this, R.color.white))
                highlightTabs(selectedColor, unSelectedColor, findViewById<TextView>(R.id.txtFilter),
                        findViewById<TextView>(R.id.txtContactDetails))
                findViewById<LinearLayout>(R.id.profileLinearLayout).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.optionsConstraintSet).visibility = View.VISIBLE
            }
            findViewById<ImageView>(R.id.imgBack) -> onBackPressed()
            findViewById<TextView>(R.id.txtStatus) -> {
                showSelectionDialog("status")
            }
            findViewById<TextView>(R.id.txtCriteria) -> {
                showSelectionDialog("criteria")
            }
            // Clear does not empty filterJson; it returns the current JSON with the clear flag
            // set.
            findViewById<Button>(R.id.btnCancel) -> {
                finishWithResult(false, isClearButtonClicked = true, isSubmitButtonClicked = false)
            }
            // Used only until buildFields replaces the submit listener; offline, it shows the
            // label message instead of submitting.
            findViewById<Button>(R.id.btnSubmit) -> {
                if (isInternetAvailable(this)) submitFilter() else labelMap["functionality_not_available"]?.let { showMessage(it) }
            }
            findViewById<TextView>(R.id.txtLineManager) -> {
                showSelectionDialog("l_manager")
            }
        }
    }
}
