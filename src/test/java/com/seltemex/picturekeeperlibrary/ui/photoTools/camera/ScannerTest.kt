package com.seltemex.picturekeeperlibrary.ui.photoTools.camera

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.net.Uri
import android.provider.MediaStore
import android.util.Size
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.seltemex.picturekeeperlibrary.AppRunner
import com.seltemex.picturekeeperlibrary.TestDrive
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.drive.DriveState
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.drive.ScanFilesOnDrive
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseActivity
import com.seltemex.picturekeeperlibrary.ui.CameraOptionsFragment
import com.seltemex.picturekeeperlibrary.ui.HomeFragment
import com.seltemex.picturekeeperlibrary.ui.backup.MediaStoreStandIn
import com.seltemex.picturekeeperlibrary.ui.driveFiles.DriveFileFlatFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.photoTools.camera.scanner.components.ScanSurfaceView
import com.seltemex.picturekeeperlibrary.ui.photoTools.camera.scanner.ui.CameraScanFragment
import com.seltemex.picturekeeperlibrary.ui.photoTools.camera.scanner.ui.CropScanFragment
import com.seltemex.picturekeeperlibrary.ui.photoTools.camera.scanner.ui.SaveScanFragment
import com.seltemex.picturekeeperlibrary.ui.photoTools.camera.scanner.utils.ScanTools
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.stubs.camera.CameraStandIn
import com.seltemex.stubs.usb.GenericUsbDriveStandIn
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import com.seltemex.picturekeeperlibrary.ui.photoTools.camera.scanner.components.PolygonView
import com.seltemex.picturekeeperlibrary.ui.photoTools.camera.scanner.utils.OpenCvNativeBridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.file.Files
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import kotlin.math.abs
import kotlin.math.hypot

/**
 * The document scanner's camera tab (jobs 20 and 22): the camera (the stand-in) sees sheets on a
 * table, and the shutter makes each a straightened crop saved to the drive; and the rules that rest
 * on OpenCV: the page's corners are found, a picture with no page offers the whole image, and the
 * crop is straightened.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScannerTest {

    private val driveFolder get() = TestDrive.driveFolder
    private val phoneFolder get() = TestDrive.phoneFolder
    private val drive get() = PKDrive.instance
    private var controller: ActivityController<MainActivity>? = null

    @Before
    fun setUp() {
        TestDrive.setUpPhone(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES)
        TestDrive.plugInReadyDrive()
    }

    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
        TestDrive.tearDown()
        ScanTools.scanCacheDir.deleteRecursively()
    }

    /** The camera tab's screen, from the bottom navigation. */
    private fun openCameraTab(): MainActivity {
        ScanFilesOnDrive.instance.status = ScanFilesOnDrive.ScanFilesStatus.NOT_STARTED
        val activityController = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller = activityController
        val activity = activityController.get()
        AppRunner.waitUntil { drive.driveStateMediator.value == DriveState.USB_READY }
        activity.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.navigation_camera
        AppRunner.idle()
        assertTrue(activity.top is CameraOptionsFragment)
        return activity
    }

    /** The scanner's camera screen, from the camera tab's "Photo scanner" card. */
    private fun openScanner(): MainActivity {
        val activity = openCameraTab()
        // The screen empties its folder in the background as it opens; this file tells when.
        File(ScanTools.scanCacheDir.apply { mkdirs() }, "left-from-before").writeText("")
        activity.click(R.id.cardView_photo_scanner)
        assertTrue(activity.top is CameraScanFragment)
        AppRunner.waitUntil { ScanTools.scanCacheDir.list()?.isEmpty() == true }
        return activity
    }

    /**
     * Points the phone's camera (the stand-in) at [scene] and, once the scanner has looked at what
     * the camera shows, presses the shutter.
     */
    private fun MainActivity.takePicture(scene: Bitmap) {
        CameraStandIn.picture = File(cacheDir, "scene.png").apply { outputStream().use { scene.compress(Bitmap.CompressFormat.PNG, 100, it) } }
        val surface = top.requireView().findViewById<ScanSurfaceView>(R.id.scanSurfaceView)
        AppRunner.waitUntil { runCatching { surface.tensorImageSize }.isSuccess }
        click(R.id.cameraCaptureButton)
        AppRunner.waitUntil { top !is CameraScanFragment }
    }

    private val MainActivity.top get() = fragmentBackStack.last()

    private fun MainActivity.click(id: Int) {
        top.requireView().findViewById<View>(id).performClick()
        AppRunner.idle()
    }

    /** Lays the screen out at a phone's size, so views that wait for their size go on. */
    private fun MainActivity.layOut() {
        AppRunner.screenshot(this, File("target/screenshots/scanner-${top.javaClass.simpleName}.png"))
        AppRunner.idle()
    }

    /** Corners of the page in [pagePicture]: top left, top right, bottom left, bottom right. */
    private val pageCorners = listOf(PointF(160f, 90f), PointF(640f, 130f), PointF(120f, 520f), PointF(660f, 470f))

    /** Two sheets lying askew side by side, corners in the order of [pageCorners]. */
    private val twoSheets = listOf(
        listOf(PointF(60f, 80f), PointF(360f, 100f), PointF(50f, 500f), PointF(350f, 520f)),
        listOf(PointF(470f, 150f), PointF(730f, 130f), PointF(480f, 450f), PointF(740f, 430f))
    )

    /** White pages (one by default) lying askew on a dark table, as a phone camera sees them. */
    private fun pagePicture(pages: List<List<PointF>> = listOf(pageCorners)): Bitmap {
        val bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.rgb(50, 45, 40))
        pages.forEach { (topLeft, topRight, bottomLeft, bottomRight) ->
            val page = Path().apply {
                moveTo(topLeft.x, topLeft.y)
                lineTo(topRight.x, topRight.y)
                lineTo(bottomRight.x, bottomRight.y)
                lineTo(bottomLeft.x, bottomLeft.y)
                close()
            }
            canvas.drawPath(page, Paint().apply { color = Color.WHITE })
        }
        return bitmap
    }

    private fun isWhite(color: Int) = Color.red(color) > 200 && Color.green(color) > 200 && Color.blue(color) > 200

    @Test
    fun aSnappedPhotoIsCopiedToTheDriveAndShownInTheDriveFilesTab() {
        // The phone's camera app, which answers the snap.
        val cameraApp = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.example.camera"; name = "com.example.camera.Capture" }
        }
        shadowOf(RuntimeEnvironment.getApplication().packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp)
        val activity = openCameraTab()

        // Cancelled in the camera app, the snap leaves no empty photo on the phone.
        activity.click(R.id.cardView_snap_photo)
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, Intent())
        AppRunner.idle()
        assertEquals(emptyList<File>(), phoneFolder.walkTopDown().filter { it.isFile }.toList())

        activity.click(R.id.cardView_snap_photo)
        val snap = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, snap.action)
        // The camera app writes the photo where the app asked, and says it is done.
        @Suppress("DEPRECATION")
        val output = snap.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        activity.contentResolver.openOutputStream(output)!!.use { pagePicture().compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(activity).receiveResult(snap, Activity.RESULT_OK, Intent())

        AppRunner.waitUntil(20_000) { activity.top is DriveFileFlatFragment }
        assertEquals("The photo was successfully copied to your drive!", ShadowToast.getTextOfLatestToast())
        val copy = File(driveFolder, "Backups/${App.deviceName}/Camera").listFiles()!!.single()
        assertTrue(copy.name, copy.name.endsWith("-camera.jpg"))
        assertEquals(800, BitmapFactory.decodeFile(copy.path).width)
    }

    @Test
    fun twoSheetsSnappedWithTheShutterAreFoundStraightenedRotatedAndSavedToTheDrive() {
        val activity = openScanner()
        activity.takePicture(pagePicture(twoSheets))
        // Cancel on the crop screen goes back to the camera, which scans again.
        activity.click(R.id.button_cancel)
        assertTrue(activity.top is CameraScanFragment)
        activity.takePicture(pagePicture(twoSheets))

        // The crop screen offers edges for each sheet.
        assertTrue(activity.top is CropScanFragment)
        activity.layOut()
        assertEquals("Adjust the borders if needed", activity.top.requireView().findViewById<TextView>(R.id.textView_progress).text)
        activity.click(R.id.button_continue)
        AppRunner.waitUntil { activity.top is SaveScanFragment }
        val crops = (0..1).map { BitmapFactory.decodeFile(File(ScanTools.scanCacheDir, "crop_temp_file_$it.jpg").path) }
        // Written at full quality: the JPEG's first quantization table (after FF DB, its length
        // and the table's id) is all ones.
        (0..1).map { File(ScanTools.scanCacheDir, "crop_temp_file_$it.jpg").readBytes() }.forEach { jpeg ->
            val table = (0 until jpeg.size - 1).first { jpeg[it] == 0xFF.toByte() && jpeg[it + 1] == 0xDB.toByte() } + 5
            assertEquals(List(64) { 1.toByte() }, jpeg.slice(table until table + 64))
        }
        // The larger sheet first; each straightened to the longer of its opposite sides.
        listOf(301 to 420, 261 to 300).zip(crops).forEach { (size, crop) ->
            assertTrue("${crop.width}x${crop.height}", abs(crop.width - size.first) < 15 && abs(crop.height - size.second) < 15)
            assertTrue(isWhite(crop.getPixel(crop.width / 2, crop.height / 2)))
        }

        activity.layOut()
        activity.click(R.id.button_rotate)
        AppRunner.waitUntil {
            // The file is rewritten in the background: a read while it is half written decodes nothing.
            BitmapFactory.decodeFile(File(ScanTools.scanCacheDir, "crop_temp_file_0.jpg").path)?.let { it.width == crops[0].height && it.height == crops[0].width } == true
        }

        activity.click(R.id.button_save)
        AppRunner.waitUntil(20_000) { activity.top is DriveFileFlatFragment }
        assertEquals("The photos were successfully copied to your drive!", ShadowToast.getTextOfLatestToast())
        val saved = File(driveFolder, "Backups/${App.deviceName}/Scanned Photos").listFiles()!!.sortedBy { it.name }
        assertTrue(saved.toString(), saved.map { it.name }.all { it.matches(Regex("cropped_\\d{8}_\\d{9}-[12]\\.jpg")) })
        assertEquals(
            listOf(crops[0].height to crops[0].width, crops[1].width to crops[1].height),
            saved.map { BitmapFactory.decodeFile(it.path).let { page -> page.width to page.height } }
        )
    }

    @Test
    fun aPictureThatCantBeReadEndsTheScanWithAMessage() {
        val activity = openScanner()
        ScanTools.originalImageFile!!.writeText("not a picture")
        val cameraScreen = activity.top as CameraScanFragment
        cameraScreen.requireView().findViewById<ScanSurfaceView>(R.id.scanSurfaceView).tensorImageSize = Size(800, 600)
        cameraScreen.scanSurfacePictureTaken(emptyList())
        AppRunner.idle()

        assertEquals("Something went wrong during scanning.", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.top is HomeFragment)
    }

    @Test
    fun aPageOnADarkTableHasItsCornersFoundAndItsCropStraightened() {
        val picture = pagePicture()
        val bridge = OpenCvNativeBridge.instance

        val found = bridge.getContourEdgePoints(picture)
        assertEquals(found.toString(), 4, found.size)
        // Each corner of the page is found within a few pixels, in the order of pageCorners.
        val corners = pageCorners.map { corner -> found.minByOrNull { hypot(it.x - corner.x, it.y - corner.y) }!! }
        corners.zip(pageCorners).forEach { (foundCorner, corner) ->
            assertTrue("$foundCorner for $corner", hypot(foundCorner.x - corner.x, foundCorner.y - corner.y) < 8f)
        }

        val (topLeft, topRight, bottomLeft, bottomRight) = corners
        val crop = bridge.getScannedBitmap(
            picture, topLeft.x, topLeft.y, topRight.x, topRight.y, bottomLeft.x, bottomLeft.y, bottomRight.x, bottomRight.y
        )
        // The longer of each pair of opposite sides: 542 wide (bottom) and 432 high (left).
        assertTrue("${crop.width}", abs(crop.width - 542) < 10)
        assertTrue("${crop.height}", abs(crop.height - 432) < 10)
        // Straightened, the page fills the crop to its corners: no table is left in it.
        val inset = 6
        listOf(inset to inset, crop.width - inset to inset, inset to crop.height - inset, crop.width - inset to crop.height - inset, crop.width / 2 to crop.height / 2)
            .forEach { (x, y) -> assertTrue("($x, $y)", isWhite(crop.getPixel(x, y))) }
    }

    @Test
    fun aPictureWithNoPageOffersTheWholeImageToCrop() {
        // Taken with the lens covered: not an edge in it.
        val blank = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLACK) }

        val found = OpenCvNativeBridge.instance.getContourEdgePoints(blank)
        assertTrue(found.toString(), found.isEmpty())

        val handles = PolygonView(RuntimeEnvironment.getApplication()) { _, _ -> }.getOrderedValidEdgePoints(blank, found)
        // The handles stand on the picture's own corners (all shifted by the handles' padding).
        val origin = handles.getValue(0)
        assertEquals(
            listOf(0 to 0, 400 to 0, 0 to 300, 400 to 300),
            (0..3).map { (handles.getValue(it).x - origin.x).toInt() to (handles.getValue(it).y - origin.y).toInt() }
        )
    }
}
