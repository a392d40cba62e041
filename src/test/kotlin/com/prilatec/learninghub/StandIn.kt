package com.prilatec.learninghub

import android.content.Intent
import android.os.Looper
import androidx.lifecycle.LiveData
import com.androidnetworking.AndroidNetworking
import com.prilatec.learninghub.models.UrlValidator
import com.prilatec.learninghub.portal.viewmodels.PortalUrlViewModel
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.PortalServer
import java.time.Duration

/** Shared by the tests: the stand-in portal server and waits for the app's asynchronous replies. */
object StandIn {
    private var running: PortalServer? = null

    /** The stand-in server, new for each test (freshApp), so no test sees another's changes. */
    val server: PortalServer
        get() = running ?: PortalServer.start().also { running = it }

    /** Runs the main looper, 100 ms of app time a step, until [done] or 20 s pass. */
    fun runUntil(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "gave up waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    /**
     * Runs the main looper until the app's own work is done: no request of the app's is running and nothing is left
     * to run. A request's reply is queued on the main looper before OkHttp counts the call as finished.
     */
    fun settled() {
        val looper = shadowOf(Looper.getMainLooper())
        runUntil("the app's requests to be answered") {
            looper.idleFor(Duration.ofMillis(100))
            AndroidNetworking.client().dispatcher.runningCallsCount() == 0 && looper.isIdle
        }
    }

    /** The LiveData's first value (null included). */
    fun <T> await(data: LiveData<T>): T? {
        var got = false
        var value: T? = null
        data.observeForever { value = it; got = true }
        runUntil("a reply") { got }
        return value
    }

    /** The next screen the app starts. */
    fun nextStarted(): Intent {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var intent: Intent? = null
        runUntil("a screen to start") { intent = app.nextStartedActivity; intent != null }
        return intent!!
    }

    fun toastShows(text: String?) = runUntil("toast \"$text\"") { ShadowToast.getTextOfLatestToast() == text }

    /** Each test starts with this test's own preferences (the app keeps them in a static). */
    fun freshApp() {
        running?.stop()
        running = null
        SharedPreferenceUtil.sharedPreference = null
        SharedPreferenceUtil.initialize(RuntimeEnvironment.getApplication())
        // A device has an ANDROID_ID; Robolectric's starts empty.
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver,
            android.provider.Settings.Secure.ANDROID_ID, "device-a1b2c3")
    }

    /** Signs a user of the stand-in in through the sign-in screen; the intent that opens the shell. */
    fun signedIn(user: String, password: String): Intent {
        val validator = savedPortal()
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, com.prilatec.learninghub.login.views.LoginActivity::class.java)
            .putExtra("url_val_bundle", android.os.Bundle().apply { putParcelable("url_validator", validator) })
        val screen = org.robolectric.Robolectric.buildActivity(com.prilatec.learninghub.login.views.LoginActivity::class.java, intent).setup().get()
        screen.findViewById<android.widget.EditText>(R.id.edtUserName).setText(user)
        screen.findViewById<android.widget.EditText>(R.id.edtPassword).setText(password)
        screen.findViewById<android.widget.Button>(R.id.btnSignIn).performClick()
        return nextStarted()
    }

    /** Puts the device on Wi-Fi, or takes it off the network (null). */
    fun network(on: Boolean) {
        val cm = RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
        val shadow = shadowOf(cm)
        if (on) {
            shadow.setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED))
            val caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance()
            shadowOf(caps).addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI)
            shadow.setNetworkCapabilities(cm.activeNetwork, caps)
        } else {
            shadow.setActiveNetworkInfo(null)
        }
    }

    /** What the app saves after a portal check passes the licence host: the portal's URL. */
    fun savedPortal(): UrlValidator {
        val validator = await(PortalUrlViewModel().getPortalUrl(server.url()))!!
        SharedPreferenceUtil.savePortal(server.url())
        SharedPreferenceUtil.saveBaseUrl(server.url())
        return validator
    }
}
