/*
 * Fills a session's information screen from data held by the hosting SessionDetailActivity,
 * casting the fragment's activity to that type at each read. Once the layout is inflated,
 * onViewCreated calls initializeView. It sets labels from a label map, hides rows whose values are
 * empty or marked as not available, and renders the description HTML in a WebView with JavaScript
 * off. It also binds the activity's session dates list to an expandable RecyclerView adapter.
 * Instructor names are cut to two lines by a TextView extension that waits for the first layout
 * pass and appends a "View More" link; tapping the link opens a dialog listing each name on its
 * own line. instructorName is state written by initializeView and read later by that link's click
 * handler.
 */
package com.prilatec.learninghub.classroom.view

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.WebView
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.SessionsDetailAdapter
import com.prilatec.learninghub.components.MySpannable
import com.prilatec.learninghub.models.SessionDetailUIModel
import com.prilatec.learninghub.utils.Utils
import com.thoughtbot.expandablerecyclerview.listeners.GroupExpandCollapseListener
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

class InformationFragment : Fragment() {

    /**
     * Evaluated once, when the fragment object is constructed, so every lookup below reads the
     * same map; a missing key yields null, which a TextView shows as empty text.
     */
    private val labels = Utils.getLabelMap(activity)

    /**
     * Raw comma-separated instructor names, kept so the "View More" click handler can rebuild the
     * full list after the visible text has been cut short.
     */
    var instructorName = ""

    /**
     * Inflates the dialog layout with no parent, puts the message in its text view and shows an
     * alert whose OK button has no listener, so tapping it only dismisses the dialog.
     */
    fun showTextDialog(title: String, message: String) {

        val view =
            LayoutInflater.from(activity).inflate(R.layout.dialog_long_text_info, null)

        val textMessage = view.findViewById<TextView>(R.id.textMessage)
        textMessage.text = message

        val builder = AlertDialog.Builder(activity)
        builder.setTitle(title)
            .setView(view)
            .setPositiveButton("OK", null)
            .create()
            .show()
    }

    /**
     * Toggles both dividers together with the seat label and value, so the row never shows a
     * divider without content.
     */
    private fun updateSeatAvailability(state: Boolean) {
        requireView().findViewById<View>(R.id.divider3).isVisible = state
        requireView().findViewById<View>(R.id.divider4).isVisible = state
        requireView().findViewById<TextView>(R.id.txtSeatAvailable).isVisible = state
        requireView().findViewById<TextView>(R.id.txtSeatAvailabilityLabel).isVisible = state
    }

    private fun setSubscriptionVisibility(state: Boolean) {
        requireView().findViewById<View>(R.id.divider2).isVisible = state
        requireView().findViewById<TextView>(R.id.txtSubscriptionAvailablityLabel).isVisible = state
        requireView().findViewById<TextView>(R.id.txtSubsciptionAvailability).isVisible = state

    }

    /**
     * A missing date falls back to the "n_a" label. The row is hidden only when both dates are
     * missing; if just one is missing, it shows as "X To <n_a label>".
     */
    private fun updateSubscriptionDates() {

        val sessionDetail = (activity as SessionDetailActivity).sessionDetail
        val subscriptionToDate =
            sessionDetail?.subscriptionToDate
                ?: labels["n_a"]
        val subscriptionFromDate =
            sessionDetail?.subscriptionFromDate
                ?: labels["n_a"]
        // && binds tighter than ||, so this reads as (both equal the n_a label) or (both equal the
        // literal "NA").
        if (subscriptionFromDate.equals(labels["n_a"]) && subscriptionToDate.equals(
                labels["n_a"]
            ) || subscriptionFromDate.equals("NA") && subscriptionToDate.equals("NA")
        ) {
            setSubscriptionVisibility(state = false)
        } else {
            requireView().findViewById<TextView>(R.id.txtSubscriptionAvailablityLabel).text =
                labels["subscription_available_from"]
            requireView().findViewById<TextView>(R.id.txtSubsciptionAvailability).text =
                "$subscriptionFromDate To $subscriptionToDate"
            setSubscriptionVisibility(state = true)
        }
    }

    /**
     * Uses requireView throughout, so it must run only after the view exists; onViewCreated
     * guarantees that.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun initializeView() {

        requireView().findViewById<TextView>(R.id.txtInstructorLabel).text = labels["instructor"]
        // A null name becomes an empty string, so the else branch runs for a null or empty
        // name.
        instructorName =
            (activity as SessionDetailActivity).sessionDetail?.instructorName?.toString() ?: ""

        // The null and empty cases both end in the else branch, which hides the name view instead
        // of leaving an empty row.
        if (instructorName.isNotEmpty()) {
            val builder = StringBuilder()
            // Splitting on "," and re-joining with ", " turns "Ann,Bo" into "Ann, Bo"; a single
            // name without commas passes through unchanged.
            val instructorNames = instructorName.split(",")
            for (i in instructorNames.indices) {
                builder.append(instructorNames[i])

                if (i != instructorNames.size - 1) {
                    builder.append(", ")
                }
            }
            requireView().findViewById<TextView>(R.id.txtInstructorName).text = builder
            // Limits the names to two lines and adds a tappable "View More" that opens the full
            // list.
            requireView().findViewById<TextView>(R.id.txtInstructorName)
                .makeTextViewResizable(2, "View More", true)
        } else {
            requireView().findViewById<TextView>(R.id.txtInstructorName).isVisible = false
        }

        requireView().findViewById<TextView>(R.id.txtSeatAvailabilityLabel).text =
            labels["seats_available"]
        // A null or empty count hides the label, value and both dividers through
        // updateSeatAvailability.
        if ((activity as SessionDetailActivity).availableSeatsCount.isNullOrEmpty()) {
            updateSeatAvailability(state = false)
        } else {
            requireView().findViewById<TextView>(R.id.txtSeatAvailable).text =
                (activity as SessionDetailActivity).availableSeatsCount
            updateSeatAvailability(state = true)
        }

        requireView().findViewById<TextView>(R.id.txtSeatAvailabilityLabel).text =
            labels["seats_available"]
        if ((activity as SessionDetailActivity).availableSeatsCount.isNullOrEmpty()) {
            updateSeatAvailability(state = false)
        } else {
            requireView().findViewById<TextView>(R.id.txtSeatAvailable).text =
                (activity as SessionDetailActivity).availableSeatsCount
            updateSeatAvailability(state = true)
        }

        // Sets the label ahead of time; updateSubscriptionDates sets it again when it shows the
        // row, or hides it.
        requireView().findViewById<TextView>(R.id.txtSubscriptionAvailablityLabel).text =
            labels["subscription_available_from"]
        updateSubscriptionDates()

        // The comparison ignores case. A null session or null date is not equal to "na", so the
        // row stays visible with empty text.
        if (!(activity as SessionDetailActivity).sessionDetail?.cancellationDate.equals("na", true)) {
            requireView().findViewById<TextView>(R.id.txtCancelationDateLabel).text =
                labels["subscription_cancellation_date"]
            requireView().findViewById<TextView>(R.id.txtCancelationDate).text =
                (activity as SessionDetailActivity).sessionDetail?.cancellationDate
        } else {
            requireView().findViewById<TextView>(R.id.txtCancelationDateLabel).isVisible = false
            requireView().findViewById<TextView>(R.id.txtCancelationDate).isVisible = false
        }

        // A null time zone is concatenated as the text "null".
        val timeZoneText =
            "TimeZone: \n" + (activity as SessionDetailActivity).sessionDetail?.timeZone
        val wordToSpan = SpannableStringBuilder(timeZoneText)
        // Indices 0 to 8 cover exactly "TimeZone", so only that word is bold and the colon and the
        // value stay regular.
        wordToSpan.setSpan(
            StyleSpan(android.graphics.Typeface.BOLD),
            0,
            8,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        requireView().findViewById<TextView>(R.id.txtTimeZone).text = wordToSpan

        // Hidden when the description is null, blank or exactly "NA"; unlike the cancellation
        // check, this one is case-sensitive.
        if (!(activity as SessionDetailActivity).sessionDetail?.description.isNullOrBlank() && !(activity as SessionDetailActivity).sessionDetail?.description.equals(
                "NA",
                ignoreCase = false
            )
        ) {
            requireView().findViewById<TextView>(R.id.txtDescription).text =
                labels["description"]
            requireView().findViewById<WebView>(R.id.webViewDescription).settings.defaultTextEncodingName =
                "utf-8"
            requireView().findViewById<WebView>(R.id.webViewDescription).settings.javaScriptEnabled =
                false
            // A null base URL and explicit UTF-8 encoding make the WebView render the description
            // string directly as HTML.
            requireView().findViewById<WebView>(R.id.webViewDescription)
                .loadDataWithBaseURL(
                    null,
                    (activity as SessionDetailActivity).sessionDetail?.description?.replace(
                        "'",
                        "'"
                    ).toString(),
                    "text/html",
                    "UTF-8",
                    null
                )
        } else {
            requireView().findViewById<WebView>(R.id.webViewDescription).isVisible = false
            requireView().findViewById<TextView>(R.id.txtDescription).isVisible = false
        }

        val sessionsDetailAdapter = SessionsDetailAdapter(
            requireActivity(),
            (requireActivity() as SessionDetailActivity).sessionDatesList
        )
        // Every group must be a SessionDetailUIModel, or the cast throws. The flag is stored on
        // the model and the adapter redraws the row at the model's own position.
        sessionsDetailAdapter.setOnGroupExpandCollapseListener(object :
            GroupExpandCollapseListener {
            override fun onGroupExpanded(group: ExpandableGroup<*>?) {
                val mUIModel = group as SessionDetailUIModel
                mUIModel.isExpanded = true
                sessionsDetailAdapter.notifyItemChanged(mUIModel.position)
            }

            override fun onGroupCollapsed(group: ExpandableGroup<*>?) {
                val mUIModel = group as SessionDetailUIModel
                mUIModel.isExpanded = false
                sessionsDetailAdapter.notifyItemChanged(mUIModel.position)
            }
        })

        requireView().findViewById<RecyclerView>(R.id.recyclerViewSessions).layoutManager =
            LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewSessions).adapter =
            sessionsDetailAdapter
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_information, container, false)
    }

    /**
     * The first point where requireView succeeds, so all view setup starts here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeView()
    }

    /**
     * Keeps the original text in tag on the first call only. Because the layout listener removes
     * itself, the cut-off runs just once, after the first layout pass.
     */
    private fun TextView.makeTextViewResizable(
        maxLine: Int,
        expandedText: String,
        viewMore: Boolean
    ) {

        if (this.tag == null) {
            this.tag = this.text
        }
        this.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {

            override fun onGlobalLayout() {

                viewTreeObserver.removeOnGlobalLayoutListener(this)
                val lineEndIndex: Int
                val text: String
                when {
                    maxLine == 0 -> {
                        lineEndIndex = layout.getLineEnd(0)
                        text = this@makeTextViewResizable.text.subSequence(
                            0,
                            lineEndIndex - expandedText.length + 1
                        )
                            .toString() + " " + expandedText
                    }
                    maxLine > 0 && lineCount >= maxLine -> {
                        lineEndIndex = this@makeTextViewResizable.layout.getLineEnd(maxLine - 1)
                        text = this@makeTextViewResizable.text.subSequence(
                            0,
                            lineEndIndex - expandedText.length + 1
                        )
                            .toString() + " " + expandedText
                    }
                    else -> {
                        // Fewer lines than the limit: the whole laid-out text is kept and no link
                        // is appended.
                        lineEndIndex = layout.getLineEnd(layout.lineCount - 1)
                        text = this@makeTextViewResizable.text.subSequence(0, lineEndIndex)
                            .toString()
                    }
                }
                this@makeTextViewResizable.text = text
                // The movement method routes taps inside the text to its clickable spans; without
                // it the link would not react.
                this@makeTextViewResizable.movementMethod = LinkMovementMethod.getInstance()
                // The cut text is parsed as HTML in legacy mode before the span is added.
                // lineEndIndex is passed in the maxLine position.
                this@makeTextViewResizable.setText(
                    addClickablePartTextViewResizable(
                        HtmlCompat.fromHtml(
                            this@makeTextViewResizable.text.toString(),
                            HtmlCompat.FROM_HTML_MODE_LEGACY
                        ), this@makeTextViewResizable, lineEndIndex, expandedText, viewMore
                    ), TextView.BufferType.SPANNABLE
                )
            }
        })

    }

    /**
     * Returns a copy of the spanned text. If spanableText is absent, as in the untruncated case,
     * no span is added and the text is not clickable.
     */
    fun addClickablePartTextViewResizable(
        strSpanned: Spanned, tv: TextView,
        maxLine: Int, spanableText: String, viewMore: Boolean
    ): SpannableStringBuilder? {
        val str = strSpanned.toString()
        val ssb = SpannableStringBuilder(strSpanned)


        if (str.contains(spanableText)) {


            // The span covers the first occurrence of spanableText; for "Ann, Bo View More" that
            // is indices 8 to 17. A click acts only when viewMore is true and the tapped view is
            // the instructor name view, and then lists the names one per line under the instructor
            // label plus a colon.
            ssb.setSpan(object : MySpannable(false) {
                override fun onClick(widget: View) {

                    if (viewMore && widget.id == R.id.txtInstructorName) {
                        val builder = StringBuilder()
                        val instructorNames = instructorName.split(",")
                        for (i in instructorNames.indices) {
                            builder.append(instructorNames[i])

                            if (i != instructorNames.size - 1) {
                                builder.append("\n")
                            }
                        }
                        showTextDialog("${labels["instructor"]}:", builder.toString())
                    }
                }
            }, str.indexOf(spanableText), str.indexOf(spanableText) + spanableText.length, 0)

        }
        return ssb
    }

}
