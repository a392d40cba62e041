/*
 * Shows a sort picker whose heading and radio labels come from the caller's data list. It
 * preselects the option last saved in SharedPreferenceUtil for the catalog, course or
 * knowledge-repository case, and saves a new choice when the user picks one. When more than one
 * flag is set, catalog wins over course and course over knowledge repository. Catalog and course
 * store the picked button's label text and match it back against data[1] to data[4], while the
 * knowledge repository stores the code 1 or 2. After saving, the dialog dismisses itself and calls
 * onSortItemSelected with no arguments, so the caller has to re-read the stored key.
 */
package com.prilatec.learninghub.dialogs

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.prilatec.learninghub.R
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils

/**
 * data is read by index: 0 is the heading, 1 and 2 label rdoAToZ and rdoZToA, 3 and 4 label
 * rdoLatestEnrolledFirst and rdoEarliestEnrolledFirst. It needs five entries unless
 * isKnowledgeRepo is true, in which case three suffice.
 */
class SortingOptionDialog(
    context: Context,
    private val isCatalog: Boolean = false,
    private val isCourse: Boolean = false,
    private val isKnowledgeRepo: Boolean = false,
    private val sortCategoryListener: SortCategoryListener,
    val data: ArrayList<String>
) :
    Dialog(context) {

    private var labelMap: HashMap<String, String>? = null

    interface SortCategoryListener {
        fun onSortItemSelected()
    }

    init {
        labelMap = Utils.getLabelMap(context)
        setContentView(R.layout.layout_sort_dialog_new_theme)
        setCancelable(true)
        initializeViews()
    }

    private fun initializeViews() {

        findViewById<TextView>(R.id.txtSortBy).text = "${data[0]}"
        findViewById<RadioButton>(R.id.rdoAToZ).text = "${data[1]}"
        findViewById<RadioButton>(R.id.rdoZToA).text = "${data[2]}"
        // The two enrolment-order buttons get their text and are made visible only outside the
        // knowledge repository.
        if (!isKnowledgeRepo) {
            findViewById<RadioButton>(R.id.rdoLatestEnrolledFirst).text = "${data[3]}"
            findViewById<RadioButton>(R.id.rdoEarliestEnrolledFirst).text = "${data[4]}"
            findViewById<RadioButton>(R.id.rdoLatestEnrolledFirst).visibility = View.VISIBLE
            findViewById<RadioButton>(R.id.rdoEarliestEnrolledFirst).visibility = View.VISIBLE
        }

        // Stays empty when no flag is set, so no button is preselected.
        var selectedSortingKeyValue: String = ""
        if (isCatalog) {
            // With no saved key the default is the label for latest_created_first. It preselects a
            // button only if it equals one of data[1] to data[4].
            selectedSortingKeyValue = if (SharedPreferenceUtil.getCatalogSortKey().isNullOrEmpty()) {
                labelMap?.get("latest_created_first").toString()
            } else {
                SharedPreferenceUtil.getCatalogSortKey() ?: ""
            }
        } else if (isCourse) {
            // Same rule as the catalog, with latest_enrolled_first as the default. For example,
            // with an empty saved key and data[3] equal to that label, rdoLatestEnrolledFirst
            // starts checked.
            selectedSortingKeyValue = if (SharedPreferenceUtil.getCoursesSortKey().isNullOrEmpty()) {
                labelMap?.get("latest_enrolled_first").toString()
            } else {
                SharedPreferenceUtil.getCoursesSortKey() ?: ""
            }
        } else if (isKnowledgeRepo) {
            // The knowledge repository defaults to code 1, which checks rdoAToZ below.
            selectedSortingKeyValue = if (SharedPreferenceUtil.getKnowledgeRepoSortKey().isNullOrEmpty()) {
                "1"
            } else {
                SharedPreferenceUtil.getKnowledgeRepoSortKey() ?: ""
            }
        }

        if (!isKnowledgeRepo) {
            // The saved label is compared against the branches in order, so if two data entries
            // are equal the first one wins. The matched button gets the brand tint and the other
            // three the sub-text color. With no match, no button is checked or tinted.
            when (selectedSortingKeyValue) {
                data[1] -> {
                    findViewById<RadioButton>(R.id.rdoAToZ).isChecked = true
                    findViewById<RadioButton>(R.id.rdoAToZ).buttonTintList =
                        ColorStateList.valueOf((SharedPreferenceUtil.getBrandColor()))
                    findViewById<RadioButton>(R.id.rdoZToA).buttonTintList =
                        ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorLightThemeSubTextColor))
                    findViewById<RadioButton>(R.id.rdoLatestEnrolledFirst).buttonTintList =
                        ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorLightThemeSubTextColor))
                    findViewById<RadioButton>(R.id.rdoEarliestEnrolledFirst).buttonTintList =
                        ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorLightThemeSubTextColor))
                }
                data[2] -> {
                    findViewById<RadioButton>(R.id.rdoZToA).isChecked = true
                    findViewById<RadioButton>(R.id.rdoZToA).buttonTintList =
                        ColorStateList.valueOf((SharedPreferenceUtil.getBrandColor()))
                    findViewById<RadioButton>(R.id.rdoAToZ).buttonTintList =
                        ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorLightThemeSubTextColor))
                    findViewById<RadioButton>(R.id.rdoLatestEnrolledFirst).buttonTintList =
                        ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorLightThemeSubTextColor))
                    findViewById<RadioButton>(R.id.rdoEarliestEnrolledFirst).buttonTintList =
                        ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorLightThemeSubTextColor))
                }
                data[3] -> {
                    findViewById<RadioButton>(R.id.rdoLatestEnrolledFirst).isChecked = true
                    findViewById<RadioButton>(R.id.rdoLatestEnrolledFirst).buttonTintList =
                        ColorStateList.valueOf((SharedPreferenceUtil.getBrandColor()))
                    findViewById<RadioButton>(R.id.rdoZToA).buttonTintList =
                        ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorLightThemeSubTextColor))
                    findViewById<RadioButton>(R.id.rdoAToZ).buttonTintList =
                        ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorLightThemeSubTextColor))
                    findViewById<RadioButton>(R.id.rdoEarliestEnrolledFirst).buttonTintList =
                        ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorLightThemeSubTextColor))
                }
                data[4] -> {
                    findViewById<RadioButton>(R.id.rdoEarliestEnrolledFirst).isChecked = true
                    findViewById<RadioButton>(R.id.rdoEarliestEnrolledFirst).buttonTintList =
                        ColorStateList.valueOf((SharedPreferenceUtil.getBrandColor()))
                    findViewById<RadioButton>(R.id.rdoZToA).buttonTintList =
                        ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorLightThemeSubTextColor))
                    findViewById<RadioButton>(R.id.rdoLatestEnrolledFirst).buttonTintList =
                        ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorLightThemeSubTextColor))
                    findViewById<RadioButton>(R.id.rdoAToZ).buttonTintList =
                        ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorLightThemeSubTextColor))
                }
            }
        } else {
            // In this branch the buttons keep their layout tint; only the check state is restored
            // from the code.
            when (selectedSortingKeyValue) {
                "1" -> {
                    findViewById<RadioButton>(R.id.rdoAToZ).isChecked = true
                }
                "2" -> {
                    findViewById<RadioButton>(R.id.rdoZToA).isChecked = true
                }
            }
        }

        // Attached after the preset check, so restoring the saved choice does not save again or
        // notify the listener.
        findViewById<RadioGroup>(R.id.rdoGroup).setOnCheckedChangeListener { group, checkedId ->
            dismiss()
            val radioButton = group.findViewById<RadioButton>(checkedId)
            if (isCatalog) {
                SharedPreferenceUtil.saveCatalogSortKey(radioButton.text.toString())
            } else if (isCourse) {
                SharedPreferenceUtil.saveCoursesSortKey(radioButton.text.toString())
            } else if (isKnowledgeRepo) {
                // Tapping the button whose text equals data[1] stores 1; any other button stores
                // 2.
                val sortKey = if (radioButton.text.toString() == data[1]) {
                    "1"
                } else {
                    "2"
                }
                SharedPreferenceUtil.saveKnowledgeRepoSortKey(sortKey)
            }
            // Called even when no flag is set and nothing was saved.
            sortCategoryListener.onSortItemSelected()
        }
        findViewById<Button>(R.id.btnDismiss).setOnClickListener {
            dismiss()
        }
    }
}
