/*
 * Drives the passport, leaderboard and progress screens under Robolectric against fixed server
 * data. fromDrawer signs in, waits for a drawer row by its heading, clicks it, and builds the
 * activity class named by the intent the shell started. texts and rows read a RecyclerView by
 * forcing a layout and pulling one TextView per row, so the assertions compare plain strings. The
 * tests read badges and certificates and open one as a PDF, switch leaderboards through the
 * spinner, check the no-rank message, and tap a pie slice that opens a course list.
 */
package com.prilatec.learninghub

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.PieChart
import com.prilatec.learninghub.commonactivities.OfflinePdfViewerActivity
import com.prilatec.learninghub.mycourses.views.MyCoursesFragment
import com.prilatec.learninghub.navigation.views.NavigationActivity
import com.prilatec.learninghub.passport.views.MyLeaderboardActivity
import com.prilatec.learninghub.passport.views.MyPassportActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** My passport, the leaderboard and my progress, opened from the shell's drawer. */
@RunWith(RobolectricTestRunner::class)
class PassportTest {

    @Before
    fun fresh() {
        StandIn.freshApp()
        StandIn.network(true)
    }

    /** A reply that came after the test would run in the next test's setup, on this test's screens. */
    @After
    fun settle() = StandIn.settled()

    /** Signs in, opens the drawer row [heading] and builds the screen that it starts. */
    private fun fromDrawer(user: String, password: String, heading: String): Activity {
        val shell = Robolectric.buildActivity(NavigationActivity::class.java, StandIn.signedIn(user, password)).setup().get()
        val drawer = shell.findViewById<RecyclerView>(R.id.navigationRecyclerView)
        // The headings are read again on each check; after the wait, indexOf turns the heading
        // into the adapter position to click.
        StandIn.runUntil("the drawer row $heading") { heading in texts(drawer, R.id.tvNavigation) }
        drawer.findViewHolderForAdapterPosition(texts(drawer, R.id.tvNavigation).indexOf(heading))!!
            .itemView.findViewById<View>(R.id.rowLayout).performClick()
        val intent = StandIn.nextStarted()
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(intent.component!!.className) as Class<AppCompatActivity>
        // visible() makes the window visible, so views are laid out with real sizes; the chart tap
        // below uses the chart's width and height.
        return Robolectric.buildActivity(screen, intent).setup().visible().get()
    }

    /** The texts of view [id] in each row of the list. */
    private fun texts(list: RecyclerView, id: Int): List<String> {
        // An UNSPECIFIED measure and an 8000-pixel-tall layout bind every row; the !! throws if a
        // row still has no view holder.
        list.measure(0, 0); list.layout(0, 0, 1000, 8000)
        // An adapter that is not set yet counts as zero rows, which gives an empty list instead of
        // a crash.
        return (0 until (list.adapter?.itemCount ?: 0)).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(id).text.toString()
        }
    }

    /**
     * Returns one list per row, holding the texts of the given ids in order. Each id is first read
     * as a column with texts, then the columns are transposed by index: ids (name, points) over
     * three rows give [[name0, points0], [name1, points1], [name2, points2]]. The first column
     * sets the row count.
     */
    private fun rows(screen: Activity, list: Int, vararg ids: Int): List<List<String>> {
        val view = screen.findViewById<RecyclerView>(list)
        val columns = ids.map { texts(view, it) }
        return columns[0].indices.map { row -> columns.map { it[row] } }
    }

    @Test
    fun thePassportListsTheUsersBadgesAndCertificates() {
        val passport = fromDrawer("achiever", "Achieve@1", "My passports")
        // Only the first column is polled while the badges load; the two-column read follows once
        // rows exist.
        StandIn.runUntil("the badges") { rows(passport, R.id.rvBadges, R.id.txtBadgeItem).isNotEmpty() }
        assertEquals(listOf(listOf("Getting started", "10"), listOf("First completion", "20"), listOf("Credit collector", "30")),
            rows(passport, R.id.rvBadges, R.id.txtBadgeItem, R.id.txtBadgesPoints))
        // 60 equals the sum of the three badge points listed above, 10 + 20 + 30.
        assertEquals("My points: 60", passport.findViewById<TextView>(R.id.tvMyPoints).text.toString())

        passport.findViewById<View>(R.id.tvCertificate).performClick()
        // The certificate list may not exist yet right after the tab click, so the null check
        // keeps the condition false rather than throwing.
        StandIn.runUntil("the certificates") { passport.findViewById<RecyclerView>(R.id.rvCertificates) != null &&
            rows(passport, R.id.rvCertificates, R.id.tvCourseName).isNotEmpty() }
        assertEquals(listOf(listOf("Workplace Safety Basics", "2026-01-20"),
            listOf("Data Privacy Essentials", "2026-02-20"), listOf("Excel Essentials", "2026-03-25")),
            rows(passport, R.id.rvCertificates, R.id.tvCourseName, R.id.tvCompletionDate))

        // Position 1 is the second certificate; its course name is what the PDF below must
        // mention.
        passport.findViewById<RecyclerView>(R.id.rvCertificates).findViewHolderForAdapterPosition(1)!!
            .itemView.findViewById<View>(R.id.tvView).performClick()
        val viewer = StandIn.nextStarted()
        assertEquals(OfflinePdfViewerActivity::class.java.name, viewer.component!!.className)
        // The "link" extra holds a local file path. The file must start with %PDF and name both
        // the user and the course at position 1.
        val pdf = File(viewer.getStringExtra("link")!!).readText()
        assertTrue(pdf.startsWith("%PDF") && "Ada Achiever" in pdf && "completed Data Privacy Essentials" in pdf)
    }

    @Test
    fun theDashboardsSeeAllOpensThePassportOnItsLeaderboard() {
        StandIn.signedIn("learner", "Learn@123")
        // The "From" extra set to "Dashboard" is the route under test: the certificate tab must be
        // gone and the leaderboard shown.
        val intent = Intent(RuntimeEnvironment.getApplication(), MyPassportActivity::class.java).putExtra("From", "Dashboard")
        val passport = Robolectric.buildActivity(MyPassportActivity::class.java, intent).setup().get()
        assertEquals(View.GONE, passport.findViewById<View>(R.id.tvCertificate).visibility)
        // rvLeaderboard may still be null; ?.let with == true turns a missing list into false, so
        // the wait goes on until the four rows are present.
        StandIn.runUntil("the ranking") { passport.findViewById<RecyclerView>(R.id.rvLeaderboard)?.let {
            texts(it, R.id.tvLeader).size == 4 } == true }
    }

    @Test
    fun theLeaderboardRanksTheUsersAndSwitchingLoadsAnother() {
        val board = fromDrawer("learner", "Learn@123", "My leaderboard")
        StandIn.runUntil("the ranking") { rows(board, R.id.rvLeaderboard, R.id.tvLeader).isNotEmpty() }
        // The expected names carry two spaces between first and last name, matching the row text
        // exactly; the two ties at 60 are asserted in a fixed order.
        assertEquals(listOf(listOf("Mark  Manager", "60"), listOf("Ada  Achiever", "60"), listOf("Lena  Learner", "45"),
            listOf("Nina  Newuser", "10")), rows(board, R.id.rvLeaderboard, R.id.tvLeader, R.id.tvLeaderPoints))
        assertEquals(View.GONE, board.findViewById<View>(R.id.tvNoRankForMe).visibility)

        // The spinner, given its leaderboards, selects the first on its own and loads it again: that reply comes first.
        StandIn.settled()
        // Index 1 picks the second leaderboard. Its ranking has three rows, so a size of 3 tells
        // it apart from the first board's four.
        board.findViewById<Spinner>(R.id.spLeaderboard).setSelection(1)
        StandIn.runUntil("the other ranking") { rows(board, R.id.rvLeaderboard, R.id.tvLeader).size == 3 }
        assertEquals(listOf(listOf("Ada  Achiever", "8"), listOf("Mark  Manager", "3"), listOf("Lena  Learner", "2")),
            rows(board, R.id.rvLeaderboard, R.id.tvLeader, R.id.tvLeaderPoints))
    }

    @Test
    fun aUserWithNoBadgeIsToldSo() {
        val intent = Intent(RuntimeEnvironment.getApplication(), MyLeaderboardActivity::class.java)
        // Sign-in happens before the activity is built, so the screen starts under this user.
        StandIn.signedIn("termsuser", "Terms@123")
        val board = Robolectric.buildActivity(MyLeaderboardActivity::class.java, intent).setup().get()
        StandIn.runUntil("the ranking") { rows(board, R.id.rvLeaderboard, R.id.tvLeader).isNotEmpty() }
        // This user has no badge, so the rank row stays empty and the message is shown with its
        // fixed text.
        assertEquals(View.VISIBLE, board.findViewById<View>(R.id.tvNoRankForMe).visibility)
        assertEquals("No rank for you", board.findViewById<TextView>(R.id.tvNoRankForMe).text.toString())
    }

    @Test
    fun myProgressCountsTheCoursesByStatusAndASliceListsThem() {
        val progress = fromDrawer("achiever", "Achieve@1", "My progress")
        val chart = progress.findViewById<PieChart>(R.id.pcMyProgress)
        StandIn.runUntil("the chart") { chart.data != null }
        // Four courses in all, labelled by status: 1 under "1", 3 under "2", and "0" and "4" at
        // zero. So 90 of the 360 degrees go to the first non-empty slice and 270 to the other.
        assertEquals(listOf("0" to 0f, "1" to 1f, "2" to 3f, "4" to 0f), chart.data.dataSet.entries.map { it.label to it.y })

        // The bottom of the pie lies in the completed slice (after a quarter for the one course in progress).
        val x = chart.width / 2f
        // Moves straight down from the centre by 0.35 of the chart's smaller side, which stays
        // inside a circle whose radius is at most half that side.
        val y = chart.height / 2f + Math.min(chart.width, chart.height) * 0.35f
        val now = SystemClock.uptimeMillis()
        // A DOWN and an UP at the same point and time make a tap, which the chart takes as a slice
        // selection.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0))
        // Kept as a lambda so each call looks up the newest MyCoursesFragment, the one the tap
        // added, rather than a stale reference.
        val list = { (progress as AppCompatActivity).supportFragmentManager.fragments.filterIsInstance<MyCoursesFragment>()
            .last().requireView().findViewById<RecyclerView>(R.id.recyclerViewMyCourses) }
        // Two fragments means the tap added a second one; its list must also have rows before the
        // titles are read.
        StandIn.runUntil("the completed courses") { (progress as AppCompatActivity).supportFragmentManager.fragments.size == 2 &&
            (list().adapter?.itemCount ?: 0) > 0 }
        // Latest enrolled first.
        assertEquals(listOf("Excel Essentials", "Data Privacy Essentials", "Workplace Safety Basics"),
            texts(list(), R.id.txtGridCourseName))
    }
}
