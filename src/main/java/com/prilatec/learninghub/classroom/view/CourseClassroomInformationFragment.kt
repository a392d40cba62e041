/*
 * Fills a session-detail information screen from its host MyCoursesSessionDetailActivity. Once the
 * view exists, onViewCreated calls populateViews, which reads the activity's sessionDetail,
 * availableSeatsCount and sessionDatesList and writes text and visibility onto views of the
 * inflated layout. Label text comes from labelMap by string key. Rows for seats, subscription
 * window, cancellation date and description are hidden with GONE when their data is empty or an
 * "NA"-style marker, and hiding seats also moves the instructor name. Session dates feed an
 * expandable RecyclerView whose listener keeps each group's isExpanded flag in step with the list.
 */
package com.prilatec.learninghub.classroom.view

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.SessionDetailNewThemeAdapter
import com.prilatec.learninghub.models.SessionDetailUIModel
import com.prilatec.learninghub.utils.Utils
import com.thoughtbot.expandablerecyclerview.listeners.GroupExpandCollapseListener
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

/**
 * Must be hosted by MyCoursesSessionDetailActivity, because every read of session data casts
 * activity to that type and throws ClassCastException under any other host.
 */
class CourseClassroomInformationFragment : Fragment() {

    /**
     * Supplies label text by keys such as "instructor" or "description"; its "n_a" entry also
     * serves as the missing-date marker compared against in updateSubscriptionDates.
     */
    private val labelMap = Utils.getLabelMap(activity)
    /**
     * Shows or hides the seat value and its label together; only the hiding branch changes
     * constraints, and the showing branch leaves the layout as it already is.
     */
    private fun updateSeatAvailability(isVisible: Boolean) {
        requireView().findViewById<TextView>(R.id.txtSeatAvailable).visibility = if (isVisible) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.txtSeatAvailabilityLabel).visibility = if (isVisible) View.VISIBLE else View.GONE

        if (!isVisible) {
            // Seat availability hidden, adjust instructor name position
            val constraintSet = ConstraintSet()
            constraintSet.clone(requireView().findViewById<ConstraintLayout>(R.id.layoutHeader))  // Clone the existing layout
            // Place the instructor name below its label, stretched to the parent's end
            constraintSet.connect(requireView().findViewById<TextView>(R.id.txtInstructorName).id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 16)
            // Start is aligned to the label's start and top to its bottom, so the name sits on its
            // own line under the label; ConstraintSet margins such as 16 are raw pixels.
            constraintSet.connect(requireView().findViewById<TextView>(R.id.txtInstructorName).id, ConstraintSet.START, requireView().findViewById<TextView>(R.id.txtInstructorLabel).id, ConstraintSet.START, 16)
            constraintSet.connect(requireView().findViewById<TextView>(R.id.txtInstructorName).id, ConstraintSet.TOP, requireView().findViewById<TextView>(R.id.txtInstructorLabel).id, ConstraintSet.BOTTOM, 16)
            constraintSet.applyTo(requireView().findViewById<ConstraintLayout>(R.id.layoutHeader))  // Apply changes to the ConstraintLayout
        }
    }

    /**
     * Label and value always share one visibility; their text is written by
     * updateSubscriptionDates.
     */
    private fun updateSubscriptionVisibility(isVisible: Boolean) {
        // Show the label if data should be displayed
        requireView().findViewById<TextView>(R.id.txtSubscriptionAvailablityLabel).visibility =
            if (isVisible) View.VISIBLE else View.GONE

        requireView().findViewById<TextView>(R.id.txtSubsciptionAvailability).visibility =
            if (isVisible) View.VISIBLE else View.GONE
    }
    /**
     * Reads everything from the host activity each time instead of caching it, so it shows
     * whatever the activity holds when the view is created; every step needs requireView to
     * succeed.
     */
    private fun populateViews() {
        requireView().findViewById<TextView>(R.id.txtInstructorLabel).text = labelMap["instructor"]
        // If sessionDetail is null, both name arguments are null when formatted.
        requireView().findViewById<TextView>(R.id.txtInstructorName).text = String.format(
            getString(R.string.txt_space_txt),
            (activity as MyCoursesSessionDetailActivity).sessionDetail?.instructorFirstName,
            (activity as MyCoursesSessionDetailActivity).sessionDetail?.instructorLastName
        )
        requireView().findViewById<TextView>(R.id.txtSeatAvailabilityLabel).text =
            labelMap["seats_available"]
        // A null or empty count hides the seat row, while any other string, "0" included, is shown
        // as given.
        if ((activity as MyCoursesSessionDetailActivity).availableSeatsCount.isNullOrEmpty()) {
            updateSeatAvailability(false)
        } else {
            requireView().findViewById<TextView>(R.id.txtSeatAvailable).text =
                (activity as MyCoursesSessionDetailActivity).availableSeatsCount
            updateSeatAvailability(true)
        }
        updateSubscriptionDates()

        // Written here for the hidden case too; when dates exist, updateSubscriptionDates sets
        // this same key.
        requireView().findViewById<TextView>(R.id.txtSubscriptionAvailablityLabel).text =
            labelMap["subscription_available_from"]

        updateSubscriptionDates()

        // Matching ignores case, so "NA" or "na" hides the row. A null sessionDetail makes the
        // left side null, which is not equal to "na", so the row is shown with null text.
        if (!(activity as MyCoursesSessionDetailActivity).sessionDetail?.cancellationDate.equals("na",ignoreCase = true)){
            requireView().findViewById<TextView>(R.id.txtCancelationDateLabel).text =
                labelMap["subscription_cancellation_date"]
            requireView().findViewById<TextView>(R.id.txtCancelationDate).text =
                (activity as MyCoursesSessionDetailActivity).sessionDetail?.cancellationDate
        }else{
            requireView().findViewById<TextView>(R.id.txtCancelationDateLabel).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.txtCancelationDate).visibility = View.GONE
        }

        requireView().findViewById<TextView>(R.id.txtTimeZoneLabel).text ="Timezone :"

        // A missing time zone gives an empty string, so the bold span below runs from 0 to 0.
        val fullText = (activity as MyCoursesSessionDetailActivity).sessionDetail?.timeZone ?: ""
        val spannable = SpannableStringBuilder(fullText)
        // Bolds the first 8 characters of the time zone text, or all of it when it is shorter.
        spannable.setSpan(StyleSpan(Typeface.BOLD), 0, minOf(8, spannable.length), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        requireView().findViewById<TextView>(R.id.txtTimeZone).text = spannable

        val description = (activity as MyCoursesSessionDetailActivity).sessionDetail?.description
        // Blank text and exactly "NA" both hide the description. Because this test is
        // case-sensitive, "na" is rendered as HTML, unlike in the cancellation check.
        if (description.isNullOrBlank()) {
            requireView().findViewById<WebView>(R.id.webViewDescription).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.txtDescription).visibility = View.GONE
        } else {
            if (description.equals("NA", ignoreCase = false)) {
                requireView().findViewById<WebView>(R.id.webViewDescription).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.txtDescription).visibility = View.GONE
            } else {
                // The TextView shows the description parsed in legacy HTML mode. The WebView below
                // receives the same markup but ends up GONE.
                requireView().findViewById<TextView>(R.id.txtDescription).text =
                    HtmlCompat.fromHtml(description, HtmlCompat.FROM_HTML_MODE_LEGACY)
                requireView().findViewById<TextView>(R.id.txtDescriptionLabel).text =
                    labelMap["description"]
                requireView().findViewById<WebView>(R.id.webViewDescription)
                    .settings.defaultTextEncodingName = "utf-8"
                requireView().findViewById<WebView>(R.id.webViewDescription).settings.javaScriptEnabled =
                    true

                requireView().findViewById<WebView>(R.id.webViewDescription)
                    .loadDataWithBaseURL(
                        null,
                        description.replace("'", "'"),
                        "text/html",
                        "UTF-8",
                        null
                    )
                requireView().findViewById<WebView>(R.id.webViewDescription).visibility =
                    View.GONE
            }

        }

        // Groups come from the activity's sessionDatesList. The listener below must be set before
        // the adapter is attached so that the first expand is tracked.
        val adapter = SessionDetailNewThemeAdapter(
            requireActivity(),
            (requireActivity() as MyCoursesSessionDetailActivity).sessionDatesList,
        )
        adapter.setOnGroupExpandCollapseListener(object :
            GroupExpandCollapseListener {
            // The cast throws if a group is not a SessionDetailUIModel. The group's position must
            // match its adapter row, or notifyItemChanged refreshes the wrong item.
            override fun onGroupExpanded(group: ExpandableGroup<*>?) {
                val sessionGroup: SessionDetailUIModel =
                    group as SessionDetailUIModel
                sessionGroup.isExpanded = true
                adapter.notifyItemChanged(sessionGroup.position)
            }

            override fun onGroupCollapsed(group: ExpandableGroup<*>?) {
                val sessionGroup: SessionDetailUIModel =
                    group as SessionDetailUIModel
                sessionGroup.isExpanded = false
                adapter.notifyItemChanged(sessionGroup.position)
            }
        })
        requireView().findViewById<RecyclerView>(R.id.recyclerViewSessions).layoutManager =
            LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewSessions).adapter =
            adapter
    }

    /**
     * A missing date falls back to the "n_a" label. Because && binds tighter than ||, the row
     * hides only when both dates equal that label or both are exactly "NA". With one real date X
     * and the other missing, it shows "X To " followed by the n_a label.
     */
    private fun updateSubscriptionDates() {
        val subscriptionToDate =
            (activity as MyCoursesSessionDetailActivity).sessionDetail?.subscriptionToDate?: labelMap["n_a"]
        val subscriptionFromDate =
            (activity as MyCoursesSessionDetailActivity).sessionDetail?.subscriptionFromDate?: labelMap["n_a"]

        if (subscriptionFromDate.equals(labelMap["n_a"],ignoreCase =  false) && subscriptionToDate.equals(labelMap["n_a"],ignoreCase =  false) || subscriptionFromDate.equals("NA",ignoreCase = false) && subscriptionToDate.equals("NA",ignoreCase = false)) {
            updateSubscriptionVisibility(false)
        } else {
            requireView().findViewById<TextView>(R.id.txtSubscriptionAvailablityLabel).text =
                labelMap["subscription_available_from"]
            requireView().findViewById<TextView>(R.id.txtSubsciptionAvailability).text =
                "$subscriptionFromDate To $subscriptionToDate"
            updateSubscriptionVisibility(true)
        }
    }
    /**
     * Passes false for attachToRoot because the fragment manager adds the returned view to the
     * container itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(
            R.layout.fragment_new_theme_information_session_detail,
            container,
            false,
        )
    }

    /**
     * Fills the views here, not in onCreateView, because requireView only returns a view after
     * onCreateView has returned one.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        populateViews()
    }
}
