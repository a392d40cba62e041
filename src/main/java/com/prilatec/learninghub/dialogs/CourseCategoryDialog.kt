/*
 * Shows course categories as a vertical list in a cancellable dialog and returns the tapped one.
 * The list goes to CourseCategoryAdapter, and the adapter's callback passes the item and its
 * position to CourseCategoryDialogListener, then closes the dialog. The dismiss button closes the
 * dialog without calling the listener, and so does cancelling it.
 */
package com.prilatec.learninghub.dialogs

import android.app.Dialog
import android.content.Context
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.CourseCategoryAdapter
import com.prilatec.learninghub.models.catalog.AllCategory
import com.prilatec.learninghub.utils.Utils

class CourseCategoryDialog(
    context: Context,
    private val list: ArrayList<AllCategory>,
    private val courseCategoryDialogListener: CourseCategoryDialogListener
) : Dialog(context) {

    /**
     * The position is the value the adapter reports, passed on unchanged.
     */
    interface CourseCategoryDialogListener {
        fun onCourseCategorySelected(item: AllCategory, position: Int)
    }

    private val labelMap: HashMap<String, String>

    init {
        // The labels must be loaded before initializeViews, which reads the header title from
        // them.
        labelMap = Utils.getLabelMap(context)
        setContentView(R.layout.dialog_new_theme_course_filter_layout)
        setCancelable(true)
        initializeViews()
    }

    private fun initializeViews() {

        findViewById<TextView>(R.id.txtHeaderTitle).text = labelMap["course_category"]
        findViewById<Button>(R.id.btnDismiss).setOnClickListener {
            dismiss()
        }
        // Rows are separated by this divider drawable through a vertical item decoration.
        val dividerDrawable = ContextCompat.getDrawable(context, R.drawable.divider)
        val dividerItemDecoration = DividerItemDecoration(
            context,
            DividerItemDecoration.VERTICAL
        )
        dividerItemDecoration.setDrawable(dividerDrawable!!)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(dividerItemDecoration)
        findViewById<RecyclerView>(R.id.recyclerView).adapter =
            CourseCategoryAdapter(list, object : CourseCategoryAdapter.CourseCategoryAdapterListener {
                override fun onCourseCategorySelected(item: AllCategory, position: Int) {
                    // The listener runs before dismiss, so the dialog is still showing when it
                    // handles the selection.
                    courseCategoryDialogListener.onCourseCategorySelected(item, position)
                    dismiss()
                }
            })
    }
}
