/*
 * Fills a session detail screen from data held by the hosting CatalogSessionDetailActivity:
 * instructor, seat count, subscription window, cancellation date, time zone, description and an
 * expandable list of session dates. The view is inflated in onCreateView, and onViewCreated then
 * calls initializeView, which reads the activity's sessionDetail, availableSeatsCount and
 * sessionDatesList and hands part of the work to bindSubscriptionDates. Caption text comes from
 * the labels map, looked up by key. The host must be a CatalogSessionDetailActivity, because the
 * casts combined with !! throw otherwise.
 */
package com.prilatec.learninghub.classroom.view

import android.annotation.SuppressLint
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

class InformationSessionDetailFragment : Fragment() {
    /**
     * Caption text looked up by key; a key with no entry gives null, which leaves the TextView
     * blank.
     */
    private val labels: HashMap<String, String>

    init {
        // Filled once, when the fragment object is constructed; every later lookup reads this map.
        labels = Utils.getLabelMap(activity)
    }

    /**
     * The value and its caption always get the same visibility, so a caption never shows without
     * its value.
     */
    private fun setSeatAvailabilityVisible(visible: Boolean) {
        view!!.findViewById<TextView>(R.id.txtSeatAvailable).visibility =
            if (!visible) View.GONE else View.VISIBLE
        view!!.findViewById<TextView>(R.id.txtSeatAvailabilityLabel).visibility =
            if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Same pairing as for the seats, applied to the subscription caption and the date range.
     */
    private fun setSubscriptionAvailabilityVisible(visible: Boolean) {
        view!!.findViewById<TextView>(R.id.txtSubscriptionAvailablityLabel).visibility =
            if (!visible) View.GONE else View.VISIBLE
        view!!.findViewById<TextView>(R.id.txtSubsciptionAvailability).visibility =
            if (visible) View.VISIBLE else View.GONE
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initializeView() {
        view!!.findViewById<TextView>(R.id.txtInstructorLabel).text =
            labels["instructor"]
        view!!.findViewById<TextView>(R.id.txtInstructorName).text = String.format(
            getString(R.string.txt_space_txt),
            (activity as CatalogSessionDetailActivity?)!!.sessionDetail?.instructorFirstName,
            (activity as CatalogSessionDetailActivity?)!!.sessionDetail?.instructorLastName
        )
        view!!.findViewById<TextView>(R.id.txtSeatAvailabilityLabel).text =
            labels.get("seats_available")
        // A null or empty seat count hides both seat views, and the old text is left in place.
        if (!(activity as CatalogSessionDetailActivity?)!!.availableSeatsCount.isNullOrEmpty()) {
            view!!.findViewById<TextView>(R.id.txtSeatAvailable).text =
                (activity as CatalogSessionDetailActivity?)!!.availableSeatsCount
            setSeatAvailabilityVisible(true)
        } else {
            setSeatAvailabilityVisible(false)
        }

        view!!.findViewById<TextView>(R.id.txtSubscriptionAvailablityLabel).text =
            labels["subscription_available_from"]
        // Sets the subscription caption again when the range is shown, or hides it.
        bindSubscriptionDates()
        // The cancellation views are hidden only when the date is "na" in any case, such as "NA"
        // or "Na". A null date does not match, so the caption stays visible above an empty value.
        if (!(activity as CatalogSessionDetailActivity?)!!.sessionDetail?.cancellationDate.equals(
                "na", true
            )
        ) {
            view!!.findViewById<TextView>(R.id.txtCancelationDateLabel).text =
                labels["subscription_cancellation_date"]
            view!!.findViewById<TextView>(R.id.txtCancelationDate).text =
                (activity as CatalogSessionDetailActivity?)!!.sessionDetail?.cancellationDate
        } else {
            view!!.findViewById<TextView>(R.id.txtCancelationDateLabel).visibility =
                View.GONE
            view!!.findViewById<TextView>(R.id.txtCancelationDate).visibility =
                View.GONE
        }

        view!!.findViewById<TextView>(R.id.txtTimeZoneLabel).text = "Timezone :"

        // A null time zone becomes empty text; the bold span then covers 0..0.
        val timeZone: String? = (activity as CatalogSessionDetailActivity?)!!.sessionDetail?.timeZone
        val spannable = SpannableStringBuilder(timeZone ?: "")
        // Bolds the first eight characters of the time zone text. Shorter text is bolded whole,
        // because setSpan rejects an end index past the text length.
        spannable.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            minOf(8, spannable.length),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        view!!.findViewById<TextView>(R.id.txtTimeZone).text = spannable
        // The description shows only when it is not blank and is not exactly "NA". The check is
        // case-sensitive, so "na" is rendered as text. In the two other branches both description
        // views are hidden and the caption keeps its layout text.
        if (!(activity as CatalogSessionDetailActivity?)!!.sessionDetail?.description.isNullOrBlank()) {
            if (!(activity as CatalogSessionDetailActivity?)!!.sessionDetail?.description.equals("NA", false)) {
                // FROM_HTML_MODE_LEGACY turns the HTML markup into styled text for the TextView.
                view!!.findViewById<TextView>(R.id.txtDescription).text = HtmlCompat.fromHtml(
                    (activity as CatalogSessionDetailActivity?)!!.sessionDetail?.description!!,
                    HtmlCompat.FROM_HTML_MODE_LEGACY
                )
                view!!.findViewById<TextView>(R.id.txtDescriptionLabel).text =
                    labels["description"]
                val webSettings = view!!.findViewById<WebView>(R.id.webViewDescription).settings
                webSettings.defaultTextEncodingName = "utf-8"
                view!!.findViewById<WebView>(R.id.webViewDescription).settings.javaScriptEnabled = false
                view!!.findViewById<WebView>(R.id.webViewDescription).loadDataWithBaseURL(
                    null,
                    (activity as CatalogSessionDetailActivity?)!!.sessionDetail?.description
                        ?.replace("'", "'").toString(),
                    "text/html",
                    "UTF-8",
                    null
                )
                // The description is shown as formatted text; the web view stays hidden
                view!!.findViewById<WebView>(R.id.webViewDescription).visibility = View.GONE
            } else {
                view!!.findViewById<WebView>(R.id.webViewDescription).visibility = View.GONE
                view!!.findViewById<TextView>(R.id.txtDescription).visibility = View.GONE
            }
        } else {
            view!!.findViewById<WebView>(R.id.webViewDescription).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.txtDescription).visibility = View.GONE
        }

        // The adapter shows the activity's sessionDatesList; requireActivity throws if the
        // fragment is not attached.
        val adapter = SessionDetailNewThemeAdapter(requireActivity(), (requireActivity() as CatalogSessionDetailActivity).sessionDatesList)
        // Each toggle stores the expanded state on the model and redraws the row at the model's
        // stored position. The cast assumes every group is a SessionDetailUIModel and throws a
        // ClassCastException for any other type.
        adapter.setOnGroupExpandCollapseListener(object : GroupExpandCollapseListener {
            override fun onGroupExpanded(item: ExpandableGroup<*>?) {
                val sessionDetailUIModel = item as SessionDetailUIModel
                sessionDetailUIModel.isExpanded = true
                adapter.notifyItemChanged(sessionDetailUIModel.position)
            }

            override fun onGroupCollapsed(item: ExpandableGroup<*>?) {
                val sessionDetailUIModel = item as SessionDetailUIModel
                sessionDetailUIModel.isExpanded = false
                adapter.notifyItemChanged(sessionDetailUIModel.position)
            }
        })
        // The session dates are shown as a vertical list.
        view!!.findViewById<RecyclerView>(R.id.recyclerViewSessions).let {
            it.layoutManager = LinearLayoutManager(activity)
            it.adapter = adapter
        }
    }

    /**
     * A null date is replaced by the labels["n_a"] text. The range is hidden when both dates equal
     * that text, or when both are exactly "NA". Otherwise it shows "from To to"; for example from
     * "X" and a null to gives "X To " followed by the n_a label. If the map has no "n_a" entry,
     * two null dates both compare equal to null, so the range is hidden.
     */
    private fun bindSubscriptionDates() {
        val catalogSessionDetail = (activity as CatalogSessionDetailActivity?)!!.sessionDetail
        var subscriptionToDate : String?
        var subscriptionFromDate : String?
        if (catalogSessionDetail?.subscriptionToDate == null){
            subscriptionToDate = labels["n_a"]
        }else{
            subscriptionToDate = catalogSessionDetail?.subscriptionToDate
        }

        if (catalogSessionDetail?.subscriptionFromDate == null){
            subscriptionFromDate = labels["n_a"]
        }else{
            subscriptionFromDate = catalogSessionDetail?.subscriptionFromDate
        }

        if (
            (subscriptionFromDate.equals(labels["n_a"], false) &&
                    subscriptionToDate.equals(labels["n_a"], false)) || (subscriptionFromDate.equals("NA", false) &&
                    subscriptionToDate.equals("NA", false))
            ){
            setSubscriptionAvailabilityVisible(false)
        } else {
            view!!.findViewById<TextView>(R.id.txtSubscriptionAvailablityLabel).text =
                labels["subscription_available_from"]
            view!!.findViewById<TextView>(R.id.txtSubsciptionAvailability).text =
                subscriptionFromDate + " To " + subscriptionToDate
            setSubscriptionAvailabilityVisible(true)
        }
    }


    /**
     * Passing false leaves attaching the view to the container to the fragment manager.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_new_theme_information_session_detail,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view now exists, so the view!! lookups inside initializeView can find their widgets.
        initializeView()
    }
}
