/*
 * Shows a fixed message saying no dashboard widgets are selected and lists which ones can be
 * chosen in Settings. An OK button closes the dialog, and all of this is set up in the
 * constructor.
 */
package com.prilatec.learninghub.dialogs

import android.app.Dialog
import android.content.Context
import android.widget.Button
import android.widget.TextView
import com.prilatec.learninghub.R

class ErrorDialog(context: Context) : Dialog(context) {
    init {
        // The layout must be set before initializeViews runs, because findViewById finds nothing
        // until content exists, and the non-null typed vals would then fail.
        setContentView(R.layout.error_dialog)
        initializeViews()
    }

    private fun initializeViews() {
        val errorMessageTextView: TextView = findViewById(R.id.errorMessageTextView)
        errorMessageTextView.text = "None of the following widgets are selected for your Dashboard, you can go to Settings and select some of these:\n" +
                "1) My Learning\n" +
                "2) My Progress\n" +
                "3) Upcoming Courses\n" +
                "4) My Leaderboard\n" +
                "5) Announcements"

        val okButton: Button = findViewById(R.id.okButton)
        okButton.setOnClickListener {
            dismiss()
        }
    }
}
