/*
 * Drives the app under Robolectric, starting from the splash activity. Each screen is built, then
 * the main looper is advanced until that screen starts another activity or six seconds pass, and
 * the started intent becomes the next screen. The last screen's visible texts are printed, and its
 * decor view is laid out at 1080 by 1920 and drawn into a PNG.
 */
package com.prilatec.learninghub

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.prilatec.learninghub.splashpage.views.SplashScreenActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (see README), not a test: with the stand-in server up, starts the app from its
 * launcher as a new user would, follows the screens it opens, prints the one it stops on and saves
 * a screenshot to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        println("Stand-in portal server: " + StandIn.server.url())
        var screen: Activity = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            var next: android.content.Intent? = null
            val end = System.currentTimeMillis() + 6_000
            while (next == null && System.currentTimeMillis() < end) {
                // Runs the paused main looper's posted and delayed work in 100 ms steps.
                // nextStartedActivity removes the intent from the shadow application's queue, so
                // each intent is handled once.
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
                next = app.nextStartedActivity
            }
            // The screen that starts nothing within six seconds is the one reported.
            if (next == null) break
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(next.component!!.className) as Class<Activity>
            screen = Robolectric.buildActivity(type, next).setup().visible().get()
        }
        val root = screen.window.decorView
        println("Screen: " + screen.javaClass.simpleName + " — " + screen.title)
        texts(root).forEach { println("  " + it) }
        // Exact specs force a 1080 by 1920 frame whatever the content wants. Measuring and laying
        // out first gives the views sizes and positions, so draw has something to paint.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/start-screen.png")
    }

    private fun texts(view: View): List<String> = when {
        // Both INVISIBLE and GONE views are dropped, along with all their children. A TextView
        // reports its text, or its hint when the text is empty.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.javaClass.simpleName + ": " + (view.text.takeIf { it.isNotEmpty() } ?: view.hint ?: ""))
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
