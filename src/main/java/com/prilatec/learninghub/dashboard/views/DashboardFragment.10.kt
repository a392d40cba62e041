package com.prilatec.learninghub.dashboard.views

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.Log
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
import com.prilatec.learninghub.models.dashboard.DashboardOptionWidgets
import com.prilatec.learninghub.models.dashboard.NewDashboardData
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.getBrandColor
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.marcohc.robotocalendar.RobotoCalendarView

/**
 * The fragment itself serves as the listener for item selection, chart value selection, clicks
 * from the progress and expiring-certificate adapters, and the calendar.
 */
class DashboardFragment : Fragment(), AdapterView.OnItemSelectedListener, OnChartValueSelectedListener, ProgressAdapter.ProgressAdapterClickListener, ExpiringCertificateAdapter.ExpiringCertificateAdapterClickListener, RobotoCalendarView.RobotoCalendarListener {

    // Adds the dashboard sections in the order of the widget sequence; user type "3" also gets the team widgets.
    private fun renderDashboard(
        dashboardKeyCombination: HashMap<String, String>,
        dashboardData: NewDashboardData
    ) {
        var data = dashboardData
        val dashboardDisplaySections = java.util.ArrayList<String>()
        var dashboardOptionWidgets: DashboardOptionWidgets? = null
        System.out.println("set dynamica UI")
        // Each widget name, in the order given, becomes one section key. A null widget yields the
        // text "null" and, like any unknown name, matches no branch and is skipped. A name listed
        // twice inflates its section twice, and every id lookup below then finds only the first
        // copy.
        for (i in dashboardData.dashboardWidgetSequence.indices) {
            dashboardOptionWidgets = dashboardData.dashboardWidgetSequence[i]
            dashboardDisplaySections.add(dashboardOptionWidgets?.widget_name.toString())
            Log.e("array", dashboardDisplaySections.toString())
        }
        // view!! throws if this runs before the fragment's view exists or after it is destroyed,
        // so callers must invoke it only while the view is alive.
        var dashboardBinding = view!!
        // Clearing first lets the method run again on new data without stacking a second copy of
        // every section.
        dashboardBinding.findViewById<LinearLayout>(R.id.dashboardMainLayout).removeAllViews()
        // The user type is read as a string from shared preferences, and only the exact value "3"
        // selects the team set of sections.
        var userType = SharedPreferenceUtil.readString("user_type")
        // The section names differ by user type. Type "3" uses "My Progress/Team Progress" and is
        // the only type that handles "Team Course Completions"; other types match "My Progress"
        // instead.
        if (userType == "3") {
            for (i in dashboardDisplaySections) {
                when (i) {
                    "My Learning" -> {
                        // An empty course list leaves the section out with no placeholder.
                        if (data.mycourseList.size != 0) {
                            // Inflating with a null parent drops the root's layout_ attributes;
                            // addView then applies the LinearLayout's default layout params.
                            val myLearningView: View = layoutInflater.inflate(
                                R.layout.dashboard_item_my_learning_layout,
                                null
                            )
                            dashboardBinding.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                                .addView(myLearningView)
                            showMyLearning(data.mycourseList, data.totalCourses)
                        }
                    }
                    "My Progress/Team Progress" -> {
                        // Progress counts are compared as text against "0", so the section appears
                        // if any own or team count is anything other than exactly "0".
                        if (data.myProgress.completed != "0" || data.myProgress.inProgress != "0" || data.myProgress.notCompleted != "0" || data.myProgress.notStarted != "0" || data.teamProgrss.completed != "0" || data.teamProgrss.inProgress != "0" || data.teamProgrss.notCompleted != "0" || data.teamProgrss.notStarted != "0") {
                            dashboardBinding.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                                .addView(
                                    layoutInflater.inflate(
                                        R.layout.dashboard_item_progress_layout,
                                        null
                                    )
                                )

                            // This lookup goes through dashboardMainLayout with no null checks, so
                            // it must stay after the addView above; run earlier, it finds no
                            // progressLayout and throws.
                            dashboardBinding.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                                .findViewById<ConstraintLayout>(R.id.progressLayout).findViewById<ConstraintLayout>(R.id.teamProgressHeaderLayout).visibility = View.VISIBLE
                            // The team header card background is set to plain white here.
                            dashboardBinding.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                                .findViewById<ConstraintLayout>(R.id.progressLayout).findViewById<ConstraintLayout>(R.id.teamProgressHeaderLayout).findViewById<ConstraintLayout>(R.id.cardViewTeamProgressHeaderLayout).background = Utils.changeColorDrawable(  requireActivity(),Color.WHITE)

                                updateMyProgress(data.myProgress,data.themeSettings) //myprogress
                            styleProgressTabs()
                        }
                        // Listeners are attached even when the section was skipped; the ?. calls
                        // then find no progressLayout and set nothing. Each listener passes this
                        // render's data to the refresh call.
                        dashboardBinding.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                            .findViewById<ConstraintLayout>(R.id.progressLayout)?.findViewById<TextView>(
                            R.id.txtMyProgress
                        )?.setOnClickListener {
                                refreshMyProgress(data,this,  it)
                        }
                        dashboardBinding.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                            .findViewById<ConstraintLayout>(R.id.progressLayout)?.findViewById<TextView>(
                            R.id.txtTeamProgress
                        )?.setOnClickListener {
                            refreshTeamProgress(data,this,it)
                        }
                    }
                    "Upcoming Courses" -> {
                        if (data.upcomingCourseList.size != 0) {
                            val upcomingCourseView: View = layoutInflater.inflate(
                                R.layout.dashboard_item_upcoming_course_layout,
                                null
                            )
                            dashboardBinding.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                                .addView(upcomingCourseView)
                            showUpcomingCourses(data.upcomingCourseList, data.totalUpcomingCourse)
                        } else {
                            // With no upcoming courses the section is still shown, with the
                            // caption and the no-upcoming-courses message instead of a list.
                            if (data.upcomingCourseList.size == 0 || data.upcomingCourseList.isNullOrEmpty()) {
                                val upcomingCourseView: View = layoutInflater.inflate(
                                    R.layout.dashboard_item_upcoming_course_layout,
                                    null
                                )
                                dashboardBinding.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                                    .addView(upcomingCourseView)
                                // These lookups search the whole fragment view, not just the main
                                // layout, and take the first matching id.
                                dashboardBinding.findViewById<TextView>(R.id.upcomingCoursesCaption).visibility =
                                    View.VISIBLE
                                dashboardBinding.findViewById<TextView>(R.id.tvNoUpcomingCourses).text =
                                    labelMap["no_upcoming_courses"]
                                dashboardBinding.findViewById<TextView>(R.id.tvNoUpcomingCourses).visibility =
                                    View.VISIBLE
                            }
                        }
                    }
                    "My Leaderboard" -> {
                        Log.e("IT", i)
                        // For type "3", a null leaderboard list and an empty one both show the
                        // section with the not-part-of-leaderboard message.
                        if (data.leaderBoards != null && data.leaderBoards!!.size != 0) {
                            val leaderboardView: View = layoutInflater.inflate(
                                R.layout.dashboard_item_leaderboard_layout,
                                null
                            )
                            dashboardBinding.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                                .addView(leaderboardView)
                            dashboardBinding.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                                .findViewById<ConstraintLayout>(R.id.leaderBoardLayout).findViewById<TextInputLayout>(
                                R.id.edtSelectLeaderboardInputLayout
                            ).visibility = View.VISIBLE
                            dashboardBinding.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                                .findViewById<ConstraintLayout>(R.id.leaderBoardLayout).findViewById<TextInputLayout>(
                                R.id.edtSelectLeaderboardInputLayout
                            ).hint = labelMap["select"]
                            dashboardBinding.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                                .findViewById<ConstraintLayout>(R.id.leaderBoardLayout).findViewById<TextInputEditText>(
                                R.id.edtSelectLeaderboard
                            ).setText(data.leaderBoards?.get(0)?.leaderboardName)

                            setupLeaderBoard(
                                data.leaderBoards!!,
                                dashboardData.leaderboardList,
                                data.totalLeaderBoard
                            )
                        } else {
                            val leaderboardView: View = layoutInflater.inflate(
                                R.layout.dashboard_item_leaderboard_layout,
                                null
                            )
                            dashboardBinding.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                                .addView(leaderboardView)
                            dashboardBinding.findViewById<TextView>(R.id.tvNotPartOfLeaderboard).visibility =
                                View.VISIBLE
                            dashboardBinding.findViewById<TextView>(R.id.tvNotPartOfLeaderboard).text =
                                labelMap["no_leaderboard_for_u"]
                            dashboardBinding.findViewById<TextView>(R.id.LeaderBoardCaption).visibility =
                                View.VISIBLE
                        }
                    }
                    "Announcements" -> {
                        // Unlike upcoming courses and leaderboards, an empty announcement list
                        // adds no section and no message.
                        if (data.annoucementList.size != 0) {
                            val announcementView: View = layoutInflater.inflate(
                                R.layout.dashboard_item_annoucement_layout,
                                null
                            )
                            dashboardBinding.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                                .addView(announcementView)
                            renderAnnouncements(data.annoucementList, data.totalAnnoucement)
                        }
                    }
                    "Expiring Certificates" -> {
                        // Type "3" shows certificates when any own or team count is non-zero; the
                        // section is left out only when all six counts are zero.
                        if ((data.certificateCount.aboutToExpire == 0 && data.certificateCount.validCertificate == 0 && data.certificateCount.expired == 0) && (data.teamCertificateCount.aboutToExpire == 0 && data.teamCertificateCount.validCertificate == 0 && data.teamCertificateCount.expired == 0)){

                        } else {

                            val expiringCertificateView: View = layoutInflater.inflate(
                                R.layout.dashboard_item_expiring_certificate_layout,
                                null
                            )
                            dashboardBinding.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                                .addView(expiringCertificateView)

                            dashboardBinding.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                                .findViewById<ConstraintLayout>(R.id.expiringCertificateLayout).findViewById<ConstraintLayout>(R.id.expiringCertificateHeaderLayout).findViewById<ConstraintLayout>(R.id.cardViewExpiringCertificateHeaderLayout).background = Utils.changeColorDrawable(requireActivity(),Color.WHITE)
                             setupExpiringCertificateTitles()
                            updateExpiringCertificateCard(data.certificateCount,data.themeSettings)
                        }
                        // As with progress, these listeners are not attached when the certificate
                        // section was not added, because the ?. lookups find nothing.
                        dashboardBinding.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                            .findViewById<ConstraintLayout>(R.id.expiringCertificateLayout)?.findViewById<TextView>(
                            R.id.txtTeamExpiringCertificate
                        )?.setOnClickListener {
                            refreshTeamCertificates(data,this,it)
                        }
                        dashboardBinding.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                            .findViewById<ConstraintLayout>(R.id.expiringCertificateLayout)?.findViewById<TextView>(
                            R.id.txtExpiringCertificate
                        )?.setOnClickListener {
                            refreshCertificates(this,data,it)
                        }
                    }
                    "Team Course Completions" -> {
                        // No view is added in this branch, and its layout is not among those
                        // checked for the no-records message below.
                        loadTeamCourseCompletion()
                    }
                    else -> {

                    }
                }
            }
        } else {
            for (i in dashboardDisplaySections) {
                when (i) {
                    "My Learning" -> {
                        if (data.mycourseList.size != 0) {
                            val myLearningView: View = layoutInflater.inflate(
                                R.layout.dashboard_item_my_learning_layout,
                                null
                            )
                            dashboardBinding.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                                .addView(myLearningView)
                            showMyLearning(data.mycourseList, data.totalCourses)
                        }
                    }
                    "My Progress" -> {
                        // Other users see progress only for their own counts; team counts are not
                        // checked here.
                        if (data.myProgress.completed != "0" || data.myProgress.inProgress != "0" || data.myProgress.notCompleted != "0" || data.myProgress.notStarted != "0") {
                            dashboardBinding.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                                .addView(
                                    layoutInflater.inflate(
                                        R.layout.dashboard_item_progress_layout,
                                        null
                                    )
                                )
                            // Non-team users get a single tab: the team tab is hidden and the own
                            // tab gets the "my_progress" label.
                            dashboardBinding.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                                .findViewById<ConstraintLayout>(R.id.progressLayout).findViewById<TextView>(
                                R.id.txtTeamProgress
                            ).visibility = View.GONE
                            dashboardBinding.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                                .findViewById<ConstraintLayout>(R.id.progressLayout).findViewById<ConstraintLayout>(R.id.teamProgressHeaderLayout).visibility =
                                View.VISIBLE
                            dashboardBinding.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                                .findViewById<ConstraintLayout>(R.id.progressLayout).findViewById<TextView>(
                                R.id.txtMyProgress
                            ).text = labelMap["my_progress"]
                            updateMyProgress(data.myProgress,data.themeSettings)
                        }
                    }
                    "Upcoming Courses" -> {
                        if (data.upcomingCourseList.size != 0) {
                            val upcomingCourseView: View = layoutInflater.inflate(
                                R.layout.dashboard_item_upcoming_course_layout,
                                null
                            )
                            dashboardBinding.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                                .addView(upcomingCourseView)
                            showUpcomingCourses(data.upcomingCourseList, data.totalUpcomingCourse)
                        } else {
                            if (data.upcomingCourseList.size == 0) {
                                val upcomingCourseView: View = layoutInflater.inflate(
                                    R.layout.dashboard_item_upcoming_course_layout,
                                    null
                                )
                                dashboardBinding.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                                    .addView(upcomingCourseView)
                                dashboardBinding.findViewById<TextView>(R.id.upcomingCoursesCaption).visibility =
                                    View.VISIBLE
                                dashboardBinding.findViewById<TextView>(R.id.tvNoUpcomingCourses).text =
                                    labelMap["no_upcoming_courses"]
                                dashboardBinding.findViewById<TextView>(R.id.tvNoUpcomingCourses).visibility =
                                    View.VISIBLE
                            }
                        }
                    }
                    "My Leaderboard" -> {
                        // For other users a null leaderboard list adds no section at all; only an
                        // empty list shows the not-part-of-leaderboard message.
                        if (data?.leaderBoards != null) {
                            if (data?.leaderBoards!!.size != 0) {
                                val leaderboardView: View = layoutInflater.inflate(
                                    R.layout.dashboard_item_leaderboard_layout,
                                    null
                                )
                                dashboardBinding.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                                    .addView(leaderboardView)
                                dashboardBinding.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                                    .findViewById<ConstraintLayout>(R.id.leaderBoardLayout).findViewById<TextInputLayout>(
                                    R.id.edtSelectLeaderboardInputLayout
                                ).visibility = View.VISIBLE
                                dashboardBinding.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                                    .findViewById<ConstraintLayout>(R.id.leaderBoardLayout).findViewById<TextInputLayout>(
                                    R.id.edtSelectLeaderboardInputLayout
                                ).hint = labelMap["select"]
                                dashboardBinding.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                                    .findViewById<ConstraintLayout>(R.id.leaderBoardLayout).findViewById<TextInputEditText>(
                                    R.id.edtSelectLeaderboard
                                ).setText(data.leaderBoards?.get(0)?.leaderboardName)
                                setupLeaderBoard(
                                    data?.leaderBoards!!,
                                    dashboardData.leaderboardList,
                                    data.totalLeaderBoard
                                )
                            } else if (data?.leaderBoards!!.size == 0) {
                                val leaderboardView: View = layoutInflater.inflate(
                                    R.layout.dashboard_item_leaderboard_layout,
                                    null
                                )
                                dashboardBinding.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                                    .addView(leaderboardView)
                                dashboardBinding.findViewById<TextView>(R.id.tvNotPartOfLeaderboard).visibility =
                                    View.VISIBLE
                                dashboardBinding.findViewById<TextView>(R.id.tvNotPartOfLeaderboard).text =
                                    labelMap["no_leaderboard_for_u"]
                                dashboardBinding.findViewById<TextView>(R.id.LeaderBoardCaption).visibility =
                                    View.VISIBLE
                            }
                        }
                    }
                    "Announcements" -> {
                        if (data.annoucementList.size != 0) {
                            val announcementView: View = layoutInflater.inflate(
                                R.layout.dashboard_item_annoucement_layout,
                                null
                            )
                            dashboardBinding.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                                .addView(announcementView)
                            renderAnnouncements(data.annoucementList, data.totalAnnoucement)
                        }
                    }
                    "Expiring Certificates" -> {
                        // Other users see certificates only when one of their own three counts is
                        // non-zero.
                        if (data.certificateCount.aboutToExpire != 0 || data.certificateCount.validCertificate != 0 || data.certificateCount.expired != 0) {
                            val expiringCertificateView: View = layoutInflater.inflate(
                                R.layout.dashboard_item_expiring_certificate_layout,
                                null
                            )
                            dashboardBinding.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                                .addView(expiringCertificateView)

                            setupExpiringCertificateTitles()
                            // Non-team users get one certificate tab. The team tab is hidden, the
                            // own tab's background is tinted with the brand color, and its text is
                            // set to dark gray. The cast requires that background to be a
                            // GradientDrawable.
                            dashboardBinding.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                                .findViewById<ConstraintLayout>(R.id.expiringCertificateLayout).findViewById<ConstraintLayout>(R.id.expiringCertificateHeaderLayout).findViewById<ConstraintLayout>(R.id.cardViewExpiringCertificateHeaderLayout).findViewById<TextView>(
                                R.id.txtTeamExpiringCertificate
                            ).visibility = View.GONE
                            (dashboardBinding.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                                .findViewById<ConstraintLayout>(R.id.expiringCertificateLayout).findViewById<TextView>(
                                R.id.txtExpiringCertificate
                            ).background as GradientDrawable).setTint(getBrandColor())
                            dashboardBinding.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                                .findViewById<ConstraintLayout>(R.id.expiringCertificateLayout).findViewById<TextView>(
                                R.id.txtExpiringCertificate
                            ).setTextColor(ContextCompat.getColor(requireActivity(), R.color.amdp_dark_gray))

                            updateExpiringCertificateCard(data.certificateCount,data.themeSettings)
                        }
                    }
                    else -> {

                    }
                }
            }
        }

        // If none of the section layouts was added, the no-records message is shown; for type "3"
        // the certificate layout counts as content.
        if (userType == "3") {
            if (dashboardBinding.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                    .findViewById<ConstraintLayout>(R.id.progressLayout) == null && dashboardBinding.findViewById<LinearLayout>(
                    R.id.dashboardMainLayout
                )
                    .findViewById<ConstraintLayout>(R.id.upcomingCoursesLayout) == null && dashboardBinding.findViewById<LinearLayout>(
                    R.id.dashboardMainLayout
                )
                    .findViewById<ConstraintLayout>(R.id.announcementsLayout) == null && dashboardBinding.findViewById<LinearLayout>(
                    R.id.dashboardMainLayout
                )
                    .findViewById<ConstraintLayout>(R.id.leaderBoardLayout) == null && dashboardBinding.findViewById<LinearLayout>(
                    R.id.dashboardMainLayout
                )
                    .findViewById<ConstraintLayout>(R.id.expiringCertificateLayout) == null && dashboardBinding.findViewById<LinearLayout>(
                    R.id.dashboardMainLayout
                )
                    .findViewById<ConstraintLayout>(R.id.myLearningLayout) == null
            ) {

                dashboardBinding.findViewById<TextView>(R.id.txtNoRecordFound).text =
                    labelMap["no_records_found"]
                dashboardBinding.findViewById<TextView>(R.id.txtNoRecordFound).visibility =
                    View.VISIBLE

            }
        } else {
            // For other users the certificate layout is not among the checked layouts.
            if (dashboardBinding.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                    .findViewById<ConstraintLayout>(R.id.progressLayout) == null && dashboardBinding.findViewById<LinearLayout>(
                    R.id.dashboardMainLayout
                )
                    .findViewById<ConstraintLayout>(R.id.upcomingCoursesLayout) == null && dashboardBinding.findViewById<LinearLayout>(
                    R.id.dashboardMainLayout
                )
                    .findViewById<ConstraintLayout>(R.id.announcementsLayout) == null && dashboardBinding.findViewById<LinearLayout>(
                    R.id.dashboardMainLayout
                )
                    .findViewById<ConstraintLayout>(R.id.leaderBoardLayout) == null
                && dashboardBinding.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                    .findViewById<ConstraintLayout>(R.id.myLearningLayout) == null
            ) {
                dashboardBinding.findViewById<TextView>(R.id.txtNoRecordFound).text =
                    labelMap["no_records_found"]
                dashboardBinding.findViewById<TextView>(R.id.txtNoRecordFound).visibility =
                    View.VISIBLE

            }
        }

        // Returns as soon as any checked section is present. Otherwise execution falls through and
        // sets the no-records text again, with the same result as the check above.
        if (userType == "3") {
            if (dashboardBinding.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                    .findViewById<ConstraintLayout>(R.id.progressLayout) != null || dashboardBinding.findViewById<LinearLayout>(
                    R.id.dashboardMainLayout
                )
                    .findViewById<ConstraintLayout>(R.id.upcomingCoursesLayout) != null || dashboardBinding.findViewById<LinearLayout>(
                    R.id.dashboardMainLayout
                )
                    .findViewById<ConstraintLayout>(R.id.announcementsLayout) != null || dashboardBinding.findViewById<LinearLayout>(
                    R.id.dashboardMainLayout
                )
                    .findViewById<ConstraintLayout>(R.id.leaderBoardLayout) != null || dashboardBinding.findViewById<LinearLayout>(
                    R.id.dashboardMainLayout
                )
                    .findViewById<ConstraintLayout>(R.id.expiringCertificateLayout) != null || dashboardBinding.findViewById<LinearLayout>(
                    R.id.dashboardMainLayout
                )
                    .findViewById<ConstraintLayout>(R.id.myLearningLayout) != null
            ) {
                return
            }
        } else {
            if (dashboardBinding.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                    .findViewById<ConstraintLayout>(R.id.progressLayout) != null || dashboardBinding.findViewById<LinearLayout>(
                    R.id.dashboardMainLayout
                )
                    .findViewById<ConstraintLayout>(R.id.upcomingCoursesLayout) != null || dashboardBinding.findViewById<LinearLayout>(
                    R.id.dashboardMainLayout
                )
                    .findViewById<ConstraintLayout>(R.id.announcementsLayout) != null || dashboardBinding.findViewById<LinearLayout>(
                    R.id.dashboardMainLayout
                )
                    .findViewById<ConstraintLayout>(R.id.leaderBoardLayout) != null
                || dashboardBinding.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                    .findViewById<ConstraintLayout>(R.id.myLearningLayout) != null
            ) {
                return
            }
        }
        dashboardBinding.findViewById<TextView>(R.id.txtNoRecordFound).text =
            labelMap["no_records_found"]
        dashboardBinding.findViewById<TextView>(R.id.txtNoRecordFound).visibility =
            View.VISIBLE
    }
}
