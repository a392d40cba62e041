/*
 * Shows a confirmation dialog for opting out of one or more sessions and reports the chosen
 * sessions to a listener. With more than one entry in list, it shows a checkbox list, and the
 * adapter's callback enables and tints the OK button. Otherwise it shows a single confirmation
 * sentence plus a note. The adapter field is the shared flag. It is set only in list mode, and the
 * OK handler reads it to decide whether to send the checked list or a one-item list. Cancel only
 * dismisses and never calls the listener.
 */
package com.prilatec.learninghub.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.OptOutPendingSessionAdapter
import com.prilatec.learninghub.models.OptOutPendingSessionsModel
import com.prilatec.learninghub.models.SessionDetailsModel
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils

class OptOutOfSessionDialog(
    context: Context,
    private val sessionDetail: SessionDetailsModel? = null,
    private val list: ArrayList<OptOutPendingSessionsModel>,
    private val optOutSessionDialogListener: OptOutSessionDialogListener
) : Dialog(context) {
    /**
     * Non-null only when list.size > 1. The OK click handler relies on this to tell list mode from
     * single mode.
     */
    private var adapter: OptOutPendingSessionAdapter? = null
    /**
     * Looked up by string keys. A missing key yields null.
     */
    private var labelMap = Utils.getLabelMap(context)

    /**
     * Declared as a fun interface so callers can pass a lambda. isYes is always true from this
     * dialog, and the list is the full list in list mode.
     */
    fun interface OptOutSessionDialogListener {
        fun onOptOutButtonClicked(isYes: Boolean, list: ArrayList<OptOutPendingSessionsModel>)
    }

    init {
        setContentView(R.layout.opt_out_session)
        initializeViews()
    }

    /**
     * The list and the two text views are mutually exclusive. true shows only the list, and false
     * shows only the note and the confirmation sentence.
     */
    private fun enableListView(b: Boolean) {
        this.findViewById<RecyclerView>(R.id.optOutSessionsRecyclerView).visibility =
            if (b) View.VISIBLE else View.GONE
        this.findViewById<TextView>(R.id.noteTextView).visibility =
            if (b) View.GONE else View.VISIBLE
        this.findViewById<TextView>(R.id.optOutMessageConfirmationTextView).visibility =
            if (b) View.GONE else View.VISIBLE
    }

    private fun initializeViews() {

        // The suffix comes from list[0].name whenever list is non-empty. Otherwise it falls back
        // to sessionDetail.name, then classroomName, then the bare label. For example, label "Opt
        // out of" with name "Maths" gives "Opt out of Maths".
        this.findViewById<TextView>(R.id.optOutMessageConfirmationTextView).text =
            if (sessionDetail != null) {
                if (list.size > 0) StringBuilder().append(labelMap["are_you_sure_you_want_optout_from_the_session"])
                    .append(" ").append(list[0].name)
                    .toString()
                else {
                    if (!sessionDetail.name.isNullOrEmpty()) {
                        StringBuilder().append(labelMap["are_you_sure_you_want_optout_from_the_session"])
                            .append(" ").append(sessionDetail.name)
                            .toString()
                    } else if (!sessionDetail.classroomName.isNullOrEmpty()) {
                        StringBuilder().append(labelMap["are_you_sure_you_want_optout_from_the_session"])
                            .append(" ").append(sessionDetail.classroomName)
                            .toString()
                    } else {
                        // If the key is absent, Any?.toString() turns the null label into the text
                        // "null".
                        labelMap["are_you_sure_you_want_optout_from_the_session"].toString()
                    }
                }
            } else if (list.isNotEmpty())
                StringBuilder().append(labelMap["are_you_sure_you_want_optout_from_the_session"])
                    .append(" ").append(list[0].name)
                    .toString()
            else labelMap["are_you_sure_you_want_optout_from_the_session"].toString()
        this.findViewById<TextView>(R.id.noteTextView).text =
            labelMap["note_session_date_started"]
        this.findViewById<TextView>(R.id.confirmationTitleTextView).text = labelMap["confirm_box"]
        this.findViewById<TextView>(R.id.okButton).text = labelMap["ok"]
        this.findViewById<TextView>(R.id.cancelButton).text = labelMap["cancel"]
        (this.findViewById<TextView>(R.id.cancelButton).background as GradientDrawable).setTint(
            ContextCompat.getColor(context, R.color.colorGreyDarkBg)
        )
        (this.findViewById<TextView>(R.id.okButton).background as GradientDrawable).setTint(SharedPreferenceUtil.getBrandColor())
        // Two or more sessions trigger list mode. Zero or one session uses the single-sentence
        // mode.
        if (list.size > 1) {
            (this.findViewById<TextView>(R.id.okButton).background as GradientDrawable).setTint(
                ContextCompat.getColor(
                    context,
                    R.color.colorGreyDarkBg
                )
            )
            this.findViewById<RecyclerView>(R.id.optOutSessionsRecyclerView).layoutManager =
                LinearLayoutManager(context)
            adapter =
                OptOutPendingSessionAdapter(context, list, object :
                    OptOutPendingSessionAdapter.OptOutPendingSessionListener {
                    // Called by the adapter with whether any item is selected. This keeps the OK
                    // button's enabled state and colour (brand or grey) in step with the
                    // checkboxes.
                    override fun onCheckBoxChecked(itemsSelected: Boolean) {
                        this@OptOutOfSessionDialog.findViewById<TextView>(R.id.okButton).isEnabled =
                            itemsSelected
                        val background =
                            this@OptOutOfSessionDialog.findViewById<TextView>(R.id.okButton).background
                        if (itemsSelected) (background as GradientDrawable).setTint(
                            SharedPreferenceUtil.getBrandColor()
                        ) else (background as GradientDrawable).setTint(
                            ContextCompat.getColor(
                                context,
                                R.color.colorGreyDarkBg
                            )
                        )
                    }

                })
            this.findViewById<RecyclerView>(R.id.optOutSessionsRecyclerView).adapter = adapter
            // Forces the freshly attached adapter to bind all rows from list.
            this.findViewById<RecyclerView>(R.id.optOutSessionsRecyclerView).adapter!!.notifyDataSetChanged()
            enableListView(true)
        } else {
            // The button is disabled only when there is neither a sessionDetail nor any list
            // entry. This is what keeps list[0] below from being read on an empty list.
            this.findViewById<TextView>(R.id.okButton).setEnabled(!(sessionDetail == null && list.size <= 0))
            enableListView(false)
        }
        this.findViewById<TextView>(R.id.okButton).setOnClickListener {
            val sessionList: ArrayList<OptOutPendingSessionsModel>
            // In list mode, items are marked through their isEnabled flag. The click is ignored
            // while no item is marked. Once at least one is marked, the whole list, including
            // unmarked entries, goes to the listener.
            if (adapter != null) {
                sessionList = list
                // Nothing happens until at least one session is checked
                if (sessionList.filter { optOutPendingSessionsModel ->
                        return@filter optOutPendingSessionsModel.isEnabled
                    }.isNullOrEmpty()) {
                    return@setOnClickListener
                } else {
                    dismiss()
                }
            } else {
                // In single mode, the dialog dismisses before building the list. The sessionDetail
                // id takes priority over list[0].
                dismiss()
                if (sessionDetail != null) {
                    sessionList = ArrayList<OptOutPendingSessionsModel>()
                    val model = OptOutPendingSessionsModel()
                    // Converts through text, so toInt throws NumberFormatException unless
                    // sessionId's string form is a plain integer.
                    model.classroomSessionId = sessionDetail.sessionId.toString().toInt()
                    sessionList.add(model)
                } else {
                    sessionList = ArrayList<OptOutPendingSessionsModel>()
                    sessionList.add(list[0])
                }
            }
            optOutSessionDialogListener.onOptOutButtonClicked(
                true,
                sessionList
            )
        }
        this.findViewById<TextView>(R.id.cancelButton).setOnClickListener {
            dismiss()
        }
    }
}
