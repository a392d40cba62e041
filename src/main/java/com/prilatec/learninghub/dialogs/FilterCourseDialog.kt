/*
 * Shows a list of string options for one kind of filter in a dialog, with a title label chosen by
 * type. The constructor sets the layout and then wires the views once. A tap reported by
 * FilterAdapter is passed on to the caller's FilterDialogListener with the item and its position,
 * and the dialog then closes itself.
 */
package com.prilatec.learninghub.dialogs

import android.app.Dialog
import android.content.Context
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.FilterAdapter
import com.prilatec.learninghub.utils.Utils

class FilterCourseDialog(
    context: Context,
    private val list: ArrayList<String>,
    val type: String,
    private val filterDialogListener: FilterDialogListener
) : Dialog(context) {

    /**
     * This must stay above init, because Kotlin runs property initializers and init blocks in
     * source order and initializeViews reads this map for the title.
     */
    private var labelMap: HashMap<String, String> = Utils.getLabelMap(context)

    init {
        setContentView(R.layout.dialog_new_theme_course_filter_layout)
        setCancelable(true)
        initializeViews()
    }



    private fun initializeViews() {
        // Maps the filter type to a label key. For example, "file_type" reads the "type" label and
        // "timezone" reads "time_zone", while any unknown type falls back to "select".
        var selectText = when (type) {
            "accessed" -> "accessedque"
            "timezone" -> "time_zone"
            "language" -> "language"
            "file_type" -> "type"
            "course_type" -> "select_course_type"
            "enrollment" -> "enrollment_type"
            "course_status" -> "course_status"
            "criteria" -> "criteria"
            "certificate" -> "select_certificate"
            else -> {"select"}
        }
        val txtHeaderTitle = findViewById<TextView>(R.id.txtHeaderTitle)
        txtHeaderTitle.text = labelMap.get(selectText)
        val btnDismiss = findViewById<Button>(R.id.btnDismiss)
        btnDismiss.setOnClickListener {
            dismiss()
        }

        // Initialize RecyclerView
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        val layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layoutManager

        // Set the adapter
        recyclerView.adapter = FilterAdapter(
            context,
            list,
            object : FilterAdapter.FilterAdapterListener {
                override fun onFilterSelected(
                    item: String,
                    position: Int
                ) {
                    // The caller is notified before dismiss, so every selection closes the dialog
                    // only after it has been delivered.
                    filterDialogListener.onFilterSelected(item,position)
                    dismiss()
                }
            }
        )
    }

    /**
     * Callers implement this to receive the chosen string and its list position; closing with the
     * dismiss button calls nothing here.
     */
    interface FilterDialogListener {
        fun onFilterSelected(item: String, position: Int)
    }
}
