/*
 * Shows a cancelable dialog with a header set to type and the strings in a vertical RecyclerView.
 * Picking a row forwards the string and its index to FilterDialogListener and then dismisses the
 * dialog. btnDismiss closes it without a selection.
 */
package com.prilatec.learninghub.dialogs

import android.app.Dialog
import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.prilatec.learninghub.R
import com.prilatec.learninghub.utils.Utils
import kotlinx.android.synthetic.main.dialog_new_theme_course_filter_layout.*

import java.util.HashMap

class ViewMoreDialog(
    context: Context,
    private var list: Array<String>,
    val type: String,
    private val filterDialogListener: FilterDialogListener
) :
    Dialog(context) {

    private lateinit var labelMap: HashMap<String, String>

    init {
        labelMap = Utils.getLabelMap(context)
        // The content view must be set before initializeViews, because the synthetic views used
        // there are looked up in it.
        setContentView(R.layout.dialog_new_theme_course_filter_layout)
        setCancelable(true)
        initializeViews()
    }

    private fun initializeViews() {
        txtHeaderTitle.text = type
        btnDismiss.setOnClickListener { dismiss() }
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // The anonymous listener relays the adapter's callback outward, so callers only implement
        // FilterDialogListener; the callback runs before dismiss.
        recyclerView.adapter = ViewMoreAdapter(context, list, object : ViewMoreAdapter.FilterAdapterListener {
            override fun onFilterSelected(item: String, position: Int) {
                filterDialogListener.onFilterSelected(item, position)
                dismiss()
            }

        })
    }

    /**
     * Receives the chosen string and its index in list.
     */
    interface FilterDialogListener {
        fun onFilterSelected(item: String, position: Int)
    }
}
