/*
 * Builds PortalURLActivity with or without a URL extra and checks what follows. A typed code is
 * refused with a toast, an empty URL gets its own message, and a server URL is validated and opens
 * LoginActivity. In the last case the test takes the UrlValidator out of the started intent,
 * checks the saved brand colour and builds LoginActivity from that same intent. It then compares
 * the activity's sign-in button with the label the validator carried.
 */
package com.prilatec.learninghub

import android.content.Intent
import android.graphics.Color
import android.widget.Button
import android.widget.EditText
import com.prilatec.learninghub.login.views.LoginActivity
import com.prilatec.learninghub.models.UrlValidator
import com.prilatec.learninghub.portal.views.PortalURLActivity
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The portal screen. */
@RunWith(RobolectricTestRunner::class)
class PortalScreenTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun fresh() = StandIn.freshApp()

    /** A reply that came after the test would run in the next test's setup, on this test's screens. */
    @After
    fun settle() = StandIn.settled()

    /**
     * The extra is only put when url is non-null, so null sends no extra at all while "" sends an
     * empty one; the tests use the two for different paths.
     */
    private fun portalScreen(url: String?) = Robolectric.buildActivity(PortalURLActivity::class.java,
        Intent(app, PortalURLActivity::class.java).apply { if (url != null) putExtra(app.getString(R.string.intent_url), url) })
        .setup().get()

    @Test
    fun aTypedCodeGoesToTheLicenceHostWhichRefuses() {
        val screen = portalScreen(null)
        screen.findViewById<EditText>(R.id.edtPortalCode).setText("ACME")
        screen.findViewById<Button>(R.id.btnValidate).performClick()
        StandIn.toastShows(app.getString(R.string.invalid_portal_code))
    }

    @Test
    fun anEmptyPortalGetsItsOwnMessage() {
        // An empty string, not a missing extra, is what brings up the empty-portal message.
        portalScreen("")
        StandIn.toastShows(app.getString(R.string.empty_portal_code_error))
    }

    @Test
    fun aHandedInPortalUrlIsCheckedAndOpensSignInWithItsBranding() {
        portalScreen(StandIn.server.url())
        val intent = StandIn.nextStarted()
        assertEquals(LoginActivity::class.java.name, intent.component!!.className)
        // The validator is nested: a bundle under url_val_bundle holds the parcelable under
        // url_validator.
        val validator = intent.getBundleExtra("url_val_bundle")!!.getParcelable<UrlValidator>("url_validator")!!
        assertEquals(Color.parseColor(validator.brandingColorModel!!.headerBackgroungColor), SharedPreferenceUtil.getBrandColor())

        val login = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
        val signIn = validator.labelsModel!!.originalModel!!.labels!!.signIn
        assertEquals(signIn, login.findViewById<Button>(R.id.btnSignIn).text.toString())
    }
}
