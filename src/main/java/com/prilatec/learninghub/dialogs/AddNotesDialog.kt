/*
 * Shows a note editor that reuses any earlier note. Save passes the trimmed text to the caller's
 * listener and closes the dialog, while Dismiss only closes it.
 */
package com.prilatec.learninghub.dialogs

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import com.prilatec.learninghub.R
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.brandColor
import kotlinx.android.synthetic.main.dialog_add_notes_new_theme.*

class AddNotesDialog(context: Context, private var previousValue: String, var addNotesAdapterListener: AddNotesAdapterListener) : Dialog(context) {

    private var labelMap = Utils.getLabelMap(context)

    // Receives the note text once per Save press, even when the trimmed text is empty.
    interface AddNotesAdapterListener {
        fun addNotes(message: String)
    }

    init {
        setContentView(R.layout.dialog_add_notes_new_theme)
        initializeViews()
    }

    private fun initializeViews() {
        btnSave.text = "Save"
        btnCancel.text = "Dismiss"
        tvAddNotes.text = labelMap.get("notes")
        txtAddNotesLabel.setText(labelMap.get("enternote_here"))
        btnSave.backgroundTintList = ColorStateList.valueOf( brandColor)
        if (previousValue.isNotEmpty()) {
            etAddNotes.setText(previousValue)
            // Moves the cursor past the last character so typing continues the existing note.
            etAddNotes.setSelection(previousValue.length)
        } else {
            etAddNotes.hint = labelMap.get("enternote_here")
        }
        btnSave.setOnClickListener {
            // Trimming drops surrounding whitespace, so "  hi " is both stored and delivered as
            // "hi".
            previousValue = etAddNotes.text.toString().trim()
            addNotesAdapterListener.addNotes(etAddNotes.text.toString().trim())
            dismiss()
        }
        btnCancel.setOnClickListener {
            dismiss()
        }
    }
}
