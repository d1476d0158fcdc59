package com.seltemex.picturekeeperlibrary

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * Runs the app as a phone would: starts an activity and follows the activities each one starts,
 * the way the system would bring them to the front.
 */
object AppRunner {

    /** Starts [activityClass] and returns the activity in front once the app stops navigating. */
    fun launch(activityClass: Class<out Activity>): Activity {
        var activity: Activity = Robolectric.buildActivity(activityClass).setup().get()
        return follow(activity)
    }

    /** Follows the activities [from] has started, in turn, until one starts no other. */
    fun follow(from: Activity): Activity {
        var activity = from
        while (true) {
            ShadowLooper.idleMainLooper()
            val next = shadowOf(activity).nextStartedActivity ?: return activity
            val nextClass = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
            activity = Robolectric.buildActivity(nextClass, next).setup().get()
        }
    }

    /** Runs what the main thread has queued. */
    fun idle() = ShadowLooper.idleMainLooper()

    /**
     * FileProvider keeps the roots it has read in a static map, which outlives a test's app and its
     * data folder; emptied, the next share reads the roots of this test's app.
     */
    fun forgetFileProviderRoots() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    /**
     * Lets the app's background work and the stand-ins answer until [condition] holds, running the
     * main thread's queue in between; fails after [timeoutMs].
     */
    fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "Timed out waiting" }
            Thread.sleep(20)
        }
    }

    /** Waits until [from] starts [activityClass], and returns that activity once it is in front. */
    fun waitForActivity(from: Activity, activityClass: Class<out Activity>): Activity {
        var started: Activity? = null
        waitUntil {
            val next = shadowOf(from).peekNextStartedActivity()
            next != null && next.component?.className == activityClass.name
        }
        started = follow(from)
        check(activityClass.isInstance(started)) { "Reached ${started.javaClass.simpleName}" }
        return started
    }

    /** The text of every shown TextView (buttons included) on the activity's screen, top to bottom. */
    fun visibleText(activity: Activity): List<String> {
        val texts = mutableListOf<String>()
        fun walk(view: View) {
            if (!view.isShown) return
            if (view is TextView && view.text.isNotBlank()) texts += view.text.toString()
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        return texts
    }

    /** Lays the screen out at a phone's size and writes it to [file] as a PNG. */
    fun screenshot(activity: Activity, file: File) {
        val view = activity.window.decorView
        view.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2160, View.MeasureSpec.EXACTLY)
        )
        view.layout(0, 0, 1080, 2160)
        val bitmap = Bitmap.createBitmap(1080, 2160, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
