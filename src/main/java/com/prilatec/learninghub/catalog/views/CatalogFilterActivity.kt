/*
 * Shows an advanced filter form for the course catalog and returns the chosen filter to the screen
 * that opened it. The fields cover course name, start-date, end-date and duration ranges, learning
 * type, category with two sub-category levels, certificate, enrollment type, AND/OR criteria and
 * average rating. onCreate parses a Catalog from the intent, and setupViews fills the option lists
 * and prefills each field from the catalog's SearchParams, showing placeholder labels for empty
 * values. Taps reach a single onClick, which opens picker dialogs whose callbacks store ids in the
 * activity's fields and show the picked text. Apply, Clear and Back each fill filterJson
 * differently and then end in finishWithResult, which saves the JSON and returns it with flags
 * naming the action that closed the screen.
 */
package com.prilatec.learninghub.catalog.views

import android.app.Dialog
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.text.Selection
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.prilatec.learninghub.R
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.dialogs.CourseCategoryDialog
import com.prilatec.learninghub.dialogs.CourseRatingDialog
import com.prilatec.learninghub.dialogs.FilterCourseDialog
import com.prilatec.learninghub.models.catalog.AllCategory
import com.prilatec.learninghub.models.catalog.Catalog
import com.prilatec.learninghub.models.catalog.SearchParams
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.brandColor
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson

import java.util.Locale

import org.json.JSONObject

/**
 * Every tappable field and both buttons register this activity as their click listener, so onClick
 * is the single dispatch point. onClick compares the tapped view against each field looked up by
 * id.
 */
class CatalogFilterActivity : BaseActivity(), View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Parsed in onCreate from the intent extra and read by setupViews and onClick. It must be
     * assigned before setupViews runs. It supplies the saved search parameters, the full category
     * list and the ecommerce flag.
     */
    lateinit var catalogGson: Catalog

    /**
     * Holds the filter values that were active when the screen opened. setupViews prefills the
     * form from it, and onBackPressed serialises it back so that Back returns the earlier filter
     * unchanged.
     */
    lateinit var searchParamsGson: SearchParams

    /**
     * Holds the learning-type position as a string, "0" to "3", in arrCourseType order. It is set
     * from the saved courseTypeId or by the course-type dialog. buildFilterJson sends it as
     * learning_type_catelog only when the course-type field shows something other than the
     * "select" label.
     */
    var selectedCourseTypeId = ""
    var selectedCriteriaId = 0
    /**
     * Holds the id of the chosen top-level category, or 0 when none is chosen. buildFilterJson
     * sends it as course_category_id, and onClick uses it to pick which entries count as level-one
     * sub-categories.
     */
    var selectedCategoryId = 0
    var selectedCertificateId = 0
    var selectedEnrollmentId = 0
    /**
     * Holds the rating text sent as course_avg_rating. It comes either from the saved
     * courseAvgRating or from the rating dialog, where it is one of "1" to "5".
     */
    private var selectedRating = ""

    /**
     * Holds the id of the chosen level-one sub-category, or 0. It is reset to 0 whenever the top
     * category changes. onClick matches it against subCategoryId to build the level-two list.
     */
    private var subCategory1Id = 0
    /**
     * Holds the id of the chosen level-two sub-category, or 0. It is reset whenever the top
     * category or the level-one sub-category changes.
     */
    private var subCategory2Id = 0

    /**
     * setupViews fills this with "1" to "5". When the list is empty, tapping the rating field
     * shows a toast instead of opening a dialog.
     */
    private val ratingOptions = ArrayList<String>()
    /**
     * Holds four labels in a fixed order: e-learning, classroom, webinar, then the labelMap entry
     * "lear_path". A list position is the id kept in selectedCourseTypeId, so this order must
     * match the when in showCourseTypeDialog and the index lookup in setupViews.
     */
    var arrCourseType = ArrayList<String>()
    /**
     * Holds the free and requires-approval labels, plus requires-payment only when catalog
     * ecommerce is "1". The saved enrollmentType is matched against these labels by exact text.
     */
    val arrEnrollmentType = ArrayList<String>()
    /**
     * Holds the "no" label at position 0 and the "yes" label at position 1. The saved
     * certificateAvailable value must equal one of them exactly.
     */
    val arrCertificate = ArrayList<String>()
    /**
     * Holds the AND and OR labels, upper-cased. buildFilterJson lower-cases the picked text, and
     * setupViews upper-cases the saved text again to find it here.
     */
    val arrCourseCriteria = ArrayList<String>()

    /**
     * The result object handed back to the caller. resetFilterJson and buildFilterJson fill it for
     * Clear and Apply, and onBackPressed replaces it with the saved parameters. finishWithResult
     * then writes it out.
     */
    var filterJson: JSONObject = JSONObject()

    /**
     * Holds only the top-level categories, those whose parentId is null. The main category dialog
     * shows this list, and setupViews uses it to find the saved category's name.
     */
    var arrCourseCategory: ArrayList<AllCategory> = ArrayList()
    /**
     * Rebuilt on every tap of its field from the full category list. It is never reused between
     * taps, so it always reflects the current parent choice.
     */
    private val arrSubCategory1: ArrayList<AllCategory> = ArrayList()
    private val arrSubCategory2: ArrayList<AllCategory> = ArrayList()

    /**
     * Returns false when the raw, untrimmed course name starts with +, -, @ or =. For example,
     * "=total" is rejected, while " =total" passes because its first character is a space. An
     * empty name passes. On rejection it scrolls to the top, focuses the name field and shows the
     * labelMap "special_character_message" text as the field error.
     */
    private fun validateCourseName(): Boolean {
        val strCourseName = findViewById<TextInputEditText>(R.id.etFilterCourseName).text.toString()
        if (strCourseName.isNotEmpty()) {
            if (strCourseName.startsWith("+") ||
                strCourseName.startsWith("-") ||
                strCourseName.startsWith("@") ||
                strCourseName.startsWith("=")
            ) {
                // Clears focus from the duration fields and scrolls the form to the top, so that
                // the name field receiving focus and the error below is in view.
                findViewById<TextInputEditText>(R.id.etFilterDurationFrom).clearFocus()
                findViewById<TextInputEditText>(R.id.etFilterDurationTo).clearFocus()
                findViewById<ScrollView>(R.id.scrollView).fullScroll(View.FOCUS_UP)
                findViewById<TextInputEditText>(R.id.etFilterCourseName).requestFocus()
                findViewById<TextInputEditText>(R.id.etFilterCourseName).error =
                    labelMap["special_character_message"]
                return false
            }
        }
        return true
    }

    /**
     * Builds the Apply result. It starts from resetFilterJson so that the base keys exist as empty
     * strings, then checks each field in turn. A field counts only when its trimmed text is
     * non-empty and differs from its placeholder: "from" or "to" for range fields, "select" for
     * picker fields. Free-text and date fields send their text, category and course-type fields
     * send stored ids, and rating sends selectedRating. It finishes with the submit flag.
     */
    private fun buildFilterJson() {
        resetFilterJson()
        // Starts at "0". Every field that passes its check sets it to
        // "1".
        var isFiltered = "0"
        if (findViewById<TextInputEditText>(R.id.etFilterCourseName).text!!.trim().toString()
                .isNotEmpty()
        ) {
            if (findViewById<TextInputEditText>(R.id.etFilterCourseName).text!!.trim().toString()
                    .isNotEmpty()
            ) {
                filterJson.put(
                    "course_name",
                    findViewById<TextInputEditText>(R.id.etFilterCourseName).text.toString().trim()
                )
                isFiltered = "1"
            }
        }

        // setupViews fills empty date fields with the labelMap "from" or "to" text. Comparing
        // against that label is what separates a real date from the placeholder.
        if (findViewById<TextInputEditText>(R.id.etFilterBeginFrom).text!!.trim().toString()
                .isNotEmpty() && findViewById<TextInputEditText>(R.id.etFilterBeginFrom).text!!.trim().toString()
                .isNotBlank()
            && findViewById<TextInputEditText>(R.id.etFilterBeginFrom).text!!.trim()
                .toString() != labelMap["from"]
        ) {
            filterJson.put(
                "course_start_from",
                findViewById<TextInputEditText>(R.id.etFilterBeginFrom).text.toString().trim()
            )
            isFiltered = "1"
        }

        if (findViewById<TextInputEditText>(R.id.etFilterBeginTo).text!!.trim().toString()
                .isNotEmpty() && findViewById<TextInputEditText>(R.id.etFilterBeginTo).text!!.trim().toString()
                .isNotBlank()
            && findViewById<TextInputEditText>(R.id.etFilterBeginTo).text!!.trim()
                .toString() != labelMap["to"]
        ) {
            filterJson.put(
                "course_start_to",
                findViewById<TextInputEditText>(R.id.etFilterBeginTo).text.toString().trim()
            )
            isFiltered = "1"
        }

        // The duration fields use the same "from" and "to" placeholders as the date fields, so
        // they are checked the same way.
        if (findViewById<TextInputEditText>(R.id.etFilterDurationFrom).text!!.trim().toString()
                .isNotEmpty() &&
            findViewById<TextInputEditText>(R.id.etFilterDurationFrom).text!!.trim().toString()
                .isNotBlank() &&
            findViewById<TextInputEditText>(R.id.etFilterDurationFrom).text!!.trim()
                .toString() != labelMap["from"]
        ) {
            filterJson.put(
                "duration_from",
                findViewById<TextInputEditText>(R.id.etFilterDurationFrom).text.toString().trim()
            )
            isFiltered = "1"
        }

        if (findViewById<TextInputEditText>(R.id.etFilterDurationTo).text!!.trim().toString()
                .isNotEmpty() &&
            findViewById<TextInputEditText>(R.id.etFilterDurationTo).text!!.trim().toString()
                .isNotBlank() &&
            findViewById<TextInputEditText>(R.id.etFilterDurationTo).text!!.trim()
                .toString() != labelMap["to"]
        ) {
            filterJson.put(
                "duration_to",
                findViewById<TextInputEditText>(R.id.etFilterDurationTo).text.toString().trim()
            )
            isFiltered = "1"
        }

        // Sends the stored id rather than the shown label. For example, picking webinar gives "2".
        if (findViewById<TextInputEditText>(R.id.txtSelectedCourseType).text!!.trim().toString()
                .isNotEmpty() && findViewById<TextInputEditText>(R.id.txtSelectedCourseType).text!!.trim().toString()
                .isNotBlank() && findViewById<TextInputEditText>(R.id.txtSelectedCourseType).text!!.trim().toString() != labelMap["select"]
        ) {
            filterJson.put("learning_type_catelog", selectedCourseTypeId)
            isFiltered = "1"
        }

        if (findViewById<TextInputEditText>(R.id.etFilterEndFrom).text!!.trim().toString()
                .isNotEmpty() &&
            findViewById<TextInputEditText>(R.id.etFilterEndFrom).text!!.trim().toString()
                .isNotBlank() && findViewById<TextInputEditText>(R.id.etFilterEndFrom).text!!.trim().toString() != labelMap["from"]
        ) {
            filterJson.put(
                "course_end_from",
                findViewById<TextInputEditText>(R.id.etFilterEndFrom).text.toString().trim()
            )
            isFiltered = "1"
        }

        if (findViewById<TextInputEditText>(R.id.etFilterEndTo).text!!.trim().toString()
                .isNotEmpty() && findViewById<TextInputEditText>(R.id.etFilterEndTo).text!!.trim().toString()
                .isNotBlank() && findViewById<TextInputEditText>(R.id.etFilterEndTo).text!!.trim().toString() != labelMap["to"]
        ) {
            filterJson.put(
                "course_end_to",
                findViewById<TextInputEditText>(R.id.etFilterEndTo).text.toString().trim()
            )
            isFiltered = "1"
        }

        // If the saved category id was not among the top-level categories, setupViews leaves this
        // field empty. The empty text then fails the check, and no category is sent even though
        // selectedCategoryId holds the saved id.
        if (findViewById<TextInputEditText>(R.id.txtCategoryTypeLabel).text!!.trim().toString()
                .isNotEmpty() && findViewById<TextInputEditText>(R.id.txtCategoryTypeLabel).text!!.trim().toString()
                .isNotBlank() && findViewById<TextInputEditText>(R.id.txtCategoryTypeLabel).text!!.trim().toString() != labelMap["select"]
        ) {
            filterJson.put("course_category_id", selectedCategoryId)
            isFiltered = "1"
        }

        // resetFilterJson does not blank the two sub-category keys. After Apply, they are present
        // only when their fields show a real choice.
        if (findViewById<TextInputEditText>(R.id.txtSubCategory1Value).text!!.trim().toString()
                .isNotEmpty() && findViewById<TextInputEditText>(R.id.txtSubCategory1Value).text!!.trim().toString()
                .isNotBlank() && findViewById<TextInputEditText>(R.id.txtSubCategory1Value).text!!.trim().toString() != labelMap["select"]
        ) {
            filterJson.put("sub_category_1", subCategory1Id)
            isFiltered = "1"
        }

        // Picking a new top category or level-one sub-category clears this field to empty text.
        // The check then fails, so an id left over from an earlier pick is not sent.
        if (findViewById<TextInputEditText>(R.id.txtSubCategory2Value).text!!.trim().toString()
                .isNotEmpty() && findViewById<TextInputEditText>(R.id.txtSubCategory2Value).text!!.trim().toString()
                .isNotBlank() && findViewById<TextInputEditText>(R.id.txtSubCategory2Value).text!!.trim().toString() != labelMap["select"]
        ) {
            filterJson.put("sub_category_2", subCategory2Id)
            isFiltered = "1"
        }

        // Sends the shown label text itself, such as the localized "yes" label. This is the text
        // setupViews later matches against arrCertificate.
        if (findViewById<TextInputEditText>(R.id.selectedCertificateTextView).text!!.trim().toString()
                .isNotEmpty() && findViewById<TextInputEditText>(R.id.selectedCertificateTextView).text!!.trim().toString()
                .isNotBlank() && findViewById<TextInputEditText>(R.id.selectedCertificateTextView).text!!.trim().toString() != labelMap["select"]
        ) {
            filterJson.put(
                "certificate_available",
                findViewById<TextInputEditText>(R.id.selectedCertificateTextView).text.toString()
                    .trim()
            )
            isFiltered = "1"
        }

        // Sends the shown enrollment label, which setupViews later matches against
        // arrEnrollmentType.
        if (findViewById<TextInputEditText>(R.id.selectedEnrollmentTextView).text!!.trim().toString()
                .isNotEmpty() && findViewById<TextInputEditText>(R.id.selectedEnrollmentTextView).text!!.trim().toString()
                .isNotBlank() && findViewById<TextInputEditText>(R.id.selectedEnrollmentTextView).text!!.trim().toString() != labelMap["select"]
        ) {
            filterJson.put(
                "enrollment_type",
                findViewById<TextInputEditText>(R.id.selectedEnrollmentTextView).text.toString()
                    .trim()
            )
            isFiltered = "1"
        }

        // Lower-cases the shown criterion with the default locale. For example, "AND" is sent as
        // "and", and setupViews turns it back into "AND" on the next open.
        if (findViewById<TextInputEditText>(R.id.selectedCriteriaTextView).text!!.trim().toString()
                .isNotEmpty() && findViewById<TextInputEditText>(R.id.selectedCriteriaTextView).text!!.trim().toString()
                .isNotBlank() && findViewById<TextInputEditText>(R.id.selectedCriteriaTextView).text!!.trim().toString() != labelMap["select"]
        ) {
            filterJson.put(
                "and_or",
                findViewById<TextInputEditText>(R.id.selectedCriteriaTextView).text.toString()
                    .trim().lowercase(Locale.getDefault())
            )
            isFiltered = "1"
        }

        // Checks the rating field's text but sends selectedRating, the value from the dialog or
        // the saved parameters, rather than the field text.
        if (findViewById<TextInputEditText>(R.id.edtCourseRating).text?.trim()
                .toString().isNotEmpty() && findViewById<TextInputEditText>(R.id.edtCourseRating).text?.trim()
                .toString().isNotBlank() && findViewById<TextInputEditText>(R.id.edtCourseRating).text?.trim()
                .toString() != labelMap["select"]
        ) {
            Log.e("Item value 3 ", selectedRating)
            filterJson.put(
                "course_avg_rating",
                selectedRating
            )
            isFiltered = "1"
        }

        // is_filter stays "0" only when no field passed its check. One passing field is enough to
        // make it "1".
        filterJson.put("is_filter", isFiltered)
        finishWithResult(false, false, true)
    }

    /**
     * Puts an empty string for each of thirteen filter keys and "0" for is_filter. put overwrites
     * earlier values, so this fully blanks those keys whatever they held. Apply uses it as a base,
     * and Clear uses it as the whole result.
     */
    private fun resetFilterJson() {
        filterJson.put("course_name", "")

        filterJson.put("course_start_from", "")

        filterJson.put("course_start_to", "")

        filterJson.put("course_end_from", "")

        filterJson.put("course_end_to", "")

        filterJson.put("duration_from", "")

        filterJson.put("duration_to", "")

        filterJson.put("enrollment_type", "")

        filterJson.put("certificate_available", "")

        filterJson.put("course_category_id", "")

        filterJson.put("and_or", "")

        filterJson.put("course_avg_rating", "")

        filterJson.put("learning_type_catelog", "")

        filterJson.put("is_filter", "0")
    }

    /**
     * Exactly one of the three flags is true at each call site: Back, Clear or Apply. The caller
     * reads them from the result intent to tell which action closed the screen.
     */
    private fun finishWithResult(
        isBackButtonClicked: Boolean,
        isClearButtonClicked: Boolean,
        isSubmitButtonClicked: Boolean
    ) {
        val resultIntent = Intent()
        // The same filter is written twice in two forms: Gson's output of the JSONObject goes to
        // shared preferences under "catalog_search_params", and org.json's toString goes into the
        // intent extra.
        val json = Gson().toJson(filterJson)
        SharedPreferenceUtil.writeString("catalog_search_params", json)
        resultIntent.putExtra(getString(R.string.intent_catalog_filter), filterJson.toString())
        resultIntent.putExtra("is_clear_button_clicked", isClearButtonClicked)
        resultIntent.putExtra("is_submit_button_clicked", isSubmitButtonClicked)
        resultIntent.putExtra("is_back_button_clicked", isBackButtonClicked)
        // Sets the result before finishing so that it reaches the caller.
        setResult(RESULT_OK, resultIntent)
        // Calls the superclass directly, because this class's own onBackPressed would replace
        // filterJson with the saved parameters and call this method again.
        super.onBackPressed()
        // Replaces the default exit animation with a slide-out to the right. The 0 means no enter
        // animation is applied to the screen shown beneath.
        overridePendingTransition(0, R.anim.fab_slide_out_to_right)
    }

    /**
     * Must run after setContentView and after catalogGson is set. The option lists are filled
     * before the prefill steps because those steps index into the lists or search them by text.
     */
    private fun setupViews() {
        supportActionBar?.title = labelMap["advanced_filter"]
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(getDrawable(R.drawable.back))
        // The incoming catalog must carry searchParams and allCategories; the !! on each throws
        // otherwise.
        searchParamsGson = catalogGson.searchParams!!
        val defaultCategoryObject = AllCategory()
        defaultCategoryObject.id = "0"
        defaultCategoryObject.categoryName = labelMap["select"]
        defaultCategoryObject.saCatId = "0"
        val categories = catalogGson.allCategories
        // Keeps only categories with no parent. Level-one and level-two sub-categories are picked
        // later in onClick from the full list.
        val catList = categories!!.filter { it.parentId == null }
        arrCourseCategory.addAll(catList)

        // Field hints come from labelMap lookups. The rating hint is the one fixed literal.
        findViewById<TextInputLayout>(R.id.txtCourseNameLabel).hint =
            labelMap["course_learning_path_name"].toString()

        findViewById<TextInputLayout>(R.id.txtDurationLabel).hint =
            labelMap["duration"]

        findViewById<TextInputLayout>(R.id.txtEndDateToLabel).hint =
            labelMap["end_date"]
        findViewById<TextInputLayout>(R.id.txtStartDateToLabel).hint =
            labelMap["start_date"]

        findViewById<TextInputLayout>(R.id.txtStartDateLabel).hint =
            labelMap["start_date"]
        findViewById<TextInputLayout>(R.id.txtEndDateLabel).hint =
            labelMap["end_date"]

        findViewById<TextInputLayout>(R.id.tvFilterEnrollment).hint =
            labelMap["enrollment_type"]

        findViewById<TextInputLayout>(R.id.txtCourseCategoryLabel).hint = labelMap["category"]

        findViewById<Button>(R.id.btnSubmit).text = labelMap["apply"]
        findViewById<Button>(R.id.btnCancel).text = labelMap["clear"]

        findViewById<TextInputLayout>(R.id.txtDurationToLabel).hint = labelMap["duration"]
        findViewById<TextInputLayout>(R.id.txtCourseTypeLabel).hint = labelMap["type_of_learning"]
        findViewById<TextInputLayout>(R.id.txtCertificateLabel).hint =
            labelMap["certificate_available"]
        findViewById<TextInputLayout>(R.id.txtCourseCriteriaLabel).hint =
            labelMap["criteria"]
        findViewById<TextInputLayout>(R.id.txtSubCategory1Label).hint =
            labelMap["sub_category_1"]
        findViewById<TextInputLayout>(R.id.txtSubCategory2Label).hint =
            labelMap["sub_category_2"]
        findViewById<TextInputLayout>(R.id.txtCourseRatingLabel).hint =
            "Course Rating"

        (findViewById<Button>(R.id.btnSubmit).background as GradientDrawable).setTint(brandColor)

        // Every text box gets the same sub-text colour for its outline, and the block below gives
        // their hints the same colour.
        findViewById<TextInputLayout>(R.id.txtCourseNameLabel).setBoxStrokeColor(
            ContextCompat.getColor(
                this,
                R.color.colorLightThemeSubTextColor
            )
        )
        findViewById<TextInputLayout>(R.id.txtCourseTypeLabel).setBoxStrokeColor(
            ContextCompat.getColor(
                this,
                R.color.colorLightThemeSubTextColor
            )
        )
        findViewById<TextInputLayout>(R.id.txtCourseCategoryLabel).setBoxStrokeColor(
            ContextCompat.getColor(
                this,
                R.color.colorLightThemeSubTextColor
            )
        )
        findViewById<TextInputLayout>(R.id.txtStartDateLabel).setBoxStrokeColor(
            ContextCompat.getColor(
                this,
                R.color.colorLightThemeSubTextColor
            )
        )
        findViewById<TextInputLayout>(R.id.txtStartDateToLabel).setBoxStrokeColor(
            ContextCompat.getColor(
                this,
                R.color.colorLightThemeSubTextColor
            )
        )
        findViewById<TextInputLayout>(R.id.txtEndDateLabel).setBoxStrokeColor(
            ContextCompat.getColor(
                this,
                R.color.colorLightThemeSubTextColor
            )
        )
        findViewById<TextInputLayout>(R.id.txtEndDateToLabel).setBoxStrokeColor(
            ContextCompat.getColor(
                this,
                R.color.colorLightThemeSubTextColor
            )
        )
        findViewById<TextInputLayout>(R.id.txtDurationLabel).setBoxStrokeColor(
            ContextCompat.getColor(
                this,
                R.color.colorLightThemeSubTextColor
            )
        )
        findViewById<TextInputLayout>(R.id.txtDurationToLabel).setBoxStrokeColor(
            ContextCompat.getColor(
                this,
                R.color.colorLightThemeSubTextColor
            )
        )
        findViewById<TextInputLayout>(R.id.txtSubCategory1Label).setBoxStrokeColor(
            ContextCompat.getColor(
                this,
                R.color.colorLightThemeSubTextColor
            )
        )
        findViewById<TextInputLayout>(R.id.txtSubCategory2Label).setBoxStrokeColor(
            ContextCompat.getColor(
                this,
                R.color.colorLightThemeSubTextColor
            )
        )
        findViewById<TextInputLayout>(R.id.tvFilterEnrollment).setBoxStrokeColor(
            ContextCompat.getColor(
                this,
                R.color.colorLightThemeSubTextColor
            )
        )
        findViewById<TextInputLayout>(R.id.txtCertificateLabel).setBoxStrokeColor(
            ContextCompat.getColor(
                this,
                R.color.colorLightThemeSubTextColor
            )
        )
        findViewById<TextInputLayout>(R.id.txtCourseCriteriaLabel).setBoxStrokeColor(
            ContextCompat.getColor(
                this,
                R.color.colorLightThemeSubTextColor
            )
        )
        findViewById<TextInputLayout>(R.id.txtCourseRatingLabel).setBoxStrokeColor(
            ContextCompat.getColor(
                this,
                R.color.colorLightThemeSubTextColor
            )
        )


        findViewById<TextInputLayout>(R.id.txtCourseNameLabel).setHintTextColor(
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    this,
                    R.color.colorLightThemeSubTextColor
                )
            )
        )
        findViewById<TextInputLayout>(R.id.txtCourseTypeLabel).setHintTextColor(
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    this,
                    R.color.colorLightThemeSubTextColor
                )
            )
        )
        findViewById<TextInputLayout>(R.id.txtCourseCategoryLabel).setHintTextColor(
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    this,
                    R.color.colorLightThemeSubTextColor
                )
            )
        )
        findViewById<TextInputLayout>(R.id.txtStartDateLabel).setHintTextColor(
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    this,
                    R.color.colorLightThemeSubTextColor
                )
            )
        )
        findViewById<TextInputLayout>(R.id.txtStartDateToLabel).setHintTextColor(
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    this,
                    R.color.colorLightThemeSubTextColor
                )
            )
        )
        findViewById<TextInputLayout>(R.id.txtEndDateLabel).setHintTextColor(
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    this,
                    R.color.colorLightThemeSubTextColor
                )
            )
        )
        findViewById<TextInputLayout>(R.id.txtEndDateToLabel).setHintTextColor(
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    this,
                    R.color.colorLightThemeSubTextColor
                )
            )
        )
        findViewById<TextInputLayout>(R.id.txtDurationLabel).setHintTextColor(
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    this,
                    R.color.colorLightThemeSubTextColor
                )
            )
        )
        findViewById<TextInputLayout>(R.id.txtDurationToLabel).setHintTextColor(
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    this,
                    R.color.colorLightThemeSubTextColor
                )
            )
        )
        findViewById<TextInputLayout>(R.id.txtSubCategory1Label).setHintTextColor(
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    this,
                    R.color.colorLightThemeSubTextColor
                )
            )
        )
        findViewById<TextInputLayout>(R.id.txtSubCategory2Label).setHintTextColor(
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    this,
                    R.color.colorLightThemeSubTextColor
                )
            )
        )
        findViewById<TextInputLayout>(R.id.tvFilterEnrollment).setHintTextColor(
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    this,
                    R.color.colorLightThemeSubTextColor
                )
            )
        )
        findViewById<TextInputLayout>(R.id.txtCertificateLabel).setHintTextColor(
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    this,
                    R.color.colorLightThemeSubTextColor
                )
            )
        )
        findViewById<TextInputLayout>(R.id.txtCourseCriteriaLabel).setHintTextColor(
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    this,
                    R.color.colorLightThemeSubTextColor
                )
            )
        )
        findViewById<TextInputLayout>(R.id.txtCourseRatingLabel).setHintTextColor(
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    this,
                    R.color.colorLightThemeSubTextColor
                )
            )
        )

        // The order is AND, then OR.
        arrCourseCriteria.clear()
        // Both labels are upper-cased with the default locale, the same transform setupViews
        // applies to the saved andOr value. A missing label makes !! throw.
        arrCourseCriteria.add(labelMap["and"]!!.uppercase(Locale.getDefault()))
        arrCourseCriteria.add(labelMap["or"]!!.uppercase(Locale.getDefault()))

        arrEnrollmentType.add(labelMap["free"]!!)
        arrEnrollmentType.add(labelMap["requires_approval"]!!)

        // The requires-payment choice exists only when ecommerce is "1". A saved enrollment equal
        // to that label on a catalog without ecommerce has nothing to match in the lookup further
        // down.
        if (catalogGson.ecommerce == "1") {
            arrEnrollmentType.add(labelMap["requires_payment"]!!)
        }
        arrCertificate.add(labelMap["no"]!!)
        arrCertificate.add(labelMap["yes"]!!)

        // Clears the list before adding, so the four entries keep positions 0 to 3, the ids used
        // by showCourseTypeDialog and by the courseTypeId lookup below.
        arrCourseType.clear()
        arrCourseType.add(labelMap["elearning"]!!)
        arrCourseType.add(labelMap["classroom"]!!)
        arrCourseType.add(labelMap["webinar"]!!)
        arrCourseType.add(labelMap["lear_path"]!!)

        // The rating choices offered by the rating dialog.
        ratingOptions.add("1")
        ratingOptions.add("2")
        ratingOptions.add("3")
        ratingOptions.add("4")
        ratingOptions.add("5")

        // Prefills the name and moves the cursor to the end of the inserted text.
        if (!searchParamsGson.courseName.isNullOrBlank()) {
            findViewById<TextInputEditText>(R.id.etFilterCourseName).setText(searchParamsGson.courseName)
            Selection.setSelection(
                findViewById<TextInputEditText>(R.id.etFilterCourseName).text,
                findViewById<TextInputEditText>(R.id.etFilterCourseName).length()
            )
        }

        // An empty saved bound shows the "to" or "from" label instead. buildFilterJson treats that
        // label as "no value".
        findViewById<TextInputEditText>(R.id.etFilterDurationTo).setText(
            if (searchParamsGson.durationTo.isNullOrBlank()) labelMap["to"].toString() else {
                searchParamsGson.durationTo
            }
        )
        findViewById<TextInputEditText>(R.id.etFilterDurationFrom).setText(
            if (searchParamsGson.durationFrom.isNullOrBlank()) labelMap["from"].toString() else {
                searchParamsGson.durationFrom
            }
        )

        findViewById<TextInputEditText>(R.id.etFilterBeginFrom).setText(
            if (searchParamsGson.courseStartFrom.isNullOrBlank()) labelMap["from"].toString() else {
                searchParamsGson.courseStartFrom
            }
        )
        findViewById<TextInputEditText>(R.id.etFilterBeginTo).setText(
            if (searchParamsGson.courseStartTo.isNullOrBlank()) labelMap["to"].toString() else {
                searchParamsGson.courseStartTo
            }
        )

        findViewById<TextInputEditText>(R.id.etFilterEndFrom).setText(
            if (searchParamsGson.courseEndFrom.isNullOrBlank()) labelMap["from"].toString() else {
                searchParamsGson.courseEndFrom
            }
        )
        findViewById<TextInputEditText>(R.id.etFilterEndTo).setText(
            if (searchParamsGson.courseEndTo.isNullOrBlank()) labelMap["to"].toString() else {
                searchParamsGson.courseEndTo
            }
        )

        findViewById<TextInputEditText>(R.id.etFilterEndTo).setText(
            if (searchParamsGson.courseEndTo.isNullOrBlank()) labelMap["to"].toString() else {
                searchParamsGson.courseEndTo
            }
        )

        // The saved course type is used directly as an index. It must parse as an integer from 0
        // to 3, otherwise toInt or the list access throws.
        if (!searchParamsGson.courseTypeId.isNullOrBlank()) {
            findViewById<TextInputEditText>(R.id.txtSelectedCourseType).setText(
                arrCourseType[searchParamsGson.courseTypeId!!.toInt()].toString()
            )
            selectedCourseTypeId = searchParamsGson.courseTypeId!!
        } else {
            findViewById<TextInputEditText>(R.id.txtSelectedCourseType).setText(labelMap["select"].toString())
        }

        // The name is looked up among top-level categories only. When there is no match, the field
        // shows empty text while selectedCategoryId keeps the saved id.
        if (!searchParamsGson.courseCategoryId.isNullOrBlank()) {
            selectedCategoryId = searchParamsGson.courseCategoryId!!.toInt()
            findViewById<TextInputEditText>(R.id.txtCategoryTypeLabel).setText(
                arrCourseCategory.firstOrNull { it.id == selectedCategoryId.toString() }?.categoryName ?: ""
            )
        } else {
            findViewById<TextInputEditText>(R.id.txtCategoryTypeLabel).setText(labelMap["select"])
        }


        // Sub-category names are looked up in the full category list. An unknown id again leaves
        // the field empty.
        if (!searchParamsGson.subCategory1Id.isNullOrBlank()) {
            subCategory1Id = searchParamsGson.subCategory1Id!!.toInt()
            findViewById<TextInputEditText>(R.id.txtSubCategory1Value).setText(
                catalogGson.allCategories!!.firstOrNull { it.id == subCategory1Id.toString() }?.categoryName ?: ""
            )
        } else {
            findViewById<TextInputEditText>(R.id.txtSubCategory1Value).setText(labelMap["select"])
        }

        if (!searchParamsGson.subCategory2Id.isNullOrBlank()) {
            subCategory2Id = searchParamsGson.subCategory2Id!!.toInt()
            findViewById<TextInputEditText>(R.id.txtSubCategory2Value).setText(
                catalogGson.allCategories!!.firstOrNull { it.id == subCategory2Id.toString() }?.categoryName ?: ""
            )
        } else {
            findViewById<TextInputEditText>(R.id.txtSubCategory2Value).setText(labelMap["select"]?:"")
        }

        // Finds the single criterion equal to the upper-cased saved value and stores its index.
        // For example, saved "or" becomes "OR" at index 1. single throws when no label, or more
        // than one label, matches.
        if (!searchParamsGson.andOr.isNullOrBlank()) {
            selectedCriteriaId =
                arrCourseCriteria.indexOf(arrCourseCriteria.single { criteria ->
                    criteria == (searchParamsGson.andOr!!.uppercase(Locale.getDefault()))
                })
            findViewById<TextInputEditText>(R.id.selectedCriteriaTextView).setText(
                arrCourseCriteria.single { criteria ->
                    criteria == (searchParamsGson.andOr!!.uppercase(Locale.getDefault()))
                }
            )
        } else {
            findViewById<TextInputEditText>(R.id.selectedCriteriaTextView).setText(labelMap["select"])
        }
        // Matches the saved certificate text exactly against arrCertificate. For example, the
        // "yes" label gives index 1. single throws on no match.
        findViewById<TextInputEditText>(R.id.selectedCertificateTextView).setText(
            if (searchParamsGson.certificateAvailable.isNullOrBlank()) {
                labelMap["select"]
            } else {
                selectedCertificateId = arrCertificate.indexOf(
                    arrCertificate.single { certificate ->
                        certificate == (searchParamsGson.certificateAvailable)
                    }
                )
                arrCertificate[selectedCertificateId]
            }
        )
        // Matches the saved enrollment text exactly. For example, the requires-approval label
        // gives index 1.
        findViewById<TextInputEditText>(R.id.selectedEnrollmentTextView).setText(
            if (searchParamsGson.enrollmentType.isNullOrBlank()) {
                labelMap["select"]
            } else {
                selectedEnrollmentId =
                    arrEnrollmentType.indexOf(
                        arrEnrollmentType.single { enrollmentType ->
                            enrollmentType == (searchParamsGson.enrollmentType)
                        }
                    )
                arrEnrollmentType[selectedEnrollmentId]
            }
        )
        // Shows the saved rating and keeps it in selectedRating, so an untouched rating field
        // still sends that value on Apply.
        if (!searchParamsGson.courseAvgRating.isNullOrBlank()) {
            findViewById<TextInputEditText>(R.id.edtCourseRating).setText(searchParamsGson.courseAvgRating)
            selectedRating = searchParamsGson.courseAvgRating!!
        } else {
            findViewById<TextInputEditText>(R.id.edtCourseRating).setText(labelMap["select"])
        }

        // On any touch inside the scroll view, moves focus from the name field to duration-from.
        // Returning false leaves the touch for the ScrollView to handle, so scrolling still works.
        findViewById<ScrollView>(R.id.scrollView).setOnTouchListener { _, _ ->
            val scrollBounds = Rect()
            findViewById<ScrollView>(R.id.scrollView).getHitRect(scrollBounds)
            findViewById<TextInputEditText>(R.id.etFilterCourseName).clearFocus()
            findViewById<TextInputEditText>(R.id.etFilterDurationFrom).requestFocus()
            false
        }

        findViewById<TextView>(R.id.txtHeaderTitle).text = labelMap["advanced_filter"]

        // The header back icon takes the same path as system Back, returning the original filter.
        findViewById<ImageView>(R.id.imgBack).setOnClickListener { onBackPressed() }


        // Registers this activity for every picker field and both buttons. onClick tells them
        // apart by view.
        findViewById<TextInputEditText>(R.id.txtCategoryTypeLabel).setOnClickListener(this)
        findViewById<TextInputEditText>(R.id.txtSubCategory1Value).setOnClickListener(this)
        findViewById<TextInputEditText>(R.id.txtSubCategory2Value).setOnClickListener(this)
        findViewById<TextInputEditText>(R.id.selectedEnrollmentTextView).setOnClickListener(this)

        findViewById<TextInputEditText>(R.id.selectedCertificateTextView).setOnClickListener(this)
        findViewById<TextInputEditText>(R.id.selectedCriteriaTextView).setOnClickListener(this)

        // The duration fields are tapped like the date fields and go to the same showDatePicker
        // branch in onClick.
        findViewById<TextInputEditText>(R.id.etFilterDurationTo).setOnClickListener(this)
        findViewById<TextInputEditText>(R.id.etFilterDurationFrom).setOnClickListener(this)

        findViewById<TextInputEditText>(R.id.etFilterBeginFrom).setOnClickListener(this)
        findViewById<TextInputEditText>(R.id.etFilterBeginTo).setOnClickListener(this)

        findViewById<TextInputEditText>(R.id.etFilterEndFrom).setOnClickListener(this)
        findViewById<TextInputEditText>(R.id.etFilterEndTo).setOnClickListener(this)

        findViewById<Button>(R.id.btnSubmit).setOnClickListener(this)
        findViewById<Button>(R.id.btnCancel).setOnClickListener(this)
        findViewById<TextInputEditText>(R.id.edtCourseRating).setOnClickListener(this)
        findViewById<TextInputEditText>(R.id.txtSelectedCourseType).setOnClickListener(this)
    }

    /**
     * Back discards on-screen edits. filterJson is rebuilt from the saved SearchParams by a
     * Gson-to-JSONObject round trip, so its keys are whatever names Gson gives those fields.
     */
    override fun onBackPressed() {
        filterJson = JSONObject(Gson().toJson(searchParamsGson))
        // is_filter is "1" when at least one of the thirteen checked saved fields is non-empty.
        // For example, only durationFrom = "10" gives "1", and all null or empty gives "0".
        val isFiltered =
            !(searchParamsGson.courseName.isNullOrEmpty()
                    && searchParamsGson.courseStartFrom.isNullOrEmpty()
                    && searchParamsGson.courseStartTo.isNullOrEmpty()
                    && searchParamsGson.courseEndFrom.isNullOrEmpty()
                    && searchParamsGson.courseEndTo.isNullOrEmpty()
                    && searchParamsGson.durationFrom.isNullOrEmpty()
                    && searchParamsGson.durationTo.isNullOrEmpty()
                    && searchParamsGson.enrollmentType.isNullOrEmpty()
                    && searchParamsGson.certificateAvailable.isNullOrEmpty()
                    && searchParamsGson.courseCategoryId.isNullOrEmpty()
                    && searchParamsGson.andOr.isNullOrEmpty()
                    && searchParamsGson.courseAvgRating.isNullOrEmpty()
                    && searchParamsGson.courseTypeId.isNullOrEmpty()
                    )
        filterJson.put("is_filter", if (isFiltered) "1" else "0")
        finishWithResult(true, false, false)
    }

    override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {

    }

    override fun onNothingSelected(p0: AdapterView<*>?) {
        // nothing to do
    }

    /**
     * One dialog serves all three category levels. With both flags false the pick sets the top
     * category; otherwise the flag that is true names the sub-category level. Each pick clears
     * every level below it in both the text and the id, so a child never stays attached to a
     * changed parent.
     */
    private fun showCourseCategoryDialog(
        _arrCourseCategory: ArrayList<AllCategory>,
        isSubCategory1: Boolean,
        isSubCategory2: Boolean
    ) {
        val dialog: Dialog =
            CourseCategoryDialog(
                this,
                _arrCourseCategory,
                object : CourseCategoryDialog.CourseCategoryDialogListener {
                    override fun onCourseCategorySelected(
                        item: AllCategory,
                        position: Int
                    ) {
                        // Takes the id from the shown list by position. A null id becomes 0, and a
                        // non-numeric id makes toInt throw.
                        val id = _arrCourseCategory[position].id?.toInt() ?: 0

                        if (isSubCategory1) {
                            subCategory1Id = id

                            findViewById<TextInputEditText>(R.id.txtSubCategory1Value).setText(
                                _arrCourseCategory[position].categoryName
                            )

                            subCategory2Id = 0
                            // Clears to empty text rather than the "select" label. buildFilterJson
                            // treats empty text as unset too.
                            findViewById<TextInputEditText>(R.id.txtSubCategory2Value).text?.clear()

                        } else if (isSubCategory2) {

                            subCategory2Id = id

                            findViewById<TextInputEditText>(R.id.txtSubCategory2Value).setText(
                                _arrCourseCategory[position].categoryName
                            )
                        } else {
                            selectedCategoryId = id

                            findViewById<TextInputEditText>(R.id.txtCategoryTypeLabel).setText(
                                _arrCourseCategory[position].categoryName
                            )

                            // Clears both sub-category fields and ids, since their choices
                            // depended on the previous top category.
                            findViewById<TextInputEditText>(R.id.txtSubCategory2Value).text?.clear()
                            findViewById<TextInputEditText>(R.id.txtSubCategory1Value).text?.clear()

                            subCategory1Id = 0
                            subCategory2Id = 0
                        }
                    }
                })

        // Copies the current window attributes, then widens the dialog to full width with height
        // fitted to its content.
        val params = WindowManager.LayoutParams()
        params.copyFrom(dialog.window?.attributes)
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        // A transparent background inset 60 pixels on each side leaves a margin between the
        // full-width dialog and the screen edges.
        val inset = InsetDrawable(ColorDrawable(0), 60)
        dialog.window!!.setBackgroundDrawable(inset)
        dialog.show()
        // The widened attributes are applied once the dialog has been shown.
        dialog.window?.attributes = params
    }

    /**
     * Shows the rating choices and stores the picked text as selectedRating, also showing it in
     * the rating field.
     */
    private fun showCourseRatingDialog(_arrCourseRating: ArrayList<String>) {
        val dialog: Dialog =
            CourseRatingDialog(
                this,
                _arrCourseRating,
                object : CourseRatingDialog.CourseRatingDialogListener {
                    override fun onCourseRatingSelected(
                        item: String,
                        position: Int
                    ) {
                        selectedRating = item
                        findViewById<TextInputEditText>(R.id.edtCourseRating).setText(selectedRating)
                    }
                })

        val params = WindowManager.LayoutParams()
        params.copyFrom(dialog.window?.attributes)
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        val inset = InsetDrawable(ColorDrawable(0), 60)
        dialog.window!!.setBackgroundDrawable(inset)
        dialog.show()
        dialog.window?.attributes = params
    }

    /**
     * Passes the type string through to the dialog. The picked label is mapped back to a position
     * id by comparing it with the same labelMap entries that filled arrCourseType.
     */
    private fun showCourseTypeDialog(type: String) {
        val dialog: Dialog =
            FilterCourseDialog(
                this,
                arrCourseType,
                type,
                object : FilterCourseDialog.FilterDialogListener {
                    override fun onFilterSelected(
                        item: String,
                        position: Int
                    ) {

                        // For example, the classroom label gives "1". A label that matches none of
                        // the four gives "".
                        selectedCourseTypeId = when (arrCourseType[position]) {
                            labelMap["elearning"] -> "0"
                            labelMap["classroom"] -> "1"
                            labelMap["webinar"] -> "2"
                            labelMap["lear_path"] -> "3"
                            else -> ""
                        }
                        findViewById<TextInputEditText>(R.id.txtSelectedCourseType).setText(item)
                    }
                })

        val params = WindowManager.LayoutParams()
        params.copyFrom(dialog.window?.attributes)
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        val inset = InsetDrawable(ColorDrawable(0), 60)
        dialog.window!!.setBackgroundDrawable(inset)
        dialog.show()
        dialog.window?.attributes = params
    }

    /**
     * The type string picks both the option list and the field that shows the result. A type other
     * than "enrollment", "criteria" or "certificate" opens nothing.
     */
    private fun showFilterDialog(type: String) {
        when (type) {
            "enrollment" -> {
                val dialog: Dialog =
                    FilterCourseDialog(this,
                        arrEnrollmentType,
                        type,
                        object : FilterCourseDialog.FilterDialogListener {
                            override fun onFilterSelected(
                                item: String,
                                position: Int
                            ) {
                                if (position > 0) {
                                    selectedEnrollmentId = position - 1 // Adjust index
                                }
                                // The shown text is what buildFilterJson sends as enrollment_type.
                                findViewById<TextInputEditText>(R.id.selectedEnrollmentTextView).setText(
                                    item
                                )
                            }
                        })

                val params = WindowManager.LayoutParams()
                params.copyFrom(dialog.window?.attributes)
                params.width = WindowManager.LayoutParams.MATCH_PARENT
                params.height = WindowManager.LayoutParams.WRAP_CONTENT
                val inset = InsetDrawable(ColorDrawable(0), 60)
                dialog.window!!.setBackgroundDrawable(inset)
                dialog.show()
                dialog.window?.attributes = params
            }
            "criteria" -> {
                val dialog: Dialog =
                    FilterCourseDialog(this,
                        arrCourseCriteria,
                        type,
                        object : FilterCourseDialog.FilterDialogListener {
                            override fun onFilterSelected(
                                item: String,
                                position: Int
                            ) {
                                // The dialog position indexes arrCourseCriteria directly: 0 is AND
                                // and 1 is OR.
                                selectedCriteriaId = position // No adjustment needed
                                findViewById<TextInputEditText>(R.id.selectedCriteriaTextView).setText(
                                    item
                                )
                            }
                        })

                val params = WindowManager.LayoutParams()
                params.copyFrom(dialog.window?.attributes)
                params.width = WindowManager.LayoutParams.MATCH_PARENT
                params.height = WindowManager.LayoutParams.WRAP_CONTENT
                val inset = InsetDrawable(ColorDrawable(0), 60)
                dialog.window!!.setBackgroundDrawable(inset)
                dialog.show()
                dialog.window?.attributes = params
            }
            "certificate" -> {
                val dialog: Dialog =
                    FilterCourseDialog(this,
                        arrCertificate,
                        type,
                        object : FilterCourseDialog.FilterDialogListener {
                            override fun onFilterSelected(
                                item: String,
                                position: Int
                            ) {
                                if (position > 0) {
                                    selectedCertificateId = position - 1 // Adjust index
                                }
                                // The field shows the list entry at the picked position, which
                                // buildFilterJson sends as certificate_available.
                                findViewById<TextInputEditText>(R.id.selectedCertificateTextView).setText(
                                    arrCertificate[position]
                                )
                            }
                        })

                val params = WindowManager.LayoutParams()
                params.copyFrom(dialog.window?.attributes)
                params.width = WindowManager.LayoutParams.MATCH_PARENT
                params.height = WindowManager.LayoutParams.WRAP_CONTENT
                val inset = InsetDrawable(ColorDrawable(0), 60)
                dialog.window!!.setBackgroundDrawable(inset)
                dialog.show()
                dialog.window?.attributes = params
            }
        }
    }

    /**
     * Compares the tapped view with each field fetched by id. The first branch that matches runs,
     * and a view matching none does nothing.
     */
    override fun onClick(view: View?) {
        if (view == findViewById<TextInputEditText>(R.id.txtCategoryTypeLabel)) {
            showCourseCategoryDialog(arrCourseCategory, isSubCategory1 = false, isSubCategory2 = false)
        } else if (view == findViewById<TextInputEditText>(R.id.txtSubCategory1Value)) {
            // Rebuilds the level-one list on every tap from entries whose parentId equals the
            // chosen top category and whose subCategoryId is null. For example, selectedCategoryId
            // 5 keeps entries with parentId "5". With no top category chosen, only entries whose
            // parentId is "0" qualify.
            arrSubCategory1.clear()
            val defaultCategoryObject = AllCategory()
            defaultCategoryObject.id = "0"
            defaultCategoryObject.categoryName = labelMap["select"]
            defaultCategoryObject.saCatId = "0"
            val cats = catalogGson.allCategories!!
            val catList = cats.filter { it.parentId == selectedCategoryId.toString() && it.subCategoryId == null }
            arrSubCategory1.addAll(catList)
            // An empty list gets a toast instead of an empty dialog.
            if (arrSubCategory1.size == 0) {
                Toast.makeText(
                    this, "No Sub Category available", Toast.LENGTH_SHORT
                ).show()
            } else {
                showCourseCategoryDialog(arrSubCategory1, isSubCategory1 = true, isSubCategory2 = false)
            }
        } else if (view == findViewById<TextInputEditText>(R.id.txtSubCategory2Value)) {
            arrSubCategory2.clear()
            val defaultCategoryObject = AllCategory()
            defaultCategoryObject.id = "0"
            defaultCategoryObject.categoryName = labelMap["select"]
            defaultCategoryObject.saCatId = "0"
            val cats = catalogGson.allCategories!!
            // Level-two entries are those whose subCategoryId equals the chosen level-one id. For
            // example, subCategory1Id 12 keeps entries with subCategoryId "12", and 0 keeps those
            // with "0".
            val catList = cats.filter { it.subCategoryId == subCategory1Id.toString() }
            arrSubCategory2.addAll(catList)
            if (arrSubCategory2.size == 0) {
                Toast.makeText(
                    this, "No Sub Category available", Toast.LENGTH_SHORT
                ).show()
            } else {
                showCourseCategoryDialog(arrSubCategory2, isSubCategory1 = false, isSubCategory2 = true)
            }
        } else if (view == findViewById<TextInputEditText>(R.id.selectedEnrollmentTextView)) {
            showFilterDialog("enrollment") // Trigger dialog for Enrollment
        } else if (view == findViewById<TextInputEditText>(R.id.selectedCertificateTextView)) {
            showFilterDialog("certificate") // Trigger dialog for Certificate
        } else if (view == findViewById<TextInputEditText>(R.id.txtSelectedCourseType)) {
            showCourseTypeDialog("course_type")
        } else if (view == findViewById<TextInputEditText>(R.id.etFilterBeginFrom) ||
            view == findViewById<TextInputEditText>(R.id.etFilterBeginTo) ||
            view == findViewById<TextInputEditText>(R.id.etFilterDurationTo) ||
            view == findViewById<TextInputEditText>(R.id.etFilterDurationFrom) ||
            view == findViewById<TextInputEditText>(R.id.etFilterEndFrom) ||
            view == findViewById<TextInputEditText>(R.id.etFilterEndTo)
        ) {
            // The tapped field is passed to showDatePicker as the field to fill.
            showDatePicker(tvDate = view as TextInputEditText)
        } else if (view == findViewById<TextInputEditText>(R.id.selectedCriteriaTextView)) {
            showFilterDialog("criteria")
        } else if (view == findViewById<TextInputEditText>(R.id.edtCourseRating)) {
            // Shows a toast instead of the dialog if setupViews added no ratings.
            if (ratingOptions.size != 0) {
                showCourseRatingDialog(ratingOptions)
            } else {
                Toast.makeText(
                    this, "No Rating available", Toast.LENGTH_SHORT
                ).show()
            }
        } else if (view == findViewById<Button>(R.id.btnSubmit)) {
            // Apply does nothing beyond showing the field error when the name is rejected. Only a
            // valid name builds the filter and closes the screen.
            if (validateCourseName()) {
                buildFilterJson()
            }
        } else if (view == findViewById<Button>(R.id.btnCancel)) {
            // Clear blanks the base filter keys and closes with the clear flag. The form fields
            // themselves are left as they are.
            resetFilterJson()
            finishWithResult(false, true, false)
        }
    }

    /**
     * The layout must be set before setupViews looks up views, and catalogGson must be parsed
     * first because setupViews reads it straight away.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_catalog_filter)
        catalogGson = Gson().fromJson(
            intent.getStringExtra("intent_catalog_filter"),
            Catalog::class.java
        )
        setupViews()
    }

    /**
     * The toolbar home button takes the Back path. The method returns true for every item, marking
     * each one handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return true
    }
}
