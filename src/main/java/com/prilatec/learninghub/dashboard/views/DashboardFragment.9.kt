package com.prilatec.learninghub.dashboard.views

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.ExpiringCertificateAdapter
import com.prilatec.learninghub.adapters.ProgressAdapter
import com.prilatec.learninghub.components.CircleView
import com.prilatec.learninghub.models.dashboard.CertificateCount
import com.prilatec.learninghub.models.dashboard.ThemeSettings
import com.prilatec.learninghub.utils.getBrandColor
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.marcohc.robotocalendar.RobotoCalendarView
import java.util.ArrayList

class DashboardFragment : Fragment(), AdapterView.OnItemSelectedListener, OnChartValueSelectedListener,
    ProgressAdapter.ProgressAdapterClickListener,
    ExpiringCertificateAdapter.ExpiringCertificateAdapterClickListener,
    RobotoCalendarView.RobotoCalendarListener {
    private var progressState = 1

    /**
     * Replaced with a new list each time the graph is rebuilt, so it holds only the latest three
     * slices.
     */
    private var pieEntries = ArrayList<PieEntry>()


    /**
     * Needs the fragment view to exist, since view!! throws before the view is created or after it
     * is destroyed. Each button background must be a GradientDrawable, or the cast throws.
     */
    private fun applyButtonStyles() {
        //This can make changes in already generated buttons in the layout
        val drawable: GradientDrawable =

            view!!.findViewById<TextView>(R.id.txtMySchedule)
                .getBackground() as GradientDrawable
        drawable.setTint(ContextCompat.getColor(requireActivity(), R.color.white))
        view!!.findViewById<TextView>(R.id.txtMySchedule)
            .setText(labelMap["my_schedule"])
        view!!.findViewById<TextView>(R.id.txtMySchedule).setTextColor(
            ContextCompat.getColor(requireActivity(), R.color.amdp_dark_gray)
        )

        view!!.findViewById<TextView>(R.id.txtCatalog)
            .setText(labelMap["calendar_catalog"])
        val constraintLayoutDrawable: GradientDrawable =
            view!!.findViewById<TextView>(R.id.txtCatalog).getBackground() as GradientDrawable
        constraintLayoutDrawable.setTint(getBrandColor())
        view!!.findViewById<TextView>(R.id.txtCatalog)
            .setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))

        // The current-month calendar is loaded from here only on API 23 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            loadCurrentMonthCalendar(false)
        }
    }

    /**
     * Marks progressState as 3, and needs the fragment view to exist.
     */
    private fun updateCertificatePanel(
        isSetCertificateGraph: Boolean,
        certificateData: CertificateCount,
        themeSettings: ThemeSettings
    ) {
        progressState = 3
        val expiringCertificateLayout =
            view!!.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                .findViewById<ConstraintLayout>(R.id.expiringCertificateLayout)


        if (isSetCertificateGraph) {
            // Clearing first drops the previous data, so repeated calls rebuild the chart instead
            // of keeping old slices.
            expiringCertificateLayout.findViewById<PieChart>(R.id.graphExpCertificate)
                .clearAnimation()
            expiringCertificateLayout.findViewById<PieChart>(R.id.graphExpCertificate).clear()
            expiringCertificateLayout.findViewById<PieChart>(R.id.graphExpCertificate)
                .getDescription()
                .setEnabled(false)
            // The transparent circle (55) is drawn slightly wider than the hole (50), leaving a
            // 5-unit translucent ring around the hole.
            expiringCertificateLayout.findViewById<PieChart>(R.id.graphExpCertificate)
                .setHoleRadius(50f)
            expiringCertificateLayout.findViewById<PieChart>(R.id.graphExpCertificate)
                .setTransparentCircleRadius(55f)
            expiringCertificateLayout.findViewById<PieChart>(R.id.graphExpCertificate)
                .getLegend().setEnabled(false)
            expiringCertificateLayout.findViewById<PieChart>(R.id.graphExpCertificate)
                .setHighlightPerTapEnabled(true)
            expiringCertificateLayout.findViewById<PieChart>(R.id.graphExpCertificate)
                .setTouchEnabled(true)
            expiringCertificateLayout.findViewById<PieChart>(R.id.graphExpCertificate)
                .setDrawEntryLabels(false)
            expiringCertificateLayout.findViewById<PieChart>(R.id.graphExpCertificate)
                .setRotationEnabled(false)


            pieEntries = ArrayList()
            // Entry order is valid, expired, about to expire, and must match the colour list below
            // and the legend dots. The !! throws if any count is null, so counts must be set
            // whenever the graph is drawn.
            pieEntries.add(PieEntry(certificateData.validCertificate!!.toFloat(), "2"))
            pieEntries.add(PieEntry(certificateData.expired!!.toFloat(), "0"))
            pieEntries.add(PieEntry(certificateData.aboutToExpire!!.toFloat(), "1"))

            //sets data set and add different color for each chunk
            val dataSet = PieDataSet(pieEntries, "")

            // Defaults are written back into themeSettings so the legend dots below reuse the same
            // colours as the slices. The defaults are applied only when the graph is built.
            themeSettings.completedColor =
                if (themeSettings.completedColor.isEmpty()) "#5F921F" else themeSettings.completedColor
            themeSettings.notStartedColor =
                if (themeSettings.notStartedColor.isEmpty()) "#FF3135" else themeSettings.notStartedColor
            themeSettings.inProgressColor =
                if (themeSettings.inProgressColor.isEmpty()) "#FFC657" else themeSettings.inProgressColor

            // Colours are matched to entries by position: completed to valid, not-started to
            // expired, in-progress to about to expire.
            dataSet.setColors(
                arrayListOf(
                    Color.parseColor(themeSettings.completedColor),
                    Color.parseColor(themeSettings.notStartedColor),
                    Color.parseColor(themeSettings.inProgressColor)
                )
            )
            dataSet.setValueTextColor(android.R.color.transparent)

            //space between chunks
            dataSet.sliceSpace = 2f

            val pieData = PieData(dataSet)
            pieData.setValueFormatter(PercentFormatter())
            expiringCertificateLayout.findViewById<PieChart>(R.id.graphExpCertificate)
                .setData(pieData)
            expiringCertificateLayout.findViewById<PieChart>(R.id.graphExpCertificate).invalidate()
            expiringCertificateLayout.findViewById<PieChart>(R.id.graphExpCertificate)
                .setOnChartValueSelectedListener(this)
        } else {
            // With no graph only the chart is hidden. The counts, labels and legend rows below are
            // still filled in.
            expiringCertificateLayout.findViewById<PieChart>(R.id.graphExpCertificate)
                .setVisibility(View.GONE)
        }
        // A missing label key shows the text "null", because toString() is called on the nullable
        // map lookup.
        expiringCertificateLayout.findViewById<TextView>(R.id.txtAboutToExpire)
            .setText(labelMap["about_to_expire"].toString())
        expiringCertificateLayout.findViewById<TextView>(R.id.txtValidCertificate)
            .setText(labelMap["valid_certificate"].toString())
        expiringCertificateLayout.findViewById<TextView>(R.id.txtExpired)
            .setText(labelMap["expired"].toString())
        // Int?.toString() gives the text "null" for a null count, so a missing count shows that
        // text instead of throwing.
        expiringCertificateLayout.findViewById<TextView>(R.id.txtAboutToExpireValue)
            .setText(certificateData.aboutToExpire.toString())
        expiringCertificateLayout.findViewById<TextView>(R.id.txtValidCertificateValue)
            .setText(certificateData.validCertificate.toString())
        expiringCertificateLayout.findViewById<TextView>(R.id.txtExpiredValue)
            .setText((certificateData.expired).toString())


        expiringCertificateLayout.findViewById<CircleView>(R.id.dotColorValidCertificate)
            .setCircleFillColor(Color.parseColor(themeSettings.completedColor))

        expiringCertificateLayout.findViewById<CircleView>(R.id.dotColorExpired)
            .setCircleFillColor(Color.parseColor(themeSettings.notStartedColor))

        expiringCertificateLayout.findViewById<CircleView>(R.id.dotColorAboutToExpire)
            .setCircleFillColor(Color.parseColor(themeSettings.inProgressColor))

        // Each row opens its own handler: valid calls the Zero handler, expired the Two handler,
        // and about to expire the One handler.
        expiringCertificateLayout.findViewById<View>(R.id.cltxtValidCertificate)
            .setOnClickListener { v: View? ->
                onExpiringCertificatesZeroClick(
                    v!!
                )
            }
        expiringCertificateLayout.findViewById<View>(R.id.cltxtExpired)
            .setOnClickListener { v: View ->
                onExpiringCertificatesTwoClick(
                    v
                )
            }
        expiringCertificateLayout.findViewById<View>(R.id.cltxtAboutToExpire)
            .setOnClickListener { v: View ->
                onExpiringCertificatesOneClick(
                    v
                )
            }
    }

}
