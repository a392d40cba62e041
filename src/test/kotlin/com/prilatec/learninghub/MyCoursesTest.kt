/*
 * Exercises a learner's My courses page and a course's details screen under Robolectric. myCourses
 * signs in and opens the page from the drawer. openCourse taps a card and builds
 * CourseDetailsActivity from the started intent, and tests then tap views, answer dialogs and pass
 * results back with receiveResult. Lists are read either through shown, which lays a list out tall
 * enough to bind its rows, or through rows, which binds each item separately. Notes are checked
 * against the server through CourseDetailsViewModel, and the all array fixes the default order
 * that several checks compare exactly.
 */
package com.prilatec.learninghub

import android.Manifest
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.recyclerview.widget.RecyclerView
import com.androidnetworking.AndroidNetworking
import com.prilatec.learninghub.application.AbaraApp
import com.prilatec.learninghub.commonactivities.CourseFilterActivity
import com.prilatec.learninghub.dialogs.AddNotesDialog
import com.prilatec.learninghub.dialogs.RateTheCourseDialog
import com.prilatec.learninghub.dialogs.UnEnrollDialog
import com.prilatec.learninghub.discussion_forum.view.DiscussionForumActivity
import com.prilatec.learninghub.learningobject.view.LearningObjectActivity
import com.prilatec.learninghub.models.coursedetails.AddNote
import com.prilatec.learninghub.models.coursedetails.ModulesDetail
import com.prilatec.learninghub.mycourses.viewmodels.CourseDetailsViewModel
import com.prilatec.learninghub.mycourses.views.CourseDetailsActivity
import com.prilatec.learninghub.navigation.views.NavigationActivity
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.utils.AppConstants
import com.prilatec.learninghub.utils.WebServicesHelper
import org.json.JSONObject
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
import java.io.File

/** My courses, a course's details and its side actions. */
@RunWith(RobolectricTestRunner::class)
class MyCoursesTest {

    /**
     * Each test starts from StandIn.freshApp with the network up, whatever the previous test left.
     */
    @Before
    fun fresh() {
        StandIn.freshApp()
        StandIn.network(true)
    }

    /** A reply that came after the test would run in the next test's setup, on this test's screens. */
    @After
    fun settle() = StandIn.settled()

    /** The learner's shell, showing My courses from the drawer. */
    private fun myCourses(user: String = "learner", password: String = "Learn@123"): NavigationActivity {
        // Signs in with the given account, which is the learner unless a test passes the
        // manager's.
        val shell = Robolectric.buildActivity(NavigationActivity::class.java, StandIn.signedIn(user, password))
            .setup().get()
        val drawer = shell.findViewById<RecyclerView>(R.id.navigationRecyclerView)
        // Polls until My courses is among the drawer labels, then uses the label's index as the
        // adapter position to click that row's rowLayout.
        StandIn.runUntil("the drawer") { shown(drawer, R.id.tvNavigation).contains("My courses") }
        drawer.findViewHolderForAdapterPosition(shown(drawer, R.id.tvNavigation).indexOf("My courses"))!!
            .itemView.findViewById<View>(R.id.rowLayout).performClick()
        // The page counts as shown once its recycler exists in the shell's view tree.
        StandIn.runUntil("my courses") { shell.findViewById<View>(R.id.recyclerViewMyCourses) != null }
        return shell
    }

    /** The texts of a list's rows (all laid out). */
    private fun shown(list: RecyclerView, text: Int): List<String> {
        // Lays the list out 8000 pixels tall so its rows get view holders. mapNotNull drops any
        // row left unbound, which would shift the indices callers take from this list.
        list.measure(0, 0); list.layout(0, 0, 1000, 8000)
        // A missing adapter counts as zero items, which gives an empty list.
        return (0 until (list.adapter?.itemCount ?: 0)).mapNotNull {
            list.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(text)?.text?.toString()
        }
    }

    /** The rows of a list, each bound on its own (a horizontal list lays out only the first). */
    @Suppress("UNCHECKED_CAST")
    private fun rows(list: RecyclerView): List<View> = (list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>)
        .let { a -> (0 until a.itemCount).map { a.createViewHolder(list, a.getItemViewType(it)).apply { a.bindViewHolder(this, it) }.itemView } }

    private fun NavigationActivity.courses() = findViewById<RecyclerView>(R.id.recyclerViewMyCourses)

    /**
     * Compares the whole ordered list, so any extra, missing or reordered course keeps the wait
     * going.
     */
    private fun NavigationActivity.showsCourses(vararg names: String) =
        StandIn.runUntil("the courses ${names.toList()}") { shown(courses(), R.id.txtGridCourseName) == names.toList() }

    /** The details screen the app starts for a tapped course, once its details have loaded. */
    private fun NavigationActivity.openCourse(name: String): CourseDetailsActivity {
        // Waits for the named card, then clicks the holder at that name's index in the shown list.
        StandIn.runUntil("the course $name") { name in shown(courses(), R.id.txtGridCourseName) }
        courses().findViewHolderForAdapterPosition(shown(courses(), R.id.txtGridCourseName).indexOf(name))!!
            .itemView.performClick()
        val started = StandIn.nextStarted()
        // Built from the intent the card tap started; the screen counts as loaded once the modules
        // list has an adapter.
        val details = Robolectric.buildActivity(CourseDetailsActivity::class.java, started).setup().get()
        StandIn.runUntil("the details") { details.findViewById<RecyclerView>(R.id.recyclerViewLearningObject).adapter != null }
        return details
    }

    /** Saves a note through the course's note dialog. */
    private fun CourseDetailsActivity.saveNote(note: String) {
        StandIn.runUntil("the note dialog") {
            // The fab is clicked again on each poll until an AddNotesDialog is showing, so a click
            // made before the screen is ready is retried.
            findViewById<View>(R.id.fabAddNotesButtonTablet).performClick()
            ShadowDialog.getLatestDialog() is AddNotesDialog && ShadowDialog.getLatestDialog().isShowing
        }
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.etAddNotes).setText(note)
        // Nothing is awaited here, so callers check the saved note themselves.
        dialog.findViewById<View>(R.id.btnSave).performClick()
    }

    /** The learner's courses, latest enrolled first. */
    private val all = arrayOf("Product Update Webinar", "Leadership Workshop", "Customer Service Skills",
        "Data Privacy Essentials", "Workplace Safety Basics", "Fire Drill Procedures")

    /**
     * Reads the note stored for a course id by calling CourseDetailsViewModel directly; the !!
     * fails if the call gives no result.
     */
    private fun noteOf(courseId: String) = StandIn.await(CourseDetailsViewModel().getCourseNotes(courseId))!!.note

    @Test
    fun myCoursesListsTheUsersCoursesAndATabOrASearchNarrowsThem() {
        val shell = myCourses()
        shell.showsCourses(*all) // the last one on the second page

        // The In progress tab must keep only Data Privacy Essentials.
        shell.findViewById<View>(R.id.txtInProgress).performClick()
        shell.showsCourses("Data Privacy Essentials")

        shell.findViewById<View>(R.id.txtAll).performClick()
        shell.showsCourses(*all)
        // Typing lowercase fire must still match Fire Drill Procedures.
        shell.findViewById<View>(R.id.txtSearch).performClick()
        shell.findViewById<EditText>(R.id.edtSearch).setText("fire")
        shell.showsCourses("Fire Drill Procedures")
    }

    @Test
    fun theListButtonShowsTheCoursesAsAList() {
        val shell = myCourses()
        shell.showsCourses(*all)
        shell.findViewById<View>(R.id.txtListViewGridView).performClick()
        // After the toggle, the rows carry txtCourseNameCourseListView in place of the grid's name
        // view.
        StandIn.runUntil("the list rows") { shown(shell.courses(), R.id.txtCourseNameCourseListView).isNotEmpty() }
    }

    @Test
    fun aTappedCoursesDetailsListItsModulesAndOpenTheOneTapped() {
        val shell = myCourses()
        val details = shell.openCourse("Data Privacy Essentials")
        val modules = details.findViewById<RecyclerView>(R.id.recyclerViewLearningObject)
        // The module titles are compared as the rows show them, each one prefixed with an asterisk
        // and a space.
        StandIn.runUntil("the modules") {
            rows(modules).map { it.findViewById<TextView>(R.id.txtCourseName).text } ==
                listOf("* Privacy principles", "* Privacy video", "* Privacy quiz")
        }
        // Row 1 is Privacy video. Its icon starts LearningObjectActivity with a serialized
        // ModulesDetail whose moduleId must be 312.
        rows(modules)[1].findViewById<View>(R.id.imgMyLearning).performClick()
        val opened = StandIn.nextStarted()
        assertEquals(LearningObjectActivity::class.java.name, opened.component!!.className)
        assertEquals("312", (opened.getSerializableExtra(AppConstants.MODULE_DETAIL) as ModulesDetail).moduleId)

        // Without the server, a course never opened before says so and closes.
        StandIn.server.stop()
        // Takes the card's position from all, so it relies on the default order still being shown.
        shell.courses().findViewHolderForAdapterPosition(all.indexOf("Leadership Workshop"))!!.itemView.performClick()
        val unreached = Robolectric.buildActivity(CourseDetailsActivity::class.java, StandIn.nextStarted()).setup().get()
        StandIn.runUntil("the details to close") { unreached.isFinishing }
    }

    @Test
    fun theDemoOpensOnceDownloadedFromItsButtonAndFromTheMenu() {
        val app = RuntimeEnvironment.getApplication()
        // The storage permissions are granted before the screen opens, so the demo can be
        // downloaded into AbaraApp.folder.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val details = myCourses().openCourse("Data Privacy Essentials")
        // The expected file name is the last 15 characters of security-policy.pdf, that is
        // rity-policy.pdf.
        val demo = File(AbaraApp.folder, "security-policy.pdf".takeLast(15))
        // Runs the same checks for both entry points in turn: the demo fab, then the viewDemo menu
        // item.
        for (tap in listOf({ details.findViewById<View>(R.id.fabDemoMaterialTablet).performClick() },
                { shadowOf(details).clickMenuItem(R.id.viewDemo) })) {
            // The file is deleted and started activities are cleared before each tap, so the
            // second pass downloads again and does not find the first pass's viewer or file.
            demo.delete()
            shadowOf(app).clearNextStartedActivities()
            tap()
            // Nothing may be started directly by the tap.
            assertNull("nothing opens before the download", shadowOf(app).peekNextStartedActivity())
            // The started intent carries the viewer in EXTRA_INTENT, and that inner intent must
            // point at the downloaded, non-empty file.
            val viewer = StandIn.nextStarted().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Uri.fromFile(demo), viewer.data)
            assertTrue(demo.length() > 0)
        }
    }

    @Test
    fun theForumIconOpensTheCoursesForumAndTheBackArrowCloses() {
        val details = myCourses().openCourse("Data Privacy Essentials")
        details.findViewById<View>(R.id.imgDiscussionForum).performClick()
        val forum = StandIn.nextStarted()
        assertEquals(DiscussionForumActivity::class.java.name, forum.component!!.className)
        // The forum must receive courseId 202, the id that noteOf also uses for Data Privacy
        // Essentials.
        assertEquals("202", forum.getStringExtra("courseId"))
        details.findViewById<View>(R.id.imgBack).performClick()
        assertTrue(details.isFinishing)
    }

    @Test
    fun aNoteIsReadBackARatingRecordedAndAnUnenrolledCourseLeavesTheList() {
        val shell = myCourses()
        val details = shell.openCourse("Data Privacy Essentials")

        details.saveNote("Revise the quiz")
        // Polls the server-side note, so the save is proven stored and not just shown.
        StandIn.runUntil("the note to be saved") { noteOf("202") == "Revise the quiz" }

        val bar = details.findViewById<AppCompatRatingBar>(R.id.rbCourseRating)
        val now = SystemClock.uptimeMillis()
        // A single ACTION_DOWN at 5,5 on the rating bar is what opens RateTheCourseDialog.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        val rate = ShadowDialog.getLatestDialog() as RateTheCourseDialog
        rate.findViewById<AppCompatRatingBar>(R.id.rbCourseRatingBar).rating = 4f
        rate.findViewById<View>(R.id.btnSubmit).performClick()
        // After 4 stars are submitted, the rating text must read 4.0.
        StandIn.runUntil("the rating") { details.findViewById<TextView>(R.id.txtCourseRatingValue).text == "4.0" }

        // The course button opens UnEnrollDialog, and its submit closes the details screen.
        details.findViewById<View>(R.id.btnCourse).performClick()
        (ShadowDialog.getLatestDialog() as UnEnrollDialog).findViewById<View>(R.id.tvUnEnrollSubmit).performClick()
        StandIn.runUntil("the details to close") { details.isFinishing }
        // Passes the closed screen's result to the shell, which then lists the other five courses
        // in the same order.
        shadowOf(shell).receiveResult(details.intent, shadowOf(details).resultCode, shadowOf(details).resultIntent)
        shell.showsCourses("Product Update Webinar", "Leadership Workshop", "Customer Service Skills",
            "Workplace Safety Basics", "Fire Drill Procedures")
    }

    @Test
    fun anEmptyNoteIsRefusedAndTheSavedOneKept() {
        val details = myCourses().openCourse("Customer Service Skills")
        details.saveNote("Call the trainer")
        StandIn.runUntil("the note to be saved") { noteOf("203") == "Call the trainer" }
        // A note of spaces only is submitted, and once no request is running the earlier note must
        // still be stored.
        details.saveNote("   ")
        // WebServicesHelper is the tag passed to isRequestRunning.
        StandIn.runUntil("the reply") { !AndroidNetworking.isRequestRunning(WebServicesHelper) }
        assertEquals("Call the trainer", noteOf("203"))
    }

    @Test
    fun aNoteQueuedOfflineUnderItsRelativePathIsSentWhenTheConnectionReturns() {
        myCourses()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        StandIn.network(false)
        // The connectivity broadcast reports the change to the app, and the offline toast confirms
        // the app received it.
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        StandIn.toastShows(app.getString(R.string.you_are_offline))
        // How the learning path screens queue a note offline.
        RealmDb().saveApiRequest("/api/my_courses/update_note", AddNote::class.java,
            JSONObject().put("course_id", "202").put("note", "Written offline"))

        StandIn.network(true)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // Network back plus a new broadcast must replay the queue. The Realm queue empties, and
        // the note then reads Written offline on the server.
        StandIn.runUntil("the queue to empty") { RealmDb().readRealmRequest().isEmpty() }
        assertEquals("Written offline", noteOf("202"))
    }

    @Test
    fun aSortKeyOrdersAndTheFilterScreenNarrowsTheList() {
        val shell = myCourses()
        shell.showsCourses(*all)
        shell.findViewById<View>(R.id.txtSort).performClick()
        // The Z to A radio in the sort dialog reorders the six courses by name descending.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.rdoZToA).performClick()
        shell.showsCourses("Workplace Safety Basics", "Product Update Webinar", "Leadership Workshop",
            "Fire Drill Procedures", "Data Privacy Essentials", "Customer Service Skills")
        // A search's second page is the search's own, not the sorted list's.
        shell.findViewById<View>(R.id.txtSearch).performClick()
        shell.findViewById<EditText>(R.id.edtSearch).setText("e")
        // Searching e matches all six courses, shown in the default order and not the Z to A
        // order.
        shell.showsCourses(*all)
        // The search is cleared before filtering, so only the filter narrows what follows.
        shell.findViewById<EditText>(R.id.edtSearch).setText("")

        shell.findViewById<View>(R.id.txtFilterBy).performClick()
        val started = StandIn.nextStarted()
        val filter = Robolectric.buildActivity(CourseFilterActivity::class.java, started).setup().get()
        filter.findViewById<EditText>(R.id.edtCourseName).setText("data")
        filter.findViewById<View>(R.id.btnSubmit).performClick()
        // Passes the filter's result to the shell with the intent the shell started.
        shadowOf(shell).receiveResult(started, shadowOf(filter).resultCode, shadowOf(filter).resultIntent)
        shell.showsCourses("Data Privacy Essentials")

        // A status picked in the filter's dialog is the one applied.
        shell.findViewById<View>(R.id.txtFilterBy).performClick()
        val again = StandIn.nextStarted()
        val byStatus = Robolectric.buildActivity(CourseFilterActivity::class.java, again).setup().get()
        // The course name is emptied, so only the chosen status narrows this second filter.
        byStatus.findViewById<EditText>(R.id.edtCourseName).setText("")
        byStatus.findViewById<View>(R.id.edtStatus).performClick()
        val options = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recyclerView)
        // Lays the options out and clicks the one child labelled Completed; single fails if none
        // or more than one match.
        options.measure(0, 0); options.layout(0, 0, 1000, 2000)
        (0 until options.childCount).map { options.getChildAt(it) }
            .single { row -> row.findViewById<TextView>(R.id.criteriaTextView)?.text == "Completed" }.performClick()
        byStatus.findViewById<View>(R.id.btnSubmit).performClick()
        shadowOf(shell).receiveResult(again, shadowOf(byStatus).resultCode, shadowOf(byStatus).resultIntent)
        shell.showsCourses("Workplace Safety Basics")
    }

    @Test
    fun aCompletedCourseReenrolledComesBackAsTheLatestEnrolment() {
        val shell = myCourses()
        shell.showsCourses(*all)
        // A card recycled from a re-enrollable course to one in progress offers no re-enrolment.
        @Suppress("UNCHECKED_CAST") val adapter = shell.courses().adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Binds one holder first to the re-enrollable course, then to one in progress, as a
        // recycled card would be. The re-enrol button must then be INVISIBLE, so the second
        // binding has to reset it.
        val card = adapter.createViewHolder(shell.courses(), adapter.getItemViewType(0))
        adapter.bindViewHolder(card, all.indexOf("Workplace Safety Basics"))
        adapter.bindViewHolder(card, all.indexOf("Data Privacy Essentials"))
        assertEquals(View.INVISIBLE, card.itemView.findViewById<View>(R.id.fabGridCourseReenroll).visibility)
        shell.courses().findViewHolderForAdapterPosition(all.indexOf("Workplace Safety Basics"))!!.itemView
            .findViewById<View>(R.id.fabGridCourseReenroll).performClick()
        StandIn.toastShows("You have been re-enrolled in Workplace Safety Basics.")
        // The re-enrolled course moves to the front while the other five keep their order.
        shell.showsCourses("Workplace Safety Basics", *all.filter { it != "Workplace Safety Basics" }.toTypedArray())
    }

    @Test
    fun askTheExpertWantsATitleAndSendsTheQuery() {
        // Uses the manager's account, which must also have Workplace Safety Basics among its
        // courses.
        val details = myCourses("manager", "Manage@123").openCourse("Workplace Safety Basics")
        details.findViewById<View>(R.id.fabAskTheExpertButtonTablet).performClick()
        val ask = ShadowDialog.getLatestDialog()
        ask.findViewById<EditText>(R.id.etDescriptionQuery).setText("Which shoes count as safety shoes?")
        // Submitting with only a description must show a dialog whose message reads Please enter
        // title.
        ask.findViewById<View>(R.id.btnSubmit).performClick()
        assertEquals("Please enter title",
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())

        // With the title filled in, the same submit sends the query and shows the confirmation
        // toast.
        ask.findViewById<EditText>(R.id.etTitle).setText("Safety shoes")
        ask.findViewById<View>(R.id.btnSubmit).performClick()
        StandIn.toastShows("Your query has been sent.")
    }
}
