/*
 * Robolectric tests that drive the account screens from tap to tap. Each test starts from a fresh
 * app with the network on. Each navigation step reads the next intent the app started, checks its
 * target class, and builds that activity from the same intent so that its extras carry over.
 * Sign-in outcomes are checked through StandIn.signedIn, which returns the intent the sign-in led
 * to. This lets a test show that a changed password is the one the next sign-in needs.
 */
package com.prilatec.learninghub

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.prilatec.learninghub.commonactivities.ConfirmPasswordActivity
import com.prilatec.learninghub.forgotpassword.views.ForgotPasswordActivity
import com.prilatec.learninghub.login.views.LoginActivity
import com.prilatec.learninghub.message.views.MessageDetailsActivity
import com.prilatec.learninghub.mycourses.views.CourseDetailsActivity
import com.prilatec.learninghub.navigation.views.NavigationActivity
import com.prilatec.learninghub.securityquestion.views.SecurityQuestionsActivity
import com.prilatec.learninghub.splashpage.views.SplashScreenActivity
import com.prilatec.learninghub.updatepassword.views.UpdatePasswordActivity
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** Account screens. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * This application context builds the test intents and reads string resources for extra keys
     * and expected messages.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun fresh() {
        StandIn.freshApp()
        StandIn.network(true)
    }

    /** A reply that came after the test would run in the next test's setup, on this test's screens. */
    @After
    fun settle() = StandIn.settled()

    /** Opens the screen the app just started, as Android would. */
    private fun <T : Activity> open(type: Class<T>): T {
        // The assertion fails here if the app started any screen other than the one expected.
        val intent = StandIn.nextStarted()
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun Activity.tap(id: Int) = findViewById<android.view.View>(id).performClick()

    /**
     * The sign-in screen receives the saved portal's validator inside a bundle, under the keys it
     * reads.
     */
    private fun signInScreen(): LoginActivity {
        val validator = StandIn.savedPortal()
        val intent = Intent(app, LoginActivity::class.java)
            .putExtra("url_val_bundle", android.os.Bundle().apply { putParcelable("url_validator", validator) })
        return Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
    }

    /**
     * Goes from sign-in to forgot password to the security question and submits the answer. It
     * makes no check of the outcome, so each caller asserts what the answer led to.
     */
    private fun answerSecurityQuestion(answer: String): SecurityQuestionsActivity {
        signInScreen().tap(R.id.txtForgotPassword)
        val forgot = open(ForgotPasswordActivity::class.java)
        forgot.type(R.id.edtUserName, "manager")
        forgot.tap(R.id.btnSubimt)
        val questions = open(SecurityQuestionsActivity::class.java)
        questions.type(R.id.etAns, answer)
        questions.tap(R.id.btnSecuritySubmit)
        return questions
    }

    private fun setPassword(screen: ConfirmPasswordActivity, password: String) {
        // From a link the screen first loads its labels from the portal.
        StandIn.runUntil("the labels") { screen.findViewById<TextView>(R.id.txtActivateYourAccount).text.isNotEmpty() }
        screen.type(R.id.edtPassword, password)
        screen.type(R.id.edtReenterPassword, password)
        screen.tap(R.id.btnSubimt)
        // A successful password set returns the app to the sign-in screen.
        assertEquals(LoginActivity::class.java.name, StandIn.nextStarted().component!!.className)
    }

    @Test
    fun forgotPasswordSetsTheNewPasswordTheNextSignInNeeds() {
        // The answer "rex" is accepted here, and "Rex" is accepted in theConfirmationIsChecked, so
        // both casings reach the password screen.
        answerSecurityQuestion("rex")
        setPassword(open(ConfirmPasswordActivity::class.java), "Fresh@2024")
        assertEquals(NavigationActivity::class.java.name, StandIn.signedIn("manager", "Fresh@2024").component!!.className)
    }

    @Test
    fun aWrongAnswerIsRefused() {
        answerSecurityQuestion("Tiger")
        // A wrong answer shows a toast and goes no further.
        StandIn.toastShows("The answer to the security question is not correct.")
    }

    @Test
    fun anActivationLinkSetsThePassword() {
        StandIn.savedPortal()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse(StandIn.server.url() + "/activate?verification_code=ACT-2024-INVITED"))
        Robolectric.buildActivity(SplashScreenActivity::class.java, link).setup()
        setPassword(open(ConfirmPasswordActivity::class.java), "Joined@2024")
        assertEquals(NavigationActivity::class.java.name, StandIn.signedIn("invited", "Joined@2024").component!!.className)
    }

    @Test
    fun theConfirmationIsChecked() {
        answerSecurityQuestion("Rex")
        val screen = open(ConfirmPasswordActivity::class.java)
        // Submitting with both fields empty puts an error on the password field.
        screen.tap(R.id.btnSubimt)
        assertNotNull(screen.findViewById<EditText>(R.id.edtPassword).error)
        screen.type(R.id.edtPassword, "Fresh@2024")
        screen.type(R.id.edtReenterPassword, "Other@2024")
        screen.tap(R.id.btnSubimt)
        assertNotNull(screen.findViewById<EditText>(R.id.edtReenterPassword).error)
        // When the passwords do not match, the error sits on the re-enter field and its text is
        // the screen's matchPassword label.
        assertEquals(screen.forgotPassLabels.matchPassword, screen.findViewById<EditText>(R.id.edtReenterPassword).error)
    }

    @Test
    fun theForcedUpdateAfterSignInGoesOnToTheShell() {
        val intent = StandIn.signedIn("newuser", "Welcome@1")
        // For this account, sign-in leads to the forced password update instead of the main shell.
        assertEquals(UpdatePasswordActivity::class.java.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(UpdatePasswordActivity::class.java, intent).setup().get()
        screen.type(R.id.etUpdatePassword, "Better@2024")
        // The trailing space is not trimmed away, so the two entries differ and the form is
        // refused.
        screen.type(R.id.etRePassword, "Better@2024 ")
        screen.type(R.id.etAns, "Leeds")
        screen.tap(R.id.btnSubmit)
        assertNotNull(screen.findViewById<EditText>(R.id.etRePassword).error)
        screen.type(R.id.etRePassword, "Better@2024")
        screen.tap(R.id.btnSubmit)
        // Once the passwords match, the update opens the main shell. A later sign-in with the new
        // password also goes straight to the shell.
        assertEquals(NavigationActivity::class.java.name, StandIn.nextStarted().component!!.className)
        assertEquals(NavigationActivity::class.java.name, StandIn.signedIn("newuser", "Better@2024").component!!.className)
    }

    @Test
    fun portalLinksOpenTheCourseOrSayTheyBelongElsewhere() {
        StandIn.signedIn("learner", "Learn@123")
        // A course link on the portal's URL opens course details with course_id "7" passed as the
        // extra.
        val course = Intent(Intent.ACTION_VIEW, Uri.parse(StandIn.server.url() + "/my_course?course_id=7"))
        Robolectric.buildActivity(SplashScreenActivity::class.java, course).setup()
        val opened = StandIn.nextStarted()
        assertEquals(CourseDetailsActivity::class.java.name, opened.component!!.className)
        assertEquals("7", opened.getStringExtra(app.getString(R.string.course_id)))

        // A link to another host is not opened and only shows the "try a different app" toast.
        val other = Intent(Intent.ACTION_VIEW, Uri.parse("https://other-portal.example/activate?verification_code=1"))
        Robolectric.buildActivity(SplashScreenActivity::class.java, other).setup()
        StandIn.toastShows(app.getString(R.string.try_using_different_app))
    }

    @Test
    fun aMessagesStartOpensTheMessage() {
        StandIn.signedIn("learner", "Learn@123")
        // A start with launch_fragment "messages" and both message ids goes straight to the
        // message details screen.
        val start = Intent(app, SplashScreenActivity::class.java)
            .putExtra(app.getString(R.string.launch_fragment), "messages")
            .putExtra(app.getString(R.string.email_id), "6001")
            .putExtra(app.getString(R.string.inbox_id), "7001")
        Robolectric.buildActivity(SplashScreenActivity::class.java, start).setup()
        assertEquals(MessageDetailsActivity::class.java.name, StandIn.nextStarted().component!!.className)
    }
}
