/*
 * Shows an un-enroll confirmation whose texts come from Utils.getLabelMap and whose confirm button
 * sits on a brand-colored background. Tapping the close image dismisses the dialog. Confirming
 * leaves it open and hands the dialog to UnEnrollDialogListener.unEnrollCourse, which then decides
 * when to dismiss it.
 */
package com.prilatec.learninghub.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.PorterDuff
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.prilatec.learninghub.R
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils

class UnEnrollDialog(
    context: Context,
    private val unEnrollDialogClickListener: UnEnrollDialogListener
) :
    Dialog(context) {

    /**
     * Assigned at the start of initializeViews, before any lookup reads it.
     */
    private lateinit var labelMap: HashMap<String, String>

    interface UnEnrollDialogListener {
        fun unEnrollCourse(unEnrollDialog: UnEnrollDialog)
    }

    init {
        setContentView(R.layout.dialog_un_enroll)
        initializeViews()
    }

    private fun initializeViews() {

        labelMap = Utils.getLabelMap(context)
        val drawable = ContextCompat.getDrawable(context, R.drawable.rounded_white_bg)
        // SRC_IN keeps the drawable's shape but fills it entirely with the brand color.
        drawable!!.setColorFilter(SharedPreferenceUtil.getBrandColor(), PorterDuff.Mode.SRC_IN)
        findViewById<TextView>(R.id.tvUnEnroll).text = labelMap["unenroll"]
        findViewById<TextView>(R.id.tvUnEnrollSubmit).text = labelMap["yes"]
        findViewById<TextView>(R.id.tvUnEnrollMsg).text = labelMap["un-enroll_message"]
        findViewById<TextView>(R.id.tvUnEnrollSubmit).background = drawable

        findViewById<ImageView>(R.id.ivUnEnrollClose).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tvUnEnrollSubmit).setOnClickListener {
            // This handler does not call dismiss; the dialog is passed so the listener can close
            // it.
            unEnrollDialogClickListener.unEnrollCourse(this)
        }
    }

}
