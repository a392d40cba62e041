/*
 * Signs in, opens the navigation shell, then turns the network off and back on, each time with a
 * connectivity broadcast, and checks the toast shown at each change. A request saved to the Realm
 * queue while offline must leave the queue once the connection returns. connectivityChange sets
 * StandIn's network state first and only then broadcasts. Each test starts from StandIn.freshApp
 * with the network on.
 */
package com.prilatec.learninghub

import android.Manifest
import android.content.Intent
import android.net.ConnectivityManager
import com.prilatec.learninghub.login.viewmodels.LoginViewModel
import com.prilatec.learninghub.navigation.views.NavigationActivity
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.models.condition.Condition
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Offline and online again. */
@RunWith(RobolectricTestRunner::class)
class ConnectivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun fresh() {
        StandIn.freshApp()
        StandIn.network(true)
    }

    /** A reply that came after the test would run in the next test's setup, on this test's screens. */
    @After
    fun settle() = StandIn.settled()

    private fun connectivityChange(on: Boolean) {
        StandIn.network(on)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    @Test
    fun theMessageShowsAndRequestsQueuedOfflineAreSentWhenTheConnectionReturns() {
        val shell = StandIn.signedIn("termsuser", "Terms@123")
        Robolectric.buildActivity(NavigationActivity::class.java, shell).setup()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

        // The request is queued after the offline toast, so it is stored while the network state
        // is off.
        connectivityChange(false)
        StandIn.toastShows(app.getString(R.string.you_are_offline))
        RealmDb().saveApiRequest(StandIn.server.url() + "/api/update_agree_login_details", Condition::class.java,
            JSONObject().put("terms_conditions", "1"))

        connectivityChange(true)
        StandIn.toastShows(app.getString(R.string.you_are_online))
        // An empty queue is the sign that the saved request was replayed after the online
        // broadcast.
        StandIn.runUntil("the queue to empty") { RealmDb().readRealmRequest().isEmpty() }
        // A new LoginViewModel needs setBaseUrl before the call; the splash status coming back
        // false after the replay is what the test takes as the terms agreement having reached the
        // server.
        val splash = StandIn.await(LoginViewModel().apply { setBaseUrl() }.checkForSplashPage())!!
        assertFalse(splash.status!!)
    }
}
