package com.prilatec.learninghub.dashboard.views

import android.app.Dialog
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.DashboardTeamCourseCompletionAdapter
import com.prilatec.learninghub.adapters.ExpiringCertificateAdapter
import com.prilatec.learninghub.adapters.MyCourseAdapter
import com.prilatec.learninghub.adapters.ProgressAdapter
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.dashboard.viewmodels.DashboardViewModel
import com.prilatec.learninghub.models.dashboard.TeamCertificateCount
import com.prilatec.learninghub.models.dashboard.TeamCourseCompletion
import com.prilatec.learninghub.models.dashboard.TeamCourseCompletionStatus
import com.prilatec.learninghub.models.dashboard.TeamProgrss
import com.prilatec.learninghub.models.dashboard.ThemeSettings
import com.prilatec.learninghub.models.mycourse.AssignCourse
import com.prilatec.learninghub.models.mycourse.Course
import com.prilatec.learninghub.mycourses.viewmodels.MyLearningViewModel
import com.prilatec.learninghub.utils.brandColor
import com.prilatec.learninghub.utils.isInternetAvailable
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.marcohc.robotocalendar.RobotoCalendarView
import java.util.ArrayList

/**
 * One fragment serves as the listener for spinner selection, chart value selection, both adapters'
 * click callbacks and calendar events.
 */
class DashboardFragment: Fragment(), AdapterView.OnItemSelectedListener, OnChartValueSelectedListener,
    ProgressAdapter.ProgressAdapterClickListener, ExpiringCertificateAdapter.ExpiringCertificateAdapterClickListener,
     RobotoCalendarView.RobotoCalendarListener {

    private lateinit var dashboardViewModel: DashboardViewModel

    private lateinit var loadingProgressBar: LoadingProgressBar
    /**
     * Stays null until assigned; showInformativeDialog unwraps it with !!, so it must be set
     * before any dialog is shown.
     */
    private var accentColor: Int? = null
    private lateinit var myLearningViewModel: MyLearningViewModel

    /**
     * Assigned only in showInformativeDialog; onLogoutDialogOkClicked checks isInitialized before
     * touching it.
     */
    private lateinit var logoutDialog: Dialog

    private var teamCourseCompletionList = ArrayList<TeamCourseCompletion>()
    /**
     * Acts only when status is true. In that case a null teamCourseCompletion throws at the !!
     * below. A null status object or a false status only hides the progress bar.
     */
    private fun showTeamCourseCompletion(teamCourseCompletionStatus: TeamCourseCompletionStatus?) {
        teamCourseCompletionStatus?.let { result->
            if (result.status==true) {
                Log.e("1438","Team Array Size")
                Log.e("1439", result.teamCourseCompletion?.size.toString())
                teamCourseCompletionList = result.teamCourseCompletion!!
                // Each successful call inflates and appends another copy of this section to
                // dashboardMainLayout. findViewById then resolves to the first matching view in
                // the tree.
                val customLayoutForTeamCourseCompletion: View = layoutInflater.inflate(R.layout.dashboard_item_team_course_completion, null)
                requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).addView(customLayoutForTeamCourseCompletion)
                requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout)
                    .findViewById<ConstraintLayout>(R.id.teamCourseCompletionLayout).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout)
                    .findViewById<ConstraintLayout>(R.id.teamCourseCompletionLayout)
                    .findViewById<RecyclerView>(R.id.rvTeamCourseCompletion).layoutManager =
                    LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
                requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout)
                    .findViewById<ConstraintLayout>(R.id.teamCourseCompletionLayout)
                    .findViewById<RecyclerView>(R.id.rvTeamCourseCompletion).adapter =
                    if (activity != null) DashboardTeamCourseCompletionAdapter( requireActivity(), teamCourseCompletionList) else null

                requireView().findViewById<TextView>(R.id.tvTeamCourseCompletion).text = "Line Manager Team Course Completion"

            }
        }?: run {
            //Handle null case
            Log.e("1640","")
        }
        // Runs on every path, including a null or failed result, so the progress bar never stays
        // up.
        loadingProgressBar.hideProgress()
    }
    /**
     * The dialog cannot be cancelled, so the OK button is the only way out. OK goes through the
     * logout path, not a plain dismiss.
     */
    private fun showInformativeDialog(msgId: String) {
        val inflater = this.layoutInflater
        val dialogView = inflater.inflate(R.layout.simple_informative_dialog, null)
        dialogView.findViewById<TextView>(R.id.messageTextView).text = msgId
        dialogView.findViewById<TextView>(R.id.okTextView).text = getLabelMap()["ok"]
        dialogView.findViewById<TextView>(R.id.okTextView).setTextColor(accentColor!!)
        dialogView.findViewById<TextView>(R.id.okTextView).setOnClickListener { onLogoutDialogOkClicked(it) }

        val dialogBuilder = AlertDialog.Builder(requireActivity())
        dialogBuilder.setView(dialogView)
        dialogBuilder.setCancelable(false)
        logoutDialog = dialogBuilder.create()
        logoutDialog.show()

    }
    /**
     * Each cast assumes the tab's background is a GradientDrawable and throws otherwise. The
     * personal tab gets white with dark gray text, and the team tab gets the brand color with
     * white text.
     */
    private fun styleExpiringCertificateHeaders() {
        (requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout)
            .findViewById<ConstraintLayout>(R.id.expiringCertificateLayout)
            .findViewById<TextView>(R.id.txtExpiringCertificate).background as GradientDrawable)
            .setTint(ContextCompat.getColor(requireActivity(), R.color.white))
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout)
            .findViewById<ConstraintLayout>(R.id.expiringCertificateLayout)
            .findViewById<TextView>(R.id.txtExpiringCertificate)
            .setTextColor(ContextCompat.getColor(requireActivity(), R.color.amdp_dark_gray))

        (requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout)
            .findViewById<ConstraintLayout>(R.id.expiringCertificateLayout)
            .findViewById<TextView>(R.id.txtTeamExpiringCertificate).background as GradientDrawable)
            .setTint(brandColor)
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout)
            .findViewById<ConstraintLayout>(R.id.expiringCertificateLayout)
            .findViewById<TextView>(R.id.txtTeamExpiringCertificate)
            .setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
    }

    /**
     * When offline, the non-cancelable dialog stays open and only a toast is shown, so the user
     * can tap OK again later.
     */
    private fun onLogoutDialogOkClicked(view: View) {
        if (isInternetAvailable(requireActivity())) {
            if (::logoutDialog.isInitialized && logoutDialog.isShowing)
                logoutDialog.dismiss()

            logoutApp(false)
        } else {
            Toast.makeText(
                activity,
                getLabelMap()["functionality_not_available"],
                Toast.LENGTH_SHORT
            ).show()
        }
    }
    private fun showTeamExpiringCertificates(
        teamExpiringCertificateData: TeamCertificateCount,
        dashboardThemeSettings: ThemeSettings
    ) {
        // The card, progress area and chart are made visible before the zero check. The zero case
        // then hides the whole section around them.
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.expiringCertificateLayout)
            .findViewById<CardView>(R.id.cvExpCertificate).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.expiringCertificateLayout)
            .findViewById<ConstraintLayout>(R.id.layoutExpCertificateProgress).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.expiringCertificateLayout)
            .findViewById<PieChart>(R.id.graphExpCertificate).visibility = View.VISIBLE
        // With all three counts at 0 the section is hidden, but updateExpiringCertificates still
        // runs with false.
        if(teamExpiringCertificateData.aboutToExpire == 0 && teamExpiringCertificateData.validCertificate == 0 &&
            teamExpiringCertificateData.expired == 0)
        {
            requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.expiringCertificateLayout).visibility = View.GONE
            updateExpiringCertificates(
                false,
                teamExpiringCertificateData,
                dashboardThemeSettings
            )
        }else{
            updateExpiringCertificates(true, teamExpiringCertificateData,dashboardThemeSettings)
        }
    }
    internal fun reEnrollCourse(courseCode: String, subscriptionCode: String) {
        loadingProgressBar.showProgress()
        // Each call adds a new observation tied to this fragment's lifecycle.
        myLearningViewModel.reEnrollCourseRequest(courseCode, subscriptionCode)
            .observe(this) { onReEnrollResult(it) }
    }


    private fun styleProgressHeaders() {

        (requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout)
            .findViewById<ConstraintLayout>(R.id.progressLayout)
            .findViewById<TextView>(R.id.txtMyProgress).background as GradientDrawable)
            .setTint(ContextCompat.getColor(requireActivity(), R.color.white))
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout)
            .findViewById<ConstraintLayout>(R.id.progressLayout)
            .findViewById<TextView>(R.id.txtMyProgress)
            .setTextColor(ContextCompat.getColor(requireActivity(), R.color.amdp_dark_gray))

        (requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout)
            .findViewById<ConstraintLayout>(R.id.progressLayout)
            .findViewById<TextView>(R.id.txtTeamProgress).background as GradientDrawable)
            .setTint(brandColor)
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout)
            .findViewById<ConstraintLayout>(R.id.progressLayout)
            .findViewById<TextView>(R.id.txtTeamProgress)
            .setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
    }

    /**
     * A null result only hides the progress bar. A false status shows the subscription-code label
     * and ignores the server message.
     */
    private fun onReEnrollResult(result: AssignCourse?) {
        loadingProgressBar.hideProgress()
        if (result != null) {
            if (result.status == true) {
                result.message?.let { (activity as BaseActivity).showToastShort(it) }
                // The dashboard is reloaded only after a successful re-enrolment.
                refreshDashboard()
            } else {
                getLabelMap()["please_enter_valid_subscription_code"]?.let { (activity as BaseActivity).showToastShort(it) }
            }
        }
    }
    private fun showTeamProgress(teamProgress: TeamProgrss, dashboardThemeSettings: ThemeSettings) {
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
            .findViewById<CardView>(R.id.cardView).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
            .findViewById<ConstraintLayout>(R.id.layoutProgress).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout)
            .findViewById<PieChart>(R.id.graph).visibility = View.VISIBLE
        // A null count makes its comparison false, so any null field keeps the section visible.
        // Only four non-null zeros hide it.
        if(teamProgress.notStarted?.toInt() == 0 && teamProgress.completed?.toInt() == 0 && teamProgress.inProgress?.toInt() == 0 &&
            teamProgress.notCompleted?.toInt() == 0)
        {
            requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout).visibility = View.GONE
            renderTeamProgress(false, teamProgress, dashboardThemeSettings)
        }else{
            renderTeamProgress(true, teamProgress,dashboardThemeSettings)
        }
    }

    private fun loadCatalogCalendar(fromDate: String?, toDate: String?, cyear: String, cmonth: String) {
        // Null dates throw here. The observer is bound to the activity, so it outlives this
        // fragment's view.
        dashboardViewModel.myCatalogCalendar(fromDate!!, toDate!!)
            .observe(requireActivity()) { model -> onCatalogCalendarResult(cyear, cmonth, model) }
    }


    private fun showMyLearning(mycourseList: ArrayList<Course>, totalCoursse: Int) {
        if (mycourseList.size != 0) {
            requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.myLearningLayout)
                .findViewById<TextView>(R.id.myLearningCaption).text = getLabelMap()["my_courses"]
            requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.myLearningLayout)
                .findViewById<TextView>(R.id.myLearningCaption).visibility = View.VISIBLE
            // A view matches its own id, so this lookup returns the same myLearningLayout found on
            // the line above.
            requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.myLearningLayout)
                .findViewById<ConstraintLayout>(R.id.myLearningLayout).visibility = View.VISIBLE
        } else {
            // Unlike the branch above, safe calls are used here, so a missing layout is skipped
            // instead of throwing.
            requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.myLearningLayout)?.findViewById<ConstraintLayout>(R.id.myLearningLayout)
                ?.visibility = View.GONE
        }
        // Trailing "view all" entry
        if (totalCoursse >= 6)
            mycourseList.add(Course(isViewAll = true))

        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.myLearningLayout)
            .findViewById<RecyclerView>(R.id.myLearningRecyclerView).layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)

            requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.myLearningLayout)
            .findViewById<RecyclerView>(R.id.myLearningRecyclerView).adapter =
            activity?.let { MyCourseAdapter(it, getLabelMap(),1, mycourseList, 2,  myLearningListener) }
    }

}
