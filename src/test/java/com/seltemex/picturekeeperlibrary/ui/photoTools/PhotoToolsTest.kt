package com.seltemex.picturekeeperlibrary.ui.photoTools

import android.Manifest
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.seltemex.picturekeeperlibrary.AppRunner
import com.seltemex.picturekeeperlibrary.TestDrive
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.StandIns
import com.seltemex.picturekeeperlibrary.drive.DriveState
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.drive.ScanFilesOnDrive
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseActivity
import com.seltemex.picturekeeperlibrary.ui.backup.MediaStoreStandIn
import com.seltemex.picturekeeperlibrary.ui.driveFiles.DriveFileFlatFragment
import com.seltemex.picturekeeperlibrary.ui.driveFiles.DriveFileFlatViewMode
import com.seltemex.picturekeeperlibrary.ui.driveFiles.swipeableMedia.SwipeableMediaFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.DoodleView
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.stubs.usb.GenericUsbDriveStandIn
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.nio.file.Files

/**
 * The AI photo tools (job 24) as the user reaches them: a photo on the drive opened full screen,
 * the photo tools sheet, and a tool's tile. The service is the stand-in on this machine, which
 * computes its answer from the photo. Magic erase brushes over a red square and erases it; a
 * one-tap tool (colorize) changes the photo's colours; both results are saved on the drive beside
 * the photo. The daily quota refuses the 51st call, and a failing service lets the user try again.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoToolsTest {

    private val driveFolder get() = TestDrive.driveFolder
    private val phoneFolder get() = TestDrive.phoneFolder
    private val drive get() = PKDrive.instance
    private var controller: ActivityController<MainActivity>? = null

    private val camera get() = File(driveFolder, "Backups/Pixel 7/Camera")

    @Before
    fun setUp() {
        StandIns.start()
        TestDrive.setUpPhone(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        camera.mkdirs()
    }

    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
        TestDrive.tearDown()
        StandIns.stop()
    }

    @Test
    fun magicEraseFillsTheBrushedAreaFromItsSurroundingsAndSavesTheCopyOnTheDrive() {
        // A blue photo with a red square in its middle.
        writePhoto("IMG_20240715_143000.jpg", 200, 150, Color.BLUE) { bitmap ->
            for (x in 94 until 106) for (y in 69 until 81) bitmap.setPixel(x, y, Color.RED)
        }
        val activity = openPhotoTool(R.id.constraint_layout_magic_erase)
        assertTrue(activity.top is MagicEraseFragment)
        AppRunner.waitUntil { activity.doodleView()?.let { it.width > 0 } == true }
        val eraseButton = activity.view(R.id.button_erase_retry_or_save) as TextView
        assertEquals("Erase", eraseButton.text.toString())
        assertTrue(!eraseButton.isEnabled)

        // A stroke that is taken back and brought back again.
        activity.brush(listOf(20f to 20f, 40f to 20f))
        activity.click(R.id.button_undo)
        assertTrue(!eraseButton.isEnabled)
        activity.click(R.id.button_redo)
        assertTrue(eraseButton.isEnabled)
        activity.click(R.id.button_undo)

        // Zigzags over the square, a row every 2 pixels of the photo.
        activity.brush((0..10).flatMap { row -> listOf(90f to 66f + row * 2, 110f to 67f + row * 2) })
        AppRunner.screenshot(activity, File("target/screenshots/magic-erase-brushed.png"))
        eraseButton.performClick()
        AppRunner.waitUntil { eraseButton.visibility == View.VISIBLE && eraseButton.text.toString() == "Save" }

        val erased = activity.doodleView()!!.bitmap
        assertIsBlue(erased.getPixel(100, 75))
        assertTrue(StandIns.photoTools.requests.contains("POST /magic-erase"))
        AppRunner.screenshot(activity, File("target/screenshots/magic-erase-erased.png"))

        // Closed while a second erase runs, the screen stops that erase and asks before the
        // unsaved erased photo is lost; Cancel stays, and with the new stroke undone it saves.
        StandIns.photoTools.magicEraseDelayMillis = 10_000
        activity.brush(listOf(20f to 20f, 40f to 20f))
        eraseButton.performClick()
        activity.click(R.id.button_close)
        assertTrue(activity.top is MagicEraseFragment)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Save changes?", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        AppRunner.waitUntil { eraseButton.visibility == View.VISIBLE }
        activity.click(R.id.button_undo)
        assertEquals("Save", eraseButton.text.toString())

        eraseButton.performClick()
        val saved = waitForSavedCopy(activity, "magic_erase")
        val savedPhoto = BitmapFactory.decodeFile(saved.path)
        assertEquals(200, savedPhoto.width)
        assertIsBlue(savedPhoto.getPixel(100, 75))
    }

    @Test
    fun colorizeTintsAGreyPhotoAndTheResultIsSavedOnTheDrive() {
        writePhoto("IMG_20240715_143000.jpg", 120, 90, Color.rgb(128, 128, 128))
        val activity = openPhotoTool(R.id.constraintLayout_colorize)
        assertTrue(activity.top is PhotoToolsResultFragment)
        assertEquals("Colorize", (activity.view(R.id.textView_title) as TextView).text.toString())

        AppRunner.waitUntil { activity.view(R.id.button_save).visibility == View.VISIBLE }
        AppRunner.screenshot(activity, File("target/screenshots/photo-tools-colorize.png"))
        val result = ((activity.view(R.id.imageView_result) as ImageView).drawable as BitmapDrawable).bitmap
        assertIsWarm(result.getPixel(60, 45))
        assertEquals(listOf("POST /colorize"), StandIns.photoTools.requests)

        activity.click(R.id.button_save)
        val saved = waitForSavedCopy(activity, "colorize")
        assertIsWarm(BitmapFactory.decodeFile(saved.path).getPixel(60, 45))
    }

    @Test
    fun theFiftyFirstCallOfADayIsRefusedWithTheQuotaMessage() {
        writePhoto("IMG_20240715_143000.jpg", 60, 40, Color.GREEN)
        prefs.photoToolApiCallResetTimestamp = System.currentTimeMillis() - 60 * 60 * 1000
        prefs.numberOfPhotoToolApiCallsToday = 49

        // The 50th call of the day goes through.
        val activity = openPhotoTool(R.id.constraintLayout_retouch)
        AppRunner.waitUntil { activity.view(R.id.button_save).visibility == View.VISIBLE }
        activity.click(R.id.button_close)

        // The 51st is refused before anything is sent, with the time left until the count starts over.
        activity.openPhotoToolOnShownPhoto(R.id.constraintLayout_retouch)
        AppRunner.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(
            "Try again in 23 hours",
            dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()
        )
        assertTrue(
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
                .contains("we limit each user to 50 of these operations in a 24-hour period")
        )
        assertEquals(listOf("POST /retouch"), StandIns.photoTools.requests)
        assertEquals(View.VISIBLE, activity.view(R.id.button_retry).visibility)
        assertEquals(View.GONE, activity.view(R.id.button_save).visibility)
    }

    @Test
    fun whenTheServiceFailsTheUserIsToldAndCanTryAgain() {
        writePhoto("IMG_20240715_143000.jpg", 60, 40, Color.GREEN)
        StandIns.photoTools.answerWithServerError = true

        val activity = openPhotoTool(R.id.constraintLayout_cartoon)
        AppRunner.waitUntil { activity.view(R.id.button_retry).visibility == View.VISIBLE }
        assertEquals(
            activity.getString(R.string.photo_tools_result_failed),
            (activity.view(R.id.textView_progress) as TextView).text.toString()
        )
        assertEquals(View.GONE, activity.view(R.id.button_save).visibility)

        StandIns.photoTools.answerWithServerError = false
        activity.click(R.id.button_retry)
        AppRunner.waitUntil { activity.view(R.id.button_save).visibility == View.VISIBLE }
        assertEquals(listOf("POST /cartoon", "POST /cartoon"), StandIns.photoTools.requests)
    }

    // ----- the app as the user works it -----

    /** A photo in the drive's Camera folder, [color] all over, then changed by [draw]. */
    private fun writePhoto(name: String, width: Int, height: Int, color: Int, draw: (Bitmap) -> Unit = {}) {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        draw(bitmap)
        File(camera, name).outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
    }

    /**
     * Starts the app on the ready stand-in drive (bought, granted, scanned), opens the photo in
     * the drive files tab full screen, and taps the tile [tileId] on its photo tools sheet.
     */
    private fun openPhotoTool(tileId: Int): MainActivity {
        TestDrive.plugInReadyDrive()

        ScanFilesOnDrive.instance.status = ScanFilesOnDrive.ScanFilesStatus.NOT_STARTED
        val activityController = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller = activityController
        val activity = activityController.get()
        AppRunner.waitUntil { drive.driveStateMediator.value == DriveState.USB_READY }
        TestDrive.openPhotoToolTile(activity, tileId)
        activity.layOut()
        return activity
    }

    /** In the full-screen viewer: opens the photo tools sheet and taps [tileId]. */
    private fun MainActivity.openPhotoToolOnShownPhoto(tileId: Int) {
        AppRunner.waitUntil { top is SwipeableMediaFragment }
        click(R.id.button_photo_tools)
        click(tileId)
        layOut()
    }

    private val MainActivity.top get() = fragmentBackStack.last()

    private fun MainActivity.view(id: Int): View = top.requireView().findViewById(id)

    private fun MainActivity.click(id: Int) {
        view(id).performClick()
        AppRunner.idle()
    }

    /** Lays the screen out at a phone's size, as a frame would. */
    private fun MainActivity.layOut() {
        val decor = window.decorView
        decor.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2160, View.MeasureSpec.EXACTLY)
        )
        decor.layout(0, 0, 1080, 2160)
        AppRunner.idle()
    }

    private fun MainActivity.doodleView(): DoodleView? {
        layOut()
        return (view(R.id.doodle_container) as FrameLayout).getChildAt(0) as? DoodleView
    }

    /**
     * Drags a finger through [points], given in the photo's pixels, over the magic erase doodle
     * view, which shows the photo fitted into it and centred.
     */
    private fun MainActivity.brush(points: List<Pair<Float, Float>>) {
        val doodleView = doodleView()!!
        val scale = minOf(doodleView.width.toFloat() / doodleView.bitmap.width, doodleView.height.toFloat() / doodleView.bitmap.height)
        val left = (doodleView.width - doodleView.bitmap.width * scale) / 2f
        val top = (doodleView.height - doodleView.bitmap.height * scale) / 2f
        val onScreen = points.map { (x, y) -> left + x * scale to top + y * scale }

        val downTime = SystemClock.uptimeMillis()
        var time = downTime
        fun send(action: Int, point: Pair<Float, Float>) {
            val event = MotionEvent.obtain(downTime, time, action, point.first, point.second, 0)
            doodleView.dispatchTouchEvent(event)
            event.recycle()
            time += 16
        }
        send(MotionEvent.ACTION_DOWN, onScreen.first())
        // Steps of a few screen pixels, so the drag passes the touch slop and follows the points.
        for ((from, to) in onScreen.zipWithNext()) {
            for (step in 1..8) {
                val fraction = step / 8f
                send(MotionEvent.ACTION_MOVE, from.first + (to.first - from.first) * fraction to from.second + (to.second - from.second) * fraction)
            }
        }
        send(MotionEvent.ACTION_UP, onScreen.last())
        AppRunner.idle()
    }

    /**
     * Waits for the saved copy "<timestamp>-<toolName>.jpg" beside the photo on the drive, and for
     * the app to show the drive's Backups folder, where it now is.
     */
    private fun waitForSavedCopy(activity: MainActivity, toolName: String): File {
        AppRunner.waitUntil(20_000) { activity.top is DriveFileFlatFragment }
        val copies = camera.listFiles()!!.filter { it.name.endsWith("-$toolName.jpg") }
        assertEquals(1, copies.size)
        return copies.single()
    }

    private fun assertIsBlue(pixel: Int) =
        assertTrue("Not blue: ${Integer.toHexString(pixel)}", Color.blue(pixel) > 200 && Color.red(pixel) < 60)

    /** Warmer than grey: more red than green, more green than blue. */
    private fun assertIsWarm(pixel: Int) =
        assertTrue("Not warm: ${Integer.toHexString(pixel)}", Color.red(pixel) > Color.green(pixel) + 5 && Color.green(pixel) > Color.blue(pixel) + 15)
}
