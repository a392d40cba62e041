package com.prilatec.learninghub

import android.os.Looper
import androidx.lifecycle.LiveData
import org.robolectric.Shadows.shadowOf
import standin.PortalServer

/** Shared by the tests: the stand-in portal server and a wait for the app's asynchronous replies. */
object StandIn {
    val server: PortalServer by lazy { PortalServer.start() }

    /** Runs the main looper until the LiveData gets a value (null included) or 20 s pass. */
    fun <T> await(data: LiveData<T>): T? {
        var got = false
        var value: T? = null
        data.observeForever { value = it; got = true }
        val end = System.currentTimeMillis() + 20_000
        while (!got && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (!got) Thread.sleep(10)
        }
        check(got) { "no reply within 20 s" }
        return value
    }
}
