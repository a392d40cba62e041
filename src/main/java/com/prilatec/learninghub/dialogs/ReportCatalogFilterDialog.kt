/*
 * Lets the user pick one course category from a vertical list and hands the pick back to the
 * caller. The constructor inflates the layout and builds the list. FilterCatalogDialogAdapter
 * receives the category strings and reports a tapped row's value and key. This dialog forwards
 * that value and key to FilterDialogListener and then closes itself. The dismiss button closes it
 * with no callback.
 */
package com.prilatec.learninghub.dialogs

import android.app.Dialog
import android.content.Context
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilatec.learninghub.R
import com.prilatec.learninghub.utils.Utils

class ReportCatalogFilterDialog(
    context: Context,
    private val arrCourseCatagory: ArrayList<String>,
    private val filterDialogListener: FilterDialogListener
) : Dialog(context)
{
    interface FilterDialogListener
    {
        fun onSelected(selectedValue: String, selectedKey: String)
    }

    private val labelMap = Utils.getLabelMap(context)

    init
    {
        setContentView(R.layout.dialog_new_theme_course_filter_layout)
        setCancelable(true)

        initializeViews()
    }

    private fun initializeViews()
    {
        findViewById<Button>(R.id.btnDismiss).setOnClickListener()
        {
            dismiss()
        }

        val drawable = ContextCompat.getDrawable(context, R.drawable.divider)
        val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)

        // The !! throws NullPointerException if the divider drawable cannot be loaded, and this
        // happens before the list is set up.
        dividerItemDecoration.setDrawable(drawable!!)

        findViewById<RecyclerView>(R.id.recyclerView).also()
        {
            it.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            it.addItemDecoration(dividerItemDecoration)
            it.adapter = FilterCatalogDialogAdapter(arrCourseCatagory, object : FilterCatalogDialogAdapter.FilterAdapterListener
            {
                override fun onFilterSelected(selectedValue: String, selectedKey: String)
                {
                    filterDialogListener.onSelected(selectedValue, selectedKey)
                    // Dismisses only after the listener has the selection, so one tap both reports
                    // the pick and closes the dialog.
                    dismiss()
                }
            })
        }
    }
}
