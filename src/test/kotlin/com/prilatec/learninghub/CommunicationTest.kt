/*
 * Exercises announcements, the inbox, queries, a course forum and push notifications for new
 * messages under Robolectric. Tests sign in through StandIn, open screens from the shell's drawer
 * or build them from intents, and wait with StandIn.runUntil for asynchronous replies. Screens the
 * app starts are taken from StandIn.nextStarted and built by started, which checks the target
 * class. After acting through the UI, most tests call a view model directly through StandIn.await
 * to confirm the server's state changed. PickedFiles is a content provider that serves a file from
 * the app's cache directory the way a document provider would, so a message can carry an
 * attachment.
 */
package com.prilatec.learninghub

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.ConnectivityManager
import android.net.Uri
import android.provider.OpenableColumns
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.prilatec.learninghub.announcements.viewmodels.AnnouncementViewModel
import com.prilatec.learninghub.announcements.views.AnnouncementDetailsActivity
import com.prilatec.learninghub.commonactivities.OfflinePdfViewerActivity
import com.prilatec.learninghub.discussion_forum.view.DiscussionForumActivity
import com.prilatec.learninghub.discussion_forum.view.PostCourseCommentActivity
import com.prilatec.learninghub.message.viewmodels.MessageViewModel
import com.prilatec.learninghub.message.views.MessageDetailsActivity
import com.prilatec.learninghub.message.views.NewMessageActivity
import com.prilatec.learninghub.message.views.SelectRecipientActivity
import com.prilatec.learninghub.mycourses.views.CourseDetailsActivity
import com.prilatec.learninghub.myqueries.viewmodels.QueryChatViewModel
import com.prilatec.learninghub.dialogs.QueryInfoDetailsDialog
import com.prilatec.learninghub.myqueries.views.QueryChatActivity
import com.prilatec.learninghub.navigation.views.NavigationActivity
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.utils.AppConstants
import com.prilatec.learninghub.utils.NotificationDemoExtenderService
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import jp.wasabeef.richeditor.RichEditor
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Announcements, messages, queries, a course's forum and the push for a new message. */
@RunWith(RobolectricTestRunner::class)
class CommunicationTest {

    /**
     * Every test begins from StandIn.freshApp with the network reported as up; the offline test
     * turns it off itself.
     */
    @Before
    fun fresh() {
        StandIn.freshApp()
        StandIn.network(true)
    }

    /** A reply that came after the test would run in the next test's setup, on this test's screens. */
    @After
    fun settle() = StandIn.settled()

    private fun shellOf(user: String, password: String): NavigationActivity =
        Robolectric.buildActivity(NavigationActivity::class.java, StandIn.signedIn(user, password)).setup().get()

    /**
     * measure(0, 0) passes MeasureSpec.UNSPECIFIED with size 0, then layout sets 1000 by 4000.
     * Only rows within that height get holders, and unbound rows drop out of the result.
     */
    private fun RecyclerView.rows(): List<View> {
        measure(0, 0); layout(0, 0, 1000, 4000)
        return (0 until (adapter?.itemCount ?: 0)).mapNotNull { findViewHolderForAdapterPosition(it)?.itemView }
    }

    /** Opens the drawer item, once the user's profile has filled the drawer. */
    private fun NavigationActivity.open(heading: String) {
        val drawer = findViewById<RecyclerView>(R.id.navigationRecyclerView)
        // Reads every drawer row's tvNavigation text, so headings() and rows() share indices.
        fun headings() = drawer.rows().map { it.findViewById<TextView>(R.id.tvNavigation).text.toString() }
        // The drawer is filled only after the profile loads, so the code waits for the heading
        // before clicking that row's rowLayout.
        StandIn.runUntil("the drawer item $heading") { heading in headings() }
        drawer.rows()[headings().indexOf(heading)].findViewById<View>(R.id.rowLayout).performClick()
    }

    /**
     * Reified so the expected screen class comes from the call site's type, as in
     * started<QueryChatActivity>().
     */
    private inline fun <reified T : Activity> started(): T {
        val intent = StandIn.nextStarted()
        assertEquals(T::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    /** A list of the screen, once its fragment is shown. */
    private fun list(screen: Activity, id: Int): RecyclerView {
        // Fragments are shown asynchronously, so the list id is polled until the view exists.
        StandIn.runUntil("the list") { screen.findViewById<RecyclerView>(id) != null }
        return screen.findViewById(id)
    }

    /**
     * Reads page 1 of the signed-in user's inbox from the server; a null reply or null emails
     * fails through the non-null assertions.
     */
    private fun inbox(): List<com.prilatec.learninghub.models.inbox.Email> =
        StandIn.await(MessageViewModel().getMessage(JSONObject().put("page", "1")))!!.emails!!

    @Test
    fun announcementsPageAndOneIsDeleted() {
        val shell = shellOf("learner", "Learn@123")
        shell.open("Announcements")
        val list = list(shell, R.id.recyclerViewAnnouncement)
        // Seven rows means the second page was loaded as well as the first.
        StandIn.runUntil("both pages") { list.rows().size == 7 }
        list.rows()[1].findViewById<View>(R.id.layoutDeleteAnnoucement).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Deleting the second row after the positive button must leave six rows.
        StandIn.runUntil("the deletion") { list.rows().size == 6 }
        // The server, asked for page 2, reports 6 in total and no longer lists the deleted title.
        val left = StandIn.await(AnnouncementViewModel().getAnnouncements(JSONObject().put("page", 2)))!!
        assertEquals(6, left.totalCount)
        assertTrue(left.announcements!!.none { it.title == "Office closed on Friday" })

        list.rows()[0].findViewById<View>(R.id.layoutAnnouncement).performClick()
        val details = started<AnnouncementDetailsActivity>()
        StandIn.runUntil("the attachment") { details.findViewById<TextView>(R.id.txtFileName).text.toString() == "security-policy.pdf" }
        details.findViewById<View>(R.id.imgDownload).performClick()
        // The download is finished when the download icon's drawable comes from ic_view; the next
        // tap then opens the stored file.
        StandIn.runUntil("the download") { shadowOf(details.findViewById<ImageView>(R.id.imgDownload).drawable).createdFromResId == R.drawable.ic_view }
        details.findViewById<View>(R.id.imgDownload).performClick()
        val pdf = StandIn.nextStarted()
        assertEquals(OfflinePdfViewerActivity::class.java.name, pdf.component!!.className)
        // The link extra is a local path; its contents must start with the PDF header and match
        // the served copy under stubs/server/data/files byte for byte.
        assertTrue(File(pdf.getStringExtra("link")!!).readText().startsWith("%PDF"))
        assertArrayEquals(File("stubs/server/data/files/security-policy.pdf").readBytes(), File(pdf.getStringExtra("link")!!).readBytes())
    }

    @Test
    fun anAnnouncementDeletedOfflineIsDeletedWhenTheConnectionReturns() {
        val shell = shellOf("learner", "Learn@123")
        // Storage read and write permissions are granted before the offline deletion.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE)
        shell.open("Announcements")
        val list = list(shell, R.id.recyclerViewAnnouncement)
        StandIn.runUntil("the announcements") { list.rows().size == 7 }
        // With the network off, the delete still removes the row on screen and leaves exactly one
        // request queued in RealmDb.
        StandIn.network(false)
        list.rows()[0].findViewById<View>(R.id.layoutDeleteAnnoucement).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        StandIn.runUntil("the local deletion") { list.rows().size == 6 }
        assertEquals(1, RealmDb().readRealmRequest().size)
        StandIn.network(true)
        // The CONNECTIVITY_ACTION broadcast announces the connection's return; the queue must then
        // empty and the server report 6 announcements.
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        StandIn.runUntil("the queue to empty") { RealmDb().readRealmRequest().isEmpty() }
        assertEquals(6, StandIn.await(AnnouncementViewModel().getAnnouncements(JSONObject().put("page", 1)))!!.totalCount)
    }

    @Test
    fun theInboxListsMarksReadAndDeletes() {
        val shell = shellOf("learner", "Learn@123")
        shell.open("Messages")
        val list = list(shell, R.id.rvMessages)
        StandIn.runUntil("the inbox") { list.rows().size == 2 }
        // Tapping the first row's icon and then read-all must leave exactly one message marked
        // read on the server.
        list.rows()[0].findViewById<View>(R.id.icon_container).performClick()
        shell.findViewById<View>(R.id.imgReadAll).performClick()
        StandIn.runUntil("the message marked read") { inbox().count { it.inboxRead == "1" } == 1 }
        // Deleting the second row leaves a single message, and it is the read one.
        list.rows()[1].findViewById<View>(R.id.llDeleteInbox).performClick()
        StandIn.runUntil("the deletion") { list.rows().size == 1 }
        assertEquals(listOf("1"), inbox().map { it.inboxRead })
    }

    @Test
    fun aMessageOpensAndItsCourseLinkOpensTheCourse() {
        val shell = shellOf("learner", "Learn@123")
        shell.open("Messages")
        val list = list(shell, R.id.rvMessages)
        StandIn.runUntil("the inbox") { list.rows().size == 2 }
        list.rows()[0].findViewById<View>(R.id.frameInbox).performClick()
        // The controller is kept so that a later intent can be delivered to this same screen.
        val opened = Robolectric.buildActivity(MessageDetailsActivity::class.java, StandIn.nextStarted()).setup()
        val message = opened.get()
        StandIn.runUntil("the message") { message.findViewById<TextView>(R.id.tvMsgTitle).text == "New course assigned" }
        val body = message.findViewById<WebView>(R.id.tvMsgBody)
        // The page's "Click here" button, tapped: its link.
        val button = Regex("<a href = '([^']*)'[^>]*>Click here</a>").find(shadowOf(body).lastLoadDataWithBaseURL.data)!!
        // Calling the page client's shouldOverrideUrlLoading with the link extracted from the page
        // does what a tap on Click here would.
        shadowOf(body).webViewClient.shouldOverrideUrlLoading(body, button.groupValues[1])
        val course = StandIn.nextStarted()
        assertEquals(CourseDetailsActivity::class.java.name, course.component!!.className)
        assertEquals("202", course.getStringExtra("courseId"))
        // Opening the message and following its link leaves it marked read on the server.
        assertEquals("1", inbox().single { it.subject == "New course assigned" }.inboxRead)
        // Back on the message, the link opens the course again.
        shadowOf(body).webViewClient.shouldOverrideUrlLoading(body, button.groupValues[1])
        assertEquals(CourseDetailsActivity::class.java.name, StandIn.nextStarted().component!!.className)
        // Handed another message while it is open, the screen shows that one.
        list.rows()[1].findViewById<View>(R.id.frameInbox).performClick()
        // newIntent hands the second message's intent to the screen already open, which must then
        // show that message.
        opened.newIntent(StandIn.nextStarted())
        StandIn.runUntil("the other message") { message.findViewById<TextView>(R.id.tvMsgTitle).text == "Team meeting" }
    }

    @Test
    fun aManagersRecipientPickerListsPeopleOnEachTab() {
        val shell = shellOf("manager", "Manage@123")
        shell.open("Messages")
        list(shell, R.id.rvMessages)
        shell.findViewById<Button>(R.id.btnNewMessage).performClick()
        started<NewMessageActivity>().findViewById<View>(R.id.ivNextTo).performClick()
        val recipients = started<SelectRecipientActivity>()
        // mails reads the list again on each call, because each tab reloads it.
        fun mails() = list(recipients, R.id.rvRecipient).rows().map { it.findViewById<TextView>(R.id.tvRecipientEmail).text.toString() }
        // Only the first load is waited for; each tab click must switch the list at once.
        StandIn.runUntil("the admins") { mails().isNotEmpty() }
        assertEquals(listOf("noticeuser@portal.test"), mails())
        recipients.findViewById<View>(R.id.tvInstructor).performClick()
        // The instructor tab lists a different single recipient from the admins and line-manager
        // tabs, which list the same one.
        assertEquals(listOf("achiever@portal.test"), mails())
        recipients.findViewById<View>(R.id.tvLineManager).performClick()
        assertEquals(listOf("noticeuser@portal.test"), mails())
    }

    /** A picked file, as a device's document provider serves it. */
    class PickedFiles : ContentProvider() {
        override fun onCreate() = true
        /**
         * Reports every URI as a PDF whatever its path.
         */
        override fun getType(uri: Uri) = "application/pdf"
        /**
         * Looks up the cache-dir file named by the URI's last segment and returns one row with its
         * name, length and path. Projection, selection and sort order are ignored.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor {
            val file = File(context!!.cacheDir, uri.lastPathSegment!!)
            return MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, "_data"))
                .apply { addRow(arrayOf(file.name, file.length(), file.path)) }
        }
        /**
         * Writes are not supported: insert returns null, and update and delete change 0 rows.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun aNewMessageWithAnAttachmentReachesTheRecipientAndOneWithoutIsRefused() {
        val shell = shellOf("learner", "Learn@123")
        shell.open("Messages")
        list(shell, R.id.rvMessages)
        shell.findViewById<Button>(R.id.btnNewMessage).performClick()
        val compose = started<NewMessageActivity>()
        compose.findViewById<EditText>(R.id.etSubject).setText("Training plan")
        // Sending with no recipient is refused with a toast before the subject is checked.
        compose.findViewById<Button>(R.id.btnSend).performClick()
        assertEquals("Please enter to mail", ShadowToast.getTextOfLatestToast())

        compose.findViewById<View>(R.id.ivNextTo).performClick()
        // The pick intent is kept so the recipient screen's result can be returned against it.
        val pick = StandIn.nextStarted()
        val recipients = Robolectric.buildActivity(SelectRecipientActivity::class.java, pick).setup().get()
        StandIn.runUntil("the recipients") { list(recipients, R.id.rvRecipient).rows().isNotEmpty() }
        recipients.findViewById<View>(R.id.tvLineManager).performClick()
        StandIn.runUntil("the line manager") { list(recipients, R.id.rvRecipient).rows().size == 1 }
        list(recipients, R.id.rvRecipient).rows()[0].findViewById<View>(R.id.icon_container).performClick()
        recipients.findViewById<View>(R.id.btnSelect).performClick()
        // Returns the recipient screen's own result intent to the compose screen with RESULT_OK,
        // as the system would on finish.
        shadowOf(compose).receiveResult(pick, Activity.RESULT_OK, shadowOf(recipients).resultIntent)

        // The file must exist in the cache directory before the provider is registered under
        // picked.files and queried.
        File(RuntimeEnvironment.getApplication().cacheDir, "plan.pdf").writeBytes("%PDF-1.4 plan".toByteArray())
        Robolectric.setupContentProvider(PickedFiles::class.java, "picked.files")
        // A subject of a single space is refused like an empty one.
        compose.findViewById<EditText>(R.id.etSubject).setText(" ")
        compose.findViewById<Button>(R.id.btnSend).performClick()
        assertEquals("Please enter subject", ShadowToast.getTextOfLatestToast())
        compose.findViewById<EditText>(R.id.etSubject).setText("Training plan")
        compose.findViewById<View>(R.id.chipMsgSelectFile).performClick()
        // The file chooser's result points at plan.pdf under the registered provider.
        shadowOf(compose).receiveResult(StandIn.nextStarted(), Activity.RESULT_OK,
            Intent().setData(Uri.parse("content://picked.files/plan.pdf")))
        // The shown file name comes from the provider's DISPLAY_NAME column.
        StandIn.runUntil("the attachment") { compose.findViewById<TextView>(R.id.tvUploadedFile).text == "plan.pdf" }
        // The message body is set as HTML on the rich editor.
        compose.findViewById<RichEditor>(R.id.wvMessage).html = "<p>Here is my plan.</p>"
        compose.findViewById<Button>(R.id.btnSend).performClick()
        // A successful send closes the compose screen.
        StandIn.runUntil("the message to be sent") { compose.isFinishing }

        // Signing in as the manager makes inbox() read the manager's inbox.
        StandIn.signedIn("manager", "Manage@123")
        val received = inbox().single { it.subject == "Training plan" }
        assertEquals("learner@portal.test", received.fromEmail)
        // The received message must come from the learner and carry an attachment whose path ends
        // with plan.pdf.
        assertTrue(received.fileIfAny!!.endsWith("plan.pdf"))
    }

    @Test
    fun aQueryGetsAComment() {
        val shell = shellOf("learner", "Learn@123")
        shell.open("My queries")
        val list = list(shell, R.id.rvQueries)
        // Two queries are listed, and the first one opens in the chat screen.
        StandIn.runUntil("the queries") { list.rows().size == 2 }
        list.rows()[0].performClick()
        val chat = started<QueryChatActivity>()
        val comments = list(chat, R.id.recyclerView)
        StandIn.runUntil("the conversation") { comments.rows().size == 2 }
        // The query's details open although the portal sends no original query entries.
        chat.findViewById<View>(R.id.fabQueryInfo).performClick()
        // The info button must show a QueryInfoDetailsDialog, which is dismissed before
        // commenting.
        assertTrue(ShadowDialog.getLatestDialog() is QueryInfoDetailsDialog)
        ShadowDialog.getLatestDialog().dismiss()
        chat.findViewById<EditText>(R.id.edtCommentBox).setText("And for employees?")
        chat.findViewById<View>(R.id.floatingActionButton).performClick()
        // Sending the comment adds a third entry to the conversation.
        StandIn.runUntil("the comment") { comments.rows().size == 3 }
        // The server's details for query 901 must end with the comment just sent.
        val details = StandIn.await(QueryChatViewModel().getQueryDetails(JSONObject().put("query_id", "901")))!!
        assertEquals("And for employees?", details.allComments!!.last().description)
    }

    @Test
    fun aForumCommentIsAddedRepliedToAndDeleted() {
        // Signs in without building the shell; the forum screen is built directly for course 202
        // with an empty l_path_id.
        StandIn.signedIn("learner", "Learn@123")
        val app = RuntimeEnvironment.getApplication()
        val forumScreen = Robolectric.buildActivity(DiscussionForumActivity::class.java,
            Intent(app, DiscussionForumActivity::class.java).putExtra("courseId", "202").putExtra("l_path_id", ""))
            .setup()
        val forum = forumScreen.get()
        StandIn.runUntil("the forum") { list(forum, R.id.recyclerViewDiscussionForum).rows().size == 1 }
        // With one comment loaded, the no-data view stays GONE.
        assertEquals(View.GONE, forum.findViewById<View>(R.id.tvDiscussionForumNoData).visibility)
        // The learner already likes the comment (another user wrote it): a tap sends no second like.
        StandIn.settled() // the learner's id comes with the profile, which loads after the comments
        list(forum, R.id.recyclerViewDiscussionForum).rows()[0].findViewById<View>(R.id.imgCommentLike).performClick()
        StandIn.settled()
        // Without the success toast, no like was sent for a comment the learner already likes.
        assertNotEquals("Comment is liked successfully.", ShadowToast.getTextOfLatestToast())

        forum.findViewById<View>(R.id.fabDiscussionAction).performClick()
        // The post form opens from the action button as PostCourseCommentActivity.
        var post = started<PostCourseCommentActivity>()
        post.findViewById<EditText>(R.id.etAddPost).setText("Is an IP address personal data?")
        post.findViewById<View>(R.id.btnPost).performClick()
        // The posted form closes, back to the forum, which loads again as it resumes.
        StandIn.runUntil("the form to close") { post.isFinishing }
        forumScreen.pause().resume()
        // The new comment comes back as a second row, listed first.
        StandIn.runUntil("the new comment") { list(forum, R.id.recyclerViewDiscussionForum).rows().size == 2 }

        val mine = list(forum, R.id.recyclerViewDiscussionForum).rows()[0]
        assertEquals("Is an IP address personal data?", mine.findViewById<TextView>(R.id.txtLearnerTitle).text)
        mine.findViewById<View>(R.id.imgCommentReply).performClick()
        // started() takes PostCourseCommentActivity from the type of post.
        post = started()
        post.findViewById<EditText>(R.id.etAddPost).setText("Yes, it can be.")
        post.findViewById<View>(R.id.btnPost).performClick()
        StandIn.runUntil("the form to close") { post.isFinishing }
        forumScreen.pause().resume()
        // A reply does not add a row; it raises the first comment's reply count to 1.
        StandIn.runUntil("the reply") {
            list(forum, R.id.recyclerViewDiscussionForum).rows().firstOrNull()
                ?.findViewById<TextView>(R.id.txtCommentCount)?.text == "1"
        }

        val row = list(forum, R.id.recyclerViewDiscussionForum).rows()[0]
        // Delete sits behind the row's menu, which must be opened first.
        row.findViewById<View>(R.id.imgCommentMenu).performClick()
        row.findViewById<View>(R.id.commentDeleteLayout).performClick()
        StandIn.runUntil("the deletion") { list(forum, R.id.recyclerViewDiscussionForum).rows().size == 1 }
        // Deleting the learner's comment leaves only the comment that was already there.
        assertEquals("Which data counts as personal data?",
            list(forum, R.id.recyclerViewDiscussionForum).rows()[0].findViewById<TextView>(R.id.txtLearnerTitle).text)
    }

    /**
     * Starts the push service with a title, a body and a data JSON. The JSON holds the username,
     * portal_name (the server URL after //), email_id and inbox_mail_id. With a null user,
     * org.json's put removes the username key, so that push carries none.
     */
    private fun push(user: String?) = Robolectric.buildService(NotificationDemoExtenderService::class.java,
        Intent().putExtra("title", "New message").putExtra("body", "Team meeting")
            .putExtra("data", JSONObject().put("username", user).put("portal_name", StandIn.server.url().substringAfter("//"))
                .put("email_id", "6001").put("inbox_mail_id", "7001").toString()))
        .create().startCommand(0, 1)

    @Test
    fun aPushForTheUserOpensItsMessage() {
        shellOf("learner", "Learn@123")
        // Waits for date_format to be stored, a sign that the signed-in user's settings have
        // loaded before any push arrives.
        StandIn.runUntil("the user's settings") { !SharedPreferenceUtil.readString("date_format").isNullOrEmpty() }
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notifications = shadowOf(manager)
        push("manager")
        push(null)
        // A push for another user, or one with no username, must show no notification.
        assertEquals(0, notifications.allNotifications.size)
        push("learner")
        // The learner's push shows exactly one notification, on AppConstants.CHANNEL_ID, and that
        // channel must exist.
        val shown = notifications.allNotifications.single()
        assertEquals(AppConstants.CHANNEL_ID, shown.channelId)
        assertNotNull(manager.getNotificationChannel(AppConstants.CHANNEL_ID))

        // The tap intent is read from the notification's PendingIntent and must ask for the
        // messages fragment.
        val tap = shadowOf(shown.contentIntent).savedIntent
        assertEquals("messages", tap.getStringExtra(RuntimeEnvironment.getApplication().getString(R.string.launch_fragment)))
        val message = Robolectric.buildActivity(MessageDetailsActivity::class.java, tap).setup().get()
        StandIn.runUntil("the message") { message.findViewById<TextView>(R.id.tvMsgTitle).text == "Team meeting" }
        // Opening the message from the push leaves the user signed in.
        assertTrue(SharedPreferenceUtil.getBool("logged_in"))
    }
}
