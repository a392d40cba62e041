/*
 * Drives LoginActivity the way the portal screen opens it: an intent carrying a bundle with the
 * UrlValidator under "url_validator", plus a "login screen type" extra. Tests cover a sign-in that
 * starts the shell and saves the session, toasts for a wrong password or empty fields, and
 * choosing another language from LanguageDialog. The labels from the validator supply the expected
 * toast texts.
 */
package com.prilatec.learninghub

import android.content.Intent
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.prilatec.learninghub.dialogs.LanguageDialog
import com.prilatec.learninghub.login.views.LoginActivity
import com.prilatec.learninghub.navigation.views.NavigationActivity
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** Signing in, through the sign-in screen as the portal screen opens it. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun fresh() = StandIn.freshApp()

    /** A reply that came after the test would run in the next test's setup, on this test's screens. */
    @After
    fun settle() = StandIn.settled()

    /**
     * Set only by signInScreen; reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var labels: com.prilatec.learninghub.models.Labels_

    private fun signInScreen(): LoginActivity {
        val validator = StandIn.savedPortal()
        // The !! chain fails the test at once if the portal reply carries no labels.
        labels = validator.labelsModel!!.originalModel!!.labels!!
        val intent = Intent(app, LoginActivity::class.java)
            .putExtra("url_val_bundle", android.os.Bundle().apply { putParcelable("url_validator", validator) })
            .putExtra("login screen type", 1)
        return Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
    }

    /**
     * Overwrites both fields before each click, so the same screen can be signed in again with
     * different input.
     */
    private fun LoginActivity.signIn(user: String, password: String) {
        findViewById<EditText>(R.id.edtUserName).setText(user)
        findViewById<EditText>(R.id.edtPassword).setText(password)
        findViewById<Button>(R.id.btnSignIn).performClick()
    }

    @Test
    fun aUserSignsInAndTheShellOpens() {
        signInScreen().signIn("learner", "Learn@123")
        assertEquals(NavigationActivity::class.java.name, StandIn.nextStarted().component!!.className)
        assertTrue(SharedPreferenceUtil.getBool("logged_in"))
        assertTrue(SharedPreferenceUtil.readString("access_token").isNotEmpty())
        // The saved label map must hold the dashboard label for the default language after a
        // successful sign-in.
        assertEquals("Dashboard", Utils.getLabelMap(app)["dashboard"])
    }

    @Test
    fun aWrongPasswordShowsTheInvalidLoginMessage() {
        val screen = signInScreen()
        screen.signIn("learner", "nope")
        // toastShows polls until the latest toast text equals the label, because the failure
        // arrives asynchronously.
        StandIn.toastShows(labels.invalidLogin)
    }

    @Test
    fun emptyFieldsShowTheirMessages() {
        val screen = signInScreen()
        // An empty user name is rejected first; the second call fills the name and leaves the
        // password empty.
        screen.signIn("", "x")
        StandIn.toastShows(labels.userNameOrEmailRequired)
        screen.signIn("learner", "")
        StandIn.toastShows(labels.passwordRequired)
    }

    @Test
    fun anotherLanguageChosenInTheDialogLoadsItsLabels() {
        val screen = signInScreen()
        // The field itself opens the dialog, as its input layout does.
        screen.findViewById<android.view.View>(R.id.edtSelectLanguage).performClick()
        // Clicking the field itself must open LanguageDialog. It is dismissed so the input layout
        // can be tested opening one too.
        assertTrue(ShadowDialog.getLatestDialog() is LanguageDialog)
        ShadowDialog.getLatestDialog().dismiss()
        screen.findViewById<android.view.View>(R.id.edtSelectLanguageInputLayout).performClick()
        // last() takes the dialog opened most recently, since the shown-dialog list also holds the
        // first one.
        val list = ShadowDialog.getShownDialogs().filterIsInstance<LanguageDialog>().last().findViewById<RecyclerView>(R.id.courseCategoryRecyclerView)
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        // Position 1 is the second language in the list; the list is laid out by hand first so
        // that its holder exists.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        screen.signIn("learner", "Learn@123")
        // Waits for the shell to start so the labels for the chosen language are saved before the
        // "[FR]" check.
        StandIn.nextStarted()
        assertTrue(Utils.getLabelMap(app)["dashboard"]!!.startsWith("[FR]"))
    }
}
