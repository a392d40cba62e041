package com.prilatec.learninghub.dashboard.views

import android.os.Build
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.DashboardLeaderboardAdapter
import com.prilatec.learninghub.adapters.ExpiringCertificateAdapter
import com.prilatec.learninghub.adapters.ProgressAdapter
import com.prilatec.learninghub.adapters.UpComingCourseAdapter
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.dashboard.viewmodels.DashboardViewModel
import com.prilatec.learninghub.models.dashboard.CatalogCalendarModel
import com.prilatec.learninghub.models.dashboard.DashboardLeaderboard
import com.prilatec.learninghub.models.dashboard.MyScheduleCalendarModel
import com.prilatec.learninghub.models.leaderboard.MyLeaderBoardsRanking
import com.prilatec.learninghub.models.loginhistory.LoginHistory
import com.prilatec.learninghub.models.upcommingcourse.Course
import com.prilatec.learninghub.navigation.views.NavigationActivity
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.isInternetAvailable
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.marcohc.robotocalendar.RobotoCalendarView
import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Dashboard screen showing upcoming courses, leaderboards, and the schedule and catalog calendars.
 * Header text and captions come from labelMap.
 */
class DashboardFragment : Fragment(), AdapterView.OnItemSelectedListener,
    OnChartValueSelectedListener,
    ProgressAdapter.ProgressAdapterClickListener,
    ExpiringCertificateAdapter.ExpiringCertificateAdapterClickListener,
    RobotoCalendarView.RobotoCalendarListener {

    private var accentColor: Int? = null
    private lateinit var dashboardViewModel: DashboardViewModel
    lateinit var labelMap: HashMap<String, String>

    private var leaderboardList: ArrayList<DashboardLeaderboard> = ArrayList()
    private var upcomingCourses: ArrayList<Course> = ArrayList()
    private var myScheduleCalendar: MyScheduleCalendarModel? = null
    private var catalogCalendar: CatalogCalendarModel? = null

    private fun onCatalogCalendarResult(currYear: String,
                                        currMonth: String, catalogCalendar: CatalogCalendarModel?) {
        // Stops the refresh spinner before the result is checked, so it also stops on failure.
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false;
        Log.e("view model called", "view model called")
        // A result whose status is not true is ignored and nothing is shown.
        if (catalogCalendar != null) {
            if (catalogCalendar.status == true) {
                this@DashboardFragment.catalogCalendar = catalogCalendar
                initializeCatalogCalendarViews(catalogCalendar, currYear, currMonth)
            }
        } else {
            // A null result with a working connection is treated as a service outage: a toast is
            // shown and the host activity is closed. With no connection nothing happens.
            if (isInternetAvailable(activity as BaseActivity)) {
                Toast.makeText(
                    activity as BaseActivity,
                    labelMap["the_service_is_currently_not_available"],
                    Toast.LENGTH_SHORT
                ).show()
                (activity as BaseActivity).finish()
            }
        }
    }

    private fun showUpcomingCourses(
        upcomingCourseList: ArrayList<Course>,
        totalUpcomingCourse: Int
    ) {

        Log.e("UP Coming 1956", upcomingCourseList.toString())
        if (upcomingCourseList.isNotEmpty()) {
            view!!.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                .findViewById<ConstraintLayout>(R.id.upcomingCoursesLayout)
                .findViewById<TextView>(R.id.upcomingCoursesCaption)
                .visibility = View.VISIBLE
            Log.e("UP Coming", upcomingCourseList.toString())
            view!!.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                .findViewById<ConstraintLayout>(R.id.upcomingCoursesLayout)
                .findViewById<ConstraintLayout>(R.id.upcomingCoursesLayout)
                .visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                .findViewById<ConstraintLayout>(R.id.upcomingCoursesLayout)
                .findViewById<TextView>(R.id.upcomingCoursesCaption)
                .text = labelMap["upcoming_courses"]
        } else {
            view!!.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                .findViewById<ConstraintLayout>(R.id.upcomingCoursesLayout)
                ?.findViewById<ConstraintLayout>(R.id.upcomingCoursesLayout)?.visibility =
                View.GONE
        }
        // Filled before the "see all" item is added, so it holds only real courses. It is appended
        // to and never cleared here, so repeated calls accumulate entries.
        upcomingCourses.addAll(upcomingCourseList)
        // Extra trailing item that shows the "see all" entry
        if (totalUpcomingCourse >= 5) {
            upcomingCourseList.add(
                Course(
                    addSeeAllView = true
                )
            )
        }
        view!!.findViewById<LinearLayout>(R.id.dashboardMainLayout)
            .findViewById<ConstraintLayout>(R.id.upcomingCoursesLayout)
            .findViewById<RecyclerView>(R.id.upcomingRecyclerView)
            .layoutManager = LinearLayoutManager(
            activity,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        view!!.findViewById<LinearLayout>(R.id.dashboardMainLayout)
            .findViewById<ConstraintLayout>(R.id.upcomingCoursesLayout)
            .findViewById<RecyclerView>(R.id.upcomingRecyclerView)
            .adapter = UpComingCourseAdapter(
            requireActivity(),
            1,labelMap, upcomingCourseList, upcomingCourseListener
        )
    }

    /**
     * Requests the current month's schedule when myScheduleValue is true, otherwise the catalog
     * calendar.
     */
    private fun loadCurrentMonthCalendar(myScheduleValue: Boolean) {
        val calendar = Calendar.getInstance()
        // This is the number of days in the current month, such as 30 or 31. It becomes the end
        // day of the requested range.
        val currentMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        println("Today's Date = ${calendar.time}")
        Log.e("current month", " $currentMonth")
        // Calendar.MONTH and Calendar.YEAR are field index constants, not the current month and
        // year. Only the logs below use them.
        val cmonth = Calendar.MONTH
        val cyear = Calendar.YEAR
        Log.e("month", "$cmonth")
        Log.e("year", "$cyear")
        try {
            val sdf: java.text.DateFormat
            val currentDate: String
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Formats tomorrow's date, while the branch below API 26 formats today. On a
                // month's last day this branch takes year and month from the next month, but the
                // end day still comes from this month's day count.
                val dateTime = LocalDateTime.now().plusDays(1)
                val sdf1 = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.ENGLISH)
                currentDate = sdf1.format(dateTime)
                println(currentDate)
                Log.e("formatter ", currentDate)
                val date1 = currentDate.split("-")
                // Builds a full-month range from the first to the last day, e.g. "yyyy-MM-01" to
                // "yyyy-MM-30" for a 30-day month.
                val starDatme = date1[0] + "-" + date1[1] + "-01"
                val endDatme = date1[0] + "-" + date1[1] + "-" + currentMonth
                val cyear1 = date1[0]
                val cmonth1 = date1[1]
                if (myScheduleValue) {
                    observeMySchedule(starDatme, endDatme, cyear1, cmonth1)
                } else {
                    loadCatalogCalendar(starDatme, endDatme, cyear1, cmonth1)
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    Log.d("351line", "getCurrentDateTime: less than O")
                    sdf = SimpleDateFormat("yyyy-MM-dd")
                    currentDate = sdf.format(Date())
                    val date1 = currentDate.split("-")
                    val starDatme = date1[0] + "-" + date1[1] + "-01"
                    val endDatme = date1[0] + "-" + date1[1] + "-" + currentMonth
                    val cyear1 = date1[0]
                    val cmonth1 = date1[1]
                    if (myScheduleValue) {
                        observeMySchedule(starDatme, endDatme, cyear1, cmonth1)
                    } else {
                        loadCatalogCalendar(starDatme, endDatme, cyear1, cmonth1)
                    }
                } catch (e: Exception) {
                    Log.e("exception here", "375 line")
                }
            }
        } catch (ex: Exception) {
            Log.e("exception here", "380 line")
        }
    }

    private fun setupHeader()
    {
        accentColor = SharedPreferenceUtil.brandColor
        (activity as NavigationActivity).findViewById<View>(R.id.toolbar)
            .findViewById<TextView>(R.id.txtHeaderTitle).text = labelMap["dashboard"]
        view!!.findViewById<TextInputLayout>(R.id.edtGlobalSearchInputLayout).hint = labelMap["search"]
        view!!.findViewById<TextInputEditText>(R.id.edtGlobalSearch).setOnClickListener { it -> onSearchClicked(it) }
    }

    /**
     * leaderboardId is matched against each leaderboard's id as a string.
     */
    private fun showLeaderboard(leaderboardId: String) {
        val selectedLeaderboard = leaderboardList.find { it.id.toString() == leaderboardId }
        var leaderboard: List<MyLeaderBoardsRanking>? = null
        // Shows at most the first 5 rankings. toList copies the subList view so the adapter does
        // not hold a view into the model's list.
        if ((selectedLeaderboard?.myLeaderBoardsRanking?.size ?: 0) > 5) {
            leaderboard = selectedLeaderboard?.myLeaderBoardsRanking?.subList(0, 5)?.toList()
        } else {
            leaderboard = selectedLeaderboard?.myLeaderBoardsRanking
        }
        view!!.findViewById<LinearLayout>(R.id.dashboardMainLayout)
            .findViewById<ConstraintLayout>(R.id.leaderBoardLayout)
            .findViewById<RecyclerView>(R.id.leaderBoardRecyclerView).layoutManager = LinearLayoutManager(
            activity,
            LinearLayoutManager.HORIZONTAL,
            false
        )

        // The no-badge flag is read from the first leaderboard in the list, not from the selected
        // one. A value of 0 makes the adapter get true and shows the "no rank" text.
        if (leaderboardList[0].no_badge_for_me != 0) {
            view!!.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                .findViewById<ConstraintLayout>(R.id.leaderBoardLayout)
                .findViewById<RecyclerView>(R.id.leaderBoardRecyclerView).adapter = DashboardLeaderboardAdapter(requireActivity(), leaderboard!!,false)
            view!!.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                .findViewById<ConstraintLayout>(R.id.leaderBoardLayout)
                .findViewById<TextView>(R.id.txtNoRankForMe).visibility = View.GONE
        } else {
            view!!.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                .findViewById<ConstraintLayout>(R.id.leaderBoardLayout)
                .findViewById<RecyclerView>(R.id.leaderBoardRecyclerView).adapter = DashboardLeaderboardAdapter(requireActivity(), leaderboard!!,true)
            view!!.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                .findViewById<ConstraintLayout>(R.id.leaderBoardLayout)
                .findViewById<TextView>(R.id.txtNoRankForMe).visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.dashboardMainLayout)
                .findViewById<ConstraintLayout>(R.id.leaderBoardLayout)
                .findViewById<TextView>(R.id.txtNoRankForMe).text = labelMap["no_rank_for_you"].toString()
        }
    }

    private fun onSearchClicked(view: View) {
        Log.e("clicked","clicked on edittext")
    }

    /**
     * Loads the schedule for the given date range. cyear and cmonth are passed through so the
     * result is drawn for that month.
     */
    private fun observeMySchedule(
        startDate: String,
        endDate: String,
        cyear: String,
        cmonth: String
    ) {

        try {
            // The observer is bound to the activity's lifecycle, not the fragment's. Each call
            // adds another observer that stays active until the activity is destroyed.
            dashboardViewModel.myScheduleCalendar(startDate, endDate).observe(
                requireActivity(),
                Observer { myScheduleCalendar ->
                    onMyScheduleResult(cyear, cmonth, myScheduleCalendar)
                })
        } catch (ex: Exception) {
        }

    }

    /**
     * If login is not allowed, the user is logged out. A login value other than "0" does nothing.
     * A value of "0", or a status other than true, shows the server message in a dialog.
     */
    private fun onLoginHistoryResult(loginHistory: LoginHistory?) {
        if (loginHistory != null) {
            if (loginHistory.status == true) {
                if (!loginHistory.isLoginAllowed) {
                    confirmLogout()
                } else if (!loginHistory.login.equals("0")) {

                } else {
                    showInformativeDialog(loginHistory.message)

                }
            } else
                showInformativeDialog(loginHistory.message)
        } else {
            Toast.makeText(
                activity,
                labelMap["the_service_is_currently_not_available"],
                Toast.LENGTH_SHORT
            ).show()

        }
    }

    /**
     * Stores the accepted schedule and draws it for the month it was requested for, not for
     * whatever month is current when the result arrives.
     */
    private fun onMyScheduleResult(currentyear: String,
                                  currentmonth: String, myScheduleCalendar: MyScheduleCalendarModel?) {
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false;
        Log.e("view model called", "view model called")
        if (myScheduleCalendar != null) {
            if (myScheduleCalendar.status == true) {
                this@DashboardFragment.myScheduleCalendar = myScheduleCalendar
                initializeMyScheduleCalendarViews(myScheduleCalendar, currentyear, currentmonth)
            }
        } else {
            // Same rule as the catalog result: a null result while online closes the host
            // activity.
            if (isInternetAvailable(activity as BaseActivity)) {
                Toast.makeText(
                    activity as BaseActivity,
                    labelMap["the_service_is_currently_not_available"],
                    Toast.LENGTH_SHORT
                ).show()
                (activity as BaseActivity).finish()
            }
        }
    }
}
