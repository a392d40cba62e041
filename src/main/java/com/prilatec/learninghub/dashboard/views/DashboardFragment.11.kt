package com.prilatec.learninghub.dashboard.views

import android.graphics.Color
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.ExpiringCertificateAdapter
import com.prilatec.learninghub.adapters.ProgressAdapter
import com.prilatec.learninghub.components.CircleView
import com.prilatec.learninghub.models.dashboard.NewDashboardData
import com.prilatec.learninghub.models.dashboard.TeamProgrss
import com.prilatec.learninghub.models.dashboard.ThemeSettings
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.marcohc.robotocalendar.RobotoCalendarView

// This file shows one part of the class DashboardFragment. The part covers the handlers and
// renderers for the dashboard's progress chart, team progress, and expiring certificate sections.
// Members declared in other parts and used here:
//   private fun styleProgressTabs()
//   private fun updateMyProgress(myProgress: MyProgress, dashboardThemeSettings: ThemeSettings)
//   private fun styleExpiringCertificateHeaders()
//   private fun showTeamExpiringCertificates(teamExpiringCertificateData: TeamCertificateCount, dashboardThemeSettings: ThemeSettings)
//   private fun styleProgressHeaders()
//   private fun showTeamProgress(teamProgress: TeamProgrss, dashboardThemeSettings: ThemeSettings)
//   private fun onNotStartedTeamProgressClick(teamProgress: TeamProgrss, fragment: DashboardFragment, view: View)
//   private fun onCompletedTeamProgressClick(teamProgress: TeamProgrss, fragment: DashboardFragment, view: View)
//   private fun onInProgressTeamProgressClick(teamProgress: TeamProgrss, fragment: DashboardFragment, view: View)
//   private fun onTeamProgressNotStartedRecordClick(teamProgress: TeamProgrss, fragment: DashboardFragment, view: View)
//   private fun setupExpiringCertificateTitles()
//   private fun updateExpiringCertificateCard(expiringCertificateData: CertificateCount, dashboardThemeSettings: ThemeSettings)
//   val labelMap: HashMap<String, String>
//   fun onExpiringCertificatesClicked(s: String)
class DashboardFragment : Fragment(), AdapterView.OnItemSelectedListener, OnChartValueSelectedListener,
    ProgressAdapter.ProgressAdapterClickListener, ExpiringCertificateAdapter.ExpiringCertificateAdapterClickListener,
    RobotoCalendarView.RobotoCalendarListener {

    /**
     * Holds the chart slices, rebuilt on every render, in the fixed order not started, in
     * progress, completed, not completed. The colour list built later relies on this same order.
     */
    private var pieEntries: ArrayList<PieEntry> = ArrayList()

    /**
     * Starts at 1. renderTeamProgress sets it to 2 whether or not the chart is shown.
     */
    private var progressState = 1

    /**
     * Shows the user's expiring certificate card only if at least one of the about-to-expire,
     * valid or expired counts is non-zero. Otherwise it hides the card and shows the no-record
     * text. The titles are set first, in both cases.
     */
    private fun refreshCertificates(
        fragment: DashboardFragment, it: NewDashboardData, view: View
    ) {
        fragment.setupExpiringCertificateTitles()
        if (it.certificateCount.aboutToExpire == 0 &&
            it.certificateCount.validCertificate == 0 &&
            it.certificateCount.expired == 0
        ) {
            fragment.requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.expiringCertificateLayout)
                .findViewById<CardView>(R.id.cvExpCertificate).visibility = View.GONE
            fragment.requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.expiringCertificateLayout)
                .findViewById<TextView>(R.id.tvSuchNoRecord).visibility = View.VISIBLE
        } else {
            fragment.updateExpiringCertificateCard(it.certificateCount, it.themeSettings)
            fragment.requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.expiringCertificateLayout)
                .findViewById<TextView>(R.id.tvSuchNoRecord).visibility = View.GONE
        }
    }

    /**
     * Renders the team progress chart, its legend labels, counts, colour dots and click handlers.
     * When showViews is false, only the chart is hidden; the labels, counts, dots and listeners
     * below are still set. Each count must be non-null, or the !! throws NullPointerException. The
     * chart also needs each count to parse as a number, or toFloat throws NumberFormatException.
     */
    private fun renderTeamProgress(
        showViews: Boolean, it: TeamProgrss, dashboardThemeSettings: ThemeSettings
    ) {
        // Set before the branch, so the state changes even when the chart is hidden.
        progressState = 2
        if (showViews) {
            // Stops any running animation and drops the old data before the chart is set up again,
            // so slices from an earlier render never stay on screen.
            requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
                .findViewById<PieChart>(R.id.graph)
                .clearAnimation()
            requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
                .findViewById<PieChart>(R.id.graph)
                .clear()
            requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
                .findViewById<PieChart>(R.id.graph)
                .description.isEnabled = false
            requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
                .findViewById<PieChart>(R.id.graph)
                .holeRadius = 50f
            requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
                .findViewById<PieChart>(R.id.graph)
                .setTransparentCircleRadius(55f)
            requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
                .findViewById<PieChart>(R.id.graph)
                .legend.isEnabled = false
            requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
                .findViewById<PieChart>(R.id.graph)
                .setHighlightPerTapEnabled(true)
            requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
                .findViewById<PieChart>(R.id.graph).setTouchEnabled(true)
            requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
                .findViewById<PieChart>(R.id.graph)
                .setDrawEntryLabels(false)
            requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
                .findViewById<PieChart>(R.id.graph)
                .isRotationEnabled = false
            // A new list, so that a second render replaces the four slices instead of adding to
            // them. The labels are only the slice positions. setDrawEntryLabels(false) keeps them
            // from being drawn.
            pieEntries = ArrayList()
            pieEntries.add(PieEntry(it.notStarted!!.toFloat(), "0"))
            pieEntries.add(PieEntry(it.inProgress!!.toFloat(), "1"))
            pieEntries.add(PieEntry(it.completed!!.toFloat(), "2"))
            pieEntries.add(PieEntry(it.notCompleted!!.toFloat(), "3"))

            val dataSet = PieDataSet(pieEntries, "")
            // An empty theme colour is replaced by a default and written back into the shared
            // settings object. The legend dots below then use the same colour as the slice, and
            // any later reader of this object sees the filled-in value. Color.parseColor throws
            // IllegalArgumentException for a string it cannot parse.
            dashboardThemeSettings.notStartedColor =
                if (dashboardThemeSettings.notStartedColor.isEmpty()) "#FF3135" else dashboardThemeSettings.notStartedColor
            dashboardThemeSettings.inProgressColor =
                if (dashboardThemeSettings.inProgressColor.isEmpty()) "#FFC657" else dashboardThemeSettings.inProgressColor
            dashboardThemeSettings.completedColor =
                if (dashboardThemeSettings.completedColor.isEmpty()) " " else dashboardThemeSettings.completedColor
            dashboardThemeSettings.notCompletedColor =
                if (dashboardThemeSettings.notCompletedColor.isEmpty()) "#A9A9A9" else dashboardThemeSettings.notCompletedColor
            // The colours go to slices by position, so this list must match the pieEntries order.
            dataSet.colors = arrayListOf(
                Color.parseColor(dashboardThemeSettings.notStartedColor),
                Color.parseColor(dashboardThemeSettings.inProgressColor),
                Color.parseColor(dashboardThemeSettings.completedColor),
                Color.parseColor(dashboardThemeSettings.notCompletedColor)
            )



            dataSet.valueTextColor = android.R.color.transparent
            dataSet.sliceSpace = 2f
            val pieData = PieData(dataSet)
            // PercentFormatter adds a percent sign to the slice values. The chart is not told to
            // use percent values here, so the numbers it formats are the raw counts.
            pieData.setValueFormatter(PercentFormatter())
            // The new data must be in place before invalidate() so that the redraw shows it.
            requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
                .findViewById<PieChart>(R.id.graph).data = pieData
            requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
                .findViewById<PieChart>(R.id.graph).invalidate()
            // A tap on a slice calls this fragment's onValueSelected. Highlight per tap and touch
            // are turned on above so that taps reach it.
            requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
                .findViewById<PieChart>(R.id.graph).setOnChartValueSelectedListener(this)
        } else {
            requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
                .findViewById<PieChart>(R.id.graph).visibility = View.GONE
        }
        // A key missing from labelMap gives null, and toString() on null makes the label read
        // "null" instead of failing.
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
            .findViewById<TextView>(R.id.txtNotStarted)
            .setText(labelMap["not_started"].toString())
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
            .findViewById<TextView>(R.id.txtNotCompleted)
            .setText(labelMap["not_completed"].toString())
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
            .findViewById<TextView>(R.id.txtCompleted).setText(labelMap["completed"].toString())
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
            .findViewById<TextView>(R.id.txtInProgress)
            .setText(labelMap["in_progress"].toString())
        // The counts are shown as they arrived, with no number formatting.
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
            .findViewById<TextView>(R.id.txtNotStartedValue)
            .text = it.notStarted!!
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
            .findViewById<TextView>(
                R.id.txtCompletedValue
            ).text = it.completed!!
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
            .findViewById<TextView>(R.id.txtInProgressValue)
            .text = it.inProgress!!
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
            .findViewById<TextView>(R.id.txtNotCompletedValue)
            .text = it.notCompleted!!
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
            .findViewById<CircleView>(R.id.dotColorNotStarted)
            .setCircleFillColor(Color.parseColor(dashboardThemeSettings.notStartedColor))
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
            .findViewById<CircleView>(R.id.dotColorCompleted)
            .setCircleFillColor(Color.parseColor(dashboardThemeSettings.completedColor))
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
            .findViewById<CircleView>(R.id.dotColorInProgress)
            .setCircleFillColor(Color.parseColor(dashboardThemeSettings.inProgressColor))
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
            .findViewById<CircleView>(R.id.dotColorNotCompleted)
            .setCircleFillColor(Color.parseColor(dashboardThemeSettings.notCompletedColor))

        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
            .findViewById<CircleView>(R.id.dotColorNotStarted)
            .setCircleFillColor(Color.parseColor(dashboardThemeSettings.notStartedColor))
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
            .findViewById<CircleView>(R.id.dotColorCompleted)
            .setCircleFillColor(Color.parseColor(dashboardThemeSettings.completedColor))
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
            .findViewById<CircleView>(R.id.dotColorInProgress)
            .setCircleFillColor(Color.parseColor(dashboardThemeSettings.inProgressColor))
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
            .findViewById<CircleView>(R.id.dotColorNotCompleted)
            .setCircleFillColor(Color.parseColor(dashboardThemeSettings.notCompletedColor))

        // Each listener captures the TeamProgrss passed in. A later render replaces these
        // listeners, so a click always uses the data from the last render.
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
            .findViewById<ConstraintLayout>(R.id.cltxtNotStarted)
            .setOnClickListener { buttonView: View ->
                onNotStartedTeamProgressClick(
                    it,
                    this,
                    buttonView
                )
            }
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
            .findViewById<ConstraintLayout>(R.id.cltxtCompleted)
            .setOnClickListener { buttonView: View ->
                onCompletedTeamProgressClick(
                    it,
                    this,
                    buttonView
                )
            }
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
            .findViewById<ConstraintLayout>(R.id.cltxtInProgress)
            .setOnClickListener { buttonView: View ->
                onInProgressTeamProgressClick(
                    it,
                    this,
                    buttonView
                )
            }
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
            .findViewById<ConstraintLayout>(R.id.cltxtNotCompleted)
            .setOnClickListener { buttonView: View ->
                onTeamProgressNotStartedRecordClick(
                    it,
                    this,
                    buttonView
                )
            }
    }

    /**
     * Team version of refreshCertificates with the same rule, written as "any count non-zero". For
     * example, counts of 0, 0, 3 show the card, while 0, 0, 0 show the no-record text. The headers
     * are styled last, in both cases.
     */
    private fun refreshTeamCertificates(
        it: NewDashboardData, fragment: DashboardFragment, view: View
    ) {
        if (it.teamCertificateCount.aboutToExpire != 0 ||
            it.teamCertificateCount.validCertificate != 0 ||
            it.teamCertificateCount.expired != 0
        ) {
            fragment.showTeamExpiringCertificates(it.teamCertificateCount, it.themeSettings)
            fragment.requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.expiringCertificateLayout)
                .findViewById<TextView>(R.id.tvSuchNoRecord).visibility = View.GONE
        } else {
            fragment.requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.expiringCertificateLayout)
                .findViewById<CardView>(R.id.cvExpCertificate).visibility = View.GONE
            fragment.requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.expiringCertificateLayout)
                .findViewById<TextView>(R.id.tvSuchNoRecord).visibility = View.VISIBLE
        }
        fragment.styleExpiringCertificateHeaders()
    }

    /**
     * These three pass fixed codes "0", "1" and "2" to onExpiringCertificatesClicked. That method
     * gives the codes their meaning.
     */
    private fun onExpiringCertificatesZeroClick(fragment: DashboardFragment, view: View) {
        fragment.onExpiringCertificatesClicked("0")
    }

    private fun onExpiringCertificatesOneClick(fragment: DashboardFragment, view: View) {
        fragment.onExpiringCertificatesClicked("1")
    }

    private fun onExpiringCertificatesTwoClick(fragment: DashboardFragment, view: View) {
        fragment.onExpiringCertificatesClicked("2")
    }

    /**
     * A section counts as empty only when all four progress fields equal the exact string "0". A
     * value such as "00", "" or null does not match, so it leads to updateMyProgress.
     */
    private fun refreshMyProgress(
        it: NewDashboardData, fragment: DashboardFragment, view: View
    ) {
        if (it.myProgress.completed == "0" &&
            it.myProgress.inProgress == "0" &&
            it.myProgress.notCompleted == "0" &&
            it.myProgress.notStarted == "0"
        ) {
            // On the empty path the card is hidden and the no-records text is shown, and
            // styleProgressTabs is not called.
            fragment.requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout).findViewById<ConstraintLayout>(R.id.teamProgressHeaderLayout)
                .findViewById<CardView>(R.id.cardView).visibility = View.GONE
            fragment.requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
                .findViewById<TextView>(R.id.tvNoRecords).visibility = View.VISIBLE
        } else {
            fragment.updateMyProgress(it.myProgress, it.themeSettings)
            fragment.styleProgressTabs()
        }
    }

    /**
     * Same exact "0" string test as refreshMyProgress, applied to the team counts. Any field that
     * differs from "0" sends all four to showTeamProgress and then styles the headers.
     */
    private fun refreshTeamProgress(
        it: NewDashboardData, fragment: DashboardFragment, view: View
    ) {
        if (it.teamProgrss.completed == "0" &&
            it.teamProgrss.inProgress == "0" &&
            it.teamProgrss.notCompleted == "0" &&
            it.teamProgrss.notStarted == "0"
        ) {
            // On this path the card is looked up directly under progressLayout, while
            // refreshMyProgress looks it up under teamProgressHeaderLayout.
            fragment.requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout).findViewById<CardView>(R.id.cardView).visibility = View.GONE
            fragment.requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
                .findViewById<TextView>(R.id.tvNoRecords).visibility = View.VISIBLE
        } else {
            fragment.showTeamProgress(it.teamProgrss, it.themeSettings)
            fragment.styleProgressHeaders()
        }
    }

}
