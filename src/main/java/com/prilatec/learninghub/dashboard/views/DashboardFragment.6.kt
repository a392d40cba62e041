package com.prilatec.learninghub.dashboard.views

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.applandeo.materialcalendarview.CalendarView
import com.applandeo.materialcalendarview.EventDay
import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.ExpiringCertificateAdapter
import com.prilatec.learninghub.adapters.HorizontalCatalogCalendarAdapter
import com.prilatec.learninghub.adapters.ProgressAdapter
import com.prilatec.learninghub.announcements.views.AnnouncementActivity
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.globalsearch.views.GlobalSearchActivity
import com.prilatec.learninghub.models.dashboard.CatalogCalendarModel
import com.prilatec.learninghub.models.dashboard.CatalogCoursesModel
import com.prilatec.learninghub.mycourses.views.MyCoursesFragment
import com.prilatec.learninghub.navigation.views.NavigationActivity
import com.prilatec.learninghub.passport.views.MyLeaderboardActivity
import com.prilatec.learninghub.upcomingcourses.views.UpComingCourseActivity
import com.prilatec.learninghub.utils.DrawableUtils
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.marcohc.robotocalendar.RobotoCalendarView
import java.util.Calendar
import org.jetbrains.anko.startActivity

class DashboardFragment : Fragment(),AdapterView.OnItemSelectedListener, OnChartValueSelectedListener, ProgressAdapter.ProgressAdapterClickListener, ExpiringCertificateAdapter.ExpiringCertificateAdapterClickListener, RobotoCalendarView.RobotoCalendarListener {


    private var accentColor: Int? = null

    /**
     * Marks each course of currYear on the calendar and lists the courses that share the last
     * course's start. catalogCourse must be non-null or the !! throws. Each start and end must
     * begin with "yyyy-MM-dd" before a space, or the splits and toInt calls throw.
     */
    private fun initializeCatalogCalenderViews(
        myScheduleCalendar: CatalogCalendarModel,
        currYear: String,
        currMonth: String?,
    ) {
        val startDateList = ArrayList<CatalogCoursesModel>()
        // Courses that start on the same date as the last course, shown in the schedule list
        val sameDateCourseList = ArrayList<CatalogCoursesModel>()
        val eventDayList = ArrayList<EventDay>()
        var currentDate = Calendar.getInstance()
        Log.e("Current instance", currentDate.toString())
        currentDate.add(Calendar.DATE, 13)

        Log.e("start", myScheduleCalendar.catalogCourse.toString())

        var date: String? = null
        // Same as a non-empty check: an empty list gives indices 0..-1, so both loops are skipped
        // and the schedule views are hidden below.
        if (myScheduleCalendar.catalogCourse!!.indices.first <= myScheduleCalendar.catalogCourse!!.indices.last) {
            for (a in myScheduleCalendar.catalogCourse!!.indices.first..myScheduleCalendar.catalogCourse!!.indices.last) {
                val start = myScheduleCalendar.catalogCourse?.get(a)?.start.toString()
                val end = myScheduleCalendar.catalogCourse!![a].end.toString()
                // Text before the first space is split on "-" into year, month and day, so
                // "yyyy-03-dd hh:mm" gives ["yyyy", "03", "dd"].
                val dateArray1 = start.split(" ")
                val dateArray2 = dateArray1[0].split("-")
                val dateArray3 = end.split(" ")
                val dateArray4 = dateArray3[0].split("-")
                startDateList.add(myScheduleCalendar.catalogCourse!![a])
                // Compares the whole split start and end, time included, so only identical strings
                // count as a one-day course. Otherwise the end date and the start date both get a
                // dot.
                if (dateArray1 == dateArray3) {
                    // A new Calendar is made before each date so every EventDay gets its own
                    // instance.
                    currentDate = Calendar.getInstance()
                    // Calendar months are zero-based, so month "03" is set as 2.
                    currentDate[dateArray2[0].toInt(), dateArray2[1].toInt() - 1] = dateArray2[2].toInt()
                    Log.e("startDateArray year :", dateArray2[0])
                    Log.e("startDateArray month :", dateArray2[1])
                    // currMonth is compared zero-based here, so "2" matches "03". A null currMonth
                    // never moves the calendar, and non-numeric text makes toInt throw.
                    if ((currYear == dateArray2[0]) && (currMonth != null && (currMonth.toInt() == dateArray2[1].toInt() - 1)))
                        requireView().findViewById<CalendarView>(R.id.calendarView)
                            .setDate(currentDate)

                    if (currYear == dateArray2[0])
                        eventDayList.add(
                            EventDay(
                                currentDate,
                                DrawableUtils.getSingleCalendarDots(
                                    activity as BaseActivity,
                                    myScheduleCalendar.catalogCourse!![a].type.toString()
                                )
                            )
                        )
                } else {
                    currentDate = Calendar.getInstance()
                    currentDate[dateArray4[0].toInt(), dateArray4[1].toInt() - 1] = dateArray4[2].toInt()
                    if ((currYear == dateArray4[0]) && (currMonth != null && (currMonth.toInt() == dateArray4[1].toInt() - 1)))
                        requireView().findViewById<CalendarView>(R.id.calendarView)
                            .setDate(currentDate)

                    // The end-date dot is gated on the start year, not the end year.
                    if (currYear == dateArray2[0])
                        eventDayList.add(
                            EventDay(
                                currentDate,
                                DrawableUtils.getSingleCalendarDots(
                                    activity as BaseActivity,
                                    myScheduleCalendar.catalogCourse!![a].type.toString()
                                )
                            )
                        )
                    currentDate = Calendar.getInstance()
                    currentDate[dateArray2[0].toInt(), dateArray2[1].toInt() - 1] = dateArray2[2].toInt()
                    if ((currYear == dateArray2[0]) && (currMonth != null && (currMonth.toInt() == dateArray2[1].toInt() - 1)))
                        requireView().findViewById<CalendarView>(R.id.calendarView)
                            .setDate(currentDate)

                    if (currYear == dateArray2[0])
                        eventDayList.add(
                            EventDay(
                                currentDate,
                                DrawableUtils.getSingleCalendarDots(
                                    activity as BaseActivity,
                                    myScheduleCalendar.catalogCourse!![a].type.toString()
                                )
                            )
                        )
                }
                // After the loop, date and txtMyScheduleDate hold the last course's values.
                date = start
                requireView().findViewById<TextView>(R.id.txtMyScheduleDate).text =
                    myScheduleCalendar.catalogCourse?.get(a)?.startDate.toString()
                requireView().findViewById<View>(R.id.divider2).visibility = View.VISIBLE
            }
        }

        if (myScheduleCalendar.catalogCourse!!.indices.first <= myScheduleCalendar.catalogCourse!!.indices.last) {
            for (a in myScheduleCalendar.catalogCourse!!.indices.first..myScheduleCalendar.catalogCourse!!.indices.last) {
                // startDateList has the same items in the same order as catalogCourse, so index a
                // lines up. This keeps every course whose start text equals the last course's
                // start.
                if (date == startDateList[a].start) {
                    sameDateCourseList.add(myScheduleCalendar.catalogCourse!![a])
                }
            }
        }
        if (sameDateCourseList.size > 0) {

            if (sameDateCourseList.indices.first <= sameDateCourseList.indices.last) {
                for (a in sameDateCourseList.indices.first..sameDateCourseList.indices.last) {
                    // Visibility is overwritten for each course, so the last course decides. The
                    // month text is compared as a string with no offset, so "03" does not equal
                    // "3".
                    if (sameDateCourseList[a].start!!.split(" ")[0].split("-")[1] == currMonth) {
                        requireView().findViewById<TextView>(R.id.txtMyScheduleDate).visibility =
                            View.VISIBLE
                        requireView().findViewById<RecyclerView>(R.id.myScheduleRecyclerView).visibility =
                            View.VISIBLE
                    } else {
                        requireView().findViewById<TextView>(R.id.txtMyScheduleDate).visibility =
                            View.GONE
                        requireView().findViewById<RecyclerView>(R.id.myScheduleRecyclerView).visibility =
                            View.GONE
                    }
                }
            }
        } else {
            requireView().findViewById<TextView>(R.id.txtMyScheduleDate).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.myScheduleRecyclerView).visibility =
                View.GONE
        }

        requireView().findViewById<ConstraintLayout>(R.id.calendarMainLayout)
            .findViewById<ConstraintLayout>(R.id.calenderLayout)
            .findViewById<ConstraintLayout>(R.id.myScheduleDetailLayout)
            .findViewById<RecyclerView>(R.id.myScheduleRecyclerView).layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<ConstraintLayout>(R.id.calendarMainLayout)
            .findViewById<ConstraintLayout>(R.id.calenderLayout)
            .findViewById<ConstraintLayout>(R.id.myScheduleDetailLayout)
            .findViewById<RecyclerView>(R.id.myScheduleRecyclerView).adapter =
            HorizontalCatalogCalendarAdapter(requireActivity(), sameDateCourseList)
        requireView().findViewById<CalendarView>(R.id.calendarView).setEvents(eventDayList)
        // The click listener gets the same sameDateCourseList instance built above.
        requireView().findViewById<CalendarView>(R.id.calendarView)
            .setOnDayClickListener(
                CatalogCalendarDayClickListener(
                    sameDateCourseList,
                    myScheduleCalendar,
                    this@DashboardFragment,
                    currMonth
                )
            )
    }


    private fun setSeeAllClickListeners() {
        // With safe calls, a section missing from the layout gets no listener and nothing fails.
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout)
            .findViewById<ConstraintLayout>(R.id.upcomingCoursesLayout)?.
            findViewById<TextView>(R.id.upcomingCoursesSeeAllTextView)?.setOnClickListener {
            startActivity(Intent(activity, UpComingCourseActivity::class.java))
            // 0 means no enter animation, and the dashboard slides out to the left.
            activity?.overridePendingTransition(0, R.anim.fab_slide_out_to_left)
        }
        // The host must be a NavigationActivity, or the cast throws.
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout)
            .findViewById<ConstraintLayout>(R.id.myLearningLayout)?.
            findViewById<TextView>(R.id.myLearningSeeAllTextView)?.setOnClickListener {
            (activity as NavigationActivity).supportFragmentManager
                .beginTransaction().replace(
                    R.id.fragmentContainer,
                    MyCoursesFragment(),
                    "MyCourses"
                ).commit()
            // The listener is told the same "MyCourses" tag used for the transaction. If no
            // listener is attached, nothing is notified.
            attachedListener?.onLearningWidgetClicked("MyCourses")
            (activity as NavigationActivity).findViewById<View>(R.id.toolbar).
            findViewById<TextView>(R.id.txtHeaderTitle).text = labelMap["my_courses"]
        }
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout)
            .findViewById<ConstraintLayout>(R.id.announcementsLayout)?.
            findViewById<TextView>(R.id.announcementSeeAllTextView)?.setOnClickListener {
            startActivity(Intent(activity, AnnouncementActivity::class.java))
            activity?.overridePendingTransition(0, R.anim.fab_slide_out_to_left)
        }


        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout)
            .findViewById<ConstraintLayout>(R.id.leaderBoardLayout)?.
            findViewById<TextView>(R.id.leaderBoardSeeAllTextView)?.setOnClickListener {
            startActivity(Intent(activity, MyLeaderboardActivity::class.java))
            activity?.overridePendingTransition(0, R.anim.fab_slide_out_to_left)
        }
    }


    private fun setupHeader() {

        (activity as NavigationActivity).updateLoginHistory()

        // accentColor must be set by now, or the !! below throws.
        loadThemeColors()

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .setColorSchemeColors(accentColor!!)

        // Saved search parameters are dropped each time the dashboard header is set up.
        SharedPreferenceUtil.remove("catalog_search_params")
        SharedPreferenceUtil.remove("course_search_params")
        requireView().findViewById<TextInputLayout>(R.id.edtGlobalSearchInputLayout).visibility =
            View.VISIBLE

        requireView().findViewById<TextInputEditText>(R.id.edtGlobalSearch).setOnClickListener {
            requireActivity().startActivity<GlobalSearchActivity>()
        }

        observeDashboardData()




        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .setOnRefreshListener {
                // Refreshes only while the spinner is showing.
                if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing) {
                    updateLoginHistory()
                    refreshDashboard()
                }

            }

        requireView().findViewById<TextView>(R.id.txtMySchedule).setOnClickListener {
            styleScheduleTabs()
        }

        requireView().findViewById<TextView>(R.id.txtCatalog).setOnClickListener {
            applyButtonStyles()
        }
    }



    /**
     * Lets the host react when the My Learning "see all" link swaps in the courses screen.
     */
    interface DashboardFragmentAttachedListener {
        fun onLearningWidgetClicked(title: String)
    }


    private var attachedListener: DashboardFragmentAttachedListener? = null


}
