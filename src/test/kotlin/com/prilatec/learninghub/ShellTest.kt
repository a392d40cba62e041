/*
 * Robolectric tests of the NavigationActivity shell that opens after signing in. Each test gets
 * fresh preferences, a new server and a connected network. It reaches the shell through
 * StandIn.signedIn, builds the activity from the intent that sign-in produced, then works the
 * splash dialog and the drawer rows. Replies arrive asynchronously, so every check that depends on
 * the server waits in StandIn.runUntil rather than asserting at once.
 */
package com.prilatec.learninghub

import android.widget.CheckBox
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prilatec.learninghub.dialogs.SplashDialog
import com.google.gson.Gson
import com.prilatec.learninghub.login.viewmodels.LoginViewModel
import com.prilatec.learninghub.models.splashpage.SplashPage
import com.prilatec.learninghub.navigation.views.NavigationActivity
import com.prilatec.learninghub.settings.views.SettingsActivity
import com.prilatec.learninghub.splashpage.views.SplashScreenActivity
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
import org.robolectric.shadows.ShadowDialog

/** The main shell after sign-in. */
@RunWith(RobolectricTestRunner::class)
class ShellTest {

    /**
     * freshApp stops the previous server and resets preferences before network(true) reports
     * connected Wi-Fi, so each test starts signed out and online.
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
     * Signs in through LoginActivity and checks that the started intent names NavigationActivity
     * before building it; the !! on component fails the test if the intent has no explicit target.
     */
    private fun shellOf(user: String, password: String): NavigationActivity {
        val intent = StandIn.signedIn(user, password)
        assertEquals(NavigationActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(NavigationActivity::class.java, intent).setup().get()
    }

    /**
     * Robolectric does no layout pass of its own, so the list is measured and laid out by hand to
     * make the adapter bind view holders. With a fixed height of 4000, a row below that height
     * would have no holder and the !! would throw.
     */
    private fun NavigationActivity.drawerHeadings(): List<String> {
        val list = findViewById<RecyclerView>(R.id.navigationRecyclerView)
        list.measure(0, 0); list.layout(0, 0, 1000, 4000)
        return (0 until list.adapter!!.itemCount).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tvNavigation).text.toString()
        }
    }

    /** The drawer row, once the user's profile has filled the drawer. */
    private fun NavigationActivity.drawerRow(heading: String): android.view.View {
        // The drawer fills only after the profile reply arrives, so this polls the headings until
        // the row appears.
        StandIn.runUntil("the drawer item $heading") { heading in drawerHeadings() }
        val list = findViewById<RecyclerView>(R.id.navigationRecyclerView)
        // The headings are read again after the wait, because the index is only valid once the
        // drawer has filled.
        return list.findViewHolderForAdapterPosition(drawerHeadings().indexOf(heading))!!.itemView
    }

    /**
     * For termsuser, exactly one SplashDialog must be shown (single throws on none or several).
     * Ticking the box and closing posts the agreement; a new request to the server must then
     * report status false.
     */
    @Test
    fun theTermsDialogShowsAndAgreeingPostsIt() {
        shellOf("termsuser", "Terms@123")
        val dialog = ShadowDialog.getShownDialogs().filterIsInstance<SplashDialog>().single()
        assertTrue(dialog.isShowing)
        dialog.findViewById<CheckBox>(R.id.cbTerms).isChecked = true
        dialog.findViewById<ImageView>(R.id.ivCloseSplash).performClick()
        StandIn.runUntil("the dialog to close") { !dialog.isShowing }
        // setBaseUrl is called on the new view model before it makes its request, the same order
        // the other tests use.
        val splash = StandIn.await(LoginViewModel().apply { setBaseUrl() }.checkForSplashPage())!!
        assertFalse(splash.status!!)
    }

    /**
     * Builds the dialog directly from a parsed SplashPage whose file has an extension with no
     * known type, and expects the non-video layout to stay GONE.
     */
    @Test
    fun aSplashPageWhoseFileHasNoKnownTypeShowsWithoutTheFile() {
        val shell = shellOf("learner", "Learn@123")
        val page = Gson().fromJson("""{"status": true, "splash_page_details": {"id": "3", "title": "Notice",
            "description": "<p>Please read this.</p>", "file": "${StandIn.server.url()}/files/notice.unknowntype",
            "is_agreed": "0", "label_terms_conditions": "I have read this"}}""", SplashPage::class.java)
        val dialog = SplashDialog(shell, page, shell)
        assertEquals(View.GONE, dialog.findViewById<RelativeLayout>(R.id.nonVideoLayoutSplash).visibility)
    }

    /**
     * For learner, no splash dialog is shown. Waiting on the Catalog row first makes the My team
     * check run on a drawer that has already filled. Clicking the Settings row starts
     * SettingsActivity.
     */
    @Test
    fun theDrawerListsTheUsersItemsAndOpensThem() {
        val shell = shellOf("learner", "Learn@123")
        assertTrue(ShadowDialog.getShownDialogs().none { it is SplashDialog })
        shell.drawerRow("Catalog")
        assertFalse("My team" in shell.drawerHeadings())
        shell.drawerRow("Settings").findViewById<android.view.View>(R.id.rowLayout).performClick()
        assertEquals(SettingsActivity::class.java.name, StandIn.nextStarted().component!!.className)
    }

    /**
     * Logging out clears the token asynchronously, so the test waits for an empty access_token. It
     * then expects SplashScreenActivity and logged_in false, and checks that the saved base URL
     * still points at the server.
     */
    @Test
    fun logOutEndsTheSessionAndReturnsToTheStart() {
        val shell = shellOf("learner", "Learn@123")
        shell.drawerRow("Logout").findViewById<android.view.View>(R.id.rowLayout).performClick()
        StandIn.runUntil("log-out") { SharedPreferenceUtil.readString("access_token").isEmpty() }
        assertEquals(SplashScreenActivity::class.java.name, StandIn.nextStarted().component!!.className)
        assertFalse(SharedPreferenceUtil.getBool("logged_in"))
        assertEquals("", SharedPreferenceUtil.readString("access_token"))
        assertEquals(StandIn.server.url(), SharedPreferenceUtil.getBaseUrl())
    }
}
