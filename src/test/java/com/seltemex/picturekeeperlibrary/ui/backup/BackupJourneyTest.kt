/*
 * Runs the backup flows of MainActivity end to end, copying from a temporary phone folder that
 * TestDrive.setUpPhone serves as MediaStore onto a drive folder that TestDrive plugs in. setUp
 * seeds two camera photos of 3000 and 5000 bytes, clears the transfer log and the backup data, and
 * leaves the drive at USB_READY. Each test then launches MainActivity, moves through screens by
 * reading fragmentBackStack and clicking views, and waits with AppRunner. It checks both the text
 * shown on screen and the byte lengths copied under Backups/<device name>. tearDown destroys the
 * activity before TestDrive resets the drive and deletes the folders.
 */
package com.seltemex.picturekeeperlibrary.ui.backup

import android.Manifest
import android.content.Intent
import android.content.res.Configuration
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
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
import com.seltemex.picturekeeperlibrary.ui.HomeFragment
import com.seltemex.picturekeeperlibrary.ui.backup.manualBackup.ManualBackupHomeFragment
import com.seltemex.picturekeeperlibrary.ui.backup.manualBackup.ManualBackupIncompleteFragment
import com.seltemex.picturekeeperlibrary.ui.backup.manualBackup.ManualBackupIntroFragment
import com.seltemex.picturekeeperlibrary.ui.backup.manualBackup.ManualBackupStep2Fragment
import com.seltemex.picturekeeperlibrary.ui.backup.manualBackup.ManualBackupStep3Fragment
import com.seltemex.picturekeeperlibrary.ui.backup.manualBackup.startBackupWithinManualBackupHomeFragment
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupData
import com.seltemex.picturekeeperlibrary.ui.backup.selectFiles.SelectFilesFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.mainActivity.REQUEST_CODE_SELECT_FILES_FROM_BACKUP_OPTIONS
import com.seltemex.picturekeeperlibrary.ui.mainActivity.onBackupShareIntent
import com.seltemex.picturekeeperlibrary.ui.mainActivity.onStartBackupButtonPressed
import com.seltemex.picturekeeperlibrary.ui.mainActivity.requestBackupPermissionsAndMaybeNavigate
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.storage.BackupDbHelper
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
import java.io.File
import java.nio.file.Files

/**
 * The backup as the user runs it, with the stand-in drive and MediaStore: "Start Backup" on the
 * home screen, "set your phone down", the copier screen and the results (job 10); picking files
 * (job 12); a manual backup into its second step (job 13); and a file shared with the app (job 14).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BackupJourneyTest {

    /**
     * Getters, because TestDrive creates new folders in every setUp.
     */
    private val driveFolder get() = TestDrive.driveFolder
    private val phoneFolder get() = TestDrive.phoneFolder
    private val drive get() = PKDrive.instance

    @Before
    fun setUp() {
        // setUpPhone has to run before plugInReadyDrive. The photos are written between the two
        // calls, so they exist before any activity starts.
        TestDrive.setUpPhone(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        File(phoneFolder, "DCIM/Camera").mkdirs()
        File(phoneFolder, "DCIM/Camera/IMG_0001.jpg").writeBytes(ByteArray(3000) { 1 })
        File(phoneFolder, "DCIM/Camera/IMG_0002.jpg").writeBytes(ByteArray(5000) { 2 })
        // Both are singletons that outlive a test, so counts such as "3 of 3" start from nothing.
        BackupDbHelper.instance.resetPkTransferLog()
        BackupData.instance.resetBackupData()
        prefs.showStartBackupTooltip = false
        TestDrive.plugInReadyDrive()
    }

    /** Destroyed after each test, so that it stops following the drive singletons. */
    private var mainActivityController: ActivityController<MainActivity>? = null

    /**
     * Starts the app on the attached drive. The activity checks the drive again as it starts, so
     * the scan made in setUp is let run again, as on a fresh start.
     */
    private fun launchMainActivity(): MainActivity {
        ScanFilesOnDrive.instance.status = ScanFilesOnDrive.ScanFilesStatus.NOT_STARTED
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        mainActivityController = controller
        // A manual backup does not wait for USB_READY; its test copies into the app's own external
        // files folder, not onto the drive.
        if (!App.isManualBackup) {
            AppRunner.waitUntil { drive.driveStateMediator.value == DriveState.USB_READY }
        }
        return controller.get()
    }

    @After
    fun tearDown() {
        // The ?. chain skips this when no activity was launched. The activity is shut down before
        // TestDrive detaches the drive, so it stops reacting to the drive state.
        mainActivityController?.pause()?.stop()?.destroy()
        TestDrive.tearDown()
    }

    @Test
    fun startBackupCopiesThePhotosAndShowsTheResults() {
        // An album named with a character the drive can't hold (":") goes into a folder whose
        // name has it replaced.
        File(phoneFolder, "Pictures/Trip: 2024").mkdirs()
        File(phoneFolder, "Pictures/Trip: 2024/IMG_0003.jpg").writeBytes(ByteArray(1000) { 3 })
        // The photo count is 3: the two camera photos from setUp plus IMG_0003 in the new album.
        val activity = launchMainActivity()
        AppRunner.idle()

        activity.onStartBackupButtonPressed()
        AppRunner.idle()
        val setPhoneDown = activity.fragmentBackStack.last()
        assertTrue(setPhoneDown is SetPhoneDownFragment)
        setPhoneDown.requireView().findViewById<TextView>(R.id.buttonStartBackup).performClick()

        AppRunner.waitUntil(20_000) { activity.fragmentBackStack.lastOrNull() is BackupCompleteFragment }

        val texts = AppRunner.visibleText(activity)
        assertTrue(texts.toString(), texts.contains(activity.getString(R.string.backup_complete_success)))
        assertTrue(texts.toString(), texts.any { it.startsWith("3 of 3 files were copied") })
        assertEquals(5000L, File(driveFolder, "Backups/${App.deviceName}/Camera/IMG_0002.jpg").length())
        // Files land under Backups/<device name>/<album>, so the album "Trip: 2024" becomes the
        // folder "Trip_ 2024", with '_' in place of ':'.
        assertEquals(1000L, File(driveFolder, "Backups/${App.deviceName}/Trip_ 2024/IMG_0003.jpg").length())
        AppRunner.screenshot(activity, File("target/screenshots/backup-complete.png"))
    }

    @Test
    fun selectedFilesAreBackedUp() {
        val activity = launchMainActivity()
        AppRunner.idle()

        // An album whose name differs from the camera's only in case is listed on its own.
        File(phoneFolder, "Pictures/camera").mkdirs()
        File(phoneFolder, "Pictures/camera/IMG_0003.jpg").writeBytes(ByteArray(1000) { 3 })
        activity.requestBackupPermissionsAndMaybeNavigate(REQUEST_CODE_SELECT_FILES_FROM_BACKUP_OPTIONS)
        AppRunner.idle()
        val selectFiles = activity.fragmentBackStack.last() as SelectFilesFragment
        val list = selectFiles.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        AppRunner.waitUntil { list.adapter!!.itemCount > 0 }
        // The list is measured and laid out by hand at 1080 by 1800. Until a layout runs, the
        // RecyclerView has no child rows, childCount is 0 and the map below would be empty.
        list.measure(1080, 1800)
        list.layout(0, 0, 1080, 1800)
        val folders = (0 until list.childCount).map { i ->
            val row = list.getChildAt(i)
            "${row.findViewById<TextView>(R.id.textViewFileName).text}: ${row.findViewById<TextView>(R.id.textViewFileCount).text}"
        }
        // Each row reads "name: count". The wording changes with the number, giving "2 files" and
        // "1 file".
        assertEquals(listOf("Camera: 2 files", "camera: 1 file"), folders)
        // The folder's circle picks both of its photos.
        list.getChildAt(0).findViewById<View>(R.id.buttonSelect).performClick()
        AppRunner.idle()
        val startButton = selectFiles.requireView().findViewById<TextView>(R.id.button_start_backup)
        // The label is select_files_back_up_count filled with 2, the two Camera photos the circle
        // picked.
        assertEquals(activity.getString(R.string.select_files_back_up_count, 2), startButton.text)
        AppRunner.screenshot(activity, File("target/screenshots/select-files.png"))

        startButton.performClick()
        AppRunner.idle()
        // Tapping buttonStartBackup on the screen that the start button opened begins the copy. "2
        // of 2" then shows that only the picked photos were copied, not IMG_0003.
        activity.fragmentBackStack.last().requireView().findViewById<TextView>(R.id.buttonStartBackup).performClick()
        AppRunner.waitUntil(20_000) { activity.fragmentBackStack.lastOrNull() is BackupCompleteFragment }

        assertTrue(AppRunner.visibleText(activity).any { it.startsWith("2 of 2 files were copied") })
        assertEquals(3000L, File(driveFolder, "Backups/${App.deviceName}/Camera/IMG_0001.jpg").length())
    }

    @Test
    fun aFileSharedWithTheAppIsBackedUp() {
        val activity = launchMainActivity()
        AppRunner.idle()
        // The URI is the external images collection with row id 2. The assertion below expects it
        // to resolve to IMG_0002.jpg, 5000 bytes.
        val photo = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL).buildUpon().appendPath("2").build()

        // The share is handed straight to onBackupShareIntent as an ACTION_SEND carrying
        // EXTRA_STREAM.
        activity.onBackupShareIntent(Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, photo))
        AppRunner.waitUntil { activity.fragmentBackStack.lastOrNull() is SetPhoneDownFragment }
        activity.fragmentBackStack.last().requireView().findViewById<TextView>(R.id.buttonStartBackup).performClick()
        AppRunner.waitUntil(20_000) { activity.fragmentBackStack.lastOrNull() is BackupCompleteFragment }

        assertTrue(AppRunner.visibleText(activity).any { it.startsWith("1 of 1 files were copied") })
        // A shared photo is filed under "Photos" in the phone's folder on the drive.
        assertEquals(5000L, File(driveFolder, "Backups/${App.deviceName}/Photos/IMG_0002.jpg").length())
    }

    @Test
    fun aManualBackupKeepsTheFilesOnThePhoneAndGoesOnToStep2() {
        App.isManualBackup = true
        val activity = launchMainActivity()
        AppRunner.idle()
        // Each tap looks up the view on the current top fragment and then idles, so the next
        // lookup sees the screen that the tap led to.
        fun tap(id: Int) = activity.fragmentBackStack.last().requireView().findViewById<View>(id).performClick().also { AppRunner.idle() }

        // A file stands where the kept files go, so that three writes in a row fail.
        File(phoneFolder, "DCIM/Camera/IMG_0003.jpg").writeBytes(ByteArray(1000) { 3 })
        val keptFolder = File(activity.getExternalFilesDir(null), "Backups/${App.deviceName}/Camera")
        // The parent is created first so that writeText can make keptFolder a plain file where the
        // Camera folder would go.
        keptFolder.parentFile!!.mkdirs()
        keptFolder.writeText("")
        activity.startBackupWithinManualBackupHomeFragment(true)
        AppRunner.waitUntil(20_000) { activity.fragmentBackStack.lastOrNull() is ManualBackupIncompleteFragment }

        // Once the folder can be made, Try Again copies them.
        keptFolder.delete()
        // buttonResumeManualBackup is pressed on ManualBackupIncompleteFragment to retry the three
        // copies.
        tap(R.id.buttonResumeManualBackup)
        AppRunner.waitUntil(20_000) { activity.fragmentBackStack.lastOrNull() is ManualBackupStep2Fragment }
        // The copier came on top of the home, and gave its place to step 2.
        assertEquals(listOf(ManualBackupHomeFragment::class, ManualBackupStep2Fragment::class), activity.fragmentBackStack.map { it::class })

        // IMG_0002, 5000 bytes, is found inside keptFolder, which is now a real folder under
        // getExternalFilesDir and not on the drive.
        assertEquals(5000L, File(keptFolder, "IMG_0002.jpg").length())
        assertTrue(AppRunner.visibleText(activity).contains(activity.getString(R.string.manual_backup_step_2_title)))
        AppRunner.screenshot(activity, File("target/screenshots/manual-backup-step-2.png"))

        // buttonStep4 leads to ManualBackupStep3Fragment, and buttonStep5 leads on to the screen
        // that holds buttonGoHome.
        tap(R.id.buttonStep4)
        assertTrue(activity.fragmentBackStack.last() is ManualBackupStep3Fragment)
        tap(R.id.buttonStep5)
        // Go Home shows the intro over the home screen.
        tap(R.id.buttonGoHome)
        assertEquals(listOf(ManualBackupHomeFragment::class, ManualBackupIntroFragment::class), activity.fragmentBackStack.map { it::class })
        // App.isManualBackup is global. If an assertion fails before this line, the reset in the
        // next test's TestDrive.setUpPhone clears it instead.
        App.isManualBackup = false
    }

    @Test
    fun turningThePhoneWithAReadyDriveShowsHomeAgain() {
        launchMainActivity()
        val controller = mainActivityController!!
        fun turn(orientation: Int): MainActivity {
            // configurationChange rebuilds the activity, so controller.get() returns a new
            // MainActivity, and views must be looked up on that one rather than the old one.
            controller.configurationChange(Configuration(controller.get().resources.configuration).also { it.orientation = orientation })
            val rebuilt = controller.get()
            // The rebuilt activity checks the drive again, so the wait needs both USB_READY and a
            // back stack holding exactly one HomeFragment.
            AppRunner.waitUntil { drive.driveStateMediator.value == DriveState.USB_READY && rebuilt.fragmentBackStack.singleOrNull() is HomeFragment }
            return rebuilt
        }
        val navigation = turn(Configuration.ORIENTATION_LANDSCAPE).findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        // Turned on another tab, the main screen comes back on home too, with its tab selected.
        navigation.selectedItemId = R.id.navigation_settings
        AppRunner.idle()
        val again = turn(Configuration.ORIENTATION_PORTRAIT)
        // Settings was the selected tab when the phone turned, yet after the rebuild home is the
        // selected tab again.
        assertEquals(R.id.navigation_home, again.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId)
    }
}
