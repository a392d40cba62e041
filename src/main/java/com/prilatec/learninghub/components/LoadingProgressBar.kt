/*
 * Shows a modal spinner dialog that the user cannot dismiss, with the spinner tinted by the stored
 * brand color. The init block builds the dialog once, at construction, so showProgress and
 * hideProgress only toggle the visibility of that single Dialog and never inflate the layout
 * again.
 */
package com.prilatec.learninghub.components

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.Window
import android.widget.ProgressBar
import com.prilatec.learninghub.R
import com.prilatec.learninghub.utils.SharedPreferenceUtil

class LoadingProgressBar(context: Context) {
    private lateinit var dialog: Dialog

    /* Display Progress */
    fun showProgress() {
        // The isShowing check means repeated calls do not call show again on a dialog that is
        // already visible.
        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    /* Hide Progress */
    fun hideProgress() {
        try {
            if (dialog.isShowing) dialog.dismiss()
        } catch (e: Exception) {
        }
    }

    init {
        val inflater = LayoutInflater.from(context)
        val dialogView = inflater.inflate(R.layout.progress_dialog, null)
        val brandColor = SharedPreferenceUtil.getBrandColor()
        val pbLoading = dialogView.findViewById<ProgressBar>(R.id.progressApi)
        // MULTIPLY blends the brand color into the spinner's existing pixels instead of replacing
        // them outright.
        pbLoading.indeterminateDrawable!!.setColorFilter(brandColor, PorterDuff.Mode.MULTIPLY)
        dialog = Dialog(context)
        dialog.setCancelable(false)
        // The title feature must be requested before setContentView, because a window feature
        // cannot be requested after its content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(dialogView)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
}
