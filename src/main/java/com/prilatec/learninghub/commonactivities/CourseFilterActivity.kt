/*
 * Shows an advanced course filter form, seeded from a MyCourse JSON passed in the launching
 * intent, and returns the user's choices as a filter JSON in the activity result. onCreate parses
 * that JSON and reads the "progress_state" extra. It then calls populateViews, which fills each
 * field from the saved search params or a label placeholder. Picker dialogs write both a field's
 * visible text and a matching selected* field. applyFilters reads the text to decide which keys to
 * send and the selected* state to decide their values. Apply, clear and back all end in
 * finishWithResult, which puts filterJson and progressState in the result intent, stores the JSON
 * in shared preferences and closes the screen.
 */
package com.prilatec.learninghub.commonactivities

import android.app.Dialog
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ScrollView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.prilatec.learninghub.R
import com.prilatec.learninghub.dialogs.CourseCategoryDialog
import com.prilatec.learninghub.dialogs.CourseRatingDialog
import com.prilatec.learninghub.dialogs.FilterCourseDialog
import com.prilatec.learninghub.models.catalog.AllCategory
import com.prilatec.learninghub.models.mycourse.MyCourse
import com.prilatec.learninghub.models.mycourse.SearchParams
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.brandColor
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_new_theme_course_filter_layout.*

import java.util.Locale

import org.json.JSONObject

/**
 * Implements OnClickListener so every picker field and button routes through the single onClick
 * dispatcher below; the OnItemSelectedListener callbacks are empty.
 */
class CourseFilterActivity : BaseActivity(), View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Set from myCourseGson in populateViews and read again by onBackPressed, so it must be
     * assigned before any back navigation.
     */
    private lateinit var searchParams: SearchParams
    /**
     * When true, taps on the status field are ignored by onClick.
     */
    private var isStatusDialogLocked = false

    /**
     * Category ids as Ints; 0 means nothing picked, and picking a parent level resets the levels
     * beneath it to 0.
     */
    var selectedCategoryId: Int = 0
    var selectedSubCategory1Id: Int = 0
    var selectedSubCategory2Id: Int = 0

    /**
     * Written by the status dialog; applyFilters works out the status code from the field text
     * rather than from this position.
     */
    private var selectedStatusPosition: Int = 0
    private var selectedCriteriaPosition: Int = 0

    /**
     * Parsed from the "intent_filter_json" extra in onCreate; supplies both searchParams and
     * allCategories, the flat list that the category and sub-category pickers filter.
     */
    lateinit var myCourseGson: MyCourse


    /**
     * Display strings for the pickers, filled in populateViews from labelMap. Their order matters
     * because positions are mapped back to codes.
     */
    private val andOrOptions = ArrayList<String>()
    private val statusOptions = ArrayList<String>()
    private val learningTypeOptions = ArrayList<String>()
    /**
     * Top-level categories only (parentId == null). Both sub-category lists are rebuilt from
     * allCategories on each tap of their field.
     */
    private var categories = ArrayList<AllCategory>()
    private var subCategories1 = ArrayList<AllCategory>()
    private var subCategories2 = ArrayList<AllCategory>()
    private val ratingOptions = ArrayList<String>()

    /**
     * Code sent as "learning_type", "0" to "3" in learningTypeOptions order, or empty when nothing
     * is chosen.
     */
    private var selectedLearningType: String = ""
    private var selectedRating: String = ""
    /**
     * Status code from the launching intent, replaced in applyFilters when the status text matches
     * a dialog label, and returned as the "progress_state" extra.
     */
    private var progressState: String = ""

    /**
     * Reused for every result: reset and refilled by apply and clear, and replaced wholesale by
     * onBackPressed.
     */
    private var filterJson = JSONObject()

    // Rejects a course name whose first character is +, -, @ or =
    private fun validateCourseName(): Boolean {
        // An empty name passes; only the first character is checked, so "a+b" is accepted and
        // "+ab" is rejected.
        val courseName = edtCourseName.text.toString()
        if (courseName.isNotEmpty() && (courseName[0].toString().startsWith("+") ||
                    courseName[0].toString().startsWith("-") ||
                    courseName[0].toString().startsWith("@") ||
                    courseName[0].toString().startsWith("="))
        ) {
            // Scrolls to the top so the name field and its error are visible before focus moves
            // there.
            scrollView.fullScroll(ScrollView.FOCUS_UP)
            edtCourseName.requestFocus()
            edtCourseName.error = labelMap["special_character_message"]
            return false
        }
        return true
    }

    /**
     * Starts from resetFilterJson so every standard key is present. Each field then overrides its
     * key only when its text is neither empty nor its placeholder label.
     */
    private fun applyFilters() {
        // Must come first so keys from an earlier state of filterJson do not survive into this
        // result.
        resetFilterJson()

        // Starts at "0"; the checks below raise it to "1" for each field that is set.
        var isAnyFilterApplied = "0"

        var selectedValue = edtCourseName.text?.trim().toString()
        // The course name has no placeholder to compare against, because populateViews leaves it
        // empty when no name was saved.
        if (selectedValue.isNotEmpty() && (selectedValue.isNotEmpty())) {
            filterJson.put("my_course_name", selectedValue)
            isAnyFilterApplied = "1"
        }

        selectedValue = edtStartFromDate.text?.trim().toString()
        // populateViews puts labelMap["from"]/["to"] into unset date fields. A field still showing
        // that label is skipped, so only restored or picked dates are sent.
        if (selectedValue.isNotEmpty() && selectedValue.isNotBlank() && (selectedValue != labelMap["from"])) {
            filterJson.put("course_begin_from", selectedValue)
            isAnyFilterApplied = "1"
        }

        selectedValue = edtStartToDate.text?.trim().toString()
        if (selectedValue.isNotEmpty() && selectedValue.isNotBlank() && (selectedValue != labelMap["to"])) {
            filterJson.put("course_begin_to", selectedValue)
            isAnyFilterApplied = "1"
        }

        selectedValue = edtCompletionFromDate.text?.trim().toString()
        if (selectedValue.isNotEmpty() && selectedValue.isNotBlank() && (selectedValue != labelMap["from"])) {
            filterJson.put("course_completion_from", selectedValue)
            isAnyFilterApplied = "1"
        }

        selectedValue = edtCompletionToDate.text?.trim().toString()
        if (selectedValue.isNotEmpty() && selectedValue.isNotBlank() && (selectedValue != labelMap["to"])) {
            filterJson.put("course_completion_to", selectedValue)
            isAnyFilterApplied = "1"
        }

        selectedValue = edtEndFromDate.text?.trim().toString()
        if (selectedValue.isNotEmpty() && selectedValue.isNotBlank() && (selectedValue != labelMap["from"])) {
            filterJson.put("end_date_from", selectedValue)
            isAnyFilterApplied = "1"
        }

        selectedValue = edtEndToDate.text?.trim().toString()
        if (selectedValue.isNotEmpty() && selectedValue.isNotBlank() && (selectedValue != labelMap["to"])) {
            filterJson.put("end_date_to", selectedValue)
            isAnyFilterApplied = "1"
        }

        selectedValue = edtStatus.text?.trim().toString()
        // The value sent, and handed back as progressState, is the code of the status picked in the
        // dialog, whose label the field shows (the options are not started, in progress, completed
        // and not completed, coded as the status tabs code them), or else the launching intent's
        // status. A non-placeholder status text only decides whether the key is written.
        if (selectedValue.isNotEmpty() && selectedValue.isNotBlank() && (selectedValue != labelMap["select"])) {
            var selectedStatus = ""
            // For example, picking the fourth option sets the field to the not_completed label,
            // indexOf returns 3 and the code becomes "4". A field still showing a code such as "2"
            // from populateViews is not in statusOptions, so indexOf returns -1 and progressState
            // stays "2".
            progressState = statusOptions.indexOf(selectedValue).let { if (it < 0) progressState else listOf("0", "1", "2", "4")[it] }
            selectedStatus = progressState
            filterJson.put("course_status", selectedStatus)
            Log.e("Status 602", selectedStatus)
            isAnyFilterApplied = "1"
        }


        // The text only gates the key; the value is the Int id in selectedCategoryId. A restored
        // id whose name was not found leaves the field empty, so that key is skipped.
        selectedValue = edtCategory.text?.trim().toString()
        if (selectedValue.isNotEmpty() && selectedValue.isNotBlank() && (selectedValue != labelMap["select"])) {
            filterJson.put("course_category", selectedCategoryId)
            isAnyFilterApplied = "1"
        }

        // Picking a new parent category clears this field's text, so a stale sub-category id is
        // not sent.
        selectedValue = edtSubCategory1.text?.trim().toString()
        if (selectedValue.isNotEmpty() && selectedValue.isNotBlank() && (selectedValue != labelMap["select"])) {
            filterJson.put("sub_category_1", selectedSubCategory1Id)
            isAnyFilterApplied = "1"
        }

        selectedValue = edtSubCategory2.text?.trim().toString()
        if (selectedValue.isNotEmpty() && selectedValue.isNotBlank() && (selectedValue != labelMap["select"])) {
            filterJson.put("sub_category_2", selectedSubCategory2Id)
            isAnyFilterApplied = "1"
        }

        selectedValue = edtTypeOfLearning.text?.trim().toString()
        if (selectedValue.isNotEmpty() && selectedValue.isNotBlank() && (selectedValue != labelMap["select"])) {
            // Sends the code held in selectedLearningType, restored from searchParams.courseType
            // or set by the learning type dialog, not the displayed label.
            filterJson.put("learning_type", selectedLearningType)
            isAnyFilterApplied = "1"
        }

        selectedValue = edtCriteria.text?.trim().toString()
        // A chosen criteria is sent in lower case; e.g. a displayed "AND" is sent as "and".
        if (selectedValue.isNotEmpty() && selectedValue.isNotBlank() && (selectedValue != labelMap["select"])) {
            filterJson.put("and_or1", selectedValue.lowercase(Locale.getDefault()))
            isAnyFilterApplied = "1"
        }

        selectedValue = edtCourseRating.text?.trim().toString()
        // Sends selectedRating, a string from "1" to "5" taken from the rating dialog or the saved
        // params.
        if (selectedValue.isNotEmpty() && selectedValue.isNotBlank() && (selectedValue != labelMap["select"])) {
            Log.e("Item value 3 ", selectedRating)
            filterJson.put("course_avg_rating", selectedRating)
            isAnyFilterApplied = "1"
        }

        // "1" if at least one field above passed its check, otherwise the "0" written by the
        // reset.
        filterJson.put("is_filter", isAnyFilterApplied)
        // Submit path: back and clear flags false, submit flag true.
        finishWithResult(false, false, true)
    }

    /**
     * Writes an empty value for each standard key and "0" for is_filter. sub_category_1 and
     * sub_category_2 get no reset entry, so they appear only when applyFilters writes them.
     */
    private fun resetFilterJson() {
        filterJson.put("my_course_name", "")
        filterJson.put("course_begin_from", "")
        filterJson.put("course_begin_to", "")
        filterJson.put("course_completion_from", "")
        filterJson.put("course_completion_to", "")
        filterJson.put("end_date_from", "")
        filterJson.put("end_date_to", "")
        filterJson.put("course_status", "")
        filterJson.put("course_category", "")
        filterJson.put("and_or1", "")
        filterJson.put("learning_type", "")
        filterJson.put("is_filter", "0")
        filterJson.put("course_avg_rating", "")
    }

    /**
     * Returns the filter JSON and exactly one true flag among back, clear and submit, plus
     * progressState (applyFilters sets it to the status picked); the JSON is also stored under
     * "course_search_params" before the screen closes.
     */
    private fun finishWithResult(
        isBackButtonClicked: Boolean,
        isClearButtonClicked: Boolean,
        isSubmitButtonClicked: Boolean
    ) {
        // Callers tell the three exits apart by the boolean extras and read the filter back from
        // "intent_filter_json" as a JSON string.
        val intent = Intent()
        intent.putExtra("intent_filter_json", filterJson.toString())
        intent.putExtra("is_clear_button_clicked", isClearButtonClicked)
        intent.putExtra("is_submit_button_clicked", isSubmitButtonClicked)
        intent.putExtra("is_back_button_clicked", isBackButtonClicked)
        intent.putExtra("progress_state",progressState)
        val gson = Gson()
        // The stored value is Gson's serialization of the JSONObject, which is produced separately
        // from the toString() text put in the intent.
        val json = gson.toJson(filterJson)
        SharedPreferenceUtil.writeString("course_search_params", json)
        // The result has to be set before the activity finishes for the caller to receive it.
        setResult(RESULT_OK, intent)
        // Calls the framework's back handling directly. Calling this class's onBackPressed instead
        // would rebuild filterJson from searchParams and call finishWithResult again without end.
        super.onBackPressed()
        // Runs after finishing: no enter animation and a slide-out to the right for this screen.
        overridePendingTransition(0, R.anim.fab_slide_out_to_right)
    }

    private fun populateViews() {

        // Throws if the parsed MyCourse has no searchParams.
        searchParams = myCourseGson.searchParams!!

        val selectCategory = AllCategory()
        selectCategory.id = "0"
        selectCategory.categoryName = labelMap["select"]
        selectCategory.saCatId = "0"

        // The !! fires when allCategories is null, so a MyCourse without categories stops the
        // screen here.
        categories.addAll(myCourseGson.allCategories?.filter { it.parentId == null }!!)

        supportActionBar?.title = labelMap["advanced_filter"]
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(getDrawable(R.drawable.back))

        edtCourseNameInputLayout.hint = "${labelMap["course_learning_path_name"]}"
        edtCompletionDateFromInputLayout.hint = labelMap["completion_date"]
        edtCompletionDateToInputLayout.hint = labelMap["completion_date"]
        edtStatusInputLayout.hint = labelMap["status"]
        edtStartDateFromInputLayout.hint = labelMap["start_date"]
        edtStartDateToInputLayout.hint = labelMap["start_date"]
        edtTypeOfLearningInputLayout.hint = labelMap["type_of_learning"]
        edtEndDateFromInputLayout.hint = labelMap["end_date"]
        edtEndDateToInputLayout.hint = labelMap["end_date"]
        edtCategoryInputLayout.hint = labelMap["category"]
        edtCriteriaInputLayout.hint = labelMap["criteria"]
        edtSubCategory1InputLayout.hint = labelMap["sub_category_1"]
        edtSubCategory2InputLayout.hint = labelMap["sub_category_2"]
        btnSubmit.text = labelMap["apply"]
        btnCancel.text = labelMap["clear"]

        (btnSubmit.background as GradientDrawable).setTint(brandColor)

        andOrOptions.clear()
        // Criteria labels are shown in upper case, and applyFilters lower-cases them again when
        // sending.
        andOrOptions.add((labelMap["and"] as String).uppercase(Locale.getDefault()))
        andOrOptions.add((labelMap["or"] as String).uppercase(Locale.getDefault()))
        statusOptions.clear()
        statusOptions.add(labelMap["not_started"] as String)
        statusOptions.add(labelMap["in_progress"] as String)
        statusOptions.add(labelMap["completed"] as String)
        statusOptions.add(labelMap["not_completed"] as String)
        learningTypeOptions.clear()
        learningTypeOptions.add(labelMap["elearning"] as String)
        learningTypeOptions.add(labelMap["classroom"] as String)
        learningTypeOptions.add(labelMap["webinar"] as String)
        learningTypeOptions.add(labelMap["lear_path"] as String)
        // Not cleared first like the other lists, which is fine as long as populateViews runs only
        // once, from onCreate.
        ratingOptions.add("1")
        ratingOptions.add("2")
        ratingOptions.add("3")
        ratingOptions.add("4")
        ratingOptions.add("5")

        if (!searchParams.myCourseName.isNullOrBlank()) {
            edtCourseName.setText(searchParams.myCourseName)
            edtCourseName.setSelection(edtCourseName.length())
        }
        // Unset dates show the from/to labels as text, not as hints. applyFilters depends on
        // matching these exact labels to skip them.
        if (searchParams.courseCompletionFrom.isNullOrBlank()) {
            edtCompletionFromDate.setText("${labelMap["from"]}")
        } else {
            edtCompletionFromDate.setText(searchParams.courseCompletionFrom)
        }
        if (searchParams.courseCompletionTo.isNullOrBlank()) {
            edtCompletionToDate.setText("${labelMap["to"]}")
        } else {
            edtCompletionToDate.setText(searchParams.courseCompletionTo)
        }
        if (searchParams.courseBeginFrom.isNullOrBlank()) {
            edtStartFromDate.setText("${labelMap["from"]}")
        } else {
            edtStartFromDate.setText(searchParams.courseBeginFrom)
        }
        if (searchParams.courseBeginTo.isNullOrBlank()) {
            edtStartToDate.setText(labelMap["to"])
        } else {
            edtStartToDate.setText(searchParams.courseBeginTo)
        }
        if (searchParams.endDateFrom.isNullOrBlank()) {
            edtEndFromDate.setText(labelMap["from"])
        } else {
            edtEndFromDate.setText(searchParams.endDateFrom)
        }
        if (searchParams.endDateTo.isNullOrBlank()) {
            edtEndToDate.setText(labelMap["to"])
        } else {
            edtEndToDate.setText(searchParams.endDateTo)
        }
        if (!searchParams.courseAvgRating.isNullOrBlank()) {
            edtCourseRating.setText(searchParams.courseAvgRating!!)
            selectedRating = searchParams.courseAvgRating!!
        } else {
            edtCourseRating.setText(labelMap["select"])
        }
        if (!searchParams.courseCategory.isNullOrBlank()) {
            // The saved id must be numeric; toInt throws on any other text. The name is looked up
            // only among top-level categories.
            selectedCategoryId = searchParams.courseCategory!!.toInt()
            edtCategory.setText(categories.firstOrNull { it.id == selectedCategoryId.toString() }?.categoryName ?: "")
        } else {
            edtCategory.setText(labelMap["select"])
        }
        if (!searchParams.subCategory1Id.isNullOrBlank()) {
            selectedSubCategory1Id = searchParams.subCategory1Id!!.toInt()
            // The name is looked up in the full category list, since subCategories1 is filled only
            // when its field is clicked.
            edtSubCategory1.setText(myCourseGson.allCategories?.firstOrNull { it.id == selectedSubCategory1Id.toString() }?.categoryName ?: "")
        } else {
            edtSubCategory1.setText(labelMap["select"])
        }
        if (!searchParams.subCategory2Id.isNullOrBlank()) {
            selectedSubCategory2Id = searchParams.subCategory2Id!!.toInt()
            edtSubCategory2.setText(myCourseGson.allCategories?.firstOrNull { it.id == selectedSubCategory2Id.toString() }?.categoryName ?: "")
        } else {
            edtSubCategory2.setText(labelMap["select"])
        }

        // Shows the raw status code, not a dialog label, so applyFilters' indexOf misses it and
        // keeps progressState unchanged unless the user picks again.
        if(progressState.isEmpty()){
            edtStatus.setText("")
        } else {
            edtStatus.setText(progressState)
        }

        if (!searchParams.courseType.isNullOrBlank()) {
            // courseType is used as an index. For example, "2" shows the third option (webinar),
            // and values outside 0 to 3 throw.
            edtTypeOfLearning.setText(learningTypeOptions[searchParams.courseType!!.toInt()])
            selectedLearningType = searchParams.courseType!!
        } else {
            edtTypeOfLearning.setText(labelMap["select"])
        }
        if (!searchParams.andOr1.isNullOrBlank()) {
            val andOr = searchParams.andOr1!!.uppercase(Locale.getDefault())
            // single throws unless exactly one option equals the upper-cased saved value. For
            // example, a saved "or" matches only if labelMap["or"] upper-cases to "OR".
            val displayAndOr = andOrOptions.single { it == andOr }
            selectedCriteriaPosition = andOrOptions.indexOf(displayAndOr)
            edtCriteria.setText(displayAndOr)
        } else {
            edtCriteria.setText(labelMap["select"])
        }

        // Clears focus from the name field on any touch of the scroll area. Returning false leaves
        // the touch for ScrollView, so scrolling still works.
        scrollView.setOnTouchListener { view, motionEvent ->
            val outRect = Rect()
            scrollView.getHitRect(outRect)
            edtCourseName.clearFocus()
            false
        }

        // All of these are handled by onClick, which picks the dialog or action from the view that
        // was tapped.
        edtStatus.setOnClickListener(this)
        edtCriteria.setOnClickListener(this)
        edtCategory.setOnClickListener(this)
        edtSubCategory1.setOnClickListener(this)
        edtSubCategory2.setOnClickListener(this)
        edtTypeOfLearning.setOnClickListener(this)
        edtCompletionFromDate.setOnClickListener(this)
        edtCompletionToDate.setOnClickListener(this)
        edtStartFromDate.setOnClickListener(this)
        edtStartToDate.setOnClickListener(this)
        edtEndFromDate.setOnClickListener(this)
        edtEndToDate.setOnClickListener(this)
        edtCourseRating.setOnClickListener(this)
        btnSubmit.setOnClickListener(this)
        btnCancel.setOnClickListener(this)

        // Gives every input box the same outline and hint color from
        // R.color.colorLightThemeSubTextColor.
        edtCourseNameInputLayout.setBoxStrokeColor(ContextCompat.getColor(this, R.color.colorLightThemeSubTextColor))
        edtTypeOfLearningInputLayout.setBoxStrokeColor(ContextCompat.getColor(this, R.color.colorLightThemeSubTextColor))
        edtStatusInputLayout.setBoxStrokeColor(ContextCompat.getColor(this, R.color.colorLightThemeSubTextColor))
        edtStartDateFromInputLayout.setBoxStrokeColor(ContextCompat.getColor(this, R.color.colorLightThemeSubTextColor))
        edtStartDateToInputLayout.setBoxStrokeColor(ContextCompat.getColor(this, R.color.colorLightThemeSubTextColor))
        edtEndDateFromInputLayout.setBoxStrokeColor(ContextCompat.getColor(this, R.color.colorLightThemeSubTextColor))
        edtEndDateToInputLayout.setBoxStrokeColor(ContextCompat.getColor(this, R.color.colorLightThemeSubTextColor))
        edtCompletionDateFromInputLayout.setBoxStrokeColor(ContextCompat.getColor(this, R.color.colorLightThemeSubTextColor))
        edtCompletionDateToInputLayout.setBoxStrokeColor(ContextCompat.getColor(this, R.color.colorLightThemeSubTextColor))
        edtCategoryInputLayout.setBoxStrokeColor(ContextCompat.getColor(this, R.color.colorLightThemeSubTextColor))
        edtSubCategory1InputLayout.setBoxStrokeColor(ContextCompat.getColor(this, R.color.colorLightThemeSubTextColor))
        edtSubCategory2InputLayout.setBoxStrokeColor(ContextCompat.getColor(this, R.color.colorLightThemeSubTextColor))
        edtCriteriaInputLayout.setBoxStrokeColor(ContextCompat.getColor(this, R.color.colorLightThemeSubTextColor))
        edtCourseRatingInputLayout.setBoxStrokeColor(ContextCompat.getColor(this, R.color.colorLightThemeSubTextColor))

        edtCourseNameInputLayout.setHintTextColor(
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    this,
                    R.color.colorLightThemeSubTextColor
                )
            )
        )

        edtTypeOfLearningInputLayout.setHintTextColor(
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    this,
                    R.color.colorLightThemeSubTextColor
                )
            )
        )
        edtStatusInputLayout.setHintTextColor(
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    this,
                    R.color.colorLightThemeSubTextColor
                )
            )
        )

        edtStartDateFromInputLayout.setHintTextColor(
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    this,
                    R.color.colorLightThemeSubTextColor
                )
            )
        )

        edtStartDateToInputLayout.setHintTextColor(
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    this,
                    R.color.colorLightThemeSubTextColor
                )
            )
        )
        edtEndDateFromInputLayout.setHintTextColor(
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    this,
                    R.color.colorLightThemeSubTextColor
                )
            )
        )
        edtEndDateToInputLayout.setHintTextColor(
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    this,
                    R.color.colorLightThemeSubTextColor
                )
            )
        )
        edtCompletionDateFromInputLayout.setHintTextColor(
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    this,
                    R.color.colorLightThemeSubTextColor
                )
            )
        )
        edtCompletionDateToInputLayout.setHintTextColor(
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    this,
                    R.color.colorLightThemeSubTextColor
                )
            )
        )
        edtCategoryInputLayout.setHintTextColor(
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    this,
                    R.color.colorLightThemeSubTextColor
                )
            )
        )
        edtSubCategory1InputLayout.setHintTextColor(
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    this,
                    R.color.colorLightThemeSubTextColor
                )
            )
        )
        edtSubCategory2InputLayout.setHintTextColor(
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    this,
                    R.color.colorLightThemeSubTextColor
                )
            )
        )
        edtCriteriaInputLayout.setHintTextColor(
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    this,
                    R.color.colorLightThemeSubTextColor
                )
            )
        )
        edtCourseRatingInputLayout.setHintTextColor(
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    this,
                    R.color.colorLightThemeSubTextColor
                )
            )
        )
        txtHeaderTitle.text = labelMap["advanced_filter"]
        // The header back image takes the same path as system back, restoring the original params.
        imgBack.setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Handles all three category levels. The two flags choose which selected id and field the pick
     * updates; with both false it updates the top-level category.
     */
    private fun showCourseCategoryDialog(arrCourseCategory: ArrayList<AllCategory>, isSubCategory1: Boolean, isSubCategory2: Boolean) {
        val dialog = CourseCategoryDialog(
            this,
            arrCourseCategory,
            object : CourseCategoryDialog.CourseCategoryDialogListener {
                override fun onCourseCategorySelected(item: AllCategory, position: Int) {
                    // Reads from the list at the reported position rather than from item. A null
                    // id becomes 0, and a non-numeric id throws.
                    val categoryId = arrCourseCategory[position].id?.toInt() ?: 0
                    if (isSubCategory1) {
                        selectedSubCategory1Id = categoryId
                        edtSubCategory1.setText(arrCourseCategory[position].categoryName)
                        // Sub-category 2 options depend on the chosen sub-category 1, so changing
                        // level 1 drops level 2.
                        selectedSubCategory2Id = 0
                        edtSubCategory2.text?.clear()
                    } else if (isSubCategory2) {
                        selectedSubCategory2Id = categoryId
                        edtSubCategory2.setText(arrCourseCategory[position].categoryName)
                    } else {
                        selectedCategoryId = categoryId
                        edtCategory.setText(arrCourseCategory[position].categoryName)
                        // Clearing the text also makes applyFilters skip both sub-category keys.
                        edtSubCategory2.text?.clear()
                        edtSubCategory1.text?.clear()
                        selectedSubCategory1Id = 0
                        selectedSubCategory2Id = 0
                    }
                }
            })
        // The dialog is widened to full width and given a transparent background inset by 60
        // pixels. The same sizing is repeated for every picker dialog below.
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window?.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog.window!!.setBackgroundDrawable(InsetDrawable(ColorDrawable(Color.TRANSPARENT), 60))
        dialog.show()
        // The layout params are applied only after show().
        dialog.window?.attributes = lp
    }

    private fun showFilterDialog(type: String) {
        // Stays null for any type other than "criteria" or "course_status", and the elvis return
        // below then exits without showing anything.
        var dialog:Dialog?= null

        if (type == "criteria") {
            dialog = FilterCourseDialog(
                this,
                andOrOptions,
                type,
                object : FilterCourseDialog.FilterDialogListener {
                    override fun onFilterSelected(item: String, position: Int) {
                        selectedCriteriaPosition = position
                        edtCriteria.setText(item)
                    }
                })
        } else if (type == "course_status") {
            dialog = FilterCourseDialog(
                this,
                statusOptions,
                type,
                object : FilterCourseDialog.FilterDialogListener {
                    override fun onFilterSelected(item: String, position: Int) {
                        // Both branches end with the same assignment, so any position, including
                        // 0, is stored.
                        if(position>0){
                            selectedStatusPosition = position
                        }
                        selectedStatusPosition = position

                        Log.e("position", position.toString())
                        Log.e("selectedStatusId 2", selectedStatusPosition.toString())
                        edtStatus.setText(item)
                    }
                })
        }

        val lp = WindowManager.LayoutParams()
        // Returns early when no dialog was built for the given type.
        lp.copyFrom((dialog ?: return).window?.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog.window!!.setBackgroundDrawable(InsetDrawable(ColorDrawable(Color.TRANSPARENT), 60))
        dialog.show()
        dialog.window?.attributes = lp
    }

    private fun showCourseRatingDialog(arrCourseRating: ArrayList<String>) {
        val dialog = CourseRatingDialog(
            this,
            arrCourseRating,
            object : CourseRatingDialog.CourseRatingDialogListener {
                override fun onCourseRatingSelected(item: String, position: Int) {
                    selectedRating = item
                    edtCourseRating.setText(selectedRating)
                }
            })
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window?.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog.window!!.setBackgroundDrawable(InsetDrawable(ColorDrawable(Color.TRANSPARENT), 60))
        dialog.show()
        dialog.window?.attributes = lp
    }

    private fun showLearningTypeDialog(type: String) {
        val dialog: Dialog = FilterCourseDialog(
            this,
            learningTypeOptions,
            type,
            object : FilterCourseDialog.FilterDialogListener {
                override fun onFilterSelected(item: String, position: Int) {
                    // Maps the chosen label back to its code by comparing it with each labelMap
                    // entry in turn. For example, picking the classroom label gives "1", and a
                    // label matching none of them gives "".
                    selectedLearningType = when (learningTypeOptions[position]) {
                        labelMap["elearning"] -> "0"
                        labelMap["classroom"] -> "1"
                        labelMap["webinar"] -> "2"
                        labelMap["lear_path"] -> "3"
                        else -> ""
                    }
                    edtTypeOfLearning.setText(item)
                }
            })
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window?.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog.window!!.setBackgroundDrawable(InsetDrawable(ColorDrawable(Color.TRANSPARENT), 60))
        dialog.show()
        dialog.window?.attributes = lp
    }

    override fun onBackPressed() {
        val gson = Gson()
        // Back drops every edit made on this screen: filterJson is rebuilt from the unchanged
        // searchParams as they came in the intent.
        val json = gson.toJson(searchParams)
        filterJson = JSONObject(json)
        // is_filter is "0" only when all twelve listed fields are null or empty. The sub-category
        // ids are not part of this check.
        val isAnyFilterApplied = if (
            searchParams.myCourseName.isNullOrEmpty()
            && searchParams.courseBeginFrom.isNullOrEmpty()
            && searchParams.courseBeginTo.isNullOrEmpty()
            && searchParams.courseCompletionFrom.isNullOrEmpty()
            && searchParams.courseCompletionTo.isNullOrEmpty()
            && searchParams.endDateFrom.isNullOrEmpty()
            && searchParams.endDateTo.isNullOrEmpty()
            && searchParams.courseStatus.isNullOrEmpty()
            && searchParams.courseType.isNullOrEmpty()
            && searchParams.courseAvgRating.isNullOrEmpty()
            && searchParams.courseCategory.isNullOrEmpty()
            && searchParams.andOr1.isNullOrEmpty()
        ) "0" else "1"

        filterJson.put("is_filter", isAnyFilterApplied)
        // Back path: only the back flag is true, and progressState is still the value from the
        // intent.
        finishWithResult(true, false, false)
    }

    override fun onClick(p0: View?) {
        when (p0) {
            edtStatus -> {
                // When the lock is set, the status field ignores taps.
                if (isStatusDialogLocked) return
                showFilterDialog("course_status")
            }
            edtCriteria -> {
                showFilterDialog("criteria")
            }
            edtCategory -> {
                showCourseCategoryDialog(categories, false, false)
            }
            edtSubCategory1 -> {
                subCategories1.clear()
                val selectCategory = AllCategory()
                selectCategory.id = "0"
                selectCategory.categoryName = labelMap["select"]
                selectCategory.saCatId = "0"
                // Level-1 sub-categories are entries whose parentId equals the chosen category id
                // and whose subCategoryId is null. An empty result shows a toast instead of the
                // dialog.
                subCategories1.addAll(myCourseGson.allCategories?.filter { it.parentId == selectedCategoryId.toString() && it.subCategoryId == null }!!)
                if(subCategories1.size==0){
                    val toast = Toast.makeText(this, "No Sub Category available", Toast.LENGTH_SHORT)
                    toast.show()
                }else{
                    showCourseCategoryDialog(subCategories1, true, false)
                }
            }
            edtSubCategory2 -> {
                subCategories2.clear()
                val selectCategory = AllCategory()
                selectCategory.id = "0"
                selectCategory.categoryName = labelMap["select"]
                selectCategory.saCatId = "0"
                // Level-2 entries are matched only by subCategoryId against the chosen level-1 id.
                subCategories2.addAll(myCourseGson.allCategories?.filter { it.subCategoryId == selectedSubCategory1Id.toString() }!!)
                if(subCategories2.size==0){
                    val toast = Toast.makeText(this, "No Sub Category available", Toast.LENGTH_SHORT)
                    toast.show()
                }else{
                    showCourseCategoryDialog(subCategories2, false, true)
                }
            }
            edtTypeOfLearning -> {
                showLearningTypeDialog("course_type")
            }
            edtCompletionFromDate, edtCompletionToDate, edtStartFromDate, edtStartToDate, edtEndFromDate, edtEndToDate -> {
                // All six date fields share one date-picker call, which receives the tapped field.
                showDatePicker("", p0 as TextInputEditText, null)
            }
            edtCourseRating -> {
                // ratingOptions is filled with five values in populateViews, so the toast branch
                // runs only if that list is empty.
                if (ratingOptions.isNotEmpty())
                    showCourseRatingDialog(ratingOptions)
                else{
                    val toast = Toast.makeText(this, "No Rating available", Toast.LENGTH_SHORT)
                    toast.show()
                }
            }
            btnSubmit -> {
                // A name starting with a rejected character stops here; the field shows the error
                // and the screen stays open.
                if(validateCourseName())
                    applyFilters()
            }
            btnCancel -> {
                // Clear sends every key emptied with is_filter "0" and the clear flag true.
                // progressState is passed back unchanged.
                resetFilterJson()
                finishWithResult(false, true, false)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_theme_course_filter_layout)

        // The same extra name carries the MyCourse JSON in and the filter JSON back out.
        myCourseGson = Gson().fromJson(intent.getStringExtra("intent_filter_json"), MyCourse::class.java)

        // A missing extra becomes the text "null" through the string template, which populateViews
        // treats as a non-empty status.
        progressState = "${intent?.getStringExtra("progress_state")}"
        Log.e("Course Status 70 :" ,progressState)

        // Must run after setContentView, since populateViews uses the layout's views and the
        // parsed myCourseGson.
        populateViews()
    }

    /**
     * Required by AdapterView.OnItemSelectedListener; every choice on this screen comes through
     * the dialogs instead.
     */
    override fun onItemSelected(p0: AdapterView<*>?, p1: View?, pos: Int, id: Long) {
    }

    override fun onNothingSelected(p0: AdapterView<*>?) {
    }

    /**
     * The toolbar home button takes the back path. The method returns true for every menu item, so
     * all items count as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return true
    }

}
