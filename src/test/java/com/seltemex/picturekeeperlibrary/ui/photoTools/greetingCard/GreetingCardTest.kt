package com.seltemex.picturekeeperlibrary.ui.photoTools.greetingCard

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.SystemClock
import android.provider.MediaStore
import android.text.Layout
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import com.seltemex.picturekeeperlibrary.AppRunner
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.TestDrive
import com.seltemex.picturekeeperlibrary.drive.DriveState
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.drive.ScanFilesOnDrive
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseActivity
import com.seltemex.picturekeeperlibrary.ui.backup.MediaStoreStandIn
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupData
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.DoodleView
import com.seltemex.picturekeeperlibrary.ui.photoTools.photoPicker.PhotoPickerAlbumFragment
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.fetchPhotosPermissionsToRequest
import com.seltemex.picturekeeperlibrary.utils.storage.BackupDbHelper
import com.seltemex.stubs.openai.OpenAiStandIn
import com.seltemex.stubs.usb.GenericUsbDriveStandIn
import com.skydoves.colorpickerview.ColorPickerView
import com.yalantis.ucrop.UCropActivity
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
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.file.Files
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.min

/**
 * The greeting card maker (job 25) as the user runs it, with the stand-in drive and the smart text
 * stand-in: the template filters and the text editor, a print card from its template through the
 * designer and the preview to the drive, a digital card saved to the phone and shared, smart text
 * with its undo and its daily quota, and the rules on long texts and unfilled photo placeholders.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GreetingCardTest {

    private val driveFolder get() = TestDrive.driveFolder
    private val phoneFolder get() = TestDrive.phoneFolder
    private lateinit var openAi: OpenAiStandIn
    private val drive get() = PKDrive.instance
    private var controller: ActivityController<MainActivity>? = null

    @Before
    fun setUp() {
        openAi = OpenAiStandIn().start()
        // The user allowed all photos when the app first asked.
        TestDrive.setUpPhone(*fetchPhotosPermissionsToRequest())
        BackupDbHelper.instance.resetPkTransferLog()
        BackupData.instance.resetBackupData()
        writeAmberPhoto(File(phoneFolder, "DCIM/Camera/IMG_0001.jpg"))
        writeAmberPhoto(File(driveFolder, "Backups/${App.deviceName}/Camera/IMG_0002.jpg"))
        TestDrive.plugInReadyDrive()
    }

    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
        TestDrive.tearDown()
        openAi.stop()
    }

    @Test
    fun aPrintCardGoesFromItsTemplateThroughThePreviewToTheDrive() {
        val activity = openTemplates()
        val templates = activity.fragmentBackStack.last().requireView()
        templates.findViewById<View>(R.id.button_filter_print).performClick()
        AppRunner.idle()
        clickTemplate(templates, 0)
        val designer = activity.fragmentBackStack.last() as CardDesignerFragment
        val doodleView = doodleViewOf(designer)

        // The front's photo placeholder is still empty, so the card can't go on.
        designer.requireView().findViewById<View>(R.id.button_next_step).performClick()
        assertEquals("Before proceeding, pick a photo for the placeholder above.", ShadowToast.getTextOfLatestToast())

        // Tapping the placeholder opens the photo picker; the picked and cropped photo comes back.
        tapPicturePoint(doodleView, 1000f, 1000f)
        assertTrue(activity.fragmentBackStack.last() is PhotoPickerAlbumFragment)
        pickPhoto(activity)
        assertTrue(activity.fragmentBackStack.last() === designer)

        // The front's greeting is replaced by the user's own words.
        tapPicturePoint(doodleView, 1000f, 2500f)
        designer.requireView().findViewById<EditText>(R.id.editText_change_text).setText("Love from the Lees")
        designer.requireView().findViewById<View>(R.id.button_confirm_text).performClick()

        designer.requireView().findViewById<View>(R.id.button_next_step).performClick()
        AppRunner.idle()
        assertEquals("Customize the inside page", designer.requireView().findViewById<TextView>(R.id.textView_instructions).text)
        designer.requireView().findViewById<View>(R.id.button_next_step).performClick()
        AppRunner.idle()

        // Make Changes goes back to the designer, which takes a tap on Next to the preview again.
        (activity.fragmentBackStack.last() as CardPreviewFragment).requireView().findViewById<View>(R.id.button_make_changes).performClick()
        AppRunner.idle()
        assertTrue(activity.fragmentBackStack.last() === designer)
        tapOnScreen(designer.requireView().findViewById(R.id.button_next_step))
        val preview = activity.fragmentBackStack.last() as CardPreviewFragment
        AppRunner.screenshot(activity, File("target/screenshots/greeting-card-preview.png"))
        preview.requireView().findViewById<View>(R.id.button_send).performClick()
        AppRunner.idle()
        val sheet = preview.childFragmentManager.fragments.single() as SendGreetingCardBottomSheetFragment
        sheet.requireView().findViewById<Spinner>(R.id.spinner_file_type).setSelection(OutputFileType.PNG.ordinal)
        sheet.requireView().findViewById<View>(R.id.button_save_to_drive).performClick()

        val cardFolder = File(driveFolder, "Backups/${App.deviceName}/Greeting Cards")
        AppRunner.waitUntil(30_000) { "Your greeting card was successfully copied to your drive!" == ShadowToast.getTextOfLatestToast() }
        val pages = cardFolder.listFiles()!!.map { it.name }.sorted()
        assertEquals(4, pages.size)
        assertTrue(pages.toString(), pages.withIndex().all { (i, name) -> name.startsWith("Happy-Holidays-Card-page${i + 1}-") && name.endsWith(".png") })
    }

    @Test
    fun smartTextRewritesTheMessageUntilTheDailyQuotaIsUsedUp() {
        prefs.photoToolApiCallResetTimestamp = System.currentTimeMillis()
        prefs.numberOfPhotoToolApiCallsToday = 0
        val activity = openTemplates()
        clickTemplate(activity.fragmentBackStack.last().requireView(), 0)
        val designer = activity.fragmentBackStack.last() as CardDesignerFragment
        val view = designer.requireView()
        val editText = view.findViewById<EditText>(R.id.editText_change_text)

        // The digital card's random greeting opens in the text editor.
        tapPicturePoint(doodleViewOf(designer), 1000f, 2360f)
        val greeting = editText.text.toString()
        assertTrue(greeting.isNotEmpty())

        view.findViewById<View>(R.id.button_smart_text).performClick()
        view.findViewById<View>(R.id.button_smart_text_shorter).performClick()
        AppRunner.waitUntil { editText.text.toString() != greeting }
        assertTrue(editText.text.split(" ").size < greeting.split(" ").size)
        assertEquals(1, openAi.completionCount.get())

        view.findViewById<View>(R.id.button_smart_text_undo).performClick()
        assertEquals(greeting, editText.text.toString())
        assertTrue(!view.findViewById<View>(R.id.button_smart_text_undo).isEnabled)

        // The 51st call of the day is refused before it reaches the service.
        prefs.numberOfPhotoToolApiCallsToday = 50
        view.findViewById<View>(R.id.button_smart_text_rewrite).performClick()
        AppRunner.waitUntil { ShadowToast.getTextOfLatestToast()?.startsWith("You have reached today's limit") == true }
        assertEquals(1, openAi.completionCount.get())
        assertEquals(greeting, editText.text.toString())
    }

    @Test
    fun theFiltersSplitDigitalFromPrintAndTheTextEditorSetsFontSizeColourAndAlignment() {
        val activity = openTemplates()
        val templates = activity.fragmentBackStack.last().requireView()
        val list = templates.findViewById<RecyclerView>(R.id.recyclerView)
        val shown = { (list.adapter as CardTemplateFragment.TemplateListAdapter).currentList.map { it.isSinglePageTemplate } }
        templates.findViewById<View>(R.id.button_filter_digital).performClick()
        assertEquals(listOf(true, true), shown())
        templates.findViewById<View>(R.id.button_filter_print).performClick()
        assertEquals(listOf(false, false), shown())
        templates.findViewById<View>(R.id.button_filter_all).performClick()
        assertEquals(4, shown().size)

        templates.findViewById<View>(R.id.button_filter_digital).performClick()
        AppRunner.idle()
        clickTemplate(templates, 0)
        val designer = activity.fragmentBackStack.last() as CardDesignerFragment
        tapPicturePoint(doodleViewOf(designer), 1000f, 2360f)
        val text = designer.doodleTextBeingEdited!!
        val editor = designer.requireView()

        // Font: the picker sheet lists the fonts; the one tapped is the text's and the label's.
        editor.findViewById<View>(R.id.spinner_typeface).performClick()
        val fonts = (ShadowDialog.getLatestDialog() as BottomSheetDialog).findViewById<RecyclerView>(R.id.recyclerView_typeface)!!
        AppRunner.waitUntil { fonts.findViewHolderForAdapterPosition(TypefaceOption.SERIF.ordinal) != null }
        fonts.findViewHolderForAdapterPosition(TypefaceOption.SERIF.ordinal)!!.itemView.performClick()
        assertEquals(TypefaceOption.SERIF, text.typefaceOption)
        assertEquals("Serif", editor.findViewById<TextView>(R.id.spinner_typeface).text)

        // Size: the pop-up's slider counts from 20.
        editor.findViewById<View>(R.id.spinner_text_size).performClick()
        popUp().findViewById<SeekBar>(R.id.seekBar_text_size).progress = 80
        assertEquals(100f, text.textSize)
        assertEquals("100", editor.findViewById<TextView>(R.id.spinner_text_size).text)

        // Colour: only Confirm gives the text the colour picked.
        editor.findViewById<View>(R.id.spinner_text_color).performClick()
        AppRunner.idle()
        val colourDialog = ShadowDialog.getLatestDialog() as AlertDialog
        val picker = viewsIn(colourDialog.window!!.decorView).filterIsInstance<ColorPickerView>().single()
        val downTime = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            picker.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, action, picker.width * 0.85f, picker.height * 0.5f, 0))
        }
        AppRunner.idle()
        colourDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppRunner.idle()
        assertEquals(picker.color, text.textColor)
        assertTrue(Integer.toHexString(text.textColor), text.textColor != 0xFFFFFFFF.toInt())

        // Alignment: the pop-up's right button aligns the text to the right.
        editor.findViewById<View>(R.id.spinner_text_align).performClick()
        popUp().findViewById<View>(R.id.imageView_alignment_right).performClick()
        assertEquals(Layout.Alignment.ALIGN_OPPOSITE, text.textAlignment)
    }

    @Test
    fun aDigitalCardIsSavedToThePhoneAsJpgAndSharedAsPng() {
        val activity = openTemplates()
        clickTemplate(activity.fragmentBackStack.last().requireView(), 0)
        val designer = activity.fragmentBackStack.last() as CardDesignerFragment
        tapPicturePoint(doodleViewOf(designer), 1000f, 1000f)
        pickPhoto(activity, fromDrive = true)

        // Saved through MediaStore into the phone's Download folder.
        sendCard(designer, OutputFileType.JPG, R.id.button_save_to_phone)
        AppRunner.waitUntil(30_000) { "Your greeting card was saved to your phone!" == ShadowToast.getTextOfLatestToast() }
        val saved = File(phoneFolder, "Download").listFiles()!!.single()
        assertTrue(saved.name, saved.name.startsWith("Happy-Holidays-Card-"))
        assertEquals(listOf(0xFF.toByte(), 0xD8.toByte()), saved.readBytes().take(2))

        // Shared through the system's chooser, as the app's own file.
        sendCard(designer, OutputFileType.PNG, R.id.button_share)
        var chooser: Intent? = null
        AppRunner.waitUntil(30_000) { shadowOf(activity).nextStartedActivity?.also { chooser = it } != null }
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        val share = chooser!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("image/png", share.type)
        val card = share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        val page = activity.contentResolver.openInputStream(card)!!.use { BitmapFactory.decodeStream(it) }
        // The card's page, photo filled in (the picked photo's colour at the placeholder).
        assertEquals(2000 to 3090, page.width to page.height)
        assertTrue(isAmber(page.getPixel(1000, 1000)))
    }

    @Test
    fun longTextIsRewrittenNotLengthenedAndEveryPhotoPlaceholderMustBeFilledBeforeSending() {
        prefs.photoToolApiCallResetTimestamp = System.currentTimeMillis()
        prefs.numberOfPhotoToolApiCallsToday = 0
        val activity = openTemplates()
        // The second digital template: a title, two photos and a greeting.
        clickTemplate(activity.fragmentBackStack.last().requireView(), 1)
        val designer = activity.fragmentBackStack.last() as CardDesignerFragment
        val view = designer.requireView()
        val doodleView = doodleViewOf(designer)

        // "Longer" on a text of 300 characters or more asks for a rewrite of the same length.
        tapPicturePoint(doodleView, 1000f, 2400f)
        val editText = view.findViewById<EditText>(R.id.editText_change_text)
        val longText = "Dear Grandma Jo, we think of you every day and hope you are well. ".repeat(5).trim()
        assertTrue(longText.length >= 300)
        editText.setText(longText)
        view.findViewById<View>(R.id.button_smart_text_longer).performClick()
        AppRunner.waitUntil { editText.text.toString() != longText }
        assertEquals(longText.split(" ").size, editText.text.split(" ").size)
        view.findViewById<View>(R.id.button_confirm_text).performClick()

        // Both photo placeholders must be filled: with none, then one, the card is not sent.
        view.findViewById<View>(R.id.button_next_step).performClick()
        assertEquals("Before proceeding, choose photos for all the placeholders above.", ShadowToast.getTextOfLatestToast())
        tapPicturePoint(doodleView, 580f, 1340f)
        pickPhoto(activity)
        ShadowToast.reset()
        view.findViewById<View>(R.id.button_next_step).performClick()
        AppRunner.idle()
        assertEquals("Before proceeding, choose photos for all the placeholders above.", ShadowToast.getTextOfLatestToast())
        assertTrue(designer.childFragmentManager.fragments.isEmpty())
    }

    @Test
    fun panningThePageWithAnAddedPhotoSelectedAndLettingGoOverTheDeleteButtonKeepsThePhoto() {
        val activity = openTemplates()
        clickTemplate(activity.fragmentBackStack.last().requireView(), 0)
        val designer = activity.fragmentBackStack.last() as CardDesignerFragment
        val doodleView = doodleViewOf(designer)
        designer.requireView().findViewById<View>(R.id.button_add_item).performClick()
        AppRunner.idle()
        (ShadowDialog.getLatestDialog() as BottomSheetDialog).findViewById<View>(R.id.constraintLayout_new_photo)!!.performClick()
        AppRunner.idle()
        // A new photo is cropped freely.
        pickPhoto(activity, withPlaceholderRatio = false)
        val photo = doodleView.allItems.last()

        // The new photo, selected, is dragged a little: the delete button shows while it moves.
        val (photoX, photoY) = pointOnView(doodleView, 1000f, 1545f)
        drag(doodleView, photoX, photoY, photoX, photoY + 20f)
        assertTrue(photo in doodleView.allItems)

        // The page, not the photo, is then dragged from near its top to the delete button's place.
        val deleteButton = designer.requireView().findViewById<View>(R.id.button_delete)
        val button = IntArray(2).also { deleteButton.getLocationInWindow(it) }
        val page = IntArray(2).also { doodleView.getLocationInWindow(it) }
        val (pageX, pageY) = pointOnView(doodleView, 1000f, 200f)
        drag(doodleView, pageX, pageY, button[0] - page[0] + deleteButton.width / 2f, button[1] - page[1] + deleteButton.height / 2f)
        assertTrue(photo in doodleView.allItems)
    }

    /** Taps "Send" on the finished digital card, picks [type] on the send sheet and taps [buttonId]. */
    private fun sendCard(designer: CardDesignerFragment, type: OutputFileType, buttonId: Int) {
        designer.requireView().findViewById<View>(R.id.button_next_step).performClick()
        AppRunner.waitUntil { designer.childFragmentManager.fragments.singleOrNull() is SendGreetingCardBottomSheetFragment }
        val sheet = designer.childFragmentManager.fragments.single() as SendGreetingCardBottomSheetFragment
        sheet.requireView().findViewById<Spinner>(R.id.spinner_file_type).setSelection(sheet.fileTypeOptions.indexOf(type))
        sheet.requireView().findViewById<View>(buttonId).performClick()
        AppRunner.idle()
    }

    /** The pop-up (balloon) shown last, over the screen. */
    private fun popUp(): View {
        AppRunner.idle()
        return WindowManagerGlobal.getInstance().windowViews.last()
    }

    private fun viewsIn(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { viewsIn(view.getChildAt(it)) } else emptyList()

    /** Starts the app on the drive and opens the card maker's templates from a photo's photo tools. */
    private fun openTemplates(): MainActivity {
        ScanFilesOnDrive.instance.status = ScanFilesOnDrive.ScanFilesStatus.NOT_STARTED
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller!!.get()
        AppRunner.waitUntil { drive.driveStateMediator.value == DriveState.USB_READY }
        TestDrive.openPhotoToolTile(activity, R.id.constraintLayout_greeting_card_maker)
        assertTrue(activity.fragmentBackStack.last() is CardTemplateFragment)
        return activity
    }

    /** Taps the template at [position] of the list and waits for its designer to be ready. */
    private fun clickTemplate(templates: View, position: Int) {
        val list = templates.findViewById<RecyclerView>(R.id.recyclerView)
        AppRunner.waitUntil { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        AppRunner.idle()
    }

    private fun doodleViewOf(designer: CardDesignerFragment): DoodleView {
        val doodleView = designer.requireView().findViewById<FrameLayout>(R.id.doodle_container).getChildAt(0) as DoodleView
        AppRunner.waitUntil { designer.isDoodleViewInitialized }
        return doodleView
    }

    /** A finger's tap on the page at the picture point (x, y); the page is shown centred. */
    private fun tapPicturePoint(doodleView: DoodleView, pictureX: Float, pictureY: Float) {
        val (x, y) = pointOnView(doodleView, pictureX, pictureY)
        tap(doodleView, x, y)
        ShadowLooper.idleMainLooper(ViewConfiguration.getDoubleTapTimeout() + 100L, TimeUnit.MILLISECONDS)
    }

    /** Where the picture point (x, y) is on [doodleView], which shows the page centred. */
    private fun pointOnView(doodleView: DoodleView, pictureX: Float, pictureY: Float): Pair<Float, Float> {
        val picture = doodleView.bitmap
        val shownScale = min(doodleView.width / picture.width.toFloat(), doodleView.height / picture.height.toFloat()) *
            doodleView.doodleDefaultScale
        return (doodleView.width - picture.width * shownScale) / 2f + pictureX * shownScale to
            (doodleView.height - picture.height * shownScale) / 2f + pictureY * shownScale
    }

    /**
     * A finger's drag on [view] from (x1, y1) to (x2, y2): down, 16 moves past the touch slop, a
     * frame drawn while the finger rests there, and up.
     */
    private fun drag(view: View, x1: Float, y1: Float, x2: Float, y2: Float) {
        val downTime = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x1, y1, 0))
        for (step in 1..16) {
            val f = step / 16f
            view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + step * 16L, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * f, y1 + (y2 - y1) * f, 0))
        }
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x2, y2, 0))
        AppRunner.idle()
    }

    /** A finger's tap on the screen at the middle of [view]; whatever lies on top there takes it. */
    private fun tapOnScreen(view: View) {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        tap(view.rootView, at[0] + view.width / 2f, at[1] + view.height / 2f)
        AppRunner.idle()
    }

    private fun tap(view: View, x: Float, y: Float) {
        val downTime = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    private fun writeAmberPhoto(file: File) {
        file.parentFile!!.mkdirs()
        val bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).drawColor(Color.rgb(255, 193, 7))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
    }

    /** The amber of the photos, as it comes through JPEG. */
    private fun isAmber(color: Int) =
        abs(Color.red(color) - 255) < 4 && abs(Color.green(color) - 193) < 4 && abs(Color.blue(color) - 7) < 4

    /**
     * In the picker: opens the first album of the phone's tab, or of the drive's, taps its photo,
     * and crops it on the crop screen, which opens at the placeholder's ratio (a new photo, with
     * [withPlaceholderRatio] false, has none).
     */
    private fun pickPhoto(activity: MainActivity, fromDrive: Boolean = false, withPlaceholderRatio: Boolean = true) {
        val picker = activity.fragmentBackStack.last().requireView()
        if (fromDrive) picker.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        val albums = picker.findViewById<RecyclerView>(if (fromDrive) R.id.recyclerView_drive else R.id.recyclerView_phone)
        AppRunner.waitUntil { AppRunner.screenshot(activity, File("target/screenshots/card-picker.png")); albums.childCount > 0 }
        albums.getChildAt(0).performClick()
        AppRunner.idle()
        val photos = activity.fragmentBackStack.last().requireView().findViewById<RecyclerView>(R.id.recycler_view)
        AppRunner.screenshot(activity, File("target/screenshots/card-picker-photos.png"))
        photos.getChildAt(0).performClick()

        val cropRequest = shadowOf(activity).nextStartedActivity
        assertEquals(UCropActivity::class.java.name, cropRequest.component!!.className)
        val cropScreen = Robolectric.buildActivity(UCropActivity::class.java, cropRequest).setup().get()
        viewsIn(cropScreen.window.decorView).single { it is Button && it.text == "Crop" }.performClick()
        val cropped = BitmapFactory.decodeFile(File(activity.cacheDir, "cropped.jpeg").path)
        val placeholderRatio = cropRequest.getFloatExtra("com.yalantis.ucrop.AspectRatioX", 0f) /
            cropRequest.getFloatExtra("com.yalantis.ucrop.AspectRatioY", 1f)
        if (withPlaceholderRatio) assertEquals(placeholderRatio, cropped.width / cropped.height.toFloat(), 0.02f)
        shadowOf(activity).receiveResult(cropRequest, shadowOf(cropScreen).resultCode, shadowOf(cropScreen).resultIntent)
        AppRunner.idle()
    }
}
