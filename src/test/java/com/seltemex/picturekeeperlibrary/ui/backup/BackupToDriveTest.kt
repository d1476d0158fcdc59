package com.seltemex.picturekeeperlibrary.ui.backup

import android.content.Context
import android.os.BatteryManager
import android.provider.MediaStore
import androidx.lifecycle.Observer
import com.seltemex.picturekeeperlibrary.TestDrive
import com.seltemex.picturekeeperlibrary.assets.PhoneAsset
import com.seltemex.picturekeeperlibrary.drive.DriveState
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.drive.ScanFilesOnDrive
import com.seltemex.picturekeeperlibrary.interfaces.BackupCopierInterface
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseActivity
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupCopier
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupData
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.storage.BackupDbHelper
import com.seltemex.stubs.usb.GenericUsbDriveStandIn
import kotlinx.coroutines.runBlocking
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
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.nio.file.Files

/**
 * The backup to the drive (job 10) with the generic stand-in drive and a stand-in MediaStore:
 * an incremental backup copies the phone's new photos and videos into the phone's folder on the
 * drive and records them, so the next one finds nothing new; a photo tool's file goes to its own
 * path; and a backup without a drive or with a flat battery stops with the reason.
 */
@RunWith(RobolectricTestRunner::class)
class BackupToDriveTest {

    /**
     * These are getters, so each access reads what TestDrive and PKDrive hold at that moment
     * rather than a value captured when the test object was built.
     */
    private val driveFolder get() = TestDrive.driveFolder
    private val phoneFolder get() = TestDrive.phoneFolder
    private val drive get() = PKDrive.instance
    /**
     * The same fragment is the copier's callback target; runBackup polls its lists to know when a
     * run has ended.
     */
    private lateinit var screen: RecordingScreen
    private lateinit var activity: BaseActivity

    @Before
    fun setUp() {
        TestDrive.setUpPhone()
        File(phoneFolder, "DCIM/Camera").mkdirs()
        // Each file has its own size and fill byte (3000 of 1, 5000 of 2, 9000 of 3), so a copy
        // can be matched to its source by length or content.
        File(phoneFolder, "DCIM/Camera/IMG_0001.jpg").writeBytes(ByteArray(3000) { 1 })
        File(phoneFolder, "DCIM/Camera/IMG_0002.jpg").writeBytes(ByteArray(5000) { 2 })
        File(phoneFolder, "Movies/Trip").mkdirs()
        File(phoneFolder, "Movies/Trip/VID_0001.mp4").writeBytes(ByteArray(9000) { 3 })
        // Earlier transfer records or backup state would make these files count as already backed
        // up, so both are cleared before every test.
        BackupDbHelper.instance.resetPkTransferLog()
        BackupData.instance.resetBackupData()
        // Well above the 5 percent that the low-battery test sets, so no other test stops for the
        // battery.
        setBatteryPercentage(80)

        activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        screen = RecordingScreen()
        // commitNow attaches the fragment before setUp returns, so it is in place before any
        // copier reports to it.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, screen).commitNow()
    }

    @After
    fun tearDown() {
        TestDrive.tearDown()
    }

    @Test
    fun anIncrementalBackupCopiesTheNewFilesOnceAndRecordsThem() {
        grantAndScan()

        runBackup(BackupData.BackupType.INCREMENTAL)

        assertEquals(listOf("complete"), screen.endings)
        // Files keep their own folder but not its parent: DCIM/Camera/IMG_0002.jpg on the phone is
        // expected at Camera/IMG_0002.jpg under Backups/<device name>.
        val phoneFolderOnDrive = File(driveFolder, "Backups/${App.deviceName}")
        assertArrayEquals(
            File(phoneFolder, "DCIM/Camera/IMG_0002.jpg").readBytes(),
            File(phoneFolderOnDrive, "Camera/IMG_0002.jpg").readBytes()
        )
        // The other two files are checked by length only; their distinct sizes already tell them
        // apart.
        assertEquals(3000L, File(phoneFolderOnDrive, "Camera/IMG_0001.jpg").length())
        assertEquals(9000L, File(phoneFolderOnDrive, "Trip/VID_0001.mp4").length())
        // All three files are counted as both queued and copied, and the fragment heard a start
        // for each.
        assertEquals(3, BackupData.instance.assetsCopied.get())
        assertEquals(3, BackupData.instance.assetsToCopy.get())
        assertEquals(3, screen.assetsStarted.size)
        assertEquals(BackupData.BackupStatus.INACTIVE, BackupData.instance.backupStatus)
        assertTrue(prefs.lastBackupTimestamp > 0)

        // The next backup skips what the transfer records hold.
        screen.endings.clear()
        // runBackup resets the backup data again but not the transfer log, so the three records
        // written by the first run make all three files skipped and none queued.
        runBackup(BackupData.BackupType.INCREMENTAL)

        assertEquals(listOf("complete"), screen.endings)
        assertEquals(0, BackupData.instance.assetsToCopy.get())
        assertEquals(3, BackupData.instance.assetsSkipped.get())
    }

    @Test
    fun aPhotoToolsFileGoesToItsOwnPathOnTheDrive() {
        grantAndScan()
        // The card sits at the phone folder's root, outside the folders the first test backs up.
        val card = File(phoneFolder, "card.png").apply { writeBytes(ByteArray(1234) { 7 }) }
        val pathOnDrive = "Backups/${App.deviceName}/Greeting Cards/Birthday-card.png"

        // Reset first because runBackup is called with resetFirst = false below; resetting inside
        // it would drop the asset added next.
        BackupData.instance.resetBackupData(true)
        BackupData.instance.addAssetToBackupFromFile(card, pathOnDrive, "Birthday-card.png", "Greeting Cards")
        runBackup(BackupData.BackupType.PHOTO_TOOL, resetFirst = false)

        assertEquals(listOf("complete"), screen.endings)
        assertArrayEquals(card.readBytes(), File(driveFolder, pathOnDrive).readBytes())
        // Every progress report for this one small file is 100.
        assertEquals(listOf(100f), screen.progressReports.distinct())
    }

    @Test
    fun withoutADriveTheBackupFailsAsDisconnected() {
        // grantAndScan is not called, so no drive is attached when the backup starts.
        runBackup(BackupData.BackupType.INCREMENTAL)

        assertEquals(listOf("failed"), screen.endings)
        assertEquals(BackupData.BackupStatus.FAILURE_DRIVE_DISCONNECTED, BackupData.instance.backupStatus)
        // The failed run created no Backups folder on the drive.
        assertFalse(File(driveFolder, "Backups").exists())
    }

    @Test
    fun aLowBatteryStopsTheBackup() {
        grantAndScan()
        // Lowered after the drive is ready, so the battery is the only reason left for the backup
        // to stop.
        setBatteryPercentage(5)

        runBackup(BackupData.BackupType.INCREMENTAL)

        assertEquals(listOf("failed"), screen.endings)
        assertEquals(BackupData.BackupStatus.FAILURE_LOW_BATTERY, BackupData.instance.backupStatus)
        assertEquals(0, BackupData.instance.assetsCopied.get())
    }

    /** Starts a copier for [type] and lets it run to its end, as the main thread would. */
    private fun runBackup(type: BackupData.BackupType, resetFirst: Boolean = true) {
        // Clears counters from an earlier run, which the second backup in the incremental test
        // relies on.
        if (resetFirst) BackupData.instance.resetBackupData(true)
        BackupData.instance.backupType = type
        BackupCopier.newInstance(screen, activity, screen).startBackup()
        // A run that never ends leaves endings empty after 20 seconds, so the caller's ending
        // assertion fails instead of the test hanging.
        val deadline = System.currentTimeMillis() + 20_000
        while (screen.endings.isEmpty() && System.currentTimeMillis() < deadline) {
            // Runs the tasks posted to the main thread; the sleep gives work off the main thread
            // time to move on between passes.
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
    }

    private fun setBatteryPercentage(percentage: Int) {
        val batteryManager = App.appContext.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        // Sets the capacity the shadowed BatteryManager reports, in percent.
        shadowOf(batteryManager).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, percentage)
    }

    /** Detects the purchased stand-in drive, takes its tree and scans it, as MainActivity does. */
    private fun grantAndScan() {
        prefs.isAllUsbPurchased = true
        // With broadcasts off, attaching announces nothing; getConnectedUsbDevice is called
        // directly to find the drive.
        GenericUsbDriveStandIn.attach(driveFolder, sendBroadcasts = false)
        drive.getConnectedUsbDevice()
        val treeUri = GenericUsbDriveStandIn.folderPickerResult().data!!
        assertTrue(drive.driveHasSafPermission(App.appContext, treeUri))
        // Stored as the app stores a granted tree, so later drive access uses this URI.
        prefs.lastRecordedPersistableUri = treeUri.toString()
        runBlocking { drive.checkIfDriveIsWritable(activity) }
        // Each step is followed by idling the main looper so the drive state it posts is applied
        // before the next step.
        ShadowLooper.idleMainLooper()
        runBlocking { ScanFilesOnDrive.instance.scanDrive() }
        ShadowLooper.idleMainLooper()
        // Every later step assumes a ready drive, so the helper fails here if detection or the
        // scan did not get that far.
        assertEquals(DriveState.USB_READY, drive.driveStateMediator.value)
    }

    /** The screen a copier reports to; it records what it hears. */
    class RecordingScreen : BaseFragment(), BackupCopierInterface {
        /**
         * Holds "complete", "cancelled" or "failed" in the order the copier reported them.
         */
        val endings = mutableListOf<String>()
        val assetsStarted = mutableListOf<PhoneAsset>()
        val progressReports = mutableListOf<Float>()

        override fun backupCopierComplete() { endings.add("complete") }
        override fun backupCopierCancelled() { endings.add("cancelled") }
        override fun backupCopierFailed() { endings.add("failed") }
        override suspend fun backupCopierDidStartCopyAsset(asset: PhoneAsset) { assetsStarted.add(asset) }
        override suspend fun backupAssetDidProgress(asset: PhoneAsset, progress: Float) { progressReports.add(progress) }
    }
}
