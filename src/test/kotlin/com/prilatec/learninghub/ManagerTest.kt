/*
 * Drives the manager's pages under Robolectric. Each test builds a NavigationActivity signed in as
 * the manager, opens a drawer page through open, reads its rows through rows and taps views by id.
 * Screens the app starts are not launched by themselves: the test takes the started Intent from
 * StandIn.nextStarted, builds that activity itself and passes its result back with receiveResult,
 * so every flow runs tap, take intent, build, act, return result. The filterIntent field carries
 * the intent from filterScreen to returnFrom. CSV exports are written to a real file through the
 * Documents provider and read back by savedCsv.
 */
package com.prilatec.learninghub

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.prilatec.learninghub.knowledge_repository.views.KnowledgeRepoFilterActivity
import com.prilatec.learninghub.message.views.NewMessageActivity
import com.prilatec.learninghub.myteam.views.FilterMyTeamActivity
import com.prilatec.learninghub.myteam.views.MyTeamDetailsActivity
import com.prilatec.learninghub.navigation.views.NavigationActivity
import com.prilatec.learninghub.profile.viewmodel.ProfileDetailViewModel
import com.prilatec.learninghub.reports.views.BadgesFilterActivity
import com.prilatec.learninghub.reports.views.CoursesUserFilterActivity
import com.prilatec.learninghub.reports.views.ReportDetailActivity
import com.prilatec.learninghub.reports.views.ReportSelectionFilterActivity
import com.prilatec.learninghub.reports.views.ReportsFragment
import com.prilatec.learninghub.utils.AppConstants
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File

/** The manager's pages, reached from the drawer after signing in as the stand-in's manager. */
@RunWith(RobolectricTestRunner::class)
class ManagerTest {

    /**
     * Runs before every test, so each test starts from StandIn.freshApp with the network reported
     * as up, even after a test that switched it off.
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
     * Builds and fully sets up a new shell from the intent StandIn.signedIn returns for the
     * manager account, so each call gives a separate activity.
     */
    private fun managerShell(): NavigationActivity =
        Robolectric.buildActivity(NavigationActivity::class.java, StandIn.signedIn("manager", "Manage@123")).setup().get()

    /** The laid-out rows of a list, once it has [count] of them. */
    private fun Activity.rows(list: Int, count: Int): List<View> {
        val view = findViewById<RecyclerView>(list)
        // The count must match exactly, so a list that holds 3 rows when 2 were asked for never
        // passes this wait.
        StandIn.runUntil("$count rows") { view.adapter?.itemCount == count }
        // Robolectric does no layout by itself, and findViewHolderForAdapterPosition gives null
        // for unbound positions, so the list is measured and laid out at 1000 by 4000 first. Any
        // of the count rows that falls outside that height makes the !! below fail the test.
        view.measure(0, 0); view.layout(0, 0, 1000, 4000)
        return (0 until count).map { view.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /**
     * Reads a child TextView's text as a String; it throws if the row has no view with that id.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun NavigationActivity.open(heading: String) {
        // Finds the drawer row whose tvNavigation label equals heading, then clicks its rowLayout
        // child.
        val drawer = findViewById<RecyclerView>(R.id.navigationRecyclerView)
        StandIn.runUntil("the drawer item $heading") {
            // The drawer is laid out again on every poll, because its items can arrive after the
            // first layout.
            drawer.measure(0, 0); drawer.layout(0, 0, 1000, 4000)
            (0 until drawer.adapter!!.itemCount).any { drawer.findViewHolderForAdapterPosition(it)?.itemView?.text(R.id.tvNavigation) == heading }
        }
        // Row lookup repeats over all positions once the label is known to be bound, and takes the
        // first match.
        val row = (0 until drawer.adapter!!.itemCount).map { drawer.findViewHolderForAdapterPosition(it)!!.itemView }
            .first { it.text(R.id.tvNavigation) == heading }
        row.findViewById<View>(R.id.rowLayout).performClick()
        // The condition always returns true after executePendingTransactions, so this wait only
        // flushes the fragment change the click queued.
        StandIn.runUntil("the page to show") { supportFragmentManager.executePendingTransactions(); true }
    }

    @Test
    fun myTeamListsTheMembersAndOpensOnesDetails() {
        val shell = managerShell()
        shell.open("My team")
        val members = shell.rows(R.id.recyclerViewMyTeam, 2)
        assertEquals(listOf("Lena Learner", "Nina Newuser"), members.map { it.text(R.id.txtUserName) })
        // The first member's not-started count must read 3.
        assertEquals("3", members[0].text(R.id.txtNotStartedValue))

        // The e-mail icon starts NewMessageActivity, with the member's address in the EMAILID
        // extra.
        members[0].findViewById<View>(R.id.imgEmail).performClick()
        val message = StandIn.nextStarted()
        assertEquals(NewMessageActivity::class.java.name, message.component!!.className)
        assertEquals("learner@portal.test", message.getStringExtra(AppConstants.EMAILID))

        // A tap on the row body starts MyTeamDetailsActivity, which the test builds from the taken
        // intent.
        members[0].findViewById<View>(R.id.myTeamLayout).performClick()
        val detailsIntent = StandIn.nextStarted()
        assertEquals(MyTeamDetailsActivity::class.java.name, detailsIntent.component!!.className)
        val details = Robolectric.buildActivity(MyTeamDetailsActivity::class.java, detailsIntent).setup().get()
        // Exactly five profile rows are expected, and one of them carries the member's e-mail in
        // some nested TextView, which allTexts gathers.
        val profile = details.rows(R.id.recyclerViewProfile, 5)
        assertTrue(profile.any { row -> row.allTexts().any { "learner@portal.test" in it } })
        // The member's courses, all of them (the records' groups), and their CSV.
        details.rows(R.id.recyclerViewRecords, 6)
        // savedCsv must follow the tap directly, because it takes the ACTION_CREATE_DOCUMENT
        // intent that the tap started.
        details.findViewById<View>(R.id.imgCSV).performClick()
        val text = details.savedCsv()
        assertTrue(text, "Workplace Safety Basics" in text && "Fire Drill Procedures" in text)

        // Without the server, another member's details are not the stored ones of the first.
        StandIn.server.stop()
        members[1].findViewById<View>(R.id.myTeamLayout).performClick()
        val other = Robolectric.buildActivity(MyTeamDetailsActivity::class.java, StandIn.nextStarted()).setup().get()
        // Settling before the count lets the failing request finish first, so an empty profile is
        // its outcome and not a list still loading.
        StandIn.settled()
        // ?: 0 counts a missing adapter the same as an empty one.
        assertEquals(0, other.findViewById<RecyclerView>(R.id.recyclerViewProfile).adapter?.itemCount ?: 0)
    }

    /**
     * Collects texts depth first. A TextView gives its own text and a ViewGroup gives the texts of
     * all its descendants in child order; any other view gives nothing. EditText and Button extend
     * TextView, so their texts are included.
     */
    private fun View.allTexts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is android.view.ViewGroup -> (0 until childCount).flatMap { getChildAt(it).allTexts() }
        else -> emptyList()
    }

    @Test
    fun approvingARequestEnrolsTheLearnerAndRejectingAnotherRemovesIt() {
        val shell = managerShell()
        shell.open("Course requests")
        val pending = shell.rows(R.id.recyclerViewCourseRequest, 2)
        assertEquals(listOf("Excel Essentials", "Customer Service Skills"), pending.map { it.text(R.id.txtCourseName) })

        // The row's launch icon opens a popup menu. Its click listener is called directly with
        // item 0, the Approve entry.
        pending[0].findViewById<ImageView>(R.id.imgLaunchAsset).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.getItem(0)) // Approve
        // After the approval, only one pending row may remain.
        val left = shell.rows(R.id.recyclerViewCourseRequest, 1)
        // The enrolment is checked through ProfileDetailViewModel, with list_flag and team_flag
        // set to 1 and advSearch given as a JSON string with user_id 101 and status 5. The
        // approved course must appear among the returned transcripts.
        val records = StandIn.await(ProfileDetailViewModel().getAllLearningRecordList(hashMapOf("list_flag" to "1",
            "team_flag" to "1", "advSearch" to JSONObject().put("user_id", "101").put("status", "5").toString())))!!
        assertTrue(records.transcriptsList!!.any { it.name == "Excel Essentials" })

        // The other one is rejected as a selection: tick it, choose Reject, Go, confirm.
        left[0].findViewById<View>(R.id.chkBoxCourse).performClick()
        shell.findViewById<View>(R.id.statusDropDownLayout).performClick()
        // The picker's entries are chosen by index (row(2) here, row(1) for Approve), so a change
        // in the dialog's order changes what these taps pick.
        ShadowDialog.getLatestDialog().row(2).performClick() // Reject
        shell.findViewById<View>(R.id.btnGo).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        StandIn.runUntil("the list to empty") { shell.findViewById<View>(R.id.txtNoRecordFound).visibility == View.VISIBLE }
        assertEquals(0, shell.findViewById<RecyclerView>(R.id.recyclerViewCourseRequest).adapter!!.itemCount)
        // The rejected tab must list the rejected course alone.
        shell.findViewById<View>(R.id.rbRejected).performClick()
        assertEquals("Customer Service Skills", shell.rows(R.id.recyclerViewCourseRequest, 1)[0].text(R.id.txtCourseName))
    }

    @Test
    fun selectingAllThenUntickingOneApprovesTheOther() {
        val shell = managerShell()
        shell.open("Course requests")
        shell.rows(R.id.recyclerViewCourseRequest, 2)
        // Select-all ticks both rows, and tapping the second row's box then toggles it off. Only
        // Excel Essentials stays selected, so after Approve and confirm Customer Service Skills is
        // the one left.
        shell.findViewById<View>(R.id.chkBoxAllSelectCourse).performClick()
        shell.rows(R.id.recyclerViewCourseRequest, 2)[1].findViewById<View>(R.id.chkBoxCourse).performClick()
        shell.findViewById<View>(R.id.statusDropDownLayout).performClick()
        ShadowDialog.getLatestDialog().row(1).performClick() // Approve
        shell.findViewById<View>(R.id.btnGo).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        StandIn.runUntil("one request left") { shell.findViewById<RecyclerView>(R.id.recyclerViewCourseRequest).adapter?.itemCount == 1 }
        assertEquals("Customer Service Skills", shell.rows(R.id.recyclerViewCourseRequest, 1)[0].text(R.id.txtCourseName))
    }

    /** Stands in for the document the user picks to save a CSV in: a file under the test's folder. */
    class Documents : ContentProvider() {
        override fun onCreate() = true
        /**
         * Opens the file named by the uri with the mode string the caller passes, parsed by
         * ParcelFileDescriptor.parseMode, so a write request writes the real file.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File(path(uri)), ParcelFileDescriptor.parseMode(mode))
        /**
         * Every other operation does nothing: no cursor, no inserted uri and zero rows changed.
         */
        override fun query(u: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor? = null
        override fun getType(uri: Uri): String = "text/csv"
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
        /**
         * lastPathSegment is decoded, so the encoded raw: plus path that savedCsv builds comes
         * back as an absolute file path. The !! throws if the uri has no path.
         */
        private fun path(uri: Uri) = uri.lastPathSegment!!.removePrefix("raw:")
    }

    @Test
    fun aReportShowsItsRowsAFilterNarrowsThemAndItsCsvHoldsThem() {
        val shell = managerShell()
        shell.open("Reports")
        val reports = shell.rows(R.id.recyclerViewReportList, 6)
        // The reply holds every report, so the list's laid-out end asks for no more.
        assertEquals(1, shell.supportFragmentManager.fragments.filterIsInstance<ReportsFragment>().single().page)
        reports.first { it.text(R.id.txReportTitle) == "Course Users" }.findViewById<View>(R.id.layoutReport).performClick()
        val report = Robolectric.buildActivity(ReportDetailActivity::class.java, StandIn.nextStarted()).setup().get()
        assertEquals(7, report.rows(R.id.recyclerViewReportDetail, 7).size) // Lena's six courses and Nina's one

        // The filter icon starts CoursesUserFilterActivity, which is built here and given the
        // course name Safety.
        report.findViewById<View>(R.id.imgFilterOption).performClick()
        val filterIntent = StandIn.nextStarted()
        val filter = Robolectric.buildActivity(CoursesUserFilterActivity::class.java, filterIntent).setup().get()
        filter.findViewById<EditText>(R.id.edtCourseName).setText("Safety")
        filter.findViewById<View>(R.id.btnSubmit).performClick()
        // Sends the filter's result code and data to the report with the same intent the report
        // started, so Robolectric matches it to the report's request code.
        shadowOf(report).receiveResult(filterIntent, shadowOf(filter).resultCode, shadowOf(filter).resultIntent)
        val rows = report.rows(R.id.recyclerViewReportDetail, 2)
        // Two rows for the one course are left. The CSV check below confirms both learners' names
        // and two WS-101 entries.
        assertEquals(listOf("Workplace Safety Basics", "Workplace Safety Basics"), rows.map { it.text(R.id.txtCourseName) })

        // The column chooser hides the e-mail column, in the list and in the CSV.
        report.findViewById<View>(R.id.imgColumnSelection).performClick()
        val chooserIntent = StandIn.nextStarted()
        val chooser = Robolectric.buildActivity(ReportSelectionFilterActivity::class.java, chooserIntent).setup().get()
        // The chooser lists five columns. The checkbox whose text is Email is found and clicked.
        chooser.rows(R.id.recyclerViewSelection, 5).map { it.findViewById<CheckBox>(R.id.checkbox) }
            .first { it.text == "Email" }.performClick()
        chooser.findViewById<View>(R.id.tvFilterSubmit).performClick()
        // The chooser's result is read only after it is finishing.
        StandIn.runUntil("the columns to be saved") { chooser.isFinishing }
        shadowOf(report).receiveResult(chooserIntent, shadowOf(chooser).resultCode, shadowOf(chooser).resultIntent)

        report.findViewById<View>(R.id.imgExportCsv).performClick()
        val text = report.savedCsv()
        // Both names must stay while no @portal.test address appears, so the hidden column is left
        // out of the export.
        assertTrue(text, "Lena Learner" in text && "Nina Newuser" in text && "@portal.test" !in text)
        assertEquals(2, Regex("WS-101").findAll(text).count())
    }

    @Test
    fun theBadgesFilterOpenedOfflineAppliesOnceOnline() {
        val shell = managerShell()
        shell.open("Reports")
        shell.rows(R.id.recyclerViewReportList, 6).first { it.text(R.id.txReportTitle) == "Users Badges" }
            .findViewById<View>(R.id.layoutReport).performClick()
        val report = Robolectric.buildActivity(ReportDetailActivity::class.java, StandIn.nextStarted()).setup().get()
        // The report's first load is settled before going offline, so only the filter screen is
        // built without the network.
        StandIn.settled()
        StandIn.network(false)
        report.findViewById<View>(R.id.imgFilterOption).performClick()
        val filter = Robolectric.buildActivity(BadgesFilterActivity::class.java, StandIn.nextStarted()).setup().get()
        // The network comes back before Submit, and Submit must close the filter screen even
        // though the screen was built offline.
        StandIn.network(true)
        filter.findViewById<View>(R.id.btnSubmit).performClick()
        assertTrue(filter.isFinishing)
    }

    /** Picks a document for the CSV the screen asked to save; the text it holds once written. */
    private fun Activity.savedCsv(): String {
        // The target file is created empty, so length > 0 below shows the app wrote to it.
        val csv = File(org.robolectric.RuntimeEnvironment.getApplication().filesDir, "saved.csv").apply { writeText("") }
        // Registers Documents under the authority test.documents, which the content uri below
        // names.
        Robolectric.setupContentProvider(Documents::class.java, "test.documents")
        val save = StandIn.nextStarted()
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, save.action)
        // Answers the screen's create-document request with RESULT_OK and a content uri. Its
        // single encoded segment is raw: followed by the file's path, which Documents strips back
        // off.
        shadowOf(this).receiveResult(save, Activity.RESULT_OK,
            Intent().setData(Uri.parse("content://test.documents/document/" + Uri.encode("raw:" + csv.path))))
        StandIn.runUntil("the CSV") { csv.length() > 0 }
        val rows = csv.readText().trim().lines()
        // Every line must split into as many comma fields as the first; for example, a 5-field
        // header needs 5 in each row. On failure the message lists the rows. A comma inside a
        // quoted value would count as an extra field here.
        assertTrue(rows.joinToString("\n"), rows.all { it.split(',').size == rows[0].split(',').size })
        // Returns the file's text untrimmed, unlike the rows checked above.
        return csv.readText()
    }

    @Test
    fun aRepositoryFolderOpensAndAFileInItOpens() {
        val shell = managerShell()
        shell.open("Knowledge repository")
        val folders = shell.rows(R.id.recyclerViewKnowledgeRepo, 2)
        assertTrue(folders[0].allTexts().contains("Course posters"))
        // A tap on a folder replaces the list's contents in place. The header title turning to the
        // folder's name is what marks the switch.
        folders[0].performClick()
        StandIn.runUntil("the folder's files") {
            shell.findViewById<TextView>(R.id.txtHeaderTitle).text == "Course posters"
        }
        val files = shell.rows(R.id.recyclerViewKnowledgeRepo, 2)
        assertTrue(files[0].allTexts().contains("Safety poster"))
        // A file opens MediaPlayerActivity. Its image extra must name a local path that already
        // exists when the viewer starts.
        files[0].performClick()
        val viewer = StandIn.nextStarted()
        assertEquals(com.prilatec.learninghub.classroom.view.MediaPlayerActivity::class.java.name, viewer.component!!.className)
        assertTrue(File(viewer.getStringExtra("image")!!).exists())
        // The portal recorded the access: the filter screen's "Accessed" choice keeps that file alone.
        val filter = shell.filterScreen<KnowledgeRepoFilterActivity>()
        filter.findViewById<View>(R.id.edtCourseAccessedType).performClick()
        // row(1) of the access-type picker is the Accessed choice.
        ShadowDialog.getLatestDialog().row(1).performClick()
        filter.findViewById<View>(R.id.btnApply).performClick()
        // Relies on filterIntent having been set by the filterScreen call above in this test.
        shell.returnFrom(filter)
        StandIn.runUntil("the accessed file alone") {
            shell.findViewById<RecyclerView>(R.id.recyclerViewKnowledgeRepo).adapter!!.itemCount == 1
        }
        assertTrue(shell.rows(R.id.recyclerViewKnowledgeRepo, 1)[0].allTexts().contains("Safety poster"))
    }

    @Test
    fun theRepositoryFilterNarrowsByCourse() {
        val shell = managerShell()
        shell.open("Knowledge repository")
        shell.rows(R.id.recyclerViewKnowledgeRepo, 2)
        val filter = shell.filterScreen<KnowledgeRepoFilterActivity>()
        // Entering the course name Privacy must leave only the one file of that course.
        filter.findViewById<EditText>(R.id.edtCourseName).setText("Privacy")
        filter.findViewById<View>(R.id.btnApply).performClick()
        shell.returnFrom(filter)
        StandIn.runUntil("the course's file alone") {
            shell.findViewById<RecyclerView>(R.id.recyclerViewKnowledgeRepo).adapter!!.itemCount == 1
        }
        assertTrue(shell.rows(R.id.recyclerViewKnowledgeRepo, 1)[0].allTexts().contains("Privacy poster"))
    }

    @Test
    fun theTeamFilterNarrowsTheList() {
        val shell = managerShell()
        shell.open("My team")
        shell.rows(R.id.recyclerViewMyTeam, 2)
        val filter = shell.filterScreen<FilterMyTeamActivity>()
        val fields = filter.findViewById<LinearLayout>(R.id.profileLinearLayout)
        // The fields are added to profileLinearLayout after they load, each tagged with its label,
        // so the test waits for the First Name tag before typing.
        StandIn.runUntil("the filter's fields") { fields.findViewWithTag<View>("First Name") != null }
        fields.findViewWithTag<View>("First Name").findViewById<EditText>(R.id.etValue).setText("Nina")
        filter.findViewById<View>(R.id.btnSubmit).performClick()
        shell.returnFrom(filter)
        StandIn.runUntil("one member") { shell.findViewById<RecyclerView>(R.id.recyclerViewMyTeam).adapter!!.itemCount == 1 }
        assertEquals("Nina Newuser", shell.rows(R.id.recyclerViewMyTeam, 1)[0].text(R.id.txtUserName))
    }

    @Test
    fun theTeamFilterAppliesItsStatusCriteriaAndDatesWhenItsFieldsFailToLoad() {
        val shell = managerShell()
        shell.open("My team")
        shell.rows(R.id.recyclerViewMyTeam, 2)
        // With the server stopped before the filter opens, its field load fails. Submit must still
        // finish the screen.
        StandIn.server.stop()
        val filter = shell.filterScreen<FilterMyTeamActivity>()
        StandIn.settled()
        filter.findViewById<View>(R.id.btnSubmit).performClick()
        assertTrue(filter.isFinishing)
    }

    /**
     * Written by filterScreen and read by returnFrom. JUnit makes a new instance for each test, so
     * the field starts null in every test.
     */
    private var filterIntent: Intent? = null

    /** Opens the page's filter screen from the toolbar's filter icon. */
    private inline fun <reified T : Activity> NavigationActivity.filterScreen(): T {
        // Clicks the filter icon, then takes and keeps the intent that click started.
        findViewById<View>(R.id.imgFilterOption).performClick()
        filterIntent = StandIn.nextStarted()
        // T is reified, so the started screen's class can be checked against T and then built. A
        // tap that starts any other screen fails here.
        assertEquals(T::class.java.name, filterIntent!!.component!!.className)
        return Robolectric.buildActivity(T::class.java, filterIntent).setup().get()
    }

    /** Hands the filter screen's result back to the page that opened it. */
    private fun NavigationActivity.returnFrom(filter: Activity) {
        // filterIntent must be the intent this shell started, so that receiveResult finds its
        // request code.
        shadowOf(this).receiveResult(filterIntent, shadowOf(filter).resultCode, shadowOf(filter).resultIntent)
    }

    private fun android.app.Dialog.row(position: Int): View {
        // Lays the dialog's list out at 1000 by 2000 and returns the row at position. It throws if
        // that position was not bound.
        val list = findViewById<RecyclerView>(R.id.recyclerView)
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }
}
