/*
 * Shows a cancelable dialog that lists the given rating strings in a vertical RecyclerView with
 * divider lines between rows. When a row is tapped in CourseRatingAdapter, an anonymous adapter
 * listener logs the item, passes the item and its position to the caller's
 * CourseRatingDialogListener, and then dismisses the dialog. The content view is set in init
 * before the views are wired, so findViewById can find them.
 */
package com.prilatec.learninghub.dialogs

import android.app.Dialog
import android.content.Context
import android.util.Log
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.CourseRatingAdapter
import com.prilatec.learninghub.utils.Utils

class CourseRatingDialog(
    context: Context,
    private val list: ArrayList<String>,
    private val courseRatingDialogListener: CourseRatingDialogListener):Dialog(context){

    private val labelMap = Utils.getLabelMap(context)

    init {
        setContentView(R.layout.dialog_new_theme_course_filter_layout)
        setCancelable(true)
        initializeViews()
    }

    private fun initializeViews() {
        findViewById<TextView>(R.id.txtHeaderTitle).text = "Course Rating"
        findViewById<Button>(R.id.btnDismiss).setOnClickListener{
            dismiss()
        }
        val dividerDrawable = ContextCompat.getDrawable(context, R.drawable.divider)
        val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        // The !! throws NullPointerException if the divider drawable cannot be loaded, so the
        // dialog fails while it is being built rather than showing without dividers.
        dividerItemDecoration.setDrawable(dividerDrawable!!)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(dividerItemDecoration)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = CourseRatingAdapter(list, object: CourseRatingAdapter.CourseRatingAdapterListener{
            override fun onCourseRatingSelected(item: String, position: Int) {
                Log.e("Item value 2 ",item)
                // The caller is notified first and the dialog dismisses itself afterwards, so one
                // tap ends the selection.
                courseRatingDialogListener.onCourseRatingSelected(item,position)
                dismiss()
            }

        })
    }

    /**
     * The caller implements this to receive the chosen rating text and its index in list, right
     * before the dialog closes.
     */
    interface CourseRatingDialogListener{
        fun onCourseRatingSelected(item:String, position:Int)
    }
}
