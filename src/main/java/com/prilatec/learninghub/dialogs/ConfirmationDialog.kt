/*
 * Shows a yes/no dialog headed by the "markascomplete" label and passes the choice to
 * ConfirmationDialogListener. The init block wires everything at construction, so isNoHidden takes
 * effect only if it is set before then; changing it later does not update the view.
 */
package com.prilatec.learninghub.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.prilatec.learninghub.R
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils

class ConfirmationDialog(
    context: Context,
    var isNoHidden: Boolean,
    private val confirmationDialogListener: ConfirmationDialogListener
) : Dialog(context) {

    private lateinit var labelMap: HashMap<String, String>

    /**
     * Each button calls its method first and then dismisses the dialog.
     */
    interface ConfirmationDialogListener {
        fun onNoButtonClicked()
        fun onYesButtonClicked()
    }

    init {
        setContentView(R.layout.dialog_confirmation)
        initializeViews()
    }

    private fun initializeViews() {

        labelMap = Utils.getLabelMap(context)
        val yesButtonBackground =
            ContextCompat.getDrawable(context, R.drawable.rounded_white_bg)!!
        // SRC_IN tints the rounded background with the brand colour and keeps its shape.
        yesButtonBackground.colorFilter =
            PorterDuffColorFilter(SharedPreferenceUtil.brandColor, PorterDuff.Mode.SRC_IN)
        findViewById<TextView>(R.id.tvDwnldHeading).text = labelMap["markascomplete"]
        findViewById<TextView>(R.id.tvYesDwnld).text = labelMap["yes"]
        // When isNoHidden is true only the yes button shows, so onNoButtonClicked is never called
        // from this dialog.
        findViewById<TextView>(R.id.tvNoDwnld).visibility = if (isNoHidden) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tvNoDwnld).text = labelMap["no"]
        findViewById<TextView>(R.id.tvYesDwnld).background = yesButtonBackground

        findViewById<TextView>(R.id.tvNoDwnld).setOnClickListener {
            confirmationDialogListener.onNoButtonClicked()
            dismiss()
        }
        findViewById<TextView>(R.id.tvYesDwnld).setOnClickListener {
            confirmationDialogListener.onYesButtonClicked()
            dismiss()
        }

    }
}
