/*
 * Shows a list of Instructors in a dialog with the fixed "select" title label, and builds all
 * views once in the constructor. FilterInstructorListAdapter reports a tap as a string plus a
 * position. That selection is forwarded to the caller's FilterDialogListener, and then the dialog
 * dismisses itself.
 */
package com.prilatec.learninghub.dialogs

import android.app.Dialog
import android.content.Context
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.FilterInstructorListAdapter
import com.prilatec.learninghub.models.Instructors
import com.prilatec.learninghub.utils.Utils

class FilterInstructorList(context: Context,
                           private val list: ArrayList<Instructors>,
                           private val filterDialogListener: FilterDialogListener
) : Dialog(context) {


    /**
     * This must stay above init, because initializers run in declaration order and initializeViews
     * reads this map for the header title.
     */
    private var labelMap: HashMap<String, String> = Utils.getLabelMap(context)

    init {
        setContentView(R.layout.dialog_new_theme_course_filter_layout)
        setCancelable(true)
        initializeViews()
    }

    /**
     * A selection reaches the caller as a string and a position, not as an Instructors object, so
     * callers needing the object must index their own list.
     */
    interface FilterDialogListener {
        fun onFilterSelected(item: String, position: Int)
    }

    private fun initializeViews() {
        val txtHeaderTitle = findViewById<TextView>(R.id.txtHeaderTitle)
        txtHeaderTitle.text = labelMap.get("select")
        val btnDismiss = findViewById<Button>(R.id.btnDismiss)
        btnDismiss.setOnClickListener {
            dismiss()
        }

        // Initialize RecyclerView
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        val layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layoutManager

        // Set the adapter
        recyclerView.adapter = FilterInstructorListAdapter(
            context,
            list,
            object : FilterInstructorListAdapter.FilterAdapterListener {
                override fun onFilterSelected(
                    item: String,
                    position: Int
                ) {
                    // Forwarding comes before dismiss, so the listener always runs before the
                    // dialog closes.
                    filterDialogListener.onFilterSelected(item,position)
                    dismiss()
                }
            }
        )
    }
}
