/*
 * Starts the splash screen under Robolectric and checks which screen it launches next. A new user
 * goes to the portal screen. A saved portal leads to sign-in once it is checked, and it also leads
 * to sign-in when the device is offline.
 */
package com.prilatec.learninghub

import android.content.Context
import android.net.ConnectivityManager
import com.prilatec.learninghub.login.views.LoginActivity
import com.prilatec.learninghub.models.UrlValidator
import com.prilatec.learninghub.portal.views.PortalURLActivity
import com.prilatec.learninghub.splashpage.views.SplashScreenActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The start routes the user. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Before
    fun fresh() = StandIn.freshApp()

    /** A reply that came after the test would run in the next test's setup, on this test's screens. */
    @After
    fun settle() = StandIn.settled()

    /**
     * Runs the splash screen through setup and returns the first activity intent it started, as
     * StandIn.nextStarted hands it back.
     */
    private fun startedFromSplash(): android.content.Intent {
        Robolectric.buildActivity(SplashScreenActivity::class.java).setup()
        return StandIn.nextStarted()
    }

    @Test
    fun aNewUserLandsOnThePortalScreen() {
        assertEquals(PortalURLActivity::class.java.name, startedFromSplash().component!!.className)
    }

    @Test
    fun aSavedPortalIsCheckedAndOpensSignIn() {
        StandIn.savedPortal()
        val intent = startedFromSplash()
        assertEquals(LoginActivity::class.java.name, intent.component!!.className)
        // The sign-in intent carries the portal check as a UrlValidator parcelable inside the
        // url_val_bundle extra, and its status must be true.
        val validator = intent.getBundleExtra("url_val_bundle")!!.getParcelable<UrlValidator>("url_validator")!!
        assertTrue(validator.status!!)
    }

    @Test
    fun offlineTheCachedPortalOpensSignIn() {
        StandIn.savedPortal()
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network reads as offline through ConnectivityManager, so only the saved
        // portal can send the splash on to sign-in.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        assertEquals(LoginActivity::class.java.name, startedFromSplash().component!!.className)
    }
}
