/*
 * Tests PKDrive, ScanFilesOnDrive, UsbAsset and DriveData against a temporary folder that
 * GenericUsbDriveStandIn exposes through UsbDriveDocumentsProvider. Each test starts from a
 * disconnected drive with no purchase and no stored tree, then goes through the drive's steps in
 * order: attach, then getConnectedUsbDevice, then driveHasSafPermission with the tree recorded in
 * prefs, then checkIfDriveIsWritable, then scanDrive. The private helpers grant and grantAndScan
 * repeat that order for the tests that need a ready drive. Most assertions read
 * driveStateMediator, which stays observed from setUp to tearDown. PulledOutWhileListing wraps the
 * documents provider so that the drive can be disconnected in the middle of a folder listing.
 */
package com.seltemex.picturekeeperlibrary.drive

import android.content.BroadcastReceiver
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.database.CursorWrapper
import android.hardware.usb.UsbManager
import android.net.Uri
import android.provider.DocumentsContract
import androidx.lifecycle.Observer
import com.seltemex.picturekeeperlibrary.assets.FindAssetState
import com.seltemex.picturekeeperlibrary.assets.PKAssetType
import com.seltemex.picturekeeperlibrary.assets.UsbAsset
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseActivity
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.getInsertedDriveStorageMediaStateAndVolumeInfo
import com.seltemex.stubs.usb.GenericUsbDriveStandIn
import com.seltemex.stubs.usb.UsbDriveDocumentsProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.nio.file.Files
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * The drive job from attach to a scanned, writable drive, with the generic stand-in drive: the
 * whitelist, the SAF grant, the scan, writes through UsbAsset and DriveData, and the disconnect.
 */
@RunWith(RobolectricTestRunner::class)
class DriveDetectionAndScanTest {

    /**
     * A new temporary directory for each test, served as the drive's root, so a file written at
     * DCIM/Camera/IMG_0001.jpg here is what UsbAsset finds at that relative path.
     */
    private lateinit var driveFolder: File
    /**
     * A getter, not a cached value, so every use reads the current PKDrive.instance.
     */
    private val drive get() = PKDrive.instance

    /** The mediator only follows its sources while it is observed, as MainActivity observes it. */
    private val mediatorObserver = Observer<DriveState> {}

    @Before
    fun setUp() {
        driveFolder = Files.createTempDirectory("usb-drive").toFile()
        File(driveFolder, "DCIM/Camera").mkdirs()
        // The fixture holds one photo of 2048 bytes, one video and one other file.
        // aGrantedDriveIsScannedAndCanBeWritten counts these back as 3 files saved, 1 of each
        // kind, and a photoSize of 2048.
        File(driveFolder, "DCIM/Camera/IMG_0001.jpg").writeBytes(ByteArray(2048))
        File(driveFolder, "DCIM/Camera/VID_0001.mp4").writeBytes(ByteArray(4096))
        File(driveFolder, "notes.txt").writeText("notes")

        // The singletons outlive a test, so each test starts from a disconnected drive.
        drive.noDriveConnected(shouldPostValue = false)
        // These prefs outlive a test, so both are reset here. With isAllUsbPurchased false, a
        // drive that is not the company's ends in USB_INVALID.
        prefs.isAllUsbPurchased = false
        prefs.lastRecordedPersistableUri = ""
        drive.driveStateMediator.observeForever(mediatorObserver)
    }

    @After
    fun tearDown() {
        // Undoes setUp in reverse order: stop observing, detach without broadcasts, reset PKDrive,
        // then delete the folder, so that no drive state reaches the next test.
        drive.driveStateMediator.removeObserver(mediatorObserver)
        GenericUsbDriveStandIn.detach(sendBroadcasts = false)
        drive.noDriveConnected(shouldPostValue = false)
        driveFolder.deleteRecursively()
    }

    /**
     * This is the only test in this class that lets GenericUsbDriveStandIn.attach and detach send
     * their broadcasts. The other tests pass sendBroadcasts = false and call PKDrive themselves.
     */
    @Test
    fun theAttachAndMountBroadcastsReachPKDrive() {
        // The receiver MainActivity registers: USB actions, and media actions (which carry a
        // file: URI, so their filter needs the scheme).
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                drive.onReceiveUsbMountEvent(context, intent)
            }
        }
        val context = App.appContext
        context.registerReceiver(receiver, IntentFilter().apply {
            addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
            addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
        })
        context.registerReceiver(receiver, IntentFilter().apply {
            addAction(Intent.ACTION_MEDIA_MOUNTED)
            addAction(Intent.ACTION_MEDIA_UNMOUNTED)
            addDataScheme("file")
        })
        // The finally unregisters the receiver even when an assertion fails, because it was
        // registered on the application context, which outlives the test.
        try {
            GenericUsbDriveStandIn.attach(driveFolder)
            assertTrue(drive.isDriveConnected)
            // Here isAllUsbPurchased is still false, yet after the broadcast alone the mediator
            // reads USB_DETECTED, not the USB_INVALID that getConnectedUsbDevice gives in the next
            // test.
            assertEquals(DriveState.USB_DETECTED, drive.driveStateMediator.value)

            GenericUsbDriveStandIn.detach()
            assertFalse(drive.isDriveConnected)
            assertEquals(DriveState.USB_UNAVAILABLE, drive.driveStateMediator.value)
        } finally {
            context.unregisterReceiver(receiver)
        }
    }

    @Test
    fun aDriveThatIsNotTheCompanysIsInvalidWithoutThePurchase() {
        // No broadcast is sent, so getConnectedUsbDevice is called by hand to run the detection.
        GenericUsbDriveStandIn.attach(driveFolder, sendBroadcasts = false)

        drive.getConnectedUsbDevice()

        assertTrue(drive.isDriveConnected)
        assertEquals(DriveState.USB_INVALID, drive.driveState.value)
        assertEquals(DriveState.USB_INVALID, drive.driveStateMediator.value)
        assertFalse(prefs.isLastInsertedDriveValid)
        // The device is still recorded in prefs when it is refused, and the valid flag is cleared.
        assertEquals("0x1234,0x5678", prefs.lastDriveVidAndPidInHex)
    }

    @Test
    fun withThePurchaseAMountedDriveGoesOnToTheSafCheck() {
        prefs.isAllUsbPurchased = true
        GenericUsbDriveStandIn.attach(driveFolder, sendBroadcasts = false)

        drive.getConnectedUsbDevice()

        // With the purchase, the two holders differ: driveState stays at WAITING_FOR_MOUNT while
        // the mediator already reads CHECKING_SAF_PERMISSION, so each assertion must pick the
        // holder it means.
        assertEquals(DriveState.WAITING_FOR_MOUNT, drive.driveState.value)
        assertEquals(DriveState.CHECKING_SAF_PERMISSION, drive.driveStateMediator.value)
        assertEquals(StorageMediaState.MOUNTED, getInsertedDriveStorageMediaStateAndVolumeInfo())
        assertEquals(UsbDriveDocumentsProvider.VOLUME_UUID, drive.selectedStorageVolume?.uuid)
    }

    @Test
    fun withoutAStoredGrantTheSafPermissionIsMissing() {
        prefs.isAllUsbPurchased = true
        GenericUsbDriveStandIn.attach(driveFolder, sendBroadcasts = false)
        drive.getConnectedUsbDevice()

        // No tree has been recorded in prefs, so the writability check ends in
        // MISSING_SAF_PERMISSION.
        runBlocking { drive.checkIfDriveIsWritable(buildActivity()) }
        // The main looper is drained so that anything checkIfDriveIsWritable queued there has run
        // before the mediator is read.
        ShadowLooper.idleMainLooper()

        assertEquals(DriveState.MISSING_SAF_PERMISSION, drive.driveStateMediator.value)
    }

    @Test
    fun onlyTheDrivesRootIsAcceptedAsTheGrantedTree() {
        prefs.isAllUsbPurchased = true
        GenericUsbDriveStandIn.attach(driveFolder, sendBroadcasts = false)
        drive.getConnectedUsbDevice()
        val context = App.appContext

        // This tree has the same authority and volume uuid as the drive's root and differs only in
        // the document id's path (":DCIM"), yet it must be refused.
        val subfolderTree = DocumentsContract.buildTreeDocumentUri(
            UsbDriveDocumentsProvider.AUTHORITY,
            "${UsbDriveDocumentsProvider.VOLUME_UUID}:DCIM"
        )
        assertFalse(drive.driveHasSafPermission(context, subfolderTree))
        assertTrue(drive.driveHasSafPermission(context, GenericUsbDriveStandIn.treeUri))
        // Refusing the subfolder tree does not clear the selected volume.
        assertEquals(UsbDriveDocumentsProvider.VOLUME_UUID, drive.selectedStorageVolume?.uuid)
    }

    @Test
    fun aGrantedDriveIsScannedAndCanBeWritten() {
        grantAndScan()

        assertEquals(DriveState.USB_READY, drive.driveStateMediator.value)
        assertEquals(ScanFilesOnDrive.ScanFilesStatus.COMPLETE, ScanFilesOnDrive.instance.status)
        val root = drive.rootDirectory!!
        assertEquals("", root.relativeOrFullPath)
        assertEquals(3, root.directoryFileCount)
        assertEquals(3, DriveData.instance.filesSaved)
        assertEquals(1, DriveData.instance.photosSaved)
        assertEquals(1, DriveData.instance.videosSaved)
        assertEquals(1, DriveData.instance.othersSaved)
        assertEquals(2048L, DriveData.instance.photoSize)

        // The first flag is true where the asset is to be created if missing, as for
        // Backups/Phone/IMG_0002.jpg below. With both flags false, a missing path gives null, as
        // the check after the delete shows.
        val photo = UsbAsset.getAssetAtRelativePath("DCIM/Camera/IMG_0001.jpg", false, false)!!
        assertEquals(PKAssetType.PHOTO, photo.assetType)
        assertEquals("Camera", photo.albumName)
        assertEquals("DCIM/Camera/IMG_0001.jpg", photo.relativeOrFullPath)

        // A new file deep in a new folder, written through the provider.
        val created = UsbAsset.getAssetAtRelativePath("Backups/Phone/IMG_0002.jpg", true, false)!!
        created.getOutputStream().use { it.write(ByteArray(100)) }
        assertEquals(100L, File(driveFolder, "Backups/Phone/IMG_0002.jpg").length())
        // The folder was created as "Backups" but is looked up as "backups", and the lookup still
        // returns a Match with a UsbAsset.
        val backups = root.findAssetInThisDirectory("backups")
        assertTrue(backups is FindAssetState.Match && backups.usbAsset != null)

        assertTrue(created.deleteThisAsset())
        assertFalse(File(driveFolder, "Backups/Phone/IMG_0002.jpg").exists())
        assertNull(UsbAsset.getAssetAtRelativePath("Backups/Phone/IMG_0002.jpg", false, false))

        // No folder can be made inside a file: the walk gives up rather than trying for ever.
        assertNull(withinTenSeconds { UsbAsset.getAssetAtRelativePath("notes.txt/Photos", true, true) })
    }

    @Test
    fun driveDataFilesAreAppendedOnTheDrive() {
        grantAndScan()
        val photo = UsbAsset.getAssetAtRelativePath("DCIM/Camera/IMG_0001.jpg", false, false)!!

        // The order counts: the photo is cached first, and both writes that follow are expected to
        // include it, under DriveData/Data on the drive.
        DriveData.instance.cacheDriveSyncData(photo)
        DriveData.instance.writeConcatenatedCsvStringToDriveDataFile()
        DriveData.instance.writeRescanPathsToSyncFile()

        val csv = File(driveFolder, "DriveData/Data/drive_data.csv").readText()
        // Paths in the CSV start with a slash, unlike the relative paths UsbAsset takes, and each
        // path is followed by a tab.
        assertTrue(csv, csv.startsWith("/DCIM/Camera/IMG_0001.jpg\t"))
        val syncFile = File(driveFolder, "DriveData/Data/drive_sync.json").readText()
        assertTrue(syncFile, syncFile.contains("/DCIM/Camera"))

        // A sync file cut short, which can't be read, is left as it is rather than written anew.
        val cutShort = """{"rescan":["/Backups/Pixel 7/Camera"],"remove":["/Backups/Pixel 7/Old"""
        File(driveFolder, "DriveData/Data/drive_sync.json").writeText(cutShort)
        DriveData.instance.writeRescanPathsToSyncFile()
        assertEquals(cutShort, File(driveFolder, "DriveData/Data/drive_sync.json").readText())
    }

    @Test
    fun theDrivesSizeIsRead() {
        grantAndScan()

        // The pair comes back as free space first and capacity second, and the capacity is also
        // stored in prefs.lastRecordedDriveCapacity.
        val (freeSpace, capacity) = runBlocking { drive.getDriveStorageCalculations() }

        assertTrue(capacity > 0)
        assertTrue(freeSpace in 0..capacity)
        assertEquals(capacity, prefs.lastRecordedDriveCapacity)
    }

    @Test
    fun pullingTheDriveOutResetsIt() {
        grantAndScan()

        // The drive is detached quietly, and the DETACHED intent is handed straight to
        // onReceiveUsbMountEvent, so no registered receiver is needed. Once the looper drains, the
        // scan status, root and mediator are all back to their disconnected values.
        GenericUsbDriveStandIn.detach(sendBroadcasts = false)
        drive.onReceiveUsbMountEvent(App.appContext, Intent(UsbManager.ACTION_USB_DEVICE_DETACHED))
        ShadowLooper.idleMainLooper()

        assertFalse(drive.isDriveConnected)
        assertNull(drive.rootDirectory)
        assertEquals(ScanFilesOnDrive.ScanFilesStatus.NOT_STARTED, ScanFilesOnDrive.instance.status)
        assertEquals(DriveState.USB_UNAVAILABLE, drive.driveStateMediator.value)
    }

    @Test
    fun pullingTheDriveOutDuringTheScanStopsIt() {
        // Sixty photos at the top: the drive goes while the scan reads the top folder's list.
        repeat(60) { File(driveFolder, "IMG_1%03d.jpg".format(it)).writeBytes(ByteArray(10)) }
        grant()
        // The provider registered under UsbDriveDocumentsProvider.AUTHORITY is fetched before it
        // is replaced under the same authority by PulledOutWhileListing, which forwards queries to
        // it. Fetching it after the replacement would return the wrapper itself.
        PulledOutWhileListing.drive = App.appContext.contentResolver
            .acquireContentProviderClient(UsbDriveDocumentsProvider.AUTHORITY)!!.use { it.localContentProvider!! }
        Robolectric.setupContentProvider(PulledOutWhileListing::class.java, UsbDriveDocumentsProvider.AUTHORITY)

        runBlocking { ScanFilesOnDrive.instance.scanDrive() }
        ShadowLooper.idleMainLooper()

        // A scan cut off mid-list leaves no partial tree: there is no root, the status is
        // NOT_STARTED again, and the raw driveState reads USB_UNAVAILABLE.
        assertNull(drive.rootDirectory)
        assertEquals(ScanFilesOnDrive.ScanFilesStatus.NOT_STARTED, ScanFilesOnDrive.instance.status)
        assertEquals(DriveState.USB_UNAVAILABLE, drive.driveState.value)
    }

    @Test
    fun aScanOutsideTheGrantedStateDoesNothing() {
        // The drive is attached but getConnectedUsbDevice is never called and no tree is granted,
        // so scanDrive changes neither status nor rootDirectory.
        GenericUsbDriveStandIn.attach(driveFolder, sendBroadcasts = false)

        runBlocking { ScanFilesOnDrive.instance.scanDrive() }

        assertEquals(ScanFilesOnDrive.ScanFilesStatus.NOT_STARTED, ScanFilesOnDrive.instance.status)
        assertNull(drive.rootDirectory)
    }

    /**
     * What MainActivity does for a purchased drive: detect it, take the folder picker's tree,
     * confirm it is writable and scan it.
     */
    private fun grantAndScan() {
        grant()
        runBlocking { ScanFilesOnDrive.instance.scanDrive() }
        ShadowLooper.idleMainLooper()
        // Callers dereference rootDirectory with !!, so a scan that built no root fails here, with
        // a plainer message.
        assertNotNull(drive.rootDirectory)
    }

    /**
     * Runs the same order as the detection tests. The folder picker's tree is checked, then stored
     * in prefs before checkIfDriveIsWritable, since without a stored tree that check ends in
     * MISSING_SAF_PERMISSION. The closing assertion is the precondition every scanning test relies
     * on.
     */
    private fun grant() {
        prefs.isAllUsbPurchased = true
        GenericUsbDriveStandIn.attach(driveFolder, sendBroadcasts = false)
        drive.getConnectedUsbDevice()

        val treeUri = GenericUsbDriveStandIn.folderPickerResult().data!!
        assertTrue(drive.driveHasSafPermission(App.appContext, treeUri))
        prefs.lastRecordedPersistableUri = treeUri.toString()
        runBlocking { drive.checkIfDriveIsWritable(buildActivity()) }
        ShadowLooper.idleMainLooper()
        assertEquals(DriveState.SAF_PERMISSION_GRANTED, drive.driveStateMediator.value)
    }

    /**
     * get() returns the activity without driving it through onCreate; the drive checks only need
     * it as an instance.
     */
    private fun buildActivity(): BaseActivity = Robolectric.buildActivity(BaseActivity::class.java).get()

    /**
     * Runs [block] on a thread of its own and fails if it hasn't returned within ten seconds; the
     * thread is a daemon, so a walk that never ends doesn't keep the test run alive.
     */
    private fun <T> withinTenSeconds(block: () -> T): T {
        val executor = Executors.newSingleThreadExecutor { Thread(it).apply { isDaemon = true } }
        try {
            // get with a timeout throws TimeoutException after 10 seconds. shutdownNow then
            // interrupts the worker, whose daemon flag lets the JVM exit even if it keeps running.
            return executor.submit(Callable { block() }).get(10, TimeUnit.SECONDS)
        } finally {
            executor.shutdownNow()
        }
    }
}

/** The drive's documents, but the drive is pulled out as the second entry of a folder's list is read. */
private class PulledOutWhileListing : ContentProvider() {
    companion object {
        /**
         * Set by the test before this provider is installed under the drive's authority; being
         * lateinit, it throws if it is read before that.
         */
        lateinit var drive: ContentProvider
    }

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor? {
        val cursor = drive.query(uri, projection, selection, args, order) ?: return null
        // Only child listings are wrapped, that is, URIs whose last segment is "children" as
        // DocumentsContract builds them. Lookups of single documents pass through unchanged.
        return if (uri.lastPathSegment != "children") cursor else object : CursorWrapper(cursor) {
            // The position is read after the move, so the disconnect fires once the cursor stands
            // on index 1; the first entry is read normally.
            override fun moveToNext() = super.moveToNext().also { if (position == 1) PKDrive.instance.noDriveConnected() }
        }
    }

    /**
     * Only query is forwarded to the drive; the other operations return null or 0 and never reach
     * it.
     */
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}
