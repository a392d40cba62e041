/*
 * Covers the learner's profile area: editing fields, password and picture, the summary counts, the
 * transcript with its filter, CSV export, column chooser, external certificates and archive menu,
 * the learning records and settings. Each test starts from a NavigationActivity signed in as the
 * learner, opens a screen from the drawer or the header, and builds the activity whose intent was
 * just started. File pickers are answered with document URIs that the nested Documents provider
 * maps to real temporary files, so the test can read what the app wrote. Results of for-result
 * screens are handed back by hand with receiveResult.
 */
package com.prilatec.learninghub

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prilatec.learninghub.adapters.DashboardWidgetsAdapter
import com.prilatec.learninghub.dialogs.ProfileErrorDialog
import com.prilatec.learninghub.navigation.viewmodels.NavigationItemsViewModel
import com.prilatec.learninghub.navigation.views.NavigationActivity
import com.prilatec.learninghub.profile.AddExternalCertificateActivity
import com.prilatec.learninghub.profile.TranscriptDetailScreenActivity
import com.prilatec.learninghub.profile.view.AllLearningCurrentLearningActivity
import com.prilatec.learninghub.profile.view.EditProfileActivity
import com.prilatec.learninghub.profile.view.ProfileDetailActivity
import com.prilatec.learninghub.profile.view.ProfileSelectionFilterActivity
import com.prilatec.learninghub.settings.viewmodels.SettingsViewModel
import com.prilatec.learninghub.settings.views.SettingsActivity
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The profile, its summary, the transcript, external certificates, learning records and settings. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    /** The device's documents provider, as the file pickers hand its documents ("raw:" + path) to the app. */
    class Documents : ContentProvider() {
        /**
         * The document id is "raw:" followed by an absolute path; stripping the prefix gives the
         * file that every other method works on.
         */
        private fun file(uri: Uri) = File(DocumentsContract.getDocumentId(uri).removePrefix("raw:"))
        override fun onCreate() = true
        /**
         * Projection and selection are ignored; the cursor always has one row with the file's
         * name, its length in bytes and its path.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf("_display_name", "_size", "_data")).apply {
                addRow(arrayOf(file(uri).name, file(uri).length(), file(uri).path))
            }
        /**
         * Only a name ending in .pdf is typed application/pdf; any other document, a picture
         * included, is typed text/csv.
         */
        override fun getType(uri: Uri) = if (file(uri).name.endsWith(".pdf")) "application/pdf" else "text/csv"
        // Documents are opened for writing only: Robolectric cannot close a read descriptor on JDK 17, so a
        // picked picture shows no preview here.
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            if (mode == "r") throw java.io.FileNotFoundException(mode)
            else ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode))
        /**
         * Insert, update and delete change nothing and report null or zero rows.
         */
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    }

    /**
     * Kept so a test can cycle the shell through pause, stop, restart and resume and then read its
     * header again.
     */
    private lateinit var shellController: ActivityController<NavigationActivity>
    private lateinit var shell: NavigationActivity

    @Before
    fun fresh() {
        StandIn.freshApp()
        StandIn.network(true)
        // Registered before the shell is built, so that any document URI under AUTHORITY that the
        // app opens resolves to Documents.
        Robolectric.setupContentProvider(Documents::class.java, AUTHORITY)
        // Every test begins signed in as the learner, so the drawer, header and profile screens
        // all belong to that user.
        shellController = Robolectric.buildActivity(NavigationActivity::class.java, StandIn.signedIn("learner", "Learn@123")).setup()
        shell = shellController.get()
    }

    /** A reply that came after the test would run in the next test's setup, on this test's screens. */
    @After
    fun settle() = StandIn.settled()

    private fun drawerHeadings(shell: NavigationActivity): List<String> {
        val list = shell.findViewById<RecyclerView>(R.id.navigationRecyclerView)
        // A 6000-pixel-tall layout binds every drawer row; the !! below throws if one still has no
        // holder.
        list.measure(0, 0); list.layout(0, 0, 1000, 6000)
        return (0 until list.adapter!!.itemCount).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tvNavigation).text.toString()
        }
    }

    /** Opens the drawer item and builds the screen it starts. */
    private fun <T : Activity> openFromDrawer(heading: String, screen: Class<T>): T {
        // The drawer fills after start-up, so the heading is waited for before its adapter
        // position is looked up and clicked.
        StandIn.runUntil("the drawer item $heading") { heading in drawerHeadings(shell) }
        val list = shell.findViewById<RecyclerView>(R.id.navigationRecyclerView)
        list.findViewHolderForAdapterPosition(drawerHeadings(shell).indexOf(heading))!!.itemView
            .findViewById<View>(R.id.rowLayout).performClick()
        return start(screen)
    }

    private fun <T : Activity> start(screen: Class<T>): T {
        val intent = StandIn.nextStarted()
        // Fails at once if the click started a screen other than the one expected, instead of
        // building the wrong class.
        assertEquals(screen.name, intent.component!!.className)
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    /**
     * Writes text into a new temp file named "doc", then digits, then name (for example ".csv"),
     * and returns a document URI for it under AUTHORITY that Documents maps back to that file.
     */
    private fun document(name: String, text: String) =
        DocumentsContract.buildDocumentUri(AUTHORITY, "raw:" + File.createTempFile("doc", name).apply { writeText(text) }.path)

    private fun pickDate(year: Int, month: Int, day: Int) {
        // The dialog can show up after the click, so the latest dialog is polled until it is a
        // DatePickerDialog that is showing.
        StandIn.runUntil("the date picker") { (ShadowDialog.getLatestDialog() as? DatePickerDialog)?.isShowing == true }
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // month is zero-based as in DatePicker: 0 is January and 11 is December.
        picker.updateDate(year, month, day)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waiting for the dialog to close lets its handling finish before the caller goes on to
        // the next field.
        StandIn.runUntil("the date picker to close") { !picker.isShowing }
    }

    /**
     * Each form row is tagged with its label, and the row's etValue holds the input, so
     * field("First Name") returns that row's EditText.
     */
    private fun EditProfileActivity.field(name: String): EditText =
        findViewById<LinearLayout>(R.id.profileLinearLayout).findViewWithTag<View>(name).findViewById(R.id.etValue)

    private fun EditProfileActivity.update() {
        // The form's last child is taken to be its submit button, so a view added after it would
        // be clicked instead.
        val form = findViewById<LinearLayout>(R.id.profileLinearLayout)
        (form.getChildAt(form.childCount - 1) as Button).performClick()
    }

    @Test
    fun aProfileEditIsSavedAndATakenEmailIsRefused() {
        shell.findViewById<View>(R.id.txtNavUserName).performClick()
        val editor = start(EditProfileActivity::class.java)
        // The form grows as its fields arrive; more than five children is taken to mean it is
        // filled.
        StandIn.runUntil("the profile fields") { editor.findViewById<LinearLayout>(R.id.profileLinearLayout).childCount > 5 }
        assertEquals("Lena", editor.field("First Name").text.toString())
        editor.field("First Name").setText("Lara")
        // This is the manager account's e-mail, already taken, so the reply must put an error on
        // the field and keep the editor open.
        editor.field("Email Address").setText("manager@portal.test")
        editor.update()
        StandIn.runUntil("the e-mail to be refused") { editor.field("Email Address").error != null }
        assertFalse(editor.isFinishing)
        // The empty mandatory department shows its error on the form; one is picked.
        val department = editor.findViewById<LinearLayout>(R.id.profileLinearLayout).findViewWithTag<View>("Department")
        // Department is mandatory and still empty, so it carries its own error alongside the
        // e-mail one.
        assertEquals("Please select an option for Department", department.findViewById<TextView>(R.id.txtError1).text.toString())
        department.findViewById<View>(R.id.rootLayout1).performClick()
        // Clicking the row opens a choice dialog; its list is laid out by hand so position 0 has a
        // holder to click.
        val options = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recyclerView)
        options.measure(0, 0); options.layout(0, 0, 1000, 2000)
        options.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        editor.field("Email Address").setText("lara@portal.test")
        editor.update()
        StandIn.runUntil("the profile to be saved") { editor.isFinishing }
        // Cycling the shell's lifecycle runs its resume again, which is when the header must show
        // the saved name.
        shellController.pause().stop().restart().resume()
        StandIn.runUntil("the new name in the header") {
            shell.findViewById<TextView>(R.id.txtNavUserName).text.toString() == "Lara Learner"
        }
        shell.findViewById<View>(R.id.txtNavUserName).performClick()
        // Reopening the editor loads the fields afresh, so the e-mail check reads the saved value,
        // not the form's leftover text.
        val again = start(EditProfileActivity::class.java)
        StandIn.runUntil("the saved fields") { again.findViewById<LinearLayout>(R.id.profileLinearLayout).childCount > 5 }
        assertEquals("lara@portal.test", again.field("Email Address").text.toString())
    }

    @Test
    fun aPickedPictureBecomesTheProfilePicture() {
        shell.findViewById<View>(R.id.txtNavUserName).performClick()
        val editor = start(EditProfileActivity::class.java)
        StandIn.runUntil("the profile fields") { editor.findViewById<LinearLayout>(R.id.profileLinearLayout).childCount > 5 }
        editor.findViewById<View>(R.id.fabChangeProfile).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.imgGallery).performClick()
        // The gallery icon starts a for-result activity; its intent is needed to hand the result
        // back.
        val gallery = shadowOf(editor).nextStartedActivityForResult
        // The bytes 1, 2, 3 are checked below against the bytes read back from the stored photo
        // URL.
        val picture = File(RuntimeEnvironment.getApplication().cacheDir, "me.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val uri = DocumentsContract.buildDocumentUri(AUTHORITY, "raw:" + picture.path)
        shadowOf(editor).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(uri))
        StandIn.toastShows("Profile picture changed successfully")
        // The photo URL comes from a fresh profile request, so the check covers what the server
        // stored after the upload.
        val photo = StandIn.await(NavigationItemsViewModel().getUserProfileInfo())!!.profilePhoto!!
        assertEquals(listOf<Byte>(1, 2, 3), java.net.URL(photo).readBytes().toList())

        // A picture from a gallery's own folders (its own address, not a document) is uploaded too.
        val media = Uri.parse("content://gallery.test/pictures/7")
        shadowOf(editor.contentResolver).registerInputStream(media, java.io.ByteArrayInputStream(byteArrayOf(4, 5, 6)))
        // Cleared so that the first success toast cannot satisfy the second check.
        ShadowToast.reset()
        editor.findViewById<View>(R.id.fabChangeProfile).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.imgGallery).performClick()
        shadowOf(editor).receiveResult(shadowOf(editor).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(media))
        StandIn.toastShows("Profile picture changed successfully")
        val second = StandIn.await(NavigationItemsViewModel().getUserProfileInfo())!!.profilePhoto!!
        assertEquals(listOf<Byte>(4, 5, 6), java.net.URL(second).readBytes().toList())
    }

    @Test
    fun theSummaryShowsTheUsersCounts() {
        val profile = openFromDrawer("My profile", ProfileDetailActivity::class.java)
        // An empty name means the summary has not loaded yet.
        StandIn.runUntil("the summary") { profile.findViewById<TextView>(R.id.txtProfileName).text.isNotEmpty() }
        assertEquals("Lena Learner", profile.findViewById<TextView>(R.id.txtProfileName).text.toString())
        // All learning 6 and current learning 1 are the same counts the learning records test
        // finds in its two lists.
        assertEquals("All learning: 6", profile.findViewById<TextView>(R.id.txtTranscriptCount).text.toString())
        assertEquals("Current learning: 1", profile.findViewById<TextView>(R.id.txtCurrentLearningCount).text.toString())
        assertEquals("Certificate: 2", profile.findViewById<TextView>(R.id.txtCertificateCount).text.toString())
    }

    @Test
    fun theTranscriptListsFiltersAndExportsItsRows() {
        val transcript = openFromDrawer("Transcript", TranscriptDetailScreenActivity::class.java)
        // certificateList is the screen's list of rows; reaching two means the first load has
        // finished.
        StandIn.runUntil("two certificates") { transcript.certificateList.size == 2 }

        transcript.findViewById<View>(R.id.imgFilter).performClick()
        val filter = ShadowDialog.getLatestDialog()
        filter.findViewById<View>(R.id.txtFromDate).performClick()
        // From month 0 to month 11 of one year; of the two certificates only one falls in that
        // range.
        pickDate(2026, 0, 1)
        filter.findViewById<View>(R.id.txtToDate).performClick()
        pickDate(2026, 11, 31)
        filter.findViewById<View>(R.id.rlFilterSubmit).performClick()
        StandIn.runUntil("the filtered list") { transcript.certificateList.size == 1 }
        assertEquals("Workplace Safety Basics", transcript.certificateList.single().title)

        transcript.findViewById<View>(R.id.imgCSV).performClick()
        // The export asks for a target document. Answering with an empty .csv document makes the
        // app write through Documents.openFile, which only allows writing.
        val picker = shadowOf(transcript).nextStartedActivityForResult
        val csv = document(".csv", "")
        shadowOf(transcript).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(csv))
        val file = File(DocumentsContract.getDocumentId(csv).removePrefix("raw:"))
        // The write can finish after the result is handed in, so the file is polled until the kept
        // row's title appears.
        StandIn.runUntil("the CSV file") { file.readText().contains("Workplace Safety Basics") }
        // Two lines after trimming, which fits a header plus the single row that survived the
        // filter.
        assertEquals(2, file.readText().trim().lines().size)
    }

    @Test
    fun aHiddenColumnStaysHidden() {
        val transcript = openFromDrawer("Transcript", TranscriptDetailScreenActivity::class.java)
        StandIn.runUntil("two certificates") { transcript.certificateList.size == 2 }
        // Each call clicks sort, takes the for-result intent and builds the column chooser from
        // it, so the second call shows the choice that was stored.
        fun chooser(): Pair<ShadowActivity.IntentForResult, ProfileSelectionFilterActivity> {
            transcript.findViewById<View>(R.id.imgSort).performClick()
            val started = shadowOf(transcript).nextStartedActivityForResult
            return started to Robolectric.buildActivity(ProfileSelectionFilterActivity::class.java, started.intent).setup().get()
        }
        val (started, columns) = chooser()
        // Eleven entries is the full list of transcript columns.
        StandIn.runUntil("the columns") { columns.selectionList.size == 11 }
        val list = columns.findViewById<RecyclerView>(R.id.recyclerViewSelection)
        list.measure(0, 0); list.layout(0, 0, 1000, 4000)
        // Unchecking position 3 hides that column; the check below expects it to be the session
        // name column.
        list.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<CheckBox>(R.id.checkbox).isChecked = false
        columns.findViewById<View>(R.id.tvFilterSubmit).performClick()
        StandIn.runUntil("the choice to be saved") { columns.isFinishing }
        // The chooser's result code and intent are handed to the transcript, as would happen when
        // the chooser finishes.
        shadowOf(transcript).receiveResult(started.intent, shadowOf(columns).resultCode, shadowOf(columns).resultIntent)
        val sessionName = transcript.labelMap["session_name"]
        // No row may still hold a child whose key is the session name label, so column 3 is gone
        // from every certificate.
        assertTrue(transcript.certificateList.all { row -> row.childList.none { it.certificateKey == sessionName } })

        val (_, again) = chooser()
        StandIn.runUntil("the saved columns") { again.selectionList.size == 11 }
        // Only index 3 comes back unchecked, so the choice was saved and not just kept on the
        // closed screen.
        assertEquals(listOf(3), again.selectionList.filter { !it.isChecked }.map { it.index })
    }

    @Test
    fun anExternalCertificateIsAddedAndThenListed() {
        val transcript = openFromDrawer("Transcript", TranscriptDetailScreenActivity::class.java)
        StandIn.runUntil("two certificates") { transcript.certificateList.size == 2 }
        transcript.findViewById<View>(R.id.imgAddExternalCertificate).performClick()
        val add = shadowOf(transcript).nextStartedActivityForResult
        val form = Robolectric.buildActivity(AddExternalCertificateActivity::class.java, add.intent).setup().get()

        // Sending the empty form must flag the certificate name and leave the file label at its
        // default text.
        form.findViewById<View>(R.id.chipMsgSend).performClick()
        assertTrue(form.findViewById<EditText>(R.id.edtCertificateName).error != null)
        assertEquals("Select certificate", form.findViewById<TextView>(R.id.txtFileName).text.toString())

        form.findViewById<EditText>(R.id.edtCertificateName).setText("Forklift Licence")
        form.findViewById<EditText>(R.id.edtCourseName).setText("Forklift Safety")
        form.findViewById<EditText>(R.id.edtIssuedOn).setText("15-03-2026")
        // The file button starts a picker; answering with a .pdf document makes the form show a
        // file name ending in .pdf.
        form.findViewById<View>(R.id.btnSelectFile).performClick()
        val pick = shadowOf(form).nextStartedActivityForResult
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(document(".pdf", "%PDF-1.4")))
        StandIn.runUntil("the picked file") { form.findViewById<TextView>(R.id.txtFileName).text.endsWith(".pdf") }
        form.findViewById<View>(R.id.chipMsgSend).performClick()
        StandIn.runUntil("the certificate to be saved") { form.isFinishing }

        // Only the result code is handed back, without an intent; the transcript then reloads to
        // three rows.
        shadowOf(transcript).receiveResult(add.intent, shadowOf(form).resultCode, null)
        StandIn.runUntil("three certificates") { transcript.certificateList.size == 3 }
        // The new row's title is the course name entered, not the certificate name.
        assertTrue(transcript.certificateList.any { it.title == "Forklift Safety" })
    }

    @Test
    fun anExternalCertificateIsEditedWithItsFileKept() {
        val transcript = openFromDrawer("Transcript", TranscriptDetailScreenActivity::class.java)
        StandIn.runUntil("two certificates") { transcript.certificateList.size == 2 }
        // Opens this row's popup and picks Edit, which starts the form for result.
        transcript.menu("First Aid", "Edit")
        val edit = shadowOf(transcript).nextStartedActivityForResult
        val form = Robolectric.buildActivity(AddExternalCertificateActivity::class.java, edit.intent).setup().get()
        // The form fetches the certificate, fills the course name and shows the stored file's
        // name, which the save must keep.
        StandIn.runUntil("the certificate's details") { form.findViewById<EditText>(R.id.edtCourseName).text.toString() == "First Aid" }
        assertEquals("first-aid.pdf", form.findViewById<TextView>(R.id.txtFileName).text.toString())
        form.findViewById<EditText>(R.id.edtCertificateName).setText("First Aid at Work")
        form.findViewById<EditText>(R.id.edtCourseName).setText("First Aid Level 2")
        form.findViewById<View>(R.id.chipMsgSend).performClick()
        StandIn.runUntil("the certificate to be saved") { form.isFinishing }
        shadowOf(transcript).receiveResult(edit.intent, shadowOf(form).resultCode, null)
        StandIn.runUntil("the edited certificate") { transcript.certificateList.any { it.title == "First Aid Level 2" } }
        // Still two rows, so the edit replaced the certificate rather than adding one.
        assertEquals(2, transcript.certificateList.size)
    }

    @Test
    fun theLearningRecordsList() {
        val profile = openFromDrawer("My profile", ProfileDetailActivity::class.java)
        profile.findViewById<View>(R.id.txtTranscriptCount).performClick()
        val records = start(AllLearningCurrentLearningActivity::class.java)
        // Six rows in all learning and one in current learning, the same counts the profile
        // summary shows.
        StandIn.runUntil("all learning") { records.allLearningList.size == 6 }
        records.findViewById<View>(R.id.txtCurrentLearning).performClick()
        StandIn.runUntil("current learning") { records.currentlearningList.size == 1 }
        assertEquals("Data Privacy Essentials", records.currentlearningList.single().title)
    }

    @Test
    fun aSavedLanguageChangesTheLabelsAndTheWidgetOrderIsKept() {
        val settings = openFromDrawer("Settings", SettingsActivity::class.java)
        val language = settings.findViewById<TextView>(R.id.selectedLanguageTextView)
        StandIn.runUntil("the settings") { language.text.toString() == "English" }
        // The widget list is reordered before the language change, so one save must carry both.
        val widgets = settings.findViewById<RecyclerView>(R.id.rvDashboardWidgets)
        (widgets.adapter as DashboardWidgetsAdapter).onRowMoved(0, 1) // as a drag of the first row below the second
        language.performClick()
        val choices = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recyclerView)
        choices.measure(0, 0); choices.layout(0, 0, 1000, 2000)
        // Position 1 is the second language; once saved, language_id in preferences reads "2".
        choices.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        settings.findViewById<View>(R.id.btnSave).performClick()
        StandIn.runUntil("the new labels") { SharedPreferenceUtil.readString("language_id") == "2" }

        // A new shell built from the same signed-in intent loads its drawer again, now with the
        // other language's labels.
        val next = Robolectric.buildActivity(NavigationActivity::class.java, shell.intent).setup().get()
        assertTrue("[FR] Settings" in drawerHeadings(next))
        // The order is read back from the server, so the first two widgets must appear swapped
        // there.
        val saved = StandIn.await(SettingsViewModel().getSettings())!!.default!!.dashboardWidgets!!
        assertEquals(listOf("My Progress", "My Learning"), saved.take(2).map { it.widget_name })
    }

    @Test
    fun aPasswordChangeNeedsTheCurrentPasswordAndTheNewOneTwice() {
        shell.findViewById<View>(R.id.txtNavUserName).performClick()
        val editor = start(EditProfileActivity::class.java)
        StandIn.runUntil("the profile fields") { editor.findViewById<LinearLayout>(R.id.profileLinearLayout).childCount > 5 }
        editor.findViewById<View>(R.id.txtChangePassword).performClick()
        val form = editor.findViewById<LinearLayout>(R.id.changePasswordLinearLayout)
        // Fills the three fields with the new password fixed and the re-entry variable, clicks the
        // form's last child and returns whichever dialog is now the latest.
        fun send(current: String, again: String = "Better@123"): Dialog {
            form.findViewById<EditText>(R.id.etOldValue).setText(current)
            form.findViewById<EditText>(R.id.etNewValue).setText("Better@123")
            form.findViewById<EditText>(R.id.etReenterValue).setText(again)
            form.getChildAt(form.childCount - 1).performClick()
            return ShadowDialog.getLatestDialog()
        }
        fun change(current: String) {
            // The dialog that send returns is waited on until it closes, which marks the server's
            // reply.
            val busy = send(current)
            StandIn.runUntil("the reply") { !busy.isShowing }
        }
        // A wrong current password is answered by the server, and the editor stays open.
        change("Wrong@123")
        assertFalse(editor.isFinishing)
        // A re-entered password that differs is refused on the screen.
        assertTrue(send("Learn@123", "Better@321") is ProfileErrorDialog)
        // The right password closes the editor, and signing in again with the new password lands
        // on NavigationActivity.
        change("Learn@123")
        assertTrue(editor.isFinishing)
        assertEquals(NavigationActivity::class.java.name, StandIn.signedIn("learner", "Better@123").component!!.className)
    }

    /** Picks an item of the menu of the certificate row with the given title. */
    private fun TranscriptDetailScreenActivity.menu(title: String, item: String) {
        val list = findViewById<RecyclerView>(R.id.recyclerViewTranscriptCredit)
        // The row index comes from certificateList, so the adapter must list certificates in that
        // same order.
        val row = certificateList.indexOfFirst { it.title == title }
        StandIn.runUntil("the row $title") {
            // Measuring inside the condition means each check lays out the current rows, so a list
            // that has just refreshed is bound again.
            list.measure(0, 0); list.layout(0, 0, 1000, 4000)
            list.findViewHolderForAdapterPosition(row) != null
        }
        list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(R.id.imgLaunchAsset).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // single throws if no item, or more than one, has the given title; the listener is then
        // called directly with that item.
        val choice = (0 until popup.menu.size()).map { popup.menu.getItem(it) }.single { it.title == item }
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(choice)
    }

    @Test
    fun aCertificateIsArchivedAndRestoredAndAnExternalOneDeleted() {
        val transcript = openFromDrawer("Transcript", TranscriptDetailScreenActivity::class.java)
        StandIn.runUntil("two certificates") { transcript.certificateList.size == 2 }
        // Archiving takes the row out of the active list, leaving only the other certificate.
        transcript.menu("Workplace Safety Basics", "Add Archive")
        StandIn.runUntil("the active list without it") { transcript.certificateList.map { it.title } == listOf("First Aid") }
        // The archive tab shows just the archived row; removing it from the archive empties that
        // tab.
        transcript.findViewById<View>(R.id.imgArchieve).performClick()
        StandIn.runUntil("the archive") { transcript.certificateList.map { it.title } == listOf("Workplace Safety Basics") }
        transcript.menu("Workplace Safety Basics", "Remove Archive")
        StandIn.runUntil("an empty archive") { transcript.certificateList.isEmpty() }
        // Back on the credits tab both certificates are listed again.
        transcript.findViewById<View>(R.id.txtCertificateCredits).performClick()
        StandIn.runUntil("both again") { transcript.certificateList.size == 2 }

        transcript.menu("First Aid", "Delete")
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        StandIn.runUntil("the external certificate to go") { transcript.certificateList.map { it.title } == listOf("Workplace Safety Basics") }
    }

    private companion object {
        /**
         * Documents is registered under this authority, and every document URI in these tests is
         * built with it.
         */
        const val AUTHORITY = "com.android.providers.downloads.documents"
    }
}
