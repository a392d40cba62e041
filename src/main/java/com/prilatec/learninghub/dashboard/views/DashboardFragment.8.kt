package com.prilatec.learninghub.dashboard.views

import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.ExpiringCertificateAdapter
import com.prilatec.learninghub.adapters.HorizontalAnnouncementAdapter
import com.prilatec.learninghub.adapters.ProgressAdapter
import com.prilatec.learninghub.components.CircleView
import com.prilatec.learninghub.models.announcemement.Announcement
import com.prilatec.learninghub.models.dashboard.ThemeSettings
import com.prilatec.learninghub.models.myprogress.MyProgress
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.marcohc.robotocalendar.RobotoCalendarView

/**
 * Dashboard screen that also receives spinner selections, chart slice taps, list clicks from the
 * progress and expiring-certificate adapters, and calendar events.
 */
class DashboardFragment :
    Fragment(),
    AdapterView.OnItemSelectedListener,
    OnChartValueSelectedListener,
    ProgressAdapter.ProgressAdapterClickListener,
    ExpiringCertificateAdapter.ExpiringCertificateAdapterClickListener,
    RobotoCalendarView.RobotoCalendarListener {

    private var pieEntries: ArrayList<PieEntry> = arrayListOf()

    private var progressState = 1

    /**
     * Fills the progress section. When show is false only the pie chart is hidden; labels, counts
     * and legend dots are still filled, so all four myProgress counts must be non-null either way.
     */
    private fun renderProgress(show: Boolean, myProgress: MyProgress, dashboardThemeSettings: ThemeSettings) {
        // Reset on every render, whether or not the chart is shown.
        progressState = 1

        if (show) {
            val progressLayout = requireView()
                .findViewById<LinearLayout>(R.id.dashboardMainLayout)
                .findViewById<ConstraintLayout>(R.id.progressLayout)
                .findViewById<PieChart>(R.id.graph)

            progressLayout.clearAnimation()
            // Removes the previous data so a repeat render replaces the slices instead of adding
            // to them.
            progressLayout.clear()

            progressLayout.description.isEnabled = false
            // The transparent circle (55) is larger than the hole (50), which leaves a thin
            // translucent ring around the hole.
            progressLayout.holeRadius = 50f
            progressLayout.setTransparentCircleRadius(55f)
            progressLayout.legend.isEnabled = false
            progressLayout.isHighlightPerTapEnabled = true
            progressLayout.setTouchEnabled(true)
            progressLayout.setDrawEntryLabels(false)
            progressLayout.isRotationEnabled = false

            pieEntries = arrayListOf()
            // Slice order is notStarted, inProgress, completed, notCompleted, and the labels "0"
            // to "3" are those positions. The colors list below must keep the same order, because
            // slice i takes colors[i]. Each count is a numeric string: "3" becomes a 3.0f slice,
            // while a null throws NullPointerException and a non-number throws
            // NumberFormatException.
            pieEntries.add(PieEntry(myProgress.notStarted!!.toFloat(), "0"))
            pieEntries.add(PieEntry(myProgress.inProgress!!.toFloat(), "1"))
            pieEntries.add(PieEntry(myProgress.completed!!.toFloat(), "2"))
            pieEntries.add(PieEntry(myProgress.notCompleted!!.toFloat(), "3"))

            val dataSet = PieDataSet(pieEntries, "")

            // Empty theme colors fall back to defaults. They are written back into the settings
            // object so the legend dots below use the same colors as the slices. A non-empty but
            // malformed value makes Color.parseColor throw IllegalArgumentException.
            dashboardThemeSettings.notStartedColor =
                if (dashboardThemeSettings.notStartedColor.isEmpty()) "#FF3135" else dashboardThemeSettings.notStartedColor
            dashboardThemeSettings.inProgressColor =
                if (dashboardThemeSettings.inProgressColor.isEmpty()) "#FFC657" else dashboardThemeSettings.inProgressColor
            dashboardThemeSettings.completedColor =
                if (dashboardThemeSettings.completedColor.isEmpty()) "#5F921F" else dashboardThemeSettings.completedColor
            dashboardThemeSettings.notCompletedColor =
                if (dashboardThemeSettings.notCompletedColor.isEmpty()) "#A9A9A9" else dashboardThemeSettings.notCompletedColor

            dataSet.colors = arrayListOf(
                Color.parseColor(dashboardThemeSettings.notStartedColor), // not started
                Color.parseColor(dashboardThemeSettings.inProgressColor), // in progress
                Color.parseColor(dashboardThemeSettings.completedColor), // completed
                Color.parseColor(dashboardThemeSettings.notCompletedColor)  // not completed
            )

            dataSet.valueTextColor = android.R.color.transparent
            dataSet.sliceSpace = 2f

            val data = PieData(dataSet)
            data.setValueFormatter(PercentFormatter())
            progressLayout.data = data

            progressLayout.invalidate()
            // Slice taps are reported to this fragment through OnChartValueSelectedListener.
            progressLayout.setOnChartValueSelectedListener(this)
        } else {
            requireView()
                .findViewById<LinearLayout>(R.id.dashboardMainLayout)
                .findViewById<ConstraintLayout>(R.id.progressLayout)
                .findViewById<PieChart>(R.id.graph)
                .visibility = View.GONE
        }

        val progressLayout = requireView()
            .findViewById<LinearLayout>(R.id.dashboardMainLayout)
            .findViewById<ConstraintLayout>(R.id.progressLayout)

        progressLayout.findViewById<TextView>(R.id.txtNotStarted).text = labelMap["not_started"].toString()
        progressLayout.findViewById<TextView>(R.id.txtNotCompleted).text = labelMap["not_completed"].toString()
        progressLayout.findViewById<TextView>(R.id.txtCompleted).text = labelMap["completed"].toString()
        progressLayout.findViewById<TextView>(R.id.txtInProgress).text = labelMap["in_progress"].toString()

        progressLayout.findViewById<TextView>(R.id.txtNotStartedValue).text = myProgress.notStarted!!
        progressLayout.findViewById<TextView>(R.id.txtCompletedValue).text = myProgress.completed!!
        progressLayout.findViewById<TextView>(R.id.txtInProgressValue).text = myProgress.inProgress!!
        progressLayout.findViewById<TextView>(R.id.txtNotCompletedValue).text = myProgress.notCompleted!!

        progressLayout.findViewById<CircleView>(R.id.dotColorNotStarted).setCircleFillColor(Color.parseColor(dashboardThemeSettings.notStartedColor))
        progressLayout.findViewById<CircleView>(R.id.dotColorCompleted).setCircleFillColor(Color.parseColor(dashboardThemeSettings.completedColor))
        progressLayout.findViewById<CircleView>(R.id.dotColorInProgress).setCircleFillColor(Color.parseColor(dashboardThemeSettings.inProgressColor))
        progressLayout.findViewById<CircleView>(R.id.dotColorNotCompleted).setCircleFillColor(Color.parseColor(dashboardThemeSettings.notCompletedColor))

        progressLayout.findViewById<CircleView>(R.id.dotColorNotStarted)
            .setCircleFillColor(Color.parseColor(dashboardThemeSettings.notStartedColor))
        progressLayout.findViewById<CircleView>(R.id.dotColorCompleted)
            .setCircleFillColor(Color.parseColor(dashboardThemeSettings.completedColor))
        progressLayout.findViewById<CircleView>(R.id.dotColorInProgress)
            .setCircleFillColor(Color.parseColor(dashboardThemeSettings.inProgressColor))
        progressLayout.findViewById<CircleView>(R.id.dotColorNotCompleted)
            .setCircleFillColor(Color.parseColor(dashboardThemeSettings.notCompletedColor))

        progressLayout.findViewById<TextView>(R.id.txtCompleted).setOnClickListener {
            Log.e("progress id", myProgress.completed!!.toString())
            // The codes passed to onProgressClicked ("2", "1", "6", "4") are not the slice labels
            // "0" to "3". Keep each code with its own status rather than reusing the slice
            // position.
            onProgressClicked("2")
        }
        progressLayout.findViewById<TextView>(R.id.txtInProgress).setOnClickListener {
            Log.e("progress id", myProgress.inProgress!!.toString())
            onProgressClicked("1")
        }
        progressLayout.findViewById<TextView>(R.id.txtNotCompleted).setOnClickListener {
            Log.e("progress id", myProgress.notCompleted!!.toString())
            onProgressClicked("6")
        }
        progressLayout.findViewById<TextView>(R.id.txtNotStarted).setOnClickListener {
            Log.e("progress id", myProgress.notStarted!!.toString())
            onProgressClicked("4")
        }
    }

    private fun renderAnnouncements(
        annoucementList: ArrayList<Announcement>,
        totalAnnoucement: Int
    ) {
        // Six or more announcements in total adds a view-all marker item to the end of the
        // caller's list. The list therefore changes in place, and it is never empty from this
        // point on in that case.
        if (totalAnnoucement >= 6) {
            annoucementList.add(Announcement(isViewAll = true))
        }

        // With no announcements the whole section is hidden. The caption is only shown and
        // labelled when there is something to list.
        if (annoucementList.size != 0) {


            requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout)
                .findViewById<ConstraintLayout>(R.id.announcementsLayout)
                .findViewById<TextView>(R.id.announcementCaption).visibility =View.VISIBLE

            // set announcement caption from the label map
            requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout)
                .findViewById<ConstraintLayout>(R.id.announcementsLayout)
                .findViewById<TextView>(R.id.announcementCaption).text = labelMap["announcement"]

            requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout)
                .findViewById<ConstraintLayout>(R.id.announcementsLayout)
                .findViewById<ConstraintLayout>(R.id.announcementsLayout).visibility = View.VISIBLE
        } else {
            // Safe calls here let the hide step do nothing if the nested layout is not found.
            requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout)
                .findViewById<ConstraintLayout>(R.id.announcementsLayout)
                ?.findViewById<ConstraintLayout>(R.id.announcementsLayout)
                ?.visibility = View.GONE
        }


        // The horizontal layout manager and the adapter are set even when the section is hidden,
        // so an empty list still gets a valid adapter.
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout)
            .findViewById<ConstraintLayout>(R.id.announcementsLayout)
            .findViewById<RecyclerView>(R.id.announcementRecyclerView).layoutManager =
            LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)

        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout)
            .findViewById<ConstraintLayout>(R.id.announcementsLayout)
            .findViewById<RecyclerView>(R.id.announcementRecyclerView).adapter =
            HorizontalAnnouncementAdapter(requireActivity(), annoucementList, announcementListener)
    }


}
