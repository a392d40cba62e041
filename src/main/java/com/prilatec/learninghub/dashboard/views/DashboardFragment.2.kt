package com.prilatec.learninghub.dashboard.views

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Build
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.ExpiringCertificateAdapter
import com.prilatec.learninghub.adapters.ProgressAdapter
import com.prilatec.learninghub.components.CircleView
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.dashboard.viewmodels.DashboardViewModel
import com.prilatec.learninghub.dialogs.FilterCourseDialog
import com.prilatec.learninghub.models.dashboard.TeamCertificateCount
import com.prilatec.learninghub.models.dashboard.ThemeSettings
import com.prilatec.learninghub.models.leaderboard.MyLeaderBoard
import com.prilatec.learninghub.models.myprogress.MyProgress
import com.prilatec.learninghub.utils.brandColor
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.android.material.textfield.TextInputEditText
import com.marcohc.robotocalendar.RobotoCalendarView
import org.json.JSONObject

class DashboardFragment : Fragment(), AdapterView.OnItemSelectedListener, OnChartValueSelectedListener, ProgressAdapter.ProgressAdapterClickListener, ExpiringCertificateAdapter.ExpiringCertificateAdapterClickListener, RobotoCalendarView.RobotoCalendarListener {

    private var pieEntries: ArrayList<PieEntry?> = ArrayList<PieEntry?>()

    private var teamCourseCompletionJson: JSONObject = JSONObject()
    private var progressState: Int = 1
    private lateinit var loadingProgressBar: LoadingProgressBar
    private lateinit var dashboardViewModel: DashboardViewModel

    private fun updateExpiringCertificates(
        show: Boolean,
        teamExpiringCertificateCount: TeamCertificateCount,
        dashboardThemeSettings: ThemeSettings
    ) {
        // Precondition: when show is true, all three counts must be non-null, or the !! below
        // throws.
        progressState = 4
        val linearLayout: LinearLayout = requireView().findViewById(R.id.dashboardMainLayout)
        val certificateLayout = linearLayout.findViewById<ConstraintLayout>(R.id.expiringCertificateLayout)
        if (show) {
            val chart = certificateLayout.findViewById<PieChart>(R.id.graphExpCertificate)
            chart.clearAnimation()
            // Clears the previous data so repeated calls rebuild the chart instead of reusing
            // stale entries.
            chart.clear()
            chart.description.isEnabled = false
            chart.holeRadius = 50f
            chart.setTransparentCircleRadius(55f)
            chart.getLegend().setEnabled(false)
            chart.setHighlightPerTapEnabled(true)
            chart.setTouchEnabled(true)
            chart.setDrawEntryLabels(false)
            chart.setRotationEnabled(false)
            /* ArrayList created to
           * add values to the graph */
            pieEntries = ArrayList()
            (pieEntries as ArrayList<PieEntry?>).add(PieEntry(teamExpiringCertificateCount.validCertificate!!.toFloat(), "2"))
            (pieEntries as ArrayList<PieEntry?>).add(PieEntry(teamExpiringCertificateCount.expired!!.toFloat(), "0"))
            (pieEntries as ArrayList<PieEntry?>).add(PieEntry(teamExpiringCertificateCount.aboutToExpire!!.toFloat(), "1"))
            // Entries, colors and the legend dots share one order: valid, expired, about to
            // expire. Valid uses completedColor, expired uses notStartedColor and about-to-expire
            // uses inProgressColor. The entry labels "2", "0" and "1" are the same codes passed to
            // onTeamExpiringCertificatesClicked by the matching text click handlers. Reordering
            // one list without the others mismatches slices, colors and codes.
            val pieDataSet = PieDataSet(pieEntries, "")
            // Empty theme colors are replaced with defaults on the passed ThemeSettings object
            // itself. This is why lines 106-108 can parse them, and later users of the object see
            // the defaults too. Color.parseColor still throws IllegalArgumentException for a
            // non-empty string that is not a valid color.
            dashboardThemeSettings.completedColor =
                if (dashboardThemeSettings.completedColor.isEmpty()) "#5F921F" else dashboardThemeSettings.completedColor
            dashboardThemeSettings.notStartedColor =
                if (dashboardThemeSettings.notStartedColor.isEmpty()) "#FF3135" else dashboardThemeSettings.notStartedColor
            dashboardThemeSettings.inProgressColor =
                if (dashboardThemeSettings.inProgressColor.isEmpty()) "#FFC657" else dashboardThemeSettings.inProgressColor
            pieDataSet.setColors(
                arrayListOf(
                    Color.parseColor(dashboardThemeSettings.completedColor),
                    Color.parseColor(dashboardThemeSettings.notStartedColor),
                    Color.parseColor(dashboardThemeSettings.inProgressColor)
                )
            )
            pieDataSet.valueTextColor = android.R.color.transparent
            pieDataSet.sliceSpace = 2f
            val pieData: PieData = PieData(pieDataSet)
            pieData.setValueFormatter(PercentFormatter())
            chart.setData(pieData)
            chart.invalidate()
            // Slice taps are delivered to this fragment's OnChartValueSelectedListener methods.
            chart.setOnChartValueSelectedListener(this)
        } else
            certificateLayout.findViewById<PieChart>(R.id.graphExpCertificate).visibility = View.GONE

        certificateLayout.findViewById<TextView>(R.id.txtAboutToExpire).text = labelMap["about_to_expire"].toString()
        certificateLayout.findViewById<TextView>(R.id.txtValidCertificate).text = labelMap["valid_certificate"].toString()
        certificateLayout.findViewById<TextView>(R.id.txtExpired).text = labelMap["expired"].toString()
        certificateLayout.findViewById<TextView>(R.id.txtAboutToExpireValue).text = teamExpiringCertificateCount.aboutToExpire.toString()
        certificateLayout.findViewById<TextView>(R.id.txtValidCertificateValue).text = teamExpiringCertificateCount.validCertificate.toString()
        certificateLayout.findViewById<TextView>(R.id.txtExpiredValue).text = teamExpiringCertificateCount.expired.toString()
        certificateLayout.findViewById<CircleView>(R.id.dotColorValidCertificate).setCircleFillColor(Color.parseColor(dashboardThemeSettings.completedColor))
        certificateLayout.findViewById<CircleView>(R.id.dotColorExpired).setCircleFillColor(Color.parseColor(dashboardThemeSettings.notStartedColor))
        certificateLayout.findViewById<CircleView>(R.id.dotColorAboutToExpire).setCircleFillColor(Color.parseColor(dashboardThemeSettings.inProgressColor))
        certificateLayout.findViewById<TextView>(R.id.txtValidCertificate).setOnClickListener { validCertificateClicked(this) }
        certificateLayout.findViewById<TextView>(R.id.txtExpired).setOnClickListener { expiredClicked(this) }
        certificateLayout.findViewById<TextView>(R.id.txtAboutToExpire).setOnClickListener { aboutToExpireClicked(this) }
    }

    private fun styleProgressTabs() {
        val linearLayout = requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout)
        val progressLayout = linearLayout.findViewById<ConstraintLayout>(R.id.progressLayout)
        val teamProgressText = progressLayout.findViewById<TextView>(R.id.txtTeamProgress)
        // The tab background must be a GradientDrawable, or this cast throws ClassCastException.
        // The same applies to the other tab backgrounds here.
        val teamProgressBg = teamProgressText.background as GradientDrawable
        // The selected My Progress tab gets the brand color and white text. Team Progress gets a
        // white background and dark gray text.
        teamProgressBg.setTint(ContextCompat.getColor(requireActivity(), R.color.white))
        teamProgressText.setTextColor(ContextCompat.getColor(requireActivity(), R.color.amdp_dark_gray))
        val myProgressText = progressLayout.findViewById<TextView>(R.id.txtMyProgress)
        val myProgressBg = myProgressText.background as GradientDrawable
        myProgressBg.setTint(brandColor)
        myProgressText.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
    }

    private fun validCertificateClicked(dashboardFragment: DashboardFragment) {
        onTeamExpiringCertificatesClicked("2", "Users Certifications")
    }

    private fun styleScheduleTabs() {
        //Schedule/catalog tab styling
        val mySchedule = requireView().findViewById<TextView>(R.id.txtMySchedule)
        val scheduleBackground = mySchedule.background as GradientDrawable
        scheduleBackground.setTint(brandColor)
        mySchedule.text = labelMap["my_schedule"]
        mySchedule.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))

        val catalog = requireView().findViewById<TextView>(R.id.txtCatalog)
        catalog.text = labelMap["calendar_catalog"]
        val catalogBackground = catalog.background as GradientDrawable
        catalogBackground.setTint(ContextCompat.getColor(requireActivity(), R.color.white))
        catalog.setTextColor(ContextCompat.getColor(requireActivity(), R.color.amdp_dark_gray))
        // The month calendar loads only on API 23 (M) and above. Below that, the tabs are styled
        // but no calendar is loaded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            loadCurrentMonthCalendar(true)
    }

    private fun expiredClicked(dashboardFragment: DashboardFragment) {
        onTeamExpiringCertificatesClicked("0", "Users Certifications")
    }

    private fun updateMyProgress(myProgress: MyProgress, dashboardThemeSettings: ThemeSettings) {
        val linearLayout = requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout)
        val progressLayout = linearLayout.findViewById<ConstraintLayout>(R.id.progressLayout)
        // Shows the card, layout and chart first so a view hidden by an earlier call is restored
        // before the zero check.
        progressLayout.findViewById<CardView>(R.id.cardView).visibility = View.VISIBLE
        progressLayout.findViewById<ConstraintLayout>(R.id.layoutProgress).visibility =
            View.VISIBLE
        progressLayout.findViewById<PieChart>(R.id.graph).visibility = View.VISIBLE
        // The safe calls make a null count compare unequal to 0, so the layout is hidden only when
        // all four counts are present and zero. renderProgress still runs in that case, with show
        // set to false.
        if (myProgress.notStarted?.toInt() == 0 && myProgress.completed?.toInt() == 0 && myProgress.inProgress?.toInt() == 0 && myProgress.notCompleted?.toInt() == 0) {
            progressLayout.visibility = View.GONE
            renderProgress(false, myProgress, dashboardThemeSettings)
        } else
            renderProgress(true, myProgress, dashboardThemeSettings)
    }


    private fun aboutToExpireClicked(dashboardFragment: DashboardFragment) {
        onTeamExpiringCertificatesClicked("1", "Users Certifications")
    }

    private fun loadTeamCourseCompletion() {
        loadingProgressBar.showProgress()
        // put() replaces existing keys, so reusing this field across calls keeps a single value
        // for each key.
        teamCourseCompletionJson.put("isGetCount", "0")
        teamCourseCompletionJson.put("lang_id", "1")
        teamCourseCompletionJson.put("limit", "5")
        teamCourseCompletionJson.put("isOffset", "0")
        // The result is observed with the activity as lifecycle owner, so delivery follows the
        // activity's lifecycle rather than the fragment's.
        dashboardViewModel.teamCourseCompletion(teamCourseCompletionJson) .observe(requireActivity()) { showTeamCourseCompletion(this@DashboardFragment, it) }
    }

    /**
     * b is filled in the same order as c, so the dialog's position indexes both lists.
     */
    private fun showLeaderboardFilterDialog(c: ArrayList<MyLeaderBoard>) {
        val b = ArrayList<String>()
        for (data in c)
            b.add(data.leaderboardName)
        val selectFilter =   FilterCourseDialog(requireActivity(), b, "", object :
            FilterCourseDialog.FilterDialogListener {
            override fun onFilterSelected(item: String, position:Int) {
                requireView().findViewById<TextInputEditText>(R.id.edtSelectLeaderboard).setText(b[position].toString())
                Log.e(" selected Leaderboard", b[position].toString())
                showLeaderboard(c[position].id)
            }

        })
        val params = WindowManager.LayoutParams()
        params.copyFrom(selectFilter.window?.getAttributes())
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        val d = ColorDrawable(Color.TRANSPARENT)
        // Pads the dialog with a transparent 60-pixel inset on every side, so the MATCH_PARENT
        // width still leaves a margin at the screen edges.
        val inset = InsetDrawable(d, 60)
        selectFilter.getWindow()!!.setBackgroundDrawable(inset)
        selectFilter.show()
        // The attributes are applied after show() so the full width and wrap-content height take
        // effect on the window that is now showing.
        selectFilter.window?.setAttributes(params)

    }

}
