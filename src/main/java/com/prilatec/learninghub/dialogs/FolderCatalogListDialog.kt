/*
 * Lets the user pick a catalog folder, the catalogdetails AllFolder model, from a vertical list
 * with divider lines, in a dialog built once in the constructor. FolderCatalogDialogAdapter
 * reports the tapped folder and its position. The dialog forwards them to FolderDialogListener and
 * then closes itself, while the dismiss button closes it without any selection.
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
import com.prilatec.learninghub.adapters.FolderCatalogDialogAdapter
import com.prilatec.learninghub.models.catalogdetails.AllFolder
import com.prilatec.learninghub.utils.Utils

class FolderCatalogListDialog(
    context: Context,
    private val list: List<AllFolder>,
    private val folderDialogListener: FolderDialogListener
) : Dialog(context) {

    private val labelMap: HashMap<String, String> =  Utils.getLabelMap(context)

    init {
        setContentView(R.layout.dialog_new_theme_course_filter_layout)
        setCancelable(true)
        initializeViews()
    }

    private fun initializeViews() {
        val btnDismiss = findViewById<Button>(R.id.btnDismiss)
        btnDismiss.setOnClickListener {
            dismiss()
        }

        // Initialize RecyclerView
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        val layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // ContextCompat.getDrawable returns null when the resource cannot be loaded, and the !!
        // below then throws during construction.
        val divider = ContextCompat.getDrawable(context, R.drawable.divider)
        // The divider orientation is VERTICAL to match the vertical layout manager, so the
        // separators are drawn between stacked rows.
        val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(divider!!)
        recyclerView.addItemDecoration(dividerItemDecoration)
        recyclerView.layoutManager = layoutManager

        // Set the adapter
        recyclerView.adapter = FolderCatalogDialogAdapter(
            list,
            object : FolderCatalogDialogAdapter.FolderAdapterListener {
                override fun onFolderSelected(
                    item: AllFolder,
                    position: Int
                ) {
                    // The listener receives the folder object itself, so callers need no lookup by
                    // position; the dialog closes right after.
                    folderDialogListener.onFolderSelected(item,position)
                    dismiss()
                }
            }
        )
    }

    /**
     * Callers implement this to learn which folder was chosen; closing with the dismiss button
     * never calls it.
     */
    interface FolderDialogListener {
        fun onFolderSelected(item: AllFolder, position: Int)
    }
}
