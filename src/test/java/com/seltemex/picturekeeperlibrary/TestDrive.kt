package com.seltemex.picturekeeperlibrary

import android.provider.MediaStore
import androidx.lifecycle.Observer
import com.seltemex.picturekeeperlibrary.drive.DriveState
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.drive.ScanFilesOnDrive
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseActivity
import com.seltemex.picturekeeperlibrary.ui.backup.MediaStoreStandIn
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.stubs.usb.GenericUsbDriveStandIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.file.Files

/**
 * The phone (a MediaStore over a folder) and the stand-in USB drive (a folder) as the tests of the
 * drive's jobs start them: bought, granted and scanned, as the app finds a drive it may use.
 */
object TestDrive {

    lateinit var driveFolder: File
    lateinit var phoneFolder: File
    private val drive get() = PKDrive.instance
    private val mediatorObserver = Observer<DriveState> {}

    /** An empty phone whose MediaStore the app may read with [permissions]. */
    fun setUpPhone(vararg permissions: String) {
        AppRunner.forgetFileProviderRoots()
        phoneFolder = Files.createTempDirectory("phone").toFile()
        MediaStoreStandIn.phoneFolder = phoneFolder
        Robolectric.setupContentProvider(MediaStoreStandIn::class.java, MediaStore.AUTHORITY)
        shadowOf(App.appContext as android.app.Application).grantPermissions(*permissions)
        driveFolder = Files.createTempDirectory("usb-drive").toFile()
        drive.noDriveConnected(shouldPostValue = false)
        drive.driveStateMediator.observeForever(mediatorObserver)
        App.isManualBackup = false
    }

    /** Plugs the drive in, with what is in [driveFolder], and waits until it is ready. */
    fun plugInReadyDrive() {
        AppRunner.idle()
        prefs.isAllUsbPurchased = true
        GenericUsbDriveStandIn.attach(driveFolder, sendBroadcasts = false)
        drive.getConnectedUsbDevice()
        assertTrue(drive.driveHasSafPermission(App.appContext, GenericUsbDriveStandIn.treeUri))
        prefs.lastRecordedPersistableUri = GenericUsbDriveStandIn.treeUri.toString()
        runBlocking { drive.checkIfDriveIsWritable(Robolectric.buildActivity(BaseActivity::class.java).get()) }
        AppRunner.idle()
        runBlocking { ScanFilesOnDrive.instance.scanDrive() }
        AppRunner.waitUntil { drive.driveStateMediator.value == DriveState.USB_READY }
    }

    fun tearDown() {
        drive.driveStateMediator.removeObserver(mediatorObserver)
        GenericUsbDriveStandIn.detach(sendBroadcasts = false)
        drive.noDriveConnected(shouldPostValue = false)
        driveFolder.deleteRecursively()
        phoneFolder.deleteRecursively()
    }
}
