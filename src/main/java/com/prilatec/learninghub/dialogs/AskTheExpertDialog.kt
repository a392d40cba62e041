/*
 * Collects a question's title, description and optionally an instructor. On a valid submit it
 * passes these, together with the course and session ids given at construction, to the listener's
 * getParameters and closes. A missing field is reported through showErrorMessage and the dialog
 * stays open. File choice is handed to the listener from the upload button. When
 * instructorVisibility is true, this class's spinner callbacks keep instructorId matched to the
 * chosen entry.
 */
package com.prilatec.learninghub.dialogs

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.InstructorSpinnerAdapter
import com.prilatec.learninghub.models.Instructors
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.brandColor
import kotlinx.android.synthetic.main.dialog_ask_the_expert_new_theme.*
import java.util.ArrayList

class AskTheExpertDialog(context: Context, private var courseIdValue: String, private var sessionIdValue: String, private val instructorVisibility: Boolean, private var instructorList: ArrayList<Instructors>, private val learningObjectAdapterListener: LearningObjectAdapterListener) : Dialog(context), AdapterView.OnItemSelectedListener {


    private var filePath = ""
    private var courseId = ""
    /**
     * Sent as 0 unless a selection has set it, for example whenever the spinner is hidden.
     */
    var instructorId: Int = 0
    private var sessionId = "0"
    private var titleStr = ""
    private var descriptionStr = ""
    private var fileUri: Uri? = null
    private var labelMap = Utils.getLabelMap(context)

    interface LearningObjectAdapterListener {
        fun showFileAttachment()
        fun getParameters(filePath: String, courseId: String, titleStr: String, descriptionStr: String, sessionId: String, queryId: String, status: String, instructorId: Int)
        fun showErrorMessage(message: String)
        fun showInstuctorListPopUp(instructorList: ArrayList<Instructors>)
    }

    init {
        setContentView(R.layout.dialog_ask_the_expert_new_theme)
        initializeViews()
    }

    private fun initializeViews() {
        tvUploadedFileQuery.text = labelMap.get("select_file")
        tvNewMsgNoteQuery.text = labelMap.get("announcement_upload_file_format_note")
        btnSubmit.text = labelMap.get("ask")
        btnCancel.text = "Dismiss"
        txtQueryTitleLabel.setText(labelMap.get("title"))
        txtQueryDescLabel.setText(labelMap.get("description"))

        fabUploadIcon.backgroundTintList = ColorStateList.valueOf(brandColor)
        btnSubmit.backgroundTintList = ColorStateList.valueOf( brandColor)
        if (instructorVisibility) {
            spInstructorList.visibility = View.VISIBLE
            rlInstructorList.visibility = View.VISIBLE
            val adapter = InstructorSpinnerAdapter(context, instructorList)
            spInstructorList.adapter = adapter
            spInstructorList.onItemSelectedListener = this
        } else {
            spInstructorList.visibility = View.GONE
            rlInstructorList.visibility = View.GONE
        }
        btnSubmit.setOnClickListener {
            titleStr = etTitle.text.toString().trim()
            descriptionStr = etDescriptionQuery.text.toString().trim()
            var msgAlert: String? = null
            val isTitleEmpty = TextUtils.isEmpty(titleStr)
            val isDescriptionEmpty = descriptionStr.isEmpty()
            // Both fields empty reaches the inner test and yields
            // "please_enter_title_description". Both filled reaches the same branch but leaves
            // msgAlert null. A title with no description falls to the final else and yields
            // "please_enter_description".
            if (isTitleEmpty && !isDescriptionEmpty) {
                msgAlert = labelMap.get("please_enter_title")!!
            } else if (isTitleEmpty || !isDescriptionEmpty) {
                if (isTitleEmpty && isDescriptionEmpty) {
                    msgAlert = labelMap.get("please_enter_title_description").toString()
                }
            } else {
                msgAlert = labelMap.get("please_enter_description")!!

            }

            if (msgAlert == null) {
                // The query id and status go out as empty strings, and filePath is sent as this
                // dialog holds it.
                learningObjectAdapterListener.getParameters(filePath, courseIdValue, titleStr, descriptionStr, sessionIdValue, "", "", instructorId)
                dismiss()
            } else {
                // The dialog is not dismissed here, so the user can correct the fields and submit
                // again.
                learningObjectAdapterListener.showErrorMessage(msgAlert)
            }
        }

        btnCancel.setOnClickListener {
            dismiss()
        }

        fabUploadIcon.setOnClickListener {
            learningObjectAdapterListener.showFileAttachment()
        }
    }

    private fun showInstructorListDialog(instructorList: ArrayList<Instructors>) {
        val dialog = FilterInstructorList(context, instructorList, object : FilterInstructorList.FilterDialogListener {
            override fun onFilterSelected(item: String, position: Int) {
                // Position 0 leaves instructorId unchanged, and later positions map to their index
                // minus one, so position 3 sets 2. The chosen text is shown either way.
                if (position > 0) instructorId = position - 1
                txtInstructorList.setText(item)
            }
        })

        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window?.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT

        // Wraps a transparent background in a 60-pixel inset on every side, leaving a margin
        // around the full-width window's content.
        val inset = InsetDrawable(ColorDrawable(Color.TRANSPARENT), 60)

        dialog.window!!.setBackgroundDrawable(inset)
        dialog.show()
        // The full-width, wrap-height attributes copied from the dialog's window are applied once
        // the dialog is showing.
        dialog.window?.attributes = lp
    }

    override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Stores the list entry's own instructorId rather than the position. A Spinner typically
        // also reports its initial selection, so the first entry's id is taken after layout.
        instructorId = instructorList[position].instructorId
    }

    override fun onNothingSelected(p0: AdapterView<*>?) {
    }
}
