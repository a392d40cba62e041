/*
 * Drives the signed-in shell under Robolectric through the catalog, learning paths and classroom
 * sessions. It checks the screens, and through CourseDetailsViewModel it also checks what the
 * server then reports. Each test builds a NavigationActivity from the intent StandIn.signedIn
 * gives, then opens a screen from a drawer row. Because replies arrive asynchronously, it waits on
 * lists with StandIn.runUntil. Screens the app starts are read back with StandIn.nextStarted and
 * built by open, which first checks the intent's target class. The RecyclerView helpers read
 * course names from either the grid or the list row layout, so the same checks hold in both
 * display modes.
 */
package com.prilatec.learninghub

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prilatec.learninghub.catalog.views.CatalogDetailsActivity
import com.prilatec.learninghub.classroom.view.CourseSessionDetailActivity
import com.prilatec.learninghub.classroom.view.MyCoursesSessionDetailActivity
import com.prilatec.learninghub.learningpath.view.LearningPathDetailActivity
import com.prilatec.learninghub.models.coursedetails.CourseDetails
import com.prilatec.learninghub.mycourses.viewmodels.CourseDetailsViewModel
import com.prilatec.learninghub.mycourses.views.CourseDetailsActivity
import com.prilatec.learninghub.navigation.views.NavigationActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The catalog, learning paths and classroom sessions, reached from the shell after signing in. */
@RunWith(RobolectricTestRunner::class)
class CatalogTest {

    /**
     * Every test begins from StandIn.freshApp with the network reported as up.
     */
    @Before
    fun fresh() {
        StandIn.freshApp()
        StandIn.network(true)
    }

    /** A reply that came after the test would run in the next test's setup, on this test's screens. */
    @After
    fun settle() = StandIn.settled()

    /**
     * Builds the shell from the intent that StandIn.signedIn returns for these credentials and
     * runs it through setup, so its first requests start at once.
     */
    private fun shellOf(user: String, password: String): NavigationActivity =
        Robolectric.buildActivity(NavigationActivity::class.java, StandIn.signedIn(user, password)).setup().get()

    /** The list's rows, laid out. */
    private fun RecyclerView.rows(): List<View> {
        // Measures at exactly 1080 by 10000 and lays out at that size, so RecyclerView binds
        // holders for the rows that fit; rows past that height get none.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 10000)
        // Rows without a bound holder are dropped by mapNotNull, so the result can be shorter than
        // itemCount; a null adapter gives an empty list.
        return (0 until (adapter?.itemCount ?: 0)).mapNotNull { findViewHolderForAdapterPosition(it)?.itemView }
    }

    /** The first of the views (grid or list row ids) that the row holds. */
    private fun <T : View> View.either(vararg ids: Int): T = ids.asList().firstNotNullOf { findViewById<T>(it) }

    /**
     * Reads each row's name from whichever of the given TextView ids it holds; either throws
     * NoSuchElementException if a row holds none of them.
     */
    private fun RecyclerView.names(vararg ids: Int) = rows().map { it.either<TextView>(*ids).text.toString() }

    /**
     * Takes the grid row's name id or the list row's name id, so one check covers both layouts.
     */
    private fun RecyclerView.courses() = names(R.id.txtCourseName, R.id.txtCourseNameCatalogListView)

    /**
     * Indices from rows() and courses() line up because both come from the same laid-out rows; a
     * missing name gives indexOf -1 and the lookup throws.
     */
    private fun RecyclerView.row(name: String) = rows()[courses().indexOf(name)]

    /**
     * The check ignores order but not count: the sorted names must equal the sorted expected
     * names, so an extra or duplicated row keeps the wait going.
     */
    private fun RecyclerView.showsOnly(vararg names: String) =
        StandIn.runUntil("the list ${names.toList()}") { courses().sorted() == names.sorted() }

    /** The list of the screen that the drawer's row [heading] shows. */
    private fun NavigationActivity.fromDrawer(heading: String, list: Int): RecyclerView {
        // The drawer's headings appear only after it is filled, so the code waits for the heading
        // before clicking that row's rowLayout.
        val drawer = findViewById<RecyclerView>(R.id.navigationRecyclerView)
        StandIn.runUntil("the drawer's $heading row") { drawer.names(R.id.tvNavigation).contains(heading) }
        drawer.rows()[drawer.names(R.id.tvNavigation).indexOf(heading)].findViewById<View>(R.id.rowLayout).performClick()
        // The chosen screen's list shows up asynchronously, so its id is looked up again until it
        // exists.
        StandIn.runUntil(heading) { findViewById<RecyclerView>(list) != null }
        return findViewById(list)
    }

    private fun NavigationActivity.catalog() = fromDrawer("Catalog", R.id.recyclerViewCatalog)

    /** My courses' course [name] opens its screen, whose session row opens the session screen. */
    private fun NavigationActivity.sessionOf(name: String): CourseSessionDetailActivity {
        // Reaches the session screen in three hops: the course's row in my courses, the course
        // details started from it, then the first learning-object row's imgMyLearning icon.
        val mine = fromDrawer("My courses", R.id.recyclerViewMyCourses)
        StandIn.runUntil("my course $name") { name in mine.names(R.id.txtGridCourseName) }
        mine.rows()[mine.names(R.id.txtGridCourseName).indexOf(name)].performClick()
        val course = open(CourseDetailsActivity::class.java, StandIn.nextStarted())
        val modules = course.findViewById<RecyclerView>(R.id.recyclerViewLearningObject)
        StandIn.runUntil("the session row") { modules.rows().isNotEmpty() }
        modules.rows()[0].findViewById<View>(R.id.imgMyLearning).performClick()
        return open(MyCoursesSessionDetailActivity::class.java, StandIn.nextStarted())
    }

    /**
     * Asserts the intent targets type before building it, so a wrong route fails here with both
     * class names rather than later on a missing view.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent): T {
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * The four entries the learner's catalog must hold; tests compare them sorted, so their order
     * here does not matter.
     */
    private val learnerCatalog = arrayOf("New Starter Path", "Excel Essentials", "Security Awareness", "Project Management Pro")

    @Test
    fun theCatalogListsItsCoursesAndASearchNarrowsThem() {
        val shell = shellOf("learner", "Learn@123")
        val catalog = shell.catalog()
        catalog.showsOnly(*learnerCatalog)
        // Sort opens a dialog whose radio buttons must reorder the rows exactly. A to Z gives
        // Excel Essentials, New Starter Path, Project Management Pro, Security Awareness, and Z to
        // A gives the reverse.
        shell.findViewById<View>(R.id.txtSort).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.rdoAToZ).performClick()
        StandIn.runUntil("the catalog from A to Z") { catalog.courses() == learnerCatalog.sorted() }
        shell.findViewById<View>(R.id.txtSort).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.rdoZToA).performClick()
        StandIn.runUntil("the catalog from Z to A") { catalog.courses() == learnerCatalog.sortedDescending() }
        // Search is opened before text goes into edtSearch; lower-case excel must narrow the list
        // to Excel Essentials alone.
        shell.findViewById<View>(R.id.txtSearch).performClick()
        shell.findViewById<TextView>(R.id.edtSearch).text = "excel"
        catalog.showsOnly("Excel Essentials")
    }

    @Test
    fun switchingBetweenGridAndListShowsEachCourseOnce() {
        val shell = shellOf("learner", "Learn@123")
        val catalog = shell.catalog()
        catalog.showsOnly(*learnerCatalog)
        // Toggles between grid and list. After everything settles, the list is fetched again by id
        // instead of reusing catalog, and it must hold each course exactly once.
        shell.findViewById<View>(R.id.txtListViewGridView).performClick()
        StandIn.settled()
        assertEquals(learnerCatalog.sorted(), shell.findViewById<RecyclerView>(R.id.recyclerViewCatalog).courses().sorted())
    }

    @Test
    fun enrollingFromTheDetailsPutsTheCourseAmongMyCourses() {
        val catalog = shellOf("learner", "Learn@123").catalog()
        catalog.showsOnly(*learnerCatalog)
        // Tapping the row's image, not its enrol text, opens the details screen; either picks the
        // grid or the list image.
        catalog.row("Excel Essentials").either<View>(R.id.imgCatalog, R.id.imgCatalogListView).performClick()
        val detailsIntent = StandIn.nextStarted()
        val details = open(CatalogDetailsActivity::class.java, detailsIntent)
        val button = details.findViewById<TextView>(R.id.btnCourse)
        // The button text arrives with the details reply, so the click waits for Self assign.
        StandIn.runUntil("the self-assign button") { button.text == "Self assign" }
        button.performClick()
        StandIn.runUntil("the details to close") { details.isFinishing }
        // Opened again, the course is the user's own: the app goes on to my courses.
        open(CatalogDetailsActivity::class.java, detailsIntent)
        // Reopened with the same intent, the details screen routes straight on to the shell with
        // learning fragment as the fragment to load.
        val mine = StandIn.nextStarted()
        assertEquals(NavigationActivity::class.java.name, mine.component!!.className)
        assertEquals("learning fragment", mine.getStringExtra("load fragment"))
    }

    @Test
    fun aPaidCourseOffersOnlyItsBuyNowNote() {
        val catalog = shellOf("learner", "Learn@123").catalog()
        catalog.showsOnly(*learnerCatalog)
        catalog.row("Project Management Pro").either<View>(R.id.imgCatalog, R.id.imgCatalogListView).performClick()
        val details = open(CatalogDetailsActivity::class.java, StandIn.nextStarted())
        val button = details.findViewById<TextView>(R.id.btnCourse)
        // A paid course's button reads Buy now; the tap must show the note and leave the details
        // screen open.
        StandIn.runUntil("the buy-now button") { button.text == "Buy now" }
        button.performClick()
        // Searches every shown dialog for the note's message, not only the latest one.
        assertTrue(ShadowDialog.getShownDialogs().any {
            it.findViewById<TextView>(android.R.id.message)?.text.toString() == "Note for app buy now"
        })
        assertTrue(!details.isFinishing)
    }

    @Test
    fun aWrongSubscriptionCodeIsRefusedAndTheRightOneEnrols() {
        val catalog = shellOf("learner", "Learn@123").catalog()
        catalog.showsOnly(*learnerCatalog)
        // Security Awareness shows Request as its enrol text, and tapping it opens a dialog asking
        // for a subscription code.
        val request = catalog.row("Security Awareness").either<TextView>(R.id.txtEnroll, R.id.txtEnrollCatalogListView)
        assertEquals("Request", request.text.toString())
        request.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // The first code is refused with a toast and the dialog stays open for another try; the
        // second code enrols the user, and the course then drops out of the catalog.
        dialog.findViewById<TextView>(R.id.etSubScription).text = "SEC-1999"
        dialog.findViewById<View>(R.id.tvPESubmit).performClick()
        StandIn.toastShows("The subscription code is not valid.")
        assertTrue(dialog.isShowing)
        dialog.findViewById<TextView>(R.id.etSubScription).text = "SEC-2026"
        dialog.findViewById<View>(R.id.tvPESubmit).performClick()
        StandIn.toastShows("You have been enrolled in the course.")
        catalog.showsOnly("New Starter Path", "Excel Essentials", "Project Management Pro")
    }

    @Test
    fun anEnrolledLearningPathShowsItsCoursesAndOneOpens() {
        // The shell is built here only to sign the manager in; the path screen is then built
        // directly from an intent.
        shellOf("manager", "Manage@123")
        // As my courses opens a learning path.
        val intent = Intent(RuntimeEnvironment.getApplication(), LearningPathDetailActivity::class.java)
            .putExtra("courseId", "206").putExtra("course state", "enrolled")
        val path = open(LearningPathDetailActivity::class.java, intent)
        val courses = path.findViewById<RecyclerView>(R.id.recyclerViewLPCourses)
        courses.showsOnly("Workplace Safety Basics", "Data Privacy Essentials")
        // Tapping a course row in the path must open course details with that course's id 202 and
        // the path's id 206 as l_path_id.
        courses.row("Data Privacy Essentials").findViewById<View>(R.id.layoutLP).performClick()
        val opened = StandIn.nextStarted()
        assertEquals(CourseDetailsActivity::class.java.name, opened.component!!.className)
        assertEquals("202", opened.getStringExtra("courseId"))
        assertEquals("206", opened.getStringExtra("l_path_id"))
    }

    @Test
    fun aCatalogLearningPathShowsItsCoursesAndIsEnrolled() {
        val shell = shellOf("learner", "Learn@123")
        val catalog = shell.catalog()
        catalog.showsOnly(*learnerCatalog)
        // A learning path in the catalog opens CatalogLearningPathDetailActivity, not the course
        // details screen.
        catalog.row("New Starter Path").either<View>(R.id.imgCatalog, R.id.imgCatalogListView).performClick()
        val intent = StandIn.nextStarted()
        val path = open(com.prilatec.learninghub.learningpath.view.CatalogLearningPathDetailActivity::class.java, intent)
        path.findViewById<RecyclerView>(R.id.recyclerViewLPCourses).showsOnly("Workplace Safety Basics", "Data Privacy Essentials")
        // The status button enrols the user in the path and the path screen then finishes.
        path.findViewById<View>(R.id.btnCourseStatus).performClick()
        StandIn.runUntil("the path screen to close") { path.isFinishing }
        // The separately built path screen's result does not reach the shell by itself, so
        // RESULT_OK is handed over with the same intent; the catalog must then leave out the path.
        shadowOf(shell).receiveResult(intent, Activity.RESULT_OK, Intent())
        catalog.showsOnly("Excel Essentials", "Security Awareness", "Project Management Pro")
    }

    @Test
    fun aSessionChosenFromTheCatalogsMonthListEnrolsTheUser() {
        val catalog = shellOf("manager", "Manage@123").catalog()
        // Waits only for the webinar to appear, not for a complete list.
        StandIn.runUntil("the webinar") { "Product Update Webinar" in catalog.courses() }
        // For this course, the row's enrol text opens the session list instead of the details
        // screen.
        catalog.row("Product Update Webinar").either<View>(R.id.txtEnroll, R.id.txtEnrollCatalogListView).performClick()
        val sessions = open(com.prilatec.learninghub.classroom.view.SessionListActivity::class.java, StandIn.nextStarted())
        // The month group is found by its full label text, then its first session is picked.
        pickSession(sessions.findViewById(R.id.sessionRecyclerView), "January 2027(1)")
        val detail = open(com.prilatec.learninghub.classroom.view.CatalogSessionDetailActivity::class.java, StandIn.nextStarted())
        StandIn.runUntil("the session") { detail.findViewById<TextView>(R.id.txtSessionName).text == "Product update - January" }
        // Submitting the chosen session routes to the shell with catalog fragment as the fragment
        // to load.
        detail.findViewById<View>(R.id.submitLayout).performClick()
        val home = StandIn.nextStarted()
        assertEquals("catalog fragment", home.getStringExtra("load fragment"))
        val shell = open(NavigationActivity::class.java, home)
        val after = shell.findViewById<RecyclerView>(R.id.recyclerViewCatalog)
        // A non-empty list is required first, so a list that has not loaded yet cannot pass the
        // missing-webinar check.
        StandIn.runUntil("the catalog without the webinar") {
            after.courses().isNotEmpty() && "Product Update Webinar" !in after.courses()
        }
        // The session is the user's: the course's session row opens it, and Start joins the webinar.
        val mine = shell.sessionOf("Product Update Webinar")
        StandIn.runUntil("the session") { mine.findViewById<TextView>(R.id.txtSessionName).text == "Product update - January" }
        assertEquals("Product update - January", mine.findViewById<TextView>(R.id.txtSessionName).text.toString())
        assertEquals("Start", mine.findViewById<TextView>(R.id.txtButtonStatus).text.toString())
        mine.findViewById<View>(R.id.submitLayout).performClick()
        // Start fires a view intent whose data is the webinar page served by StandIn.server.
        assertEquals(StandIn.server.url() + "/files/webinar.html", StandIn.nextStarted().data.toString())
    }

    /** Opens the month and picks its first session. */
    private fun pickSession(months: RecyclerView, month: String) {
        // Looks the group row up afresh on each call, so the view found after the click and
        // relayout is the current one.
        val group = { months.rows().firstOrNull { it.findViewById<TextView>(R.id.dateTextView)?.text == month } }
        StandIn.runUntil("the month $month") { group() != null }
        // Clicking the month group shows its sessions in the nested sessionChildRecyclerView.
        group()!!.performClick()
        val inner = group()!!.findViewById<RecyclerView>(R.id.sessionChildRecyclerView)
        StandIn.runUntil("the month's sessions") { inner.rows().isNotEmpty() }
        // Picks the first session, which starts that session's detail screen.
        inner.rows()[0].performClick()
    }

    /** The enrolled course's details, as the course-details screen loads them. */
    private fun myCourse(id: String): CourseDetails = StandIn.await(CourseDetailsViewModel().getCourseDetails(id))!!

    /** From the session screen, chooses the first session of [month] in the month list. */
    private fun CourseSessionDetailActivity.choose(month: String, reply: String) {
        // Choosing a different session starts CourseSessionListActivity, which is checked and
        // built before the month is picked.
        findViewById<View>(R.id.chooseDifferentSessionTextView).performClick()
        val list = open(com.prilatec.learninghub.classroom.view.CourseSessionListActivity::class.java, StandIn.nextStarted())
        pickSession(list.findViewById(R.id.sessionRecyclerView), month)
        val chosen = open(CourseSessionDetailActivity::class.java, StandIn.nextStarted())
        // The button text arrives with the session reply, so the click waits for Self assign.
        StandIn.runUntil("the self-assign button") { chosen.findViewById<TextView>(R.id.txtButtonStatus).text == "Self assign" }
        chosen.findViewById<View>(R.id.submitLayout).performClick()
        // The toast carries the reply for the case being tested, and the app then returns to the
        // shell.
        StandIn.toastShows(reply)
        assertEquals(NavigationActivity::class.java.name, StandIn.nextStarted().component!!.className)
    }

    @Test
    fun aClassroomCoursesSessionRowOpensItsSessionWhereAnotherIsChosenWaitlistedOrLeft() {
        val shell = shellOf("learner", "Learn@123")
        // Each pass starts from the course's session row again, because choose leaves the user on
        // a freshly started shell.
        val current = shell.sessionOf("Leadership Workshop")
        StandIn.runUntil("the session") { current.findViewById<TextView>(R.id.txtSessionName).text == "Leadership - January" }
        current.choose("March 2027(1)", "You have been assigned to the session.")
        // Pairs the waitlist count with the held session id: after choosing March there is no
        // waitlist place and the seat is session 403.
        assertEquals(0 to "403", myCourse("204").let { it.addedWaitlist to it.sessionDetails!!.sessionId })

        // A full session only adds a waitlist place: the seat held stays.
        shell.sessionOf("Leadership Workshop").choose("February 2027(1)", "The session is full; you have been put on its waitlist.")
        // After choosing February, which is full, the waitlist count becomes 1 while the held
        // session stays 403.
        assertEquals(1 to "403", myCourse("204").let { it.addedWaitlist to it.sessionDetails!!.sessionId })

        val mine = shell.sessionOf("Leadership Workshop")
        // The opt-out link becomes visible only once the session has loaded.
        StandIn.runUntil("the opt-out button") {
            mine.findViewById<View>(R.id.optOutFromSessionTextView).visibility == View.VISIBLE
        }
        mine.findViewById<View>(R.id.optOutFromSessionTextView).performClick()
        // Opting out asks for confirmation in a dialog, confirmed with its okButton.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.okButton).performClick()
        StandIn.toastShows("You have opted out of the session.")
        // After opting out, the course holds no session id.
        assertNull(myCourse("204").sessionDetails!!.sessionId)
    }

    @Test
    fun selfAssigningAWebinarFromItsDetailsEnrolsInTheChosenSession() {
        // Signs in as achiever, whose catalog still offers the webinar for self-assignment.
        val catalog = shellOf("achiever", "Achieve@1").catalog()
        StandIn.runUntil("the webinar") { "Product Update Webinar" in catalog.courses() }
        catalog.row("Product Update Webinar").either<View>(R.id.imgCatalog, R.id.imgCatalogListView).performClick()
        val details = open(CatalogDetailsActivity::class.java, StandIn.nextStarted())
        val button = details.findViewById<TextView>(R.id.btnCourse)
        StandIn.runUntil("the self-assign button") { button.text == "Self assign" }
        // On a webinar's details, Self assign leads to the session list instead of enrolling at
        // once.
        button.performClick()
        val sessions = open(com.prilatec.learninghub.classroom.view.SessionListActivity::class.java, StandIn.nextStarted())
        pickSession(sessions.findViewById(R.id.sessionRecyclerView), "January 2027(1)")
        val detail = open(com.prilatec.learninghub.classroom.view.CatalogSessionDetailActivity::class.java, StandIn.nextStarted())
        StandIn.runUntil("the session") { detail.findViewById<TextView>(R.id.txtSessionName).text == "Product update - January" }
        detail.findViewById<View>(R.id.submitLayout).performClick()
        StandIn.toastShows("You have been assigned to the session.")
        // Course 205 must now hold session 411, the January session chosen above.
        assertEquals("411", myCourse("205").sessionDetails!!.sessionId)
    }
}
