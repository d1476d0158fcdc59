package com.seltemex.picturekeeperlibrary.ui.photoTools

import android.Manifest
import android.app.Application
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.seltemex.picturekeeperlibrary.AppRunner
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.TestDrive
import com.seltemex.picturekeeperlibrary.drive.DriveState
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.drive.ScanFilesOnDrive
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.driveFiles.DriveFileFlatFragment
import com.seltemex.picturekeeperlibrary.ui.driveFiles.DriveFileFlatViewMode
import com.seltemex.picturekeeperlibrary.ui.driveFiles.swipeableMedia.SwipeableMediaFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.photoTools.greetingCard.TypefaceOption
import com.seltemex.picturekeeperlibrary.ui.photoTools.photoPicker.PhotoPickerAlbumFragment
import com.seltemex.picturekeeperlibrary.ui.photoTools.photoPicker.PhotoPickerAlbumPhotoFragment
import com.skydoves.colorpickerview.ColorPickerView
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
import java.util.Collections
import kotlin.math.abs
import kotlin.math.min

/**
 * The photo editor (job 23) as the user reaches it: from the photo picker's albums (the phone's
 * and the drive's backups) or from the photo tools sheet of a photo on the drive. Crop, rotate,
 * flip, paint and text change the picture, undo and redo take strokes off and put them back in
 * order, and saving writes the copy to the drive's backups and shows the drive files tab; an
 * untouched photo is saved as it is. A photo that can't be decoded is refused.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoEditorTest {

    private var controller: ActivityController<MainActivity>? = null
    private val camera get() = File(TestDrive.driveFolder, "Backups/Pixel 7/Camera")

    @Before
    fun setUp() {
        TestDrive.setUpPhone(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
    }

    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
        TestDrive.tearDown()
    }

    @Test
    fun thePickerListsThePhonesAlbumsAndTheDrivesBackupsAndOpensTheChosenPhotoInTheEditor() {
        writePhoto(File(TestDrive.phoneFolder, "DCIM/Camera/IMG_1.jpg"), Color.GREEN)
        writePhoto(File(TestDrive.driveFolder, "Backups/Pixel 7/Trip/IMG_2.jpg"), Color.BLUE)
        writePhoto(File(TestDrive.driveFolder, "Backups/Pixel 7/Trip/IMG_3.jpg"), Color.BLUE)
        val activity = startApp()
        // The picker's photo editor operation, handed over as its callers hand theirs.
        activity.supportFragmentManager.setFragmentResult(
            "dateForPhotoPickerAlbumFragment", bundleOf("photoToolOperation" to PhotoToolOperation.PHOTO_EDITOR)
        )
        activity.mainViewModel.addFragment(PhotoPickerAlbumFragment())
        AppRunner.idle()

        // The phone's tab and the drive's, each album with its photo count.
        val phoneAlbums = activity.view(R.id.recyclerView_phone) as RecyclerView
        AppRunner.waitUntil { activity.layOut(); "Trip" in AppRunner.visibleText(activity) }
        val texts = AppRunner.visibleText(activity)
        assertTrue(texts.toString(), Collections.indexOfSubList(texts, listOf("Camera", "1 photo", "Trip", "2 photos")) >= 0)

        phoneAlbums.getChildAt(0).performClick()
        AppRunner.idle()
        assertTrue(activity.top is PhotoPickerAlbumPhotoFragment)
        val photos = activity.view(R.id.recycler_view) as RecyclerView
        activity.layOut()
        assertEquals(1, photos.childCount)
        photos.getChildAt(0).performClick()

        assertTrue(isGreen(activity.waitForEditor().doodleView.bitmap.getPixel(100, 75)))
        // The editor took the picker's place: back from it returns to where the user was.
        assertTrue(activity.fragmentBackStack.none { it is PhotoPickerAlbumFragment || it is PhotoPickerAlbumPhotoFragment })

        // Saved with nothing changed, the phone's photo is copied as it is to the drive's backups.
        activity.click(R.id.button_save_copy)
        AppRunner.waitUntil(20_000) { activity.top is DriveFileFlatFragment }
        val copy = File(TestDrive.driveFolder, "Backups/${App.deviceName}/Camera").listFiles()!!.single()
        assertTrue(copy.name.endsWith("-photo_editor.jpg"))
        val saved = BitmapFactory.decodeFile(copy.path)
        assertEquals(200 to 150, saved.width to saved.height)
        assertTrue(isGreen(saved.getPixel(100, 75)))
    }

    @Test
    fun cropRotateFlipPaintAndTextChangeThePictureAndUndoAndRedoGoInOrder() {
        // Red on the left, blue on the right.
        writePhoto(File(camera, "IMG_1.jpg"), Color.RED, 800, 600) { Canvas(it).apply { clipRect(400, 0, 800, 600) }.drawColor(Color.BLUE) }
        val activity = openEditorFromViewer()
        val editor = activity.editor
        fun picture() = editor.doodleView.bitmap

        // A quarter turn to the right: red on top, blue below.
        activity.click(R.id.button_enable_rotate_mode)
        activity.click(R.id.button_rotate_option_rotate_right)
        activity.click(R.id.button_done_using_enabled_mode)
        assertEquals(600 to 800, picture().width to picture().height)
        assertTrue(isRed(picture().getPixel(300, 100)) && isBlue(picture().getPixel(300, 700)))

        // Flipped upside down: blue on top.
        activity.click(R.id.button_enable_rotate_mode)
        activity.click(R.id.button_rotate_option_flip_vertical)
        activity.click(R.id.button_done_using_enabled_mode)
        assertTrue(isBlue(picture().getPixel(300, 100)) && isRed(picture().getPixel(300, 700)))

        // Cropped to a square from the middle; the flip stays as it was.
        activity.click(R.id.button_enable_crop_mode)
        activity.click(R.id.button_crop_option_square)
        activity.click(R.id.button_done_using_enabled_mode)
        val side = picture().width
        assertTrue("$side x ${picture().height}", side == picture().height && side < 800)
        assertTrue(isBlue(picture().getPixel(side / 2, side / 4)) && isRed(picture().getPixel(side / 2, side * 3 / 4)))

        // Paint: a green stroke at a quarter of the height, then a yellow one at three quarters.
        activity.click(R.id.button_enable_paint_mode)
        activity.click(R.id.button_paint_mode_size_selector)
        latestSeekBar(R.id.seekBar_size).progress = 29
        assertEquals("30", (activity.view(R.id.textView_paint_mode_size_selector_value) as TextView).text.toString())
        val strokeWidth = 30 * editor.doodleView.unitSize
        activity.pickColour(R.id.button_paint_mode_color_selector, Color.GREEN)
        activity.drag(side * 0.1f, side * 0.25f, side * 0.9f, side * 0.25f)
        activity.pickColour(R.id.button_paint_mode_color_selector, Color.YELLOW)
        activity.drag(side * 0.1f, side * 0.75f, side * 0.9f, side * 0.75f)
        val middle = side / 2f
        fun green() = isGreen(activity.shownAt(middle, side * 0.25f + strokeWidth * 0.3f))
        fun yellow() = isColour(activity.shownAt(middle, side * 0.75f), Color.YELLOW)
        assertTrue(green() && yellow())
        // The brush's size: the stroke is as wide as it says and no wider.
        assertTrue(isBlue(activity.shownAt(middle, side * 0.25f + strokeWidth * 0.8f)))

        activity.click(R.id.button_undo)
        assertTrue(green() && !yellow())
        activity.click(R.id.button_undo)
        assertTrue(!green() && !yellow())
        activity.click(R.id.button_redo)
        assertTrue(green() && !yellow())
        activity.click(R.id.button_redo)
        assertTrue(green() && yellow())
        // A new stroke after an undo drops what redo could have brought back.
        activity.click(R.id.button_undo)
        activity.drag(side * 0.1f, side * 0.5f, side * 0.2f, side * 0.5f)
        activity.click(R.id.button_redo)
        assertTrue(green() && !yellow())
        activity.click(R.id.button_done_using_enabled_mode)
        assertTrue(isGreen(picture().getPixel(side / 2, side / 4)))

        // Text: white, larger, in another font, in the middle of the picture.
        activity.click(R.id.button_enable_text_mode)
        activity.pickColour(R.id.button_text_mode_color_selector, Color.WHITE)
        val whiteAtFirst = countColour(activity.shown(), Color.WHITE)
        assertTrue(whiteAtFirst > 0)
        activity.click(R.id.button_text_mode_size_selector)
        latestSeekBar(R.id.seekBar_text_size).progress = 100
        val whiteWhenLarger = countColour(activity.shown(), Color.WHITE)
        assertTrue("$whiteAtFirst -> $whiteWhenLarger", whiteWhenLarger > whiteAtFirst)
        val before = activity.shown()
        activity.click(R.id.button_text_mode_font_selector)
        val fonts = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recyclerView_typeface)
        layOut(fonts, 2000)
        fonts.findViewHolderForAdapterPosition(TypefaceOption.MONOSPACE.ordinal)!!.itemView.performClick()
        AppRunner.idle()
        assertTrue(!before.sameAs(activity.shown()))
        activity.click(R.id.button_done_using_enabled_mode)
        assertTrue(countColour(picture(), Color.WHITE) > 0)
    }

    @Test
    fun savingWritesTheEditedPhotoBesideTheOriginalAndShowsItInTheDriveFilesTab() {
        writePhoto(File(camera, "IMG_1.jpg"), Color.RED, 400, 300) { Canvas(it).apply { clipRect(0, 0, 400, 150) }.drawColor(Color.BLUE) }
        val activity = openEditorFromViewer()

        // A turn still in the rotate panel is saved too.
        activity.click(R.id.button_enable_rotate_mode)
        activity.click(R.id.button_rotate_option_rotate_left)
        activity.click(R.id.button_save_copy)

        AppRunner.waitUntil(20_000) { activity.top is DriveFileFlatFragment }
        val copy = camera.listFiles()!!.single { it.name.endsWith("-photo_editor.jpg") }
        // A JPEG, as its name says.
        assertEquals(listOf(0xFF.toByte(), 0xD8.toByte()), copy.readBytes().take(2))
        val saved = BitmapFactory.decodeFile(copy.path)
        assertEquals(300 to 400, saved.width to saved.height)
        assertTrue(isBlue(saved.getPixel(50, 200)) && isRed(saved.getPixel(250, 200)))

        val bottomNavigation = activity.findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        assertEquals(R.id.navigation_drive_files, bottomNavigation.selectedItemId)
        AppRunner.waitUntil { activity.view(R.id.progressBar).visibility == View.GONE }
        activity.layOut()
        val list = activity.view(R.id.recyclerView) as RecyclerView
        // The photo and its edited copy.
        assertEquals(2, (0 until list.childCount).count { list.getChildAt(it).findViewById<View?>(R.id.imageViewLargeThumbnail) != null })
    }

    @Test
    fun aPhotoAtTheDrivesRootIsSavedAsANewFileAtTheRoot() {
        val original = File(TestDrive.driveFolder, "IMG_1.jpg")
        writePhoto(original, Color.GREEN)
        val originalBytes = original.readBytes()
        val activity = openEditorFromViewer()

        activity.click(R.id.button_save_copy)
        AppRunner.waitUntil(20_000) { activity.top is DriveFileFlatFragment }
        val copy = TestDrive.driveFolder.listFiles()!!.single { it.name.endsWith("-photo_editor.jpg") }
        assertTrue(isGreen(BitmapFactory.decodeFile(copy.path).getPixel(100, 75)))
        assertTrue(originalBytes.contentEquals(original.readBytes()))
    }

    @Test
    fun aPhotoThatCantBeDecodedIsRefusedAndTheUserCanOnlyGoBack() {
        File(camera, "IMG_1.jpg").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(500) { 7 }) }
        val activity = openEditorFromViewer(waitForPicture = false)

        AppRunner.waitUntil { "Something went wrong. Please try again with a different photo." in AppRunner.visibleText(activity) }
        activity.click(R.id.button_save_copy)
        activity.top.requireView().rootView.findViewById<TextView>(com.google.android.material.R.id.snackbar_action).performClick()
        AppRunner.idle()
        assertTrue(activity.top is SwipeableMediaFragment)
        // The tap on save wrote nothing.
        assertEquals(listOf("IMG_1.jpg"), camera.list()!!.toList())
    }

    // ----- the app as the user works it -----

    /** A JPEG photo of [width] x [height], [color] all over, then changed by [draw]. */
    private fun writePhoto(file: File, color: Int, width: Int = 200, height: Int = 150, draw: (Bitmap) -> Unit = {}) {
        file.parentFile!!.mkdirs()
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        draw(bitmap)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
    }

    /** Starts the app on the ready stand-in drive. */
    private fun startApp(): MainActivity {
        TestDrive.plugInReadyDrive()
        ScanFilesOnDrive.instance.status = ScanFilesOnDrive.ScanFilesStatus.NOT_STARTED
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        AppRunner.waitUntil { PKDrive.instance.driveStateMediator.value == DriveState.USB_READY }
        return controller!!.get()
    }

    /** Opens the drive files tab's photo full screen, then the editor from its photo tools sheet. */
    private fun openEditorFromViewer(waitForPicture: Boolean = true): MainActivity {
        val activity = startApp()
        TestDrive.openPhotoToolTile(activity, R.id.constraintLayout_photo_editor)
        assertTrue(activity.top is PhotoEditorFragment)
        if (waitForPicture) activity.waitForEditor()
        return activity
    }

    /** Waits until the editor shows its picture, which it does once laid out. */
    private fun MainActivity.waitForEditor(): PhotoEditorFragment {
        AppRunner.waitUntil { layOut(); (top as? PhotoEditorFragment)?.isDoodleViewInitialized == true }
        return editor
    }

    private val MainActivity.top get() = fragmentBackStack.last()
    private val MainActivity.editor get() = top as PhotoEditorFragment

    private fun MainActivity.view(id: Int): View = top.requireView().findViewById(id)

    private fun MainActivity.click(id: Int) {
        view(id).performClick()
        AppRunner.idle()
        layOut()
    }

    /** Lays the screen out at a phone's size, as a frame would. */
    private fun MainActivity.layOut() {
        layOut(window.decorView, 2160)
        AppRunner.idle()
    }

    private fun layOut(view: View, height: Int) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, height)
    }

    /** The seek bar [id] of the balloon that was just shown. */
    private fun latestSeekBar(id: Int): SeekBar =
        shadowOf(App.appContext as Application).latestPopupWindow.contentView.findViewById(id)

    /** Opens the colour dialog with [buttonId], moves its wheel to [color] and confirms. */
    private fun MainActivity.pickColour(buttonId: Int, color: Int) {
        click(buttonId)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        fun find(view: View): ColorPickerView? = view as? ColorPickerView
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        find(dialog.window!!.decorView)!!.selectByHsvColor(color)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppRunner.idle()
    }

    /** The doodle view as the screen shows it. */
    private fun MainActivity.shown(): Bitmap =
        Bitmap.createBitmap(editor.doodleView.width, editor.doodleView.height, Bitmap.Config.ARGB_8888).also { editor.doodleView.draw(Canvas(it)) }

    /** Where the picture point (x, y) is on the doodle view, which shows the picture fitted and centred. */
    private fun MainActivity.onScreen(x: Float, y: Float): Pair<Float, Float> {
        val doodleView = editor.doodleView
        val picture = doodleView.bitmap
        val scale = min(doodleView.width.toFloat() / picture.width, doodleView.height.toFloat() / picture.height)
        return (doodleView.width - picture.width * scale) / 2f + x * scale to (doodleView.height - picture.height * scale) / 2f + y * scale
    }

    private fun MainActivity.shownAt(x: Float, y: Float): Int =
        onScreen(x, y).let { (sx, sy) -> shown().getPixel(sx.toInt(), sy.toInt()) }

    /** A finger's drag over the doodle view from picture point (x1, y1) to (x2, y2). */
    private fun MainActivity.drag(x1: Float, y1: Float, x2: Float, y2: Float) {
        val (fromX, fromY) = onScreen(x1, y1)
        val (toX, toY) = onScreen(x2, y2)
        val downTime = SystemClock.uptimeMillis()
        // Down, 16 small moves (past the touch slop) and up.
        for (step in 0..17) {
            val action = when (step) { 0 -> MotionEvent.ACTION_DOWN; 17 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            val f = minOf(step, 16) / 16f
            editor.doodleView.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + step * 16L, action, fromX + (toX - fromX) * f, fromY + (toY - fromY) * f, 0))
        }
        AppRunner.idle()
    }

    /** How many pixels of [bitmap] are [color]. */
    private fun countColour(bitmap: Bitmap, color: Int): Int =
        IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }.count { isColour(it, color) }

    /** [pixel] is [color], give or take what JPEG and the colour wheel change. */
    private fun isColour(pixel: Int, color: Int) =
        maxOf(abs(Color.red(pixel) - Color.red(color)), abs(Color.green(pixel) - Color.green(color)), abs(Color.blue(pixel) - Color.blue(color))) < 60
    private fun isRed(pixel: Int) = isColour(pixel, Color.RED)
    private fun isGreen(pixel: Int) = isColour(pixel, Color.GREEN)
    private fun isBlue(pixel: Int) = isColour(pixel, Color.BLUE)
}
