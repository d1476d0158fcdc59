package com.seltemex.picturekeeperlibrary.ui.backupOptions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.BatteryManager
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.seltemex.picturekeeperlibrary.AppRunner
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.StandIns
import com.seltemex.picturekeeperlibrary.TestDrive
import com.seltemex.picturekeeperlibrary.drive.DriveState
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.drive.ScanFilesOnDrive
import com.seltemex.picturekeeperlibrary.network.googlePhotosPickerApi.GooglePhotosPickerNetwork
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.backup.BackupCompleteFragment
import com.seltemex.picturekeeperlibrary.ui.backup.SetPhoneDownFragment
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupData
import com.seltemex.picturekeeperlibrary.ui.googlePhotosPicker.GooglePhotosPickerInstructionsFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.getShortAppOrDriveName
import com.seltemex.picturekeeperlibrary.utils.storage.BackupDbHelper
import com.seltemex.stubs.google.GoogleAccountStandIn
import com.seltemex.stubs.google.GooglePhotosPickerStandIn
import com.seltemex.stubs.google.ShadowSystemCredentialManager
import com.seltemex.stubs.usb.GenericUsbDriveStandIn
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.net.URL
import java.nio.file.Files
import java.time.LocalDateTime
import java.time.ZoneId

/**
 * Import from Google Photos onto the drive (job 15), from the backup options sheet with a ready
 * stand-in drive, the Google account stand-in and the Photos Picker stand-in server: connecting
 * asks the new user's consent and shows the account; picked media are backed up under the copier's
 * "Google Photos from <year>" folder; disconnecting; and the rules the job rests on (the checks
 * before it, paged results, a video still processing, an expired session).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GooglePhotosTest {

    private lateinit var library: File
    private lateinit var picker: GooglePhotosPickerStandIn
    private var controller: ActivityController<MainActivity>? = null

    @Before
    fun setUp() {
        TestDrive.setUpPhone()
        BackupDbHelper.instance.resetPkTransferLog()
        BackupData.instance.resetBackupData()
        prefs.showStartBackupTooltip = false
        setBatteryPercentage(80)
        TestDrive.plugInReadyDrive()
        StandIns.phoneOnWifi()

        GoogleAccountStandIn.reset()
        library = Files.createTempDirectory("google-photos").toFile()
        picker = GooglePhotosPickerStandIn(library).start()
        // The app keeps the picking state in a process-wide object, which outlives a test.
        GooglePhotosPickerNetwork.sessionId = null
        GooglePhotosPickerNetwork.isUserPickingPhotos = false
    }

    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
        picker.stop()
        TestDrive.tearDown()
        library.deleteRecursively()
    }

    /** Puts [name] in the Google Photos library, taken in June 2021. */
    private fun addToLibrary(name: String, size: Int = 2000): File = File(library, name).apply {
        writeBytes(ByteArray(size) { (it + name.length).toByte() })
        setLastModified(LocalDateTime.of(2021, 6, 15, 12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli())
    }

    private fun setBatteryPercentage(percentage: Int) {
        val batteryManager = App.appContext.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        shadowOf(batteryManager).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, percentage)
    }

    /** Starts the app on the ready drive, at home. */
    private fun launch(): MainActivity {
        ScanFilesOnDrive.instance.status = ScanFilesOnDrive.ScanFilesStatus.NOT_STARTED
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { controller = it }.get()
        AppRunner.waitUntil { PKDrive.instance.driveStateMediator.value == DriveState.USB_READY }
        return main
    }

    /** Home → "Backup options". */
    private fun openBackupOptions(main: MainActivity): BackupOptionsBottomSheet {
        main.fragmentBackStack.last().requireView().findViewById<View>(R.id.buttonShowBackupOptions).performClick()
        AppRunner.idle()
        return main.supportFragmentManager.findFragmentByTag("BackupOptionsBottomSheet") as BackupOptionsBottomSheet
    }

    /** A returning user, whose account the app was connected to before. */
    private fun openConnectedBackupOptions(): Pair<MainActivity, BackupOptionsBottomSheet> {
        prefs.isConnectedToGooglePhotos = true
        prefs.lastGoogleAccountEmailUsed = GoogleAccountStandIn.email
        val main = launch()
        return main to openBackupOptions(main)
    }

    /** "Backup files from Google Photos", through to the picker instructions. */
    private fun startGooglePhotosBackup(main: MainActivity, sheet: BackupOptionsBottomSheet): GooglePhotosPickerInstructionsFragment {
        sheet.binding.buttonBackupFilesFromGooglePhotos.performClick()
        AppRunner.waitUntil { main.fragmentBackStack.last() is GooglePhotosPickerInstructionsFragment }
        return main.fragmentBackStack.last() as GooglePhotosPickerInstructionsFragment
    }

    /** "Open Google Photos Picker"; returns the address the custom tab was opened at. */
    private fun openPicker(main: MainActivity, instructions: GooglePhotosPickerInstructionsFragment): String {
        GooglePhotosPickerNetwork.expireTime = null
        instructions.requireView().findViewById<View>(R.id.buttonOpenGooglePhotosPicker).performClick()
        AppRunner.waitUntil { shadowOf(main).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        // The app polls the session once as the tab opens; its answer is handled before the user is back.
        AppRunner.waitUntil { GooglePhotosPickerNetwork.expireTime != null }
        return shadowOf(main).nextStartedActivity.dataString!!
    }

    /** The user picks [items] (all when null) in the picker page and presses Done, then comes back to the app. */
    private fun pickInBrowserAndReturn(pickerUri: String, items: String? = null) {
        val page = URL(pickerUri + (items?.let { "?items=$it" } ?: "")).readText()
        assertTrue(page, "picked" in page)
        controller!!.pause().stop().restart().resume()
    }

    /** The title and message of the dialog in front. */
    private fun latestDialogText(): String {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        return "${dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text}: " +
            "${dialog.findViewById<TextView>(android.R.id.message)?.text}"
    }

    /** The shown texts under [view] (the sheet is in a window of its own). */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun `connecting asks a new user's consent and shows the account in the backup options`() {
        GoogleAccountStandIn.hasGrantedAccess = false
        val main = launch()
        val sheet = openBackupOptions(main)

        sheet.binding.constraintLayoutConnectToGooglePhotos.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<View>(R.id.buttonGooglePhotosInDialog)!!.performClick()
        // Google's consent screen: the user taps Allow.
        AppRunner.waitUntil { shadowOf(main).lastIntentSenderRequest != null }
        shadowOf(main).callOnActivityResult(shadowOf(main).lastIntentSenderRequest.requestCode, Activity.RESULT_OK,
            GoogleAccountStandIn.consentResultIntent())
        AppRunner.waitUntil { main.fragmentBackStack.last() is GooglePhotosPickerInstructionsFragment }
        assertTrue("https://www.googleapis.com/auth/photospicker.mediaitems.readonly" in GoogleAccountStandIn.grantedScopes)

        // Back home, the options show the account instead of "Connect".
        main.fragmentBackStack.last().requireView().findViewById<View>(R.id.buttonBack).performClick()
        AppRunner.idle()
        val reopened = openBackupOptions(main).binding
        assertEquals(View.GONE, reopened.constraintLayoutConnectToGooglePhotos.visibility)
        assertTrue(texts(reopened.root).toString(), "Connected as photos.user@example.com" in texts(reopened.root))
        AppRunner.waitUntil {
            val picture = (reopened.imageViewGoogleServicesPhoto.drawable as? BitmapDrawable)?.bitmap
            picture != null && picture.getPixel(picture.width / 2, picture.height / 2) == Color.rgb(0x42, 0x85, 0xF4)
        }
    }

    @Test
    fun `cancelling Google's consent screen before a backup takes the progress away`() {
        // Connected before, but the app has lost the account's consent.
        GoogleAccountStandIn.hasGrantedAccess = false
        val (main, sheet) = openConnectedBackupOptions()
        val progress = main.findViewById<View>(R.id.progressViewWithText)

        sheet.binding.buttonBackupFilesFromGooglePhotos.performClick()
        AppRunner.waitUntil { shadowOf(main).lastIntentSenderRequest != null }
        assertTrue(progress.isShown)
        // Google's consent screen: the user backs out of it.
        shadowOf(main).callOnActivityResult(shadowOf(main).lastIntentSenderRequest.requestCode, Activity.RESULT_CANCELED, null)
        AppRunner.idle()

        assertFalse(progress.isShown)
        assertFalse(main.fragmentBackStack.last() is GooglePhotosPickerInstructionsFragment)
    }

    @Test
    fun `picked photos and videos are backed up to the drive under Google Photos from their year`() {
        val photo = addToLibrary("IMG_0001.jpg", 3000)
        val video = addToLibrary("VID_0002.mp4", 7000)
        addToLibrary("IMG_0003.jpg")
        val (main, sheet) = openConnectedBackupOptions()
        val pickerUri = openPicker(main, startGooglePhotosBackup(main, sheet))

        pickInBrowserAndReturn(pickerUri, "IMG_0001.jpg,VID_0002.mp4")
        AppRunner.waitUntil { main.fragmentBackStack.last() is SetPhoneDownFragment }
        main.fragmentBackStack.last().requireView().findViewById<View>(R.id.buttonStartBackup).performClick()
        AppRunner.waitUntil(20_000) { main.fragmentBackStack.last() is BackupCompleteFragment }

        assertTrue(AppRunner.visibleText(main).any { it.startsWith("2 of 2 files were copied") })
        val photosFolderOnDrive = File(TestDrive.driveFolder, "Backups/${App.deviceName}/Google Photos from 2021")
        assertArrayEquals(photo.readBytes(), File(photosFolderOnDrive, "IMG_0001.jpg").readBytes())
        assertArrayEquals(video.readBytes(), File(photosFolderOnDrive, "VID_0002.mp4").readBytes())
        assertEquals(listOf("IMG_0001.jpg", "VID_0002.mp4"), picker.downloads)
        // The finished session is let go.
        assertTrue(picker.sessions.single().deleted)
    }

    @Test
    fun `disconnecting clears the sign-in and offers Connect again`() {
        val (_, sheet) = openConnectedBackupOptions()
        assertEquals(View.VISIBLE, sheet.binding.linearLayoutGooglePhotosBackupOptions.visibility)

        sheet.binding.buttonDisconnectFromGooglePhotos.performClick()
        AppRunner.waitUntil { "Disconnected from Google Photos" in texts(sheet.dialog!!.window!!.decorView) }

        assertEquals(View.VISIBLE, sheet.binding.constraintLayoutConnectToGooglePhotos.visibility)
        assertEquals(View.GONE, sheet.binding.linearLayoutGooglePhotosBackupOptions.visibility)
        assertFalse(prefs.isConnectedToGooglePhotos)
        assertEquals(1, ShadowSystemCredentialManager.clearCount)
    }

    @Test
    fun `the checks before a Google Photos backup stop it with the app's messages`() {
        val (_, sheet) = openConnectedBackupOptions()
        val backupButton = sheet.binding.buttonBackupFilesFromGooglePhotos

        setBatteryPercentage(9)
        backupButton.performClick()
        assertEquals("Low battery: Your Android device's battery is too low to continue. Please charge your device and try again.",
            latestDialogText())
        setBatteryPercentage(10)

        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 10, 10)
        backupButton.performClick()
        assertTrue(latestDialogText(), latestDialogText().startsWith("Phone storage is full: Your phone has less than"))
        ShadowStatFs.unregisterStats(Environment.getDataDirectory())

        GenericUsbDriveStandIn.detach()
        backupButton.performClick()
        assertEquals("Drive not connected: Please insert your ${getShortAppOrDriveName()} drive before proceeding.",
            latestDialogText())
        // None of them went on to Google.
        assertEquals(0, GoogleAccountStandIn.authorizeCount)
    }

    @Test
    fun `an expired session says so, and the picks are read over pages without unready videos`() {
        repeat(101) { addToLibrary("IMG_%04d.jpg".format(it), 100) }
        addToLibrary("VID_9999.mp4", 500)
        picker.processingVideoNames = setOf("VID_9999.mp4")
        val (main, sheet) = openConnectedBackupOptions()
        val instructions = startGooglePhotosBackup(main, sheet)

        // A session that has run out before the user picked.
        picker.sessionLifetimeSeconds = 0
        openPicker(main, instructions)
        AppRunner.waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        assertEquals("Session expired: Your Google Photos session expired. Please try again.", latestDialogText())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        // Trying again, the user picks the whole library: 102 items, on two pages of at most 100.
        picker.sessionLifetimeSeconds = 30 * 60
        pickInBrowserAndReturn(openPicker(main, instructions))
        AppRunner.waitUntil { main.fragmentBackStack.last() is SetPhoneDownFragment }

        assertEquals(2, picker.requests.count { it == "GET /v1/mediaItems" })
        assertEquals(101, BackupData.instance.backupPhotos.size)
        // The video Google Photos is still processing can't be downloaded, so it is left out.
        assertEquals(0, BackupData.instance.backupVideos.size)
        assertEquals(BackupData.BackupType.GOOGLE_PHOTOS, BackupData.instance.backupType)
    }
}
