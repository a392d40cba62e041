/*
 * Drives an advanced course-catalog filter screen: it receives a JSON Catalog through the
 * launching intent, fills the form from its saved search parameters, and returns a filter JSON as
 * the activity result. Choice fields open list dialogs whose callbacks record the matching ids in
 * fields; date fields open a date picker. On submit, applyFilter blanks the shared filterJson,
 * copies each non-placeholder field into it and finishes. On clear, it returns the blanked object,
 * and on back it returns the original parameters re-serialized. Every exit goes through
 * finishWithFilter, which also saves the filter to preferences under "catalog_search_params".
 */
package com.prilatec.learninghub.commonactivities

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.core.content.ContextCompat

import com.prilatec.learninghub.R
import com.prilatec.learninghub.dialogs.CourseCategoryDialog
import com.prilatec.learninghub.dialogs.FilterCourseDialog
import com.prilatec.learninghub.models.catalog.AllCategory
import com.prilatec.learninghub.models.catalog.Catalog
import com.prilatec.learninghub.models.catalog.SearchParams
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.getBrandColor
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_catalog_filter.*

import org.json.JSONObject

import java.util.ArrayList
import java.util.Locale

/**
 * Registers itself as the click listener for every picker field and both buttons, so all taps are
 * routed through onClick by comparing the clicked view.
 */
class CatalogFilterActivity : BaseActivity(), View.OnClickListener,
    AdapterView.OnItemSelectedListener {

    /**
     * Holds the search parameters previously applied to the catalog; initViews reads them to
     * prefill the form and onBackPressed returns them unchanged.
     */
    private lateinit var searchParamsGson: SearchParams
    private lateinit var catalogGson: Catalog
    /**
     * Read from the "intent_my_progress" extra; when true, taps on the status field are ignored.
     */
    private var isMyProgress = false
    /**
     * Holds the upper-cased labels for "and" and "or"; the first entry is the default criteria
     * shown when no saved value exists.
     */
    private val andOrArray: ArrayList<String> = ArrayList()
    private val statusArray: ArrayList<String> = ArrayList()
    private val typeArray: ArrayList<String> = ArrayList()
    private val categoryArray: ArrayList<AllCategory> = ArrayList()
    private val subCategory1Array: ArrayList<AllCategory> = ArrayList()
    /**
     * Zero-based status index taken from the dialog position minus one; it is assigned here but
     * not read back by applyFilter.
     */
    private var statusPosition = 0
    /**
     * Index into andOrArray of the current criteria choice.
     */
    private var criteriaPosition = 0
    /**
     * Numeric learning-type code as a string ("0" to "3"), set from the type dialog or saved
     * parameters; an empty string means no type chosen.
     */
    private var typeId: String = ""
    /**
     * Shared output object: resetFilter blanks it, applyFilter fills it, onBackPressed replaces
     * it, and finishWithFilter serializes it into the result.
     */
    private var filterJson: JSONObject = JSONObject()
    private val subCategory2Array: ArrayList<AllCategory> = ArrayList()

    /**
     * Selected category ids, where 0 means nothing picked; picking a parent resets the ids below
     * it so a child never belongs to a stale parent.
     */
    private var courseCategoryId = 0
    private var subCategory1Id = 0
    var subCategory2Id = 0

    // Rejects course names starting with a formula character
    private fun isCourseNameValid(): Boolean {
        // Only the first character is checked, and an empty name passes.
        if (edtCourseName.text.toString().isNotEmpty() && (edtCourseName.text.toString()[0]
                .toString()
                .startsWith("+") || edtCourseName.text.toString()[0]
                .toString()
                .startsWith("-") || edtCourseName.text.toString()[0]
                .toString()
                .startsWith("@") || edtCourseName.text.toString()[0]
                .toString()
                .startsWith("="))
        ) {
            // Scrolls the form to the top so the course name field and its error are visible
            // before focus moves there.
            scrollView.fullScroll(ScrollView.FOCUS_UP)
            edtCourseName.requestFocus()
            edtCourseName.error = labelMap["special_character_message"]
            return false
        }

        return true
    }

    /**
     * Builds the submitted filter: each field is trimmed and is included only when it is not blank
     * and differs from its placeholder label. For example, a start-from field still showing the
     * "from" label is skipped, while "2024-01-10" is stored as course_start_from. Any included
     * field sets is_filter to "1".
     */
    private fun applyFilter() {
        // Blanks the keys first so values left over from an earlier pass are replaced with empty
        // strings rather than kept.
        resetFilter()
        // Starts from the catalog's existing flag, so the result can stay "1" even when no field
        // is filled here.
        var isFilter = catalogGson.isFilter
        val courseName = edtCourseName.text?.trim().toString()
        if (courseName.isNotEmpty()) {
            filterJson.put("course_name", courseName)
            isFilter = "1"
        }
        val courseStartFromDate = edtStartFromDate.text?.trim().toString()
        if (courseStartFromDate.isNotEmpty() && courseStartFromDate.isNotBlank() && courseStartFromDate != labelMap["from"]) {
            filterJson.put("course_start_from", courseStartFromDate)
            isFilter = "1"
        }
        val courseStartToDate = edtStartToDate.text?.trim().toString()
        if (courseStartToDate.isNotEmpty() && courseStartToDate.isNotBlank() && courseStartToDate != labelMap["to"]) {
            filterJson.put("course_start_to", courseStartToDate)
            isFilter = "1"
        }
        val durationFrom = edtCompletionFromDate.text?.trim().toString()
        if (durationFrom.isNotEmpty() && durationFrom.isNotBlank() && durationFrom != labelMap["from"]) {
            filterJson.put("duration_from", durationFrom)
            isFilter = "1"
        }
        val durationTo = edtCompletionToDate.text?.trim().toString()
        if (durationTo.isNotEmpty() && durationTo.isNotBlank() && durationTo != labelMap["to"]) {
            filterJson.put("duration_to", durationTo)
            isFilter = "1"
        }
        val courseEndFrom = edtEndFromDate.text?.trim().toString()
        if (courseEndFrom.isNotEmpty() && courseEndFrom.isNotBlank() && courseEndFrom != labelMap["from"]) {
            filterJson.put("course_end_from", courseEndFrom)
            isFilter = "1"
        }
        val courseEndTo = edtEndToDate.text?.trim().toString()
        if (courseEndTo.isNotEmpty() && courseEndTo.isNotBlank() && courseEndTo != labelMap["to"]) {
            filterJson.put("course_end_to", courseEndTo)
            isFilter = "1"
        }
        val enrollmentType = edtStatus.text?.trim().toString()
        if (enrollmentType.isNotEmpty() && enrollmentType.isNotBlank() && enrollmentType != labelMap["select"]) {
            filterJson.put("enrollment_type", enrollmentType)
            isFilter = "1"
        }
        val courseCategory = edtCategory.text?.trim().toString()
        if (courseCategory.isNotEmpty() && courseCategory.isNotBlank() && courseCategory != labelMap["select"]) {
            // Sends the id recorded by the category dialog rather than the displayed name.
            filterJson.put("course_category_id", courseCategoryId)
            isFilter = "1"
        }

        val courseSubCategory1 = edtSubCategory1.text?.trim().toString()
        if (courseSubCategory1.isNotEmpty() && courseSubCategory1.isNotBlank() && courseSubCategory1 != labelMap["select"]) {
            filterJson.put("sub_category_1", subCategory1Id)
            isFilter = "1"
        }

        val courseSubCategory2 = edtSubCategory2.text?.trim().toString()
        if (courseSubCategory2.isNotEmpty() && courseSubCategory2.isNotBlank() && courseSubCategory2 != labelMap["select"]) {
            filterJson.put("sub_category_2", subCategory2Id)
            isFilter = "1"
        }

        val courseType = edtTypeOfLearning.text?.trim().toString()
        if (courseType.isNotEmpty() && courseType.isNotBlank() && courseType != labelMap["select"]) {
            // Sends the numeric code from showTypeDialog, not the localized label shown in the
            // field.
            filterJson.put("learning_type_catelog", typeId)
            isFilter = "1"
        }

        val andOr = edtCriteria.text?.trim().toString()
        if (andOr.isNotEmpty() && andOr.isNotBlank() && andOr != labelMap["select"]) {
            // The list shows upper-cased labels, so the value is lower-cased before sending, e.g.
            // "OR" becomes "or".
            filterJson.put("and_or", andOr.lowercase(Locale.getDefault()))
            isFilter = "1"
        }

        // Written last so it reflects every field checked above.
        filterJson.put("is_filter", isFilter)
        finishWithFilter(isBackButtonClicked = false, isClearButtonClicked = false, isSubmitButtonClicked = true)
    }

    /**
     * Sets the listed keys to empty strings and is_filter to "0"; the sub-category keys are not
     * touched here.
     */
    private fun resetFilter() {
        filterJson.put("course_name", "")
        filterJson.put("course_start_from", "")
        filterJson.put("course_start_to", "")
        filterJson.put("duration_from", "")
        filterJson.put("duration_to", "")
        filterJson.put("course_end_from", "")
        filterJson.put("course_end_to", "")
        filterJson.put("enrollment_type", "")
        filterJson.put("course_category_id", "")
        filterJson.put("and_or", "")
        filterJson.put("learning_type_catelog", "")
        filterJson.put("is_filter", "0")
    }

    /**
     * Single exit path for submit, clear and back; each caller sets exactly one of the three flags
     * to true, which tells the caller how the screen was closed.
     */
    private fun finishWithFilter(isBackButtonClicked: Boolean, isClearButtonClicked: Boolean, isSubmitButtonClicked: Boolean) {
        val intent = Intent()
        // The filter travels as a JSON string because the extra must be a plain value.
        intent.putExtra("intent_filter_json", filterJson.toString())
        intent.putExtra("is_clear_button_clicked", isClearButtonClicked)
        intent.putExtra("is_submit_button_clicked", isSubmitButtonClicked)
        intent.putExtra("is_back_button_clicked", isBackButtonClicked)
        val gson = Gson()
        val json = gson.toJson(filterJson)
        // Also saves the filter under "catalog_search_params" so it survives beyond this result.
        SharedPreferenceUtil.writeString("catalog_search_params", json)
        setResult(RESULT_OK, intent)
        // Calls the superclass directly because this class overrides onBackPressed to call
        // finishWithFilter, so calling its own override would loop.
        super.onBackPressed()
        overridePendingTransition(0, R.anim.fab_slide_out_to_right)
    }

    /**
     * Prefills the form from searchParamsGson, builds the option lists from labelMap, and wires
     * the listeners. Because the lists are built before the saved values are mapped, statusArray
     * and typeArray must be filled before they are indexed below.
     */
    private fun initViews() {
        // The force unwrap means a Catalog without searchParams crashes here; onCreate must parse
        // a catalog that includes them.
        searchParamsGson = catalogGson.searchParams!!
        val category = AllCategory()
        category.id = "0"
        category.categoryName = labelMap["select"]
        category.saCatId = "0"
        // Top-level categories are the ones with no parent; sub-categories are loaded on demand in
        // onClick.
        categoryArray.addAll(catalogGson.allCategories?.filter { it.parentId == null }!!)

        val actionBar: ActionBar? = supportActionBar
        actionBar?.title = labelMap["advanced_filter"]
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setHomeAsUpIndicator(getDrawable(R.drawable.back))

        edtCourseNameInputLayout.hint = labelMap["course_learning_path_name"].toString()
        edtCompletionDateFromInputLayout.hint = labelMap["completion_date"]
        edtCompletionDateToInputLayout.hint = labelMap["completion_date"]
        edtStatusInputLayout.hint = labelMap["course_status"]
        edtStartDateFromInputLayout.hint = labelMap["start_date"]
        edtStartDateToInputLayout.hint = labelMap["start_date"]
        edtTypeOfLearningInputLayout.hint = labelMap["type_of_learning"]
        edtEndDateFromInputLayout.hint = labelMap["end_date"]
        edtEndDateToInputLayout.hint = labelMap["end_date"]
        edtCategoryInputLayout.hint = labelMap["category"]
        edtCriteriaInputLayout.hint = labelMap["criteria"]
        edtSubCategory1InputLayout.hint = labelMap["sub_category_1"]
        edtSubCategory2InputLayout.hint = labelMap["sub_category_2"]

        btnSubmit.text = labelMap["submit"]
        btnCancel.text = labelMap["clear"]
        // Assumes the layout gives btnSubmit a GradientDrawable background, so that it can be
        // tinted with the brand color.
        val drawable = btnSubmit.background as GradientDrawable
        drawable.setTint(getBrandColor())

        andOrArray.clear()
        // Each label is force-unwrapped, so a missing "and" or "or" key in labelMap throws during
        // setup.
        andOrArray.add(labelMap["and"]!!.uppercase(Locale.getDefault()))
        andOrArray.add(labelMap["or"]!!.uppercase(Locale.getDefault()))

        statusArray.clear()
        statusArray.add(labelMap["not_started"]!!)
        statusArray.add(labelMap["in_progress"]!!)
        statusArray.add(labelMap["completed"]!!)
        statusArray.add(labelMap["not_completed"]!!)

        typeArray.clear()
        typeArray.add(labelMap["elearning"]!!)
        typeArray.add(labelMap["classroom"]!!)
        typeArray.add(labelMap["webinar"]!!)
        typeArray.add(labelMap["lear_path"]!!)

        if (!searchParamsGson.courseName.isNullOrBlank())
        {
            edtCourseName.setText(searchParamsGson.courseName)
            edtCourseName.setSelection(edtCourseName.length())
        }

        // An empty saved date shows the "from" or "to" label as a placeholder, which applyFilter
        // later recognizes and skips.
        edtCompletionFromDate.setText(if (searchParamsGson.durationFrom.isNullOrBlank()) labelMap["from"].toString() else searchParamsGson.durationFrom)
        edtCompletionToDate.setText(if (searchParamsGson.durationTo.isNullOrBlank()) labelMap["to"].toString() else searchParamsGson.durationTo)
        edtStartFromDate.setText(if (searchParamsGson.courseStartFrom.isNullOrBlank()) labelMap["from"].toString() else searchParamsGson.courseStartFrom)
        edtStartToDate.setText(if (searchParamsGson.courseStartTo.isNullOrBlank()) labelMap["to"] else searchParamsGson.courseStartTo)
        edtEndFromDate.setText(if (searchParamsGson.courseEndFrom.isNullOrBlank()) labelMap["from"] else searchParamsGson.courseEndFrom)
        edtEndToDate.setText(if (searchParamsGson.courseEndTo.isNullOrBlank()) labelMap["to"] else searchParamsGson.courseEndTo)
        // When a saved id exists, it is stored in the matching id field and the field shows the
        // name of the category with that id, or an empty string if no category in the list has
        // that id.
        edtCategory.setText(if(!searchParamsGson.courseCategoryId.isNullOrBlank()) run { courseCategoryId = searchParamsGson.courseCategoryId!!.toInt();  "${categoryArray.firstOrNull { it.id == courseCategoryId.toString() }?.categoryName ?: ""}"} else labelMap["select"])
        edtSubCategory1.setText(if(!searchParamsGson.subCategory1Id.isNullOrBlank()) run { subCategory1Id = searchParamsGson.subCategory1Id!!.toInt();  "${subCategory1Array.firstOrNull { it.id == subCategory1Id.toString() }?.categoryName ?: ""}"} else labelMap["select"])
        edtSubCategory2.setText(if(!searchParamsGson.subCategory2Id.isNullOrBlank()) run { subCategory2Id = searchParamsGson.subCategory2Id!!.toInt();  "${subCategory2Array.firstOrNull { it.id == subCategory2Id.toString() }?.categoryName ?: ""}"} else labelMap["select"])
        edtStatus.setText(if (!searchParamsGson.enrollmentType.isNullOrBlank()) statusArray[searchParamsGson.enrollmentType!!.toInt() + 1] else labelMap["select"])

        if (!searchParamsGson.courseTypeId.isNullOrBlank()) {
            edtTypeOfLearning.setText(typeArray[searchParamsGson.courseTypeId!!.toInt() + 1])
            typeId = searchParamsGson.courseTypeId!!
        } else {
            edtTypeOfLearning.setText(labelMap["select"])
        }
        if (!searchParamsGson.andOr.isNullOrBlank()) {
            // single requires exactly one match, so a saved value such as "or" must upper-case to
            // exactly one entry, "OR"; any other value throws.
            val displayAndOr = andOrArray.single { it == (searchParamsGson.andOr)!!.uppercase(Locale.getDefault()) }
            criteriaPosition = andOrArray.indexOf(displayAndOr)
            edtCriteria.setText(displayAndOr)
        } else {
            // With no saved criteria, the field shows the first entry, the upper-cased "and"
            // label.
            edtCriteria.setText(andOrArray.first())
        }

        val activityContext = this
        // Touching the scroll area takes focus off the course name field; returning false lets the
        // scroll view still handle the touch.
        scrollView.setOnTouchListener { _, _ ->
            val outRect = Rect()
            scrollView.getHitRect(outRect)
            edtCourseName.clearFocus()
            false
        }
        edtStatus.setOnClickListener(activityContext)
        edtCriteria.setOnClickListener(activityContext)
        edtCategory.setOnClickListener(activityContext)
        edtSubCategory1.setOnClickListener(activityContext)
        edtSubCategory2.setOnClickListener(activityContext)
        edtTypeOfLearning.setOnClickListener(activityContext)
        edtCompletionFromDate.setOnClickListener(activityContext)
        edtCompletionToDate.setOnClickListener(activityContext)
        edtStartFromDate.setOnClickListener(activityContext)
        edtStartToDate.setOnClickListener(activityContext)
        edtEndFromDate.setOnClickListener(activityContext)
        edtEndToDate.setOnClickListener(activityContext)
        btnSubmit.setOnClickListener(activityContext)
        btnCancel.setOnClickListener(activityContext)

        // Gives all thirteen input layouts the same subdued outline color.
        for (it in arrayListOf(
            R.id.edtCourseNameInputLayout,
            R.id.edtTypeOfLearningInputLayout,
            R.id.edtStatusInputLayout,
            R.id.edtStartDateFromInputLayout,
            R.id.edtStartDateToInputLayout,
            R.id.edtEndDateFromInputLayout,
            R.id.edtEndDateToInputLayout,
            R.id.edtCompletionDateFromInputLayout,
            R.id.edtCompletionDateToInputLayout,
            R.id.edtCategoryInputLayout,
            R.id.edtSubCategory1InputLayout,
            R.id.edtSubCategory2InputLayout,
            R.id.edtCriteriaInputLayout
        )) {
            findViewById<TextInputLayout>(it)
                .setBoxStrokeColor(ContextCompat.getColor(activityContext, R.color.colorLightThemeSubTextColor))
        }

        // Same thirteen layouts as above, with the hint color set to match the outline.
        for (it in arrayListOf(
            R.id.edtCourseNameInputLayout,
            R.id.edtTypeOfLearningInputLayout,
            R.id.edtStatusInputLayout,
            R.id.edtStartDateFromInputLayout,
            R.id.edtStartDateToInputLayout,
            R.id.edtEndDateFromInputLayout,
            R.id.edtEndDateToInputLayout,
            R.id.edtCompletionDateFromInputLayout,
            R.id.edtCompletionDateToInputLayout,
            R.id.edtCategoryInputLayout,
            R.id.edtSubCategory1InputLayout,
            R.id.edtSubCategory2InputLayout,
            R.id.edtCriteriaInputLayout
        )) {
            findViewById<TextInputLayout>(it).hintTextColor =
                ColorStateList.valueOf(ContextCompat.getColor(activityContext, R.color.colorLightThemeSubTextColor))
        }

        txtHeaderTitle.text = labelMap["advanced_filter"]

        imgBack.setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Shows one list dialog for all three category levels; the two flags say which level is being
     * picked, and both false means a top-level category. The callback reads the id from the list
     * at the reported position and parses it to an Int, with a null id becoming 0.
     */
    private fun showCourseCategoryDialog(arrCourseCategory: ArrayList<AllCategory>, isSubCategory1: Boolean, isSubCategory2: Boolean) {
        val dialog = CourseCategoryDialog(this, arrCourseCategory, object : CourseCategoryDialog.CourseCategoryDialogListener {
            override fun onCourseCategorySelected(item: AllCategory, position: Int) {
                // toInt throws if a category id is not numeric; all three ids are computed, but
                // only the one for the active level is used.
                val _courseCategoryId = arrCourseCategory[position].id?.toInt() ?: 0
                val _subCategory1Id: Int = if(isSubCategory1) { arrCourseCategory[position].id?.toInt() ?: 0 } else { 0 }
                val _subCategory2Id: Int = if(isSubCategory2) { arrCourseCategory[position].id?.toInt() ?: 0 } else { 0 }

                // Picking sub-category 1 clears sub-category 2, because the second-level list is
                // filtered by subCategory1Id.
                if(isSubCategory1) {
                    subCategory1Id = _subCategory1Id
                    edtSubCategory1.setText(arrCourseCategory[position].categoryName)

                    subCategory2Id = 0
                    edtSubCategory2.text?.clear()
                } else if(isSubCategory2) {
                    subCategory2Id = _subCategory2Id
                    edtSubCategory2.setText(arrCourseCategory[position].categoryName)
                } else {
                    // A new top-level choice clears both sub-levels, text and ids, since both
                    // depend on the parent.
                    courseCategoryId = _courseCategoryId
                    edtCategory.setText(arrCourseCategory[position].categoryName)
                    edtSubCategory2.text?.clear()
                    edtSubCategory1.text?.clear()
                    subCategory1Id = 0
                    subCategory2Id = 0
                }
            }
        })

        // Widens the dialog to the screen width and sizes its height to its content.
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window?.attributes)
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
        val colorDrawable = ColorDrawable(Color.TRANSPARENT)
        // A transparent inset of 60 pixels on each side leaves a margin around the full-width
        // dialog.
        val insetDrawable = InsetDrawable(colorDrawable, 60)
        dialog.window!!.setBackgroundDrawable(insetDrawable)
        // The widened layout attributes are applied only after show().
        dialog.show()
        dialog.window?.attributes = layoutParams
    }

    /**
     * Handles only "course_status" and "criteria"; any other type string shows nothing.
     */
    private fun showFilterDialog(type: String) {
        if (type == "course_status") {
            val dialog = FilterCourseDialog(this, statusArray, type, object : FilterCourseDialog.FilterDialogListener {
                override fun onFilterSelected(item: String, position: Int) {
                    // Dialog positions are shifted down by one, so position 3 gives statusPosition
                    // 2, and position 0 leaves the previous value unchanged.
                    if (position > 0) statusPosition = position - 1
                    edtStatus.setText(item)
                }
            })

            val layoutParams = WindowManager.LayoutParams()
            layoutParams.copyFrom(dialog.window?.attributes)
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
            val colorDrawable = ColorDrawable(Color.TRANSPARENT)
            val insetDrawable = InsetDrawable(colorDrawable, 60)
            dialog.window!!.setBackgroundDrawable(insetDrawable)
            dialog.show()
            dialog.window?.attributes = layoutParams
        } else if (type == "criteria") {
            val dialog = FilterCourseDialog(this, andOrArray, type, object : FilterCourseDialog.FilterDialogListener {
                override fun onFilterSelected(item: String, position: Int) {
                    // Criteria positions map directly onto andOrArray, with 0 for AND and 1 for
                    // OR.
                    criteriaPosition = position
                    edtCriteria.setText(item)
                }
            })

            val layoutParams = WindowManager.LayoutParams()
            layoutParams.copyFrom(dialog.window?.attributes)
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
            val colorDrawable = ColorDrawable(Color.TRANSPARENT)
            val insetDrawable = InsetDrawable(colorDrawable, 60)
            dialog.window!!.setBackgroundDrawable(insetDrawable)
            dialog.show()
            dialog.window?.attributes = layoutParams
        }
    }

    /**
     * Maps the chosen label back to a numeric code: picking the "classroom" label sets typeId to
     * "1". A label that matches none of the four gives an empty string, and then no type is sent.
     */
    private fun showTypeDialog(type: String) {
        val dialog = FilterCourseDialog(this, typeArray, type, object : FilterCourseDialog.FilterDialogListener {
            override fun onFilterSelected(item: String, position: Int) {
                val courseType = typeArray[position]
                // Compares against labelMap values, so it depends on typeArray holding the same
                // label strings.
                typeId = when (courseType) {
                    labelMap["elearning"] -> "0"
                    labelMap["classroom"] -> "1"
                    labelMap["webinar"] -> "2"
                    labelMap["lear_path"] -> "3"
                    else -> ""
                }
                edtTypeOfLearning.setText(item)
            }
        })

        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window?.attributes)
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
        val colorDrawable = ColorDrawable(Color.TRANSPARENT)
        val insetDrawable = InsetDrawable(colorDrawable, 60)
        dialog.window!!.setBackgroundDrawable(insetDrawable)
        dialog.show()
        dialog.window?.attributes = layoutParams
    }

    /**
     * Leaving by back discards edits: filterJson is rebuilt from the original search parameters,
     * and is_filter says whether any of the listed saved fields had a value.
     */
    override fun onBackPressed() {
        val gson = Gson()
        // Round-trips through Gson so filterJson carries the same fields as SearchParams under its
        // serialized names.
        val json = gson.toJson(searchParamsGson)
        filterJson = JSONObject(json)
        // The sub-category ids are not part of this check, so saved sub-categories alone leave
        // is_filter at "0".
        if (searchParamsGson.courseName.isNullOrEmpty() &&
            searchParamsGson.courseStartFrom.isNullOrEmpty() &&
            searchParamsGson.courseStartTo.isNullOrEmpty() &&
            searchParamsGson.durationFrom.isNullOrEmpty() &&
            searchParamsGson.durationTo.isNullOrEmpty() &&
            searchParamsGson.courseEndFrom.isNullOrEmpty() &&
            searchParamsGson.courseEndTo.isNullOrEmpty() &&
            searchParamsGson.enrollmentType.isNullOrEmpty() &&
            searchParamsGson.courseTypeId.isNullOrEmpty() &&
            searchParamsGson.courseCategoryId.isNullOrEmpty() &&
            searchParamsGson.andOr.isNullOrEmpty()
        ) {
            filterJson.put("is_filter", "0")
            finishWithFilter(isBackButtonClicked = true, isClearButtonClicked = false, isSubmitButtonClicked = false)
        } else {
            filterJson.put("is_filter", "1")
            finishWithFilter(isBackButtonClicked = true, isClearButtonClicked = false, isSubmitButtonClicked = false)
        }
    }

    /**
     * Dispatches on view identity; the date fields share one branch and pass the tapped field to
     * showDatePicker so the chosen date is written there.
     */
    override fun onClick(v: View?) {
        when (v) {
            edtStatus -> {
                // In the my-progress mode, status selection is disabled.
                if(isMyProgress) return
                showFilterDialog("enrollment")
            }
            edtCriteria -> {
                showFilterDialog("criteria")
            }
            edtCategory -> {
                showCourseCategoryDialog(categoryArray, false, false)
            }
            edtSubCategory1 -> {
                subCategory1Array.clear()
                val category = AllCategory()
                category.id = "0"
                category.categoryName = labelMap["select"]
                category.saCatId = "0"
                // Lists children of the selected category that have no subCategoryId; with
                // courseCategoryId at 0, it looks for entries whose parentId is "0".
                subCategory1Array.addAll(catalogGson.allCategories?.filter { it.parentId == courseCategoryId.toString() && it.subCategoryId == null }!!)
                // An empty list shows a toast and opens no dialog, so an empty picker never
                // appears.
                if(subCategory1Array.size == 0) {
                    val toast = Toast.makeText(this, "No Sub Category available", Toast.LENGTH_SHORT)
                    toast.show()
                    return
                }

                showCourseCategoryDialog(subCategory1Array, true, false)
            }
            edtSubCategory2 -> {
                subCategory2Array.clear()
                val category = AllCategory()
                category.id = "0"
                category.categoryName = labelMap["select"]
                category.saCatId = "0"
                // Second-level entries are matched by subCategoryId against the chosen first-level
                // id.
                subCategory2Array.addAll(catalogGson.allCategories?.filter { it.subCategoryId == subCategory1Id.toString() }!!)
                if(subCategory2Array.size == 0) {
                    val toast = Toast.makeText(this, "No Sub Category available", Toast.LENGTH_SHORT)
                    toast.show()
                    return
                }

                showCourseCategoryDialog(subCategory2Array, false, true)
            }
            edtTypeOfLearning -> {
                showTypeDialog("course_type")
            }
            // All six date fields open the same picker, and the tapped view decides which field
            // receives the date.
            edtCompletionFromDate, edtCompletionToDate, edtStartFromDate, edtStartToDate, edtEndFromDate, edtEndToDate -> {
                showDatePicker(null, v as TextInputEditText, null)
            }
            btnSubmit -> {
                // Submission stops at validation; applyFilter runs only when the course name
                // passes the first-character check.
                if(isCourseNameValid()) {
                    applyFilter()
                }
            }
            btnCancel -> {
                // Clear returns a blanked filter with is_filter "0" and the clear flag set,
                // ignoring what is in the form.
                resetFilter()
                finishWithFilter(isBackButtonClicked = false, isClearButtonClicked = true, isSubmitButtonClicked = false)
            }
        }
    }

    /**
     * The layout must be set before initViews, which reads the synthetic view references.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_catalog_filter)

        val filterJson = intent.getStringExtra("intent_filter_json")
        val gson = Gson()
        // The "intent_filter_json" extra must be a serialized Catalog; its allCategories and
        // searchParams are force-unwrapped later.
        catalogGson = gson.fromJson(filterJson, Catalog::class.java)
        // Defaults to false when the launcher omits the extra.
        isMyProgress = intent.getBooleanExtra("intent_my_progress", false)

        initViews()
    }

    /**
     * Required by the implemented selection listener interface; no spinner selection is handled
     * here.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    /**
     * The toolbar home arrow follows the same path as the back key; every menu item is reported as
     * handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) onBackPressed()
        return true
    }
}
