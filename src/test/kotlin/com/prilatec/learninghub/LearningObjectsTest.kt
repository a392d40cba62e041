/*
 * Robolectric tests that reach a course's details screen through the drawer and the course list.
 * They play its modules in LearningObjectActivity, check the web views' settings, and download or
 * delete assets in AbaraApp.folder. Other tests cover playing a SCORM package offline through the
 * Realm request queue and opening certificates. Each test starts with storage permissions granted
 * and an empty download folder. held polls the server's view of which assets this device holds.
 * connected sets the network state and then broadcasts the change. Started screens are built from
 * StandIn.nextStarted, either through started, which also checks the screen's class, or directly.
 */
package com.prilatec.learninghub

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.webkit.RenderProcessGoneDetail
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.prilatec.learninghub.application.AbaraApp
import com.prilatec.learninghub.commonactivities.OfflinePdfViewerActivity
import com.prilatec.learninghub.dialogs.ConfirmationDialog
import com.prilatec.learninghub.downloadassets.viewmodels.DownloadAssetsViewModel
import com.prilatec.learninghub.downloadassets.views.DownloadAssetsDemoActivity
import com.prilatec.learninghub.learningobject.view.LaunchScormFragment
import com.prilatec.learninghub.learningobject.view.LearningObjectActivity
import com.prilatec.learninghub.learningobject.view.OfflinePdfViewerFragment
import com.prilatec.learninghub.learningobject.view.WebAssessmentFragment
import com.prilatec.learninghub.mycourses.viewmodels.CourseDetailsViewModel
import com.prilatec.learninghub.mycourses.views.CourseDetailsActivity
import com.prilatec.learninghub.navigation.views.NavigationActivity
import com.prilatec.learninghub.offlinescorm.OfflineScormActivity
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.json.JSONObject
import java.io.File

/** A course's learning objects, played online and offline, downloaded, and its certificate. */
@RunWith(RobolectricTestRunner::class)
class LearningObjectsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun fresh() {
        StandIn.freshApp()
        StandIn.network(true)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The folder is emptied and recreated, so a file found by a test was written during that
        // test.
        AbaraApp.folder.deleteRecursively()
        AbaraApp.folder.mkdirs()
    }

    /** A reply that came after the test would run in the next test's setup, on this test's screens. */
    @After
    fun settle() = StandIn.settled()

    /** The course's details screen, opened from the user's course list after signing in. */
    private fun details(user: String, password: String, course: String): ActivityController<CourseDetailsActivity> {
        val shell = Robolectric.buildActivity(NavigationActivity::class.java, StandIn.signedIn(user, password))
            .setup().get()
        val drawer = shell.findViewById<RecyclerView>(R.id.navigationRecyclerView)
        // Target rowLayout means the click goes to that view within the drawer row, not to the row
        // itself.
        drawer.tap(R.id.tvNavigation, "My courses", R.id.rowLayout)
        StandIn.runUntil("my courses") { shell.findViewById<View>(R.id.recyclerViewMyCourses) != null }
        // A null target clicks the course row's whole item view.
        shell.findViewById<RecyclerView>(R.id.recyclerViewMyCourses).tap(R.id.txtGridCourseName, course, null)
        val screen = Robolectric.buildActivity(CourseDetailsActivity::class.java, StandIn.nextStarted()).setup()
        // The modules list gets its adapter only after the course reply, so the caller receives a
        // screen with modules bound.
        StandIn.runUntil("the course's modules") { screen.get().modules().adapter != null }
        return screen
    }

    /** Taps the row of a list that shows the text (or a view of it), once the list shows it. */
    private fun RecyclerView.tap(textView: Int, text: String, target: Int?) {
        // Texts are read again on each poll, because rows arrive with later replies; an unbound
        // row gives null instead of failing.
        fun texts() = (0 until (adapter?.itemCount ?: 0)).map {
            rowOrNull(it)?.findViewById<TextView>(textView)?.text?.toString()
        }
        StandIn.runUntil("the row $text") { text in texts() }
        // indexOf gives the first row showing the text, and that row is then bound again for the
        // click.
        val row = row(texts().indexOf(text))
        (if (target == null) row else row.findViewById(target)).performClick()
    }

    private fun CourseDetailsActivity.modules() = findViewById<RecyclerView>(R.id.recyclerViewLearningObject)

    private fun RecyclerView.row(position: Int): View = rowOrNull(position)!!

    private fun RecyclerView.rowOrNull(position: Int): View? {
        scrollToPosition(position)
        // Exact specs of 1000 by 4000 give the list a fixed size, so the layout binds rows down to
        // the scrolled position.
        measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1000, 4000)
        return findViewHolderForAdapterPosition(position)?.itemView
    }

    /** The screen the app starts next, built from the intent it starts it with. */
    private inline fun <reified T : Activity> started(): T {
        // The assertion fails if the app started a different screen from the one expected.
        val intent = StandIn.nextStarted()
        assertEquals(T::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    /** Waits until the server lists the course's assets as held on this device or not, in order. */
    private fun held(courseId: String, completionId: String, vararg downloaded: String) {
        // The device id stored in preferences ties the query to this device's downloads.
        val device = JSONObject().put("course_id", courseId).put("course_completion_id", completionId)
            .put("device_id", SharedPreferenceUtil.readString("device_id"))
        StandIn.runUntil("the server to know what the device holds") {
            // Each poll sends a new copy of the body and compares every asset's is_downloaded flag
            // in order. For example, "0", "1" means the first asset is not held and the second is.
            StandIn.await(DownloadAssetsViewModel().downloadLearningAssetInfo(JSONObject(device.toString())))!!
                .assets.map { it.is_downloaded } == downloaded.toList()
        }
    }

    private fun connected(on: Boolean) {
        StandIn.network(on)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    private fun LearningObjectActivity.content() =
        supportFragmentManager.findFragmentById(R.id.layoutLearningObjectContent)

    @Test
    fun scormAndPdfModulesOpenInTheirFragmentsAndTheLastCompletedModuleCompletesTheCourse() {
        val details = details("manager", "Manage@123", "Workplace Safety Basics")
        val course = details.get()
        // Row 0's icon opens the player on the course's first module.
        course.modules().row(0).findViewById<View>(R.id.imgMyLearning).performClick()
        val player = started<LearningObjectActivity>()
        StandIn.runUntil("the SCORM module") { player.content() is LaunchScormFragment }
        val web = player.content()!!.requireView().findViewById<android.webkit.WebView>(R.id.mWebView)
        // The SCORM package's index page is loaded from the server, under the zip's own path.
        assertEquals(StandIn.server.url() + "/files/safety-intro.zip/index.html", shadowOf(web).lastLoadedUrl)
        // The page is fetched again here, and its script must mention LMSInitialize.
        assertTrue("LMSInitialize" in java.net.URL(shadowOf(web).lastLoadedUrl).readText())
        // The package's scripts reach no other origin from a file page, and its https pages load no http parts.
        assertFalse(web.settings.allowUniversalAccessFromFileURLs)
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.settings.mixedContentMode)

        // Next moves the same player on to the following module, the PDF.
        player.findViewById<View>(R.id.btnNext).performClick()
        StandIn.runUntil("the PDF module") { player.content() is OfflinePdfViewerFragment }
        assertEquals("Safety handbook", player.findViewById<TextView>(R.id.txtLearningObjectTitle).text.toString())
        // Showing the PDF module leaves the handbook file in the app's folder under its full name.
        assertTrue(File(AbaraApp.folder, "safety-handbook.pdf").exists())

        // Closing the handbook asks whether it is complete; yes sends status 2 and ends the player.
        player.findViewById<View>(R.id.imgClose).performClick()
        // The last ConfirmationDialog shown is the one the close just opened.
        val confirm = ShadowDialog.getShownDialogs().filterIsInstance<ConfirmationDialog>().last()
        confirm.findViewById<View>(R.id.tvYesDwnld).performClick()
        StandIn.runUntil("the player to close") { player.isFinishing }

        // Back on the course, the handbook's row shows it completed.
        details.pause().resume()
        StandIn.runUntil("the handbook to show completed") {
            // rowOrNull returns null while row 1 is unbound, so the wait keeps polling instead of
            // throwing.
            course.modules().rowOrNull(1)?.findViewById<ProgressBar>(R.id.progressbarHorizontal)?.progress == 100
        }
        // Its last open module done, the course is complete and offers its certificate.
        assertEquals(View.VISIBLE, course.findViewById<View>(R.id.fabCourseCertificateTablet).visibility)
    }

    @Test
    fun anAssessmentKeepsTheLearnersPageWhenItsScreenComesBack() {
        val course = details("learner", "Learn@123", "Data Privacy Essentials").get()
        // Row 2 is this course's web assessment.
        course.modules().row(2).findViewById<View>(R.id.imgMyLearning).performClick()
        val player = Robolectric.buildActivity(LearningObjectActivity::class.java, StandIn.nextStarted()).setup()
        StandIn.runUntil("the assessment") { player.get().content() is WebAssessmentFragment }
        val web = player.get().content()!!.requireView().findViewById<WebView>(R.id.mWebViewAssessment)
        // The page is loaded as data with a base URL, so the wait checks its contents, not a URL.
        StandIn.runUntil("the assessment's page") { shadowOf(web).lastLoadDataWithBaseURL?.data?.contains("Privacy quiz") == true }
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.settings.mixedContentMode)
        val page = shadowOf(web).lastLoadDataWithBaseURL
        // Back from a file chooser, say: the page being answered stays, not posted and loaded again.
        player.pause().resume()
        // Two seconds of real time pass before the check, so any delayed reload after resume would
        // already have happened.
        val until = System.currentTimeMillis() + 2000
        StandIn.runUntil("two seconds") { System.currentTimeMillis() > until }
        // assertSame checks identity: any new load would have replaced the recorded object.
        assertSame(page, shadowOf(web).lastLoadDataWithBaseURL)

        // The page's file input gets the file picked in the chooser.
        var picked: Array<Uri>? = null
        // The chrome client is called directly with parameters that ask for one file of any type.
        shadowOf(web).webChromeClient.onShowFileChooser(web, ValueCallback { picked = it }, object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("*/*")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
        })
        val answers = Uri.parse("content://documents/answers.pdf")
        // The result goes back for the intent the player started for a result, carrying RESULT_OK
        // and the file's Uri, which the callback receives.
        shadowOf(player.get()).receiveResult(shadowOf(player.get()).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(answers))
        assertEquals(listOf(answers), picked?.toList())

        // With its renderer killed to reclaim memory, the web view is gone and the screen still pauses and resumes.
        shadowOf(web).webViewClient.onRenderProcessGone(web, object : RenderProcessGoneDetail() {
            // didCrash false means the renderer was killed, not crashed, and priority 0 is the
            // waived renderer priority.
            override fun didCrash() = false
            override fun rendererPriorityAtExit() = 0
        })
        player.pause().resume()
    }

    @Test
    fun offlineAVideoResumesOnlyFromItsOwnBookmark() {
        StandIn.signedIn("learner", "Learn@123")
        // Only module 312's bookmark is fetched while the server is up.
        assertNotNull(StandIn.await(CourseDetailsViewModel().getModuleBookmarkTime("202", "312"))!!.module)
        StandIn.server.stop()
        // With the server stopped, module 311, never fetched, gets null rather than 312's
        // bookmark, while 312 still returns its result.
        assertNull(StandIn.await(CourseDetailsViewModel().getModuleBookmarkTime("202", "311")))
        assertNotNull(StandIn.await(CourseDetailsViewModel().getModuleBookmarkTime("202", "312")))
    }

    @Test
    fun anOfflineScormPackagePlayedOfflineHandsItsDataBackAndItIsSavedOnceOnline() {
        val details = details("learner", "Learn@123", "Data Privacy Essentials")
        val course = details.get()
        // The download icon starts the assets screen for this course.
        course.findViewById<View>(R.id.ivDownloadCourse).performClick()
        val downloads = started<DownloadAssetsDemoActivity>()
        val assets = downloads.findViewById<RecyclerView>(R.id.rvAssestDownload)
        StandIn.runUntil("the assets") { assets.adapter?.itemCount == 1 }
        assets.row(0).findViewById<View>(R.id.ivAssetStatusDwnld).performClick()
        // The course's one asset, for completion 9002, must be held before playing offline.
        held("202", "9002", "1")

        downloads.finish()
        // Clearing the adapter makes the wait below pass only when resume sets a new one, not on
        // the old adapter.
        course.modules().adapter = null
        details.pause().resume()
        StandIn.runUntil("the modules again") { course.modules().adapter != null }
        // The downloaded package is played offline; what it hands back waits for the connection.
        connected(false)
        course.modules().row(0).findViewById<View>(R.id.imgMyLearning).performClick()
        val player = started<LearningObjectActivity>()
        // The player starts the offline SCORM screen as a second activity, which the test builds
        // itself.
        val scormIntent = StandIn.nextStarted()
        val scorm = Robolectric.buildActivity(OfflineScormActivity::class.java, scormIntent).setup().get()
        // The offline package's web view must not let file pages reach other origins.
        assertFalse(scorm.findViewById<WebView>(R.id.webView).settings.allowUniversalAccessFromFileURLs)
        // What the package's page does through the bridge: read the record, then commit a completed lesson.
        scorm.webInterface.getSavedScormValues()
        scorm.webInterface.updateRealmResponse("""{"lesson_status":"completed","score":"90","session_time":"0000:04:00"}""")
        // Back makes the screen finish with a result, which is then handed to the player as if the
        // system had returned it.
        scorm.onBackPressed()
        StandIn.runUntil("the player to hand back") { scorm.isFinishing }
        val result = shadowOf(scorm)
        shadowOf(player).receiveResult(scormIntent, result.resultCode, result.resultIntent)
        // The data handed back is queued as exactly one request while offline.
        assertEquals(1, RealmDb().readRealmRequest().size)
        connected(true)
        StandIn.runUntil("the queue to empty") { RealmDb().readRealmRequest().isEmpty() }

        // Once sent, the module is read back with status "2" and the score 90 taken from the
        // committed values.
        StandIn.runUntil("the SCORM data to be saved") {
            StandIn.await(CourseDetailsViewModel().getCourseDetails("202"))!!
                .modulesDetails!!.single { it.moduleId == "311" }.let { it.moduleStatus == "2" && it.score == "90" }
        }
    }

    @Test
    fun twoAssetsDownloadIntoTheAppsFolderAndOneIsDeleted() {
        val course = details("learner", "Learn@123", "Workplace Safety Basics").get()
        // The download icon shows for this course before the tap.
        assertEquals(View.VISIBLE, course.findViewById<View>(R.id.ivDownloadCourse).visibility)
        course.findViewById<View>(R.id.ivDownloadCourse).performClick()
        val screen = started<DownloadAssetsDemoActivity>()
        val assets = screen.findViewById<RecyclerView>(R.id.rvAssestDownload)
        StandIn.runUntil("the assets") { assets.adapter?.itemCount == 2 }
        assets.row(0).findViewById<View>(R.id.ivAssetStatusDwnld).performClick()
        // Both assets are tapped to download, one after the other.
        assets.row(1).findViewById<View>(R.id.ivAssetStatusDwnld).performClick()
        // The app names a download by the last 15 characters of its link.
        val scorm = File(AbaraApp.folder, "safety-intro.zip".takeLast(15))
        val pdf = File(AbaraApp.folder, "safety-handbook.pdf".takeLast(15))
        held("201", "9001", "1", "1")
        assertTrue(scorm.exists())
        // The downloaded PDF must match the stub server's file in length.
        assertEquals(File("stubs/server/data/files/safety-handbook.pdf").length(), pdf.length())

        // Tapping a held asset asks to delete it; the last AlertDialog's positive button confirms.
        assets.row(0).findViewById<View>(R.id.ivAssetStatusDwnld).performClick()
        ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().last().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        StandIn.runUntil("the deletion") { !scorm.exists() }
        assertTrue(pdf.exists())
        // After the deletion the server lists the SCORM asset as not held and the PDF as still
        // held.
        held("201", "9001", "0", "1")
    }

    @Test
    fun aCompletedCoursesCertificateOpensAsAPdfAndAnUncompletedOneIsRefused() {
        val completed = details("learner", "Learn@123", "Workplace Safety Basics").get()
        val button = completed.findViewById<View>(R.id.fabCourseCertificateTablet)
        assertEquals(View.VISIBLE, button.visibility)
        button.performClick()
        // The certificate file is named by the course's completion id, 9001, the same id used with
        // held above.
        val certificate = File(AbaraApp.folder, "9001.pdf")
        StandIn.runUntil("the certificate") { certificate.length() > 0 }
        // ISO-8859-1 maps each byte to one character, so binary parts of the PDF do not break the
        // text checks.
        val pdf = certificate.readText(Charsets.ISO_8859_1)
        assertTrue(pdf.startsWith("%PDF-") && "/Type /Page " in pdf && "has completed Workplace Safety Basics" in pdf)
        // Online, the certificate is opened through an intent typed as a PDF.
        assertEquals("application/pdf", StandIn.nextStarted().type)
        // Offline, the saved certificate opens in the app's own PDF viewer.
        StandIn.network(false)
        button.performClick()
        // The viewer's "link" extra must be the path of the certificate already saved.
        assertEquals(certificate, File(started<OfflinePdfViewerActivity>().intent.getStringExtra("link")!!))
        // The network is switched back on before the next course is opened online.
        StandIn.network(true)

        val inProgress = details("learner", "Learn@123", "Data Privacy Essentials").get()
        // The unfinished course hides the certificate button.
        assertEquals(View.GONE, inProgress.findViewById<View>(R.id.fabCourseCertificateTablet).visibility)
    }
}
