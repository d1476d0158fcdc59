package com.seltemex.picturekeeperlibrary.ui.photoTools.camera

import android.Manifest
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.exifinterface.media.ExifInterface
import com.seltemex.picturekeeperlibrary.AppRunner
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.TestDrive
import com.seltemex.picturekeeperlibrary.drive.DriveState
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.drive.ScanFilesOnDrive
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.driveFiles.DriveFileFlatFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.stubs.camera.CameraStandIn
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.TimeUnit

/** Snap to Drive: a photo and a video from the phone's camera (the stand-in) are copied to the drive. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SnapToDriveTest {

    /**
     * Set only when a test builds the activity, so that tearDown can pause, stop and destroy it.
     * If a test fails before that, the ?. chain in tearDown does nothing.
     */
    private var controller: ActivityController<MainActivity>? = null

    @Before
    fun setUp() {
        TestDrive.setUpPhone(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // The Trip folder under the device's backup folder holds a single 200x150 green JPEG,
        // which gives the Photo tools a photo on the drive to open from.
        val trip = File(TestDrive.driveFolder, "Backups/${App.deviceName}/Trip").apply { mkdirs() }
        val photo = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }
        File(trip, "IMG_0001.jpg").outputStream().use { photo.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        TestDrive.plugInReadyDrive()
    }

    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
        TestDrive.tearDown()
    }

    /**
     * The Snap to Drive screen, from the Photo tools of a photo on the drive once the drive is
     * ready (until then the app shows its drive screens).
     */
    private fun openSnapToDrive(activity: MainActivity) {
        AppRunner.waitUntil { PKDrive.instance.driveStateMediator.value == DriveState.USB_READY }
        TestDrive.openPhotoToolTile(activity, R.id.constraintLayout_snap_to_drive)
        assertTrue(activity.fragmentBackStack.toString(), activity.top is SnapToDriveFragment)
    }

    /**
     * The screen on top is the last fragment on the activity's back stack.
     */
    private val MainActivity.top get() = fragmentBackStack.last()

    private fun MainActivity.click(id: Int) {
        top.requireView().findViewById<View>(id).performClick()
        // Runs the work the click posted, so the test sees the screen that results.
        AppRunner.idle()
    }

    @Test
    fun aPhotoAndAVideoSnappedAreCopiedToTheDrive() {
        val scene = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(30, 120, 200)) }
        CameraStandIn.picture = File(TestDrive.phoneFolder, "scene.png").apply { outputStream().use { scene.compress(Bitmap.CompressFormat.PNG, 100, it) } }
        CameraStandIn.video = File(TestDrive.phoneFolder, "clip.mp4").apply {
            // The clip's bytes come from a raw resource. Only byte-for-byte equality with the
            // drive copy is checked at the end.
            writeBytes(App.appContext.resources.openRawResource(R.raw.picture_keeper_android_10_permission).use { it.readBytes() })
        }
        ScanFilesOnDrive.instance.status = ScanFilesOnDrive.ScanFilesStatus.NOT_STARTED
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().also { controller = it }.get()

        openSnapToDrive(activity)
        activity.click(R.id.button_capture)
        // The copy to the drive runs in the background, so the wait allows up to 20 seconds.
        AppRunner.waitUntil(20_000) { activity.top is DriveFileFlatFragment }
        assertEquals("The photo was successfully copied to your drive!", ShadowToast.getTextOfLatestToast())

        // After the photo, the app is on the drive file list, so the screen must be opened again.
        openSnapToDrive(activity)
        // Checking the switch puts the shutter into video mode.
        activity.top.requireView().findViewById<SwitchCompat>(R.id.switch_select_photo_or_video).isChecked = true
        activity.click(R.id.button_capture)
        // Recording, with its time shown: the shutter stops it once a second has gone (by the phone's clock).
        Thread.sleep(1_100)
        // The sleep lets real time pass. Advancing the main looper one second runs the timer's
        // posted updates. The regex accepts any elapsed time from 1 to 9 seconds.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val time = activity.top.requireView().findViewById<TextView>(R.id.textView_recording_time_elapsed)
        assertTrue(time.text.toString(), time.isShown && time.text.matches(Regex("00:0[1-9]")))
        // The second shutter press stops the recording and starts the copy.
        activity.click(R.id.button_capture)
        AppRunner.waitUntil(20_000) { activity.top is DriveFileFlatFragment }
        assertEquals("The video was successfully copied to your drive!", ShadowToast.getTextOfLatestToast())

        val copies = File(TestDrive.driveFolder, "Backups/${App.deviceName}/Camera").listFiles()!!.toList()
        // Exactly one photo and one video copy are expected. single below fails if the suffixes
        // match none or more than one.
        assertEquals(copies.toString(), 2, copies.size)
        val photo = copies.single { it.name.endsWith("-camera.jpg") }
        // The scene, as a phone's camera writes it: in the sensor's orientation, its EXIF turning it upright.
        assertEquals(300 to 400, BitmapFactory.decodeFile(photo.path).let { it.width to it.height })
        // The 400x300 scene is stored as 300x400, and the 90 degree EXIF rotation turns it back
        // upright.
        assertEquals(90, ExifInterface(photo).rotationDegrees)
        assertArrayEquals(CameraStandIn.video!!.readBytes(), copies.single { it.name.endsWith("-camera.mp4") }.readBytes())
    }
}
