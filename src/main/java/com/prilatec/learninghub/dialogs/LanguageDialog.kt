/*
 * Presents a list of languages in a vertical, divider-separated RecyclerView inside a cancelable
 * dialog. The dialog builds a LanguageAdapter over the given list, forwards its selection callback
 * to the caller's listener and then dismisses itself, so one tap both reports the choice and
 * closes the dialog. The close icon and cancel gestures dismiss without reporting anything.
 */
package com.prilatec.learninghub.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.LanguageAdapter
import com.prilatec.learninghub.models.AllLanguageModel
import com.prilatec.learninghub.utils.AppConstants
import com.prilatec.learninghub.utils.Utils

class LanguageDialog(
    context: Context,
    private val list: List<AllLanguageModel>,
    private val courseCategoryDialogListener: CourseCategoryDialogListener
) : Dialog(context) {

    /**
     * Called once per tap with the chosen item and its position in the list passed to the dialog.
     */
    interface CourseCategoryDialogListener {
        fun onCourseCategorySelected(item: AllLanguageModel, position: Int)
    }

    private val labelMap = Utils.getLabelMap(context)

    init {
        setContentView(R.layout.dialog_course_category_list)
        setCancelable(true)
        initializeViews()
    }

    private fun initializeViews() {
        // The title comes from a constant, not from the label map, so it does not follow the
        // localized labels.
        findViewById<TextView>(R.id.titleTextView).text = AppConstants.SELECT_LANGUAGE
        val closeButton = findViewById<ImageView>(R.id.closeButton)
        closeButton.setOnClickListener {
            dismiss()
        }

        // The divider resource must resolve; a null drawable makes the !! throw, and the dialog
        // fails during construction.
        val drawable: Drawable? = ContextCompat.getDrawable(context, R.drawable.divider)
        val itemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        itemDecoration.setDrawable(drawable!!)

        findViewById<RecyclerView>(R.id.courseCategoryRecyclerView).apply {
            layoutManager =
                LinearLayoutManager(this@LanguageDialog.context, LinearLayoutManager.VERTICAL, false)
            addItemDecoration(itemDecoration)
            adapter = LanguageAdapter(list, object :
                LanguageAdapter.CourseCategoryAdapterListener {
                // The caller's listener runs before dismiss, so it is notified while the dialog is
                // still showing.
                override fun onCourseCategorySelected(item: AllLanguageModel, position: Int) {
                    courseCategoryDialogListener.onCourseCategorySelected(item, position)
                    dismiss()
                }
            })
        }
    }
}
