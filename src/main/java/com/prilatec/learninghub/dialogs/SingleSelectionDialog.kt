/*
 * Shows a modal list of five radio options under a caller-supplied title, tinting each with the
 * brand color from SharedPreferenceUtil and labelling them from the map returned by
 * Utils.getLabelMap. The constructor's status code picks which option starts checked. Picking any
 * option dismisses the dialog and then hands the checked view id to the SortCategoryListener. All
 * setup runs once from init, so the caller only constructs and shows it.
 */
package com.prilatec.learninghub.dialogs

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.prilatec.learninghub.R
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils

/**
 * layout must provide the title view, the five radio buttons, the rdoGroup radio group and the
 * close button that initializeViews looks up by id.
 */
class SingleSelectionDialog(
    var status: Int, context: Context, layout: Int,
    private val sortCategoryListener: SortCategoryListener,
    var title: String
) :
    Dialog(context) {

    private var labelMap: HashMap<String, String>? = null

    interface SortCategoryListener {
        fun onSortItemSelected(id: Int)
    }

    init {
        labelMap = Utils.getLabelMap(context)
        setContentView(layout)
        setCancelable(true)
        initializeViews()
    }

    private fun initializeViews() {
        findViewById<TextView>(R.id.txtDialogTitle).text = "$title"
        findViewById<RadioButton>(R.id.rdoNotCompleted).buttonTintList =
            ColorStateList.valueOf((SharedPreferenceUtil.getBrandColor()))
        findViewById<RadioButton>(R.id.rdoCompleted).buttonTintList =
            ColorStateList.valueOf((SharedPreferenceUtil.getBrandColor()))
        findViewById<RadioButton>(R.id.rdoInProgress).buttonTintList =
            ColorStateList.valueOf((SharedPreferenceUtil.getBrandColor()))
        findViewById<RadioButton>(R.id.rdoNotStarted).buttonTintList =
            ColorStateList.valueOf((SharedPreferenceUtil.getBrandColor()))
        findViewById<RadioButton>(R.id.rdoAll).buttonTintList =
            ColorStateList.valueOf((SharedPreferenceUtil.getBrandColor()))
        // Codes 0, 1, 3, 4 and 5 each check one button; 2 or any other value leaves nothing
        // checked. The check is set before the change listener is attached, so this preset does
        // not fire the callback.
        when (status) {
            0 -> {
                findViewById<RadioButton>(R.id.rdoNotStarted).isChecked = true
            }
            1 -> {
                findViewById<RadioButton>(R.id.rdoInProgress).isChecked = true
            }
            3 -> {
                findViewById<RadioButton>(R.id.rdoCompleted).isChecked = true
            }
            4 -> {
                findViewById<RadioButton>(R.id.rdoNotCompleted).isChecked = true
            }
            5 -> {
                findViewById<RadioButton>(R.id.rdoAll).isChecked = true
            }
        }
        // If the map is null or lacks the key, toString on the null result sets the literal text
        // null.
        findViewById<RadioButton>(R.id.rdoAll).text = labelMap?.get("all").toString()
        findViewById<RadioButton>(R.id.rdoCompleted).text = labelMap?.get("completed").toString()
        findViewById<RadioButton>(R.id.rdoNotCompleted).text =
            labelMap?.get("not_completed").toString()
        findViewById<RadioButton>(R.id.rdoNotStarted).text =
            labelMap?.get("not_started").toString()
        findViewById<RadioButton>(R.id.rdoInProgress).text =
            labelMap?.get("in_progress").toString()
        // checkedId is the radio button's view id, not the status code; the dialog is dismissed
        // before the listener runs.
        findViewById<RadioGroup>(R.id.rdoGroup).setOnCheckedChangeListener { group, checkedId ->
            dismiss()
            sortCategoryListener.onSortItemSelected(checkedId)
        }
        findViewById<Button>(R.id.btnFilterClose).setOnClickListener { dismiss() }
    }
}
