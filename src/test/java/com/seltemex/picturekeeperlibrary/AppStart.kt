package com.seltemex.picturekeeperlibrary

import com.seltemex.picturekeeperlibrary.ui.onboarding.IntroActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The program's start (README): the launcher activity under Robolectric, with the stand-ins from
 * stubs/ running. Prints the text of the screen it reaches and saves a picture of it. Not a test:
 * run it with `mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        StandIns.start()
        try {
            val activity = AppRunner.launch(IntroActivity::class.java)
            val picture = File(System.getProperty("start.screenshot", "target/start-screen.png"))
            AppRunner.screenshot(activity, picture)
            println("Screen: ${activity.javaClass.simpleName}")
            AppRunner.visibleText(activity).forEach { println("  $it") }
            println("Picture: ${picture.absolutePath}")
        } finally {
            StandIns.stop()
        }
    }
}
