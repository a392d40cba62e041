/*
 * Lets the user pick a course folder, the coursedetails AllFolder model, from a vertical list with
 * divider lines. The dialog uses the category list layout with an image close button. The
 * constructor sets the content view and then wires the views. A tap reported by
 * FolderCourseDialogAdapter is forwarded with its position to FolderDialogListener, and the dialog
 * then dismisses itself.
 */
package com.prilatec.learninghub.dialogs

import android.app.Dialog
import android.content.Context
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.FolderCourseDialogAdapter
import com.prilatec.learninghub.models.coursedetails.AllFolder
import com.prilatec.learninghub.utils.Utils

class FolderCourseListDialog(context: Context,
                             private val list: List<AllFolder>,
                             private val folderDialogListener: FolderDialogListener
) : Dialog(context) {
    private val labelMap: HashMap<String, String> =  Utils.getLabelMap(context)



    init {
        // This layout differs from the other filter dialogs, so closeButton and
        // courseCategoryRecyclerView, looked up below, must exist in dialog_course_category_list.
        setContentView(R.layout.dialog_course_category_list)
        setCancelable(true)
        initializeViews()
    }

    /**
     * AllFolder here is the coursedetails model, not the catalogdetails one taken by
     * FolderCatalogListDialog, so the two listeners are not interchangeable.
     */
    interface FolderDialogListener {
        fun onFolderSelected(item: AllFolder, position: Int)
    }

    private fun initializeViews() {
        val btnDismiss = findViewById<ImageView>(R.id.closeButton)
        btnDismiss.setOnClickListener {
            dismiss()
        }

        val recyclerView = findViewById<RecyclerView>(R.id.courseCategoryRecyclerView)
        // If the divider drawable cannot be loaded, the !! makes construction throw before any
        // list is shown.
        val divider = ContextCompat.getDrawable(context, R.drawable.divider)
        val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(divider!!)
        recyclerView.addItemDecoration(dividerItemDecoration)

        val layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layoutManager

        recyclerView.adapter = FolderCourseDialogAdapter(
            list, object : FolderCourseDialogAdapter.FolderAdapterListener {
                override fun onFolderSelected(
                    item: AllFolder,
                    position: Int
                ) {
                    folderDialogListener.onFolderSelected(item,position)
                    dismiss()
                }

            }
        )
    }
}
