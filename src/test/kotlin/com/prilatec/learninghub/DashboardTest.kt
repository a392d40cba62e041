/*
 * Robolectric tests that sign a user in, open the navigation shell and read the dashboard fragment
 * once its widgets exist. They check its lists, counts, pie chart, calendars and the screens it
 * opens. shellOf builds the shell from the intent StandIn.signedIn returns, and widgetsOf waits
 * for the DashboardFragment's widgets. row and rows force a layout so each list row is bound
 * before its text is read. Robolectric does not launch started activities, so a test takes the
 * intent from StandIn.nextStarted and builds that screen itself. tapDay pages the calendar with
 * its arrow buttons, then taps a cell in the matching month grid.
 */
package com.prilatec.learninghub

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.applandeo.materialcalendarview.CalendarView
import com.github.mikephil.charting.charts.PieChart
import com.prilatec.learninghub.adapters.HorizontalCalendarDetailAdapter
import com.prilatec.learninghub.adapters.HorizontalCatalogCalendarAdapter
import com.prilatec.learninghub.dashboard.views.DashboardFragment
import com.prilatec.learninghub.globalsearch.views.GlobalSearchActivity
import com.prilatec.learninghub.mycourses.views.CourseDetailsActivity
import com.prilatec.learninghub.mycourses.views.MyCoursesFragment
import com.prilatec.learninghub.myprogress.views.MyProgressActivity
import com.prilatec.learninghub.navigation.views.NavigationActivity
import com.prilatec.learninghub.upcomingcourses.views.UpComingCourseActivity
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import java.time.LocalDate
import java.util.Calendar
import java.util.Date

/** The dashboard's widgets, its calendars, the upcoming courses and the global search. */
@RunWith(RobolectricTestRunner::class)
class DashboardTest {

    @Before
    fun fresh() {
        StandIn.freshApp()
        StandIn.network(true)
    }

    /** A reply that came after the test would run in the next test's setup, on this test's screens. */
    @After
    fun settle() = StandIn.settled()

    /** The shell a user reaches by signing in. */
    private fun shellOf(user: String, password: String) =
        Robolectric.buildActivity(NavigationActivity::class.java, StandIn.signedIn(user, password)).setup()

    /** The shell's dashboard, once its widgets are filled. */
    private fun widgetsOf(shell: ActivityController<NavigationActivity>): View {
        // The cast throws if the container holds any fragment other than the dashboard, so this
        // only works on the first screen after sign-in.
        val dashboard = shell.get().supportFragmentManager.findFragmentById(R.id.fragmentContainer) as DashboardFragment
        // The fragment's view, or its widgets, can be missing at first, so this polls until
        // myLearningLayout can be found and only then returns requireView.
        StandIn.runUntil("the dashboard's widgets") { dashboard.view?.findViewById<View>(R.id.myLearningLayout) != null }
        return dashboard.requireView()
    }

    private fun dashboardOf(user: String, password: String) = widgetsOf(shellOf(user, password))

    /** The texts of a list's rows (null for a row without that view), each scrolled into view in turn. */
    private fun View.rows(list: Int, text: Int): List<String?> =
        (0 until findViewById<RecyclerView>(list).adapter!!.itemCount).map { row(list, it).findViewById<TextView>(text)?.text?.toString() }

    /**
     * scrollToPosition only asks for a scroll. The measure and layout that follow make the list
     * bind the row, so findViewHolderForAdapterPosition can return it; the !! throws if the row is
     * still unbound.
     */
    private fun View.row(list: Int, position: Int): View {
        val recycler = findViewById<RecyclerView>(list)
        recycler.scrollToPosition(position)
        // measure(0, 0) passes an unspecified spec of size 0 for both sides; the layout then gives
        // the list fixed bounds of 1000 by 2000.
        recycler.measure(0, 0); recycler.layout(0, 0, 1000, 2000)
        return recycler.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun theDashboardListsTheLearnersCoursesAndCountsAndSeeAllOpensMyCourses() {
        val shell = shellOf("learner", "Learn@123")
        val view = widgetsOf(shell)
        // Five of the six courses, then the see-all tile.
        assertEquals(listOf("Workplace Safety Basics", "Data Privacy Essentials", "Customer Service Skills",
            "Leadership Workshop", "Product Update Webinar", null), view.rows(R.id.myLearningRecyclerView, R.id.txtCourseName))
        // The four counts are not started, in progress, completed and not completed; 3 + 1 + 1 + 1
        // = 6, one for each of the learner's six courses.
        assertEquals(listOf("3", "1", "1", "1"), listOf(R.id.txtNotStartedValue, R.id.txtInProgressValue,
            R.id.txtCompletedValue, R.id.txtNotCompletedValue).map { view.text(it) })
        assertEquals(listOf("Leadership Workshop", "Product Update Webinar"), view.rows(R.id.upcomingRecyclerView, R.id.tvUpTitle))
        // Five of the seven announcements, then the see-all tile.
        assertEquals(listOf("Security policy update", "Office closed on Friday", "New catalog courses", "Learning week",
            "Survey results", null), view.rows(R.id.announcementRecyclerView, R.id.tvAnnounceTitle))
        assertEquals(listOf("Mark  Manager", "Ada  Achiever", "Lena  Learner", "Nina  Newuser"),
            view.rows(R.id.leaderBoardRecyclerView, R.id.tvLeader))

        // Position 5 is the see-all tile that follows the five course rows.
        view.row(R.id.myLearningRecyclerView, 5).performClick()
        StandIn.runUntil("my courses") {
            shell.get().supportFragmentManager.findFragmentById(R.id.fragmentContainer) is MyCoursesFragment
        }
        assertEquals("My courses", shell.get().findViewById<TextView>(R.id.txtHeaderTitle).text.toString())
    }

    @Test
    fun theNotCompletedSliceListsJustTheNotCompletedCourses() {
        val chart = dashboardOf("learner", "Learn@123").findViewById<PieChart>(R.id.graph)
        // A 600 by 600 layout puts the chart's centre at (300, 300).
        chart.layout(0, 0, 600, 600)
        // Counts 3, 1, 1, 1: the last sixth of the ring, clockwise from the top, is the not-completed slice.
        val (x, y) = 300f - 200f * 0.5f to 300f - 200f * 0.866f
        // A down and an up at the same point and time make a tap rather than a drag.
        val now = SystemClock.uptimeMillis()
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0))
        assertEquals(listOf("Fire Drill Procedures"), progressCourses())
    }

    @Test
    fun theNotCompletedLegendListsJustTheNotCompletedCourses() {
        dashboardOf("learner", "Learn@123").findViewById<View>(R.id.txtNotCompleted).performClick()
        assertEquals(listOf("Fire Drill Procedures"), progressCourses())
    }

    /** The courses that the My progress screen the dashboard opens lists. */
    private fun progressCourses(): List<String?> {
        // This is the intent the dashboard started; its component must name the My progress screen
        // before that screen is built from it.
        val intent = StandIn.nextStarted()
        assertEquals(MyProgressActivity::class.java.name, intent.component!!.className)
        val progress = Robolectric.buildActivity(MyProgressActivity::class.java, intent).setup().get()
        val list = progress.findViewById<RecyclerView>(R.id.recyclerViewMyCourses)
        // The adapter can be missing or empty at first, so a null adapter counts as zero rows.
        StandIn.runUntil("the courses") { (list.adapter?.itemCount ?: 0) > 0 }
        // The activity's content view serves as the root, so the View.rows helper can find the
        // list inside it.
        return progress.findViewById<View>(android.R.id.content).rows(R.id.recyclerViewMyCourses, R.id.txtGridCourseName)
    }

    @Test
    fun aLineManagerSeesTheTeamsProgressAndCompletions() {
        val shell = shellOf("manager", "Manage@123")
        // The user's type comes with the profile; the dashboard reads it as it fills again on return to it.
        StandIn.runUntil("the profile") { SharedPreferenceUtil.readString("user_type") == "3" }
        // pause then resume makes the dashboard fill again, now knowing the user type "3" read
        // from preferences.
        val view = widgetsOf(shell.pause().resume())
        StandIn.runUntil("the team's completions") { view.findViewById<View>(R.id.rvTeamCourseCompletion) != null }
        // The names carry three spaces here, where the learner's leaderboard rows carry two.
        assertEquals(listOf("Lena   Learner", "Nina   Newuser"), view.rows(R.id.rvTeamCourseCompletion, R.id.tvName))
        assertEquals(listOf("16%", "0%"), view.rows(R.id.rvTeamCourseCompletion, R.id.tvPercentage))
        // Before the team switch, the in-progress count reads 2.
        assertEquals("2", view.text(R.id.txtInProgressValue))
        view.findViewById<View>(R.id.txtTeamProgress).performClick()
        // After tapping txtTeamProgress the counts become 4, 1, 1 and 1, for a total of 7.
        assertEquals(listOf("4", "1", "1", "1"), listOf(R.id.txtNotStartedValue, R.id.txtInProgressValue,
            R.id.txtCompletedValue, R.id.txtNotCompletedValue).map { view.text(it) })
    }

    @Test
    fun aCatalogCalendarDayListsItsEvents() {
        val view = dashboardOf("learner", "Learn@123")
        // My schedule loads with the dashboard; a reply that came after the tap would fill the list again.
        StandIn.settled()
        // Switching to the catalog changes the schedule list's adapter type, which the wait below
        // detects.
        view.findViewById<View>(R.id.txtCatalog).performClick()
        val list = view.findViewById<RecyclerView>(R.id.myScheduleRecyclerView)
        StandIn.runUntil("the catalog calendar") { list.adapter is HorizontalCatalogCalendarAdapter }

        // The tap lists seven catalog events on the last day of 2027.
        tapDay(view.findViewById(R.id.calendarView), 2027, Calendar.DECEMBER, 31)
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals(listOf("Workplace Safety Basics", "Data Privacy Essentials", "Customer Service Skills",
            "New Starter Path", "Excel Essentials", "Security Awareness", "Project Management Pro"),
            view.rows(R.id.myScheduleRecyclerView, R.id.tvEventTitle))
        // Going from December 2027 to January 2027 gives 0 × 12 + 0 − 11 = −11 months, so tapDay
        // presses the previous arrow eleven times.
        tapDay(view.findViewById(R.id.calendarView), 2027, Calendar.JANUARY, 12)
        assertEquals(listOf("Leadership - January"), view.rows(R.id.myScheduleRecyclerView, R.id.tvEventTitle))
    }

    @Test
    fun aMyScheduleDayListsTheUsersSession() {
        // The dashboard asks for the month of tomorrow's date: the manager's booked session moves to that day.
        val day = LocalDate.now().plusDays(1)
        // This edits, in place, the first session of course 204 in the data StandIn.server serves,
        // before the manager signs in, so the dashboard's first request already sees the new
        // dates.
        val session = StandIn.server.data("courses.json").asJsonArray.map { it.asJsonObject }
            .single { it["id"].asString == "204" }["sessions"].asJsonArray[0].asJsonObject
        session.addProperty("start", "$day 09:00")
        session.addProperty("end", "$day 17:00")
        val view = dashboardOf("manager", "Manage@123")
        val list = view.findViewById<RecyclerView>(R.id.myScheduleRecyclerView)
        StandIn.runUntil("my schedule") { list.adapter is HorizontalCalendarDetailAdapter }

        // The 20th is tapped, or the 21st when the session falls on the 20th, so the chosen day is
        // a sessionless day in the same month and the list hides.
        tapDay(view.findViewById(R.id.calendarView), day.year, day.monthValue - 1, if (day.dayOfMonth == 20) 21 else 20)
        assertEquals(View.GONE, list.visibility)
        tapDay(view.findViewById(R.id.calendarView), day.year, day.monthValue - 1, day.dayOfMonth)
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals(listOf("Leadership - January"), view.rows(R.id.myScheduleRecyclerView, R.id.tvEventTitle))
    }

    /** Pages the calendar with its arrows to the month, then taps the day in that month's grid. */
    private fun tapDay(calendar: CalendarView, year: Int, month: Int, day: Int) {
        val page = calendar.currentPageDate
        // Calendar months run from 0, as the callers' monthValue − 1 shows. For example, from a
        // March 2025 page (month 2) to January 2027 (month 0): 2 × 12 + 0 − 2 = 22 forward
        // presses.
        val months = (year - page.get(Calendar.YEAR)) * 12 + month - page.get(Calendar.MONTH)
        repeat(Math.abs(months)) {
            calendar.findViewById<View>(if (months > 0) R.id.forwardButton else R.id.previousButton).performClick()
        }
        // The grids have no child views until they are measured and laid out, and getChildAt needs
        // those children.
        calendar.measure(0, 0); calendar.layout(0, 0, 1000, 1500)
        // More than one month grid can exist in the view tree. The cell at position 15 decides a
        // grid's month, so leading or trailing cells from neighbouring months do not.
        val grid = grids(calendar).first { g ->
            Calendar.getInstance().apply { time = g.getItemAtPosition(15) as Date }.get(Calendar.MONTH) == month
        }
        // Month and day must both match, so a same-numbered day shown from a neighbouring month is
        // skipped.
        val position = (0 until grid.count).first { i ->
            Calendar.getInstance().apply { time = grid.getItemAtPosition(i) as Date }
                .let { it.get(Calendar.MONTH) == month && it.get(Calendar.DAY_OF_MONTH) == day }
        }
        // Child index and adapter position are taken as equal, which holds while the whole grid is
        // laid out at once.
        grid.performItemClick(grid.getChildAt(position), position, position.toLong())
    }

    /**
     * A depth-first walk of the view tree that collects every GridView in order.
     */
    private fun grids(v: View): List<GridView> = when (v) {
        is GridView -> listOf(v)
        is android.view.ViewGroup -> (0 until v.childCount).flatMap { grids(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun theUpcomingListOpensACourse() {
        val view = dashboardOf("learner", "Learn@123")
        // The see-all link starts the upcoming-courses screen rather than switching fragments, so
        // the next started intent is read.
        view.findViewById<View>(R.id.upcomingCoursesSeeAllTextView).performClick()
        val intent = StandIn.nextStarted()
        assertEquals(UpComingCourseActivity::class.java.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(UpComingCourseActivity::class.java, intent).setup().get()
        val content = screen.findViewById<View>(android.R.id.content)
        StandIn.runUntil("the upcoming courses") { screen.findViewById<RecyclerView>(R.id.rvUpComing).adapter!!.itemCount > 0 }
        assertEquals(listOf("Leadership Workshop", "Product Update Webinar"), content.rows(R.id.rvUpComing, R.id.courseTitleTextView))

        // Row 1 is "Product Update Webinar", whose course id the intent must carry as "205".
        content.row(R.id.rvUpComing, 1).performClick()
        val course = StandIn.nextStarted()
        assertEquals(CourseDetailsActivity::class.java.name, course.component!!.className)
        assertEquals("205", course.getStringExtra(screen.getString(R.string.course_id)))
        val details = Robolectric.buildActivity(CourseDetailsActivity::class.java, course).setup().get()
        // The screen's own course name, beside the module list (whose rows have views of the same id).
        val header = details.findViewById<View>(R.id.recyclerViewLearningObject).parent as android.view.ViewGroup
        // Only direct children of the module list's parent are searched, so the same id inside the
        // list's rows is never matched.
        val name = (0 until header.childCount).map(header::getChildAt).first { it.id == R.id.txtCourseName } as TextView
        StandIn.runUntil("the course's name") { name.text == "Product Update Webinar" }
    }

    @Test
    fun theGlobalSearchFindsCoursesAndShowsWhenNothingMatches() {
        val view = dashboardOf("learner", "Learn@123")
        view.findViewById<View>(R.id.edtGlobalSearch).performClick()
        val intent = StandIn.nextStarted()
        assertEquals(GlobalSearchActivity::class.java.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(GlobalSearchActivity::class.java, intent).setup().get()
        val content = screen.findViewById<View>(android.R.id.content)
        val results = screen.findViewById<RecyclerView>(R.id.recyclerViewGlobalSearchResult)

        // Setting the text runs the search. Both results capitalise "Essentials", so matching
        // ignores case.
        screen.findViewById<EditText>(R.id.edtGlobalSearch).setText("essentials")
        StandIn.runUntil("the results") { results.adapter?.itemCount == 2 }
        assertEquals(listOf("Data Privacy Essentials", "Excel Essentials"), content.rows(R.id.recyclerViewGlobalSearchResult, R.id.txtCourseName))

        // A query that matches nothing shows txtNoRecordFound instead of rows.
        screen.findViewById<EditText>(R.id.edtGlobalSearch).setText("zzz")
        StandIn.runUntil("no results") { screen.findViewById<View>(R.id.txtNoRecordFound).visibility == View.VISIBLE }
        assertEquals("No records found", content.text(R.id.txtNoRecordFound))
    }
}
