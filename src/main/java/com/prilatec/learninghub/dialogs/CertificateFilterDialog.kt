/*
 * Shows a certificate filter dialog with from/to date fields and submit and clear buttons, styled
 * with the brand colour and with labels from the label map. The dialog picks no dates itself: a
 * tap on a date field hands the TextView and a "from" or "to" tag to DateClickListener. Preset
 * fromDate and toDate values fill the fields, and an empty value shows a placeholder label
 * instead. Submit and clear each dismiss the dialog first and then call their own listener.
 */
package com.prilatec.learninghub.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.prilatec.learninghub.R
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.brandColor

import kotlinx.android.synthetic.main.dialog_certificate_filter_layout.*

class CertificateFilterDialog(
    context: Context,
    var dateSelectedListener: DateClickListener,
    var title: String,
    var submitClickListener: SubmitClickListener,
    var clearClickListener: ClearClickListener,
    var fromDate: String = "",
    var toDate: String = ""
) :
    Dialog(context) {
    // Loaded in init before initializeViews runs, because every label shown is read from it.
    private var labelMap: HashMap<String, String>? = null

    init {
        labelMap = Utils.getLabelMap(context)
        setContentView(R.layout.dialog_certificate_filter_layout)
        setCancelable(false)
        initializeViews()
    }

    private fun initializeViews() {
        txtDialogTitle.text = title
        // The casts require the layout backgrounds to be GradientDrawable, or construction fails
        // with ClassCastException; casting lets the colours be changed in code.
        val drawableFilterSubmit =
            (rlFilterSubmit
                .background as GradientDrawable)
        val drawableFilterCancel =
            (rlFilterCancel
                .background as GradientDrawable)
        // If a key is missing, the safe call yields null and toString() shows the text "null".
        tvFilterSubmit.text = labelMap?.get("submit").toString()
        tvFilterCancel.text = labelMap?.get("clear").toString()
        val drawableFromDate = (txtFromDate.background) as GradientDrawable
        val drawableToDate = (txtToDate.background) as GradientDrawable
        drawableFromDate.setColor(ContextCompat.getColor(context, R.color.spinner_background_color))
        drawableToDate.setColor(ContextCompat.getColor(context, R.color.spinner_background_color))
        // An empty string means no date has been chosen yet, so the placeholder label is shown.
        txtFromDate.text =
            if (fromDate != "") fromDate else labelMap?.get("from").toString()
        txtToDate.text =
            if (toDate != "") toDate else labelMap?.get(
                "to"
            ).toString()
        drawableFilterCancel.setColor(
            ContextCompat.getColor(
                context,
                R.color.colorGreyDarkBg
            )
        )
        drawableFilterSubmit.setColor(brandColor)
        txtFromDate.setCompoundDrawablesWithIntrinsicBounds(
            Utils.createIcon(
                context,
                R.drawable.date_ic,
                brandColor
            ), null, null, null
        )
        txtToDate.setCompoundDrawablesWithIntrinsicBounds(
            Utils.createIcon(
                context,
                R.drawable.date_ic,
                brandColor
            ), null, null, null
        )
        (rlFilterSubmit.background as GradientDrawable).setTint(brandColor)
        // The field itself is passed, so the listener can write the chosen date into it, and the
        // tag tells it which end of the range that is.
        txtFromDate.setOnClickListener {
            dateSelectedListener.showDateDialog(txtFromDate, "from")
        }
        txtToDate.setOnClickListener {
            dateSelectedListener.showDateDialog(
                txtToDate,
                "to"
            )
        }
        ivCourseInfoClose.setOnClickListener {
            dismiss()
        }
        rlFilterSubmit.setOnClickListener {
            // Dismissed before the callback runs, so the listener acts after the dialog is closed.
            dismiss()
            submitClickListener.onSubmitClick()
        }
        rlFilterCancel.setOnClickListener {
            dismiss()
            clearClickListener.onClearClick()
        }
    }

    // Implemented by the caller, which also owns date picking, submitting and clearing.
    interface DateClickListener {
        fun showDateDialog(view: TextView, dateType: String)
    }

    interface SubmitClickListener {
        fun onSubmitClick()
    }

    interface ClearClickListener {
        fun onClearClick()
    }
}
