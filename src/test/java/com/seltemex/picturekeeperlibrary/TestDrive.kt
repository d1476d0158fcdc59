package com.seltemex.picturekeeperlibrary

import android.provider.MediaStore
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import androidx.lifecycle.Observer
import com.seltemex.picturekeeperlibrary.drive.DriveState
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.drive.ScanFilesOnDrive
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseActivity
import com.seltemex.picturekeeperlibrary.ui.backup.MediaStoreStandIn
import com.seltemex.picturekeeperlibrary.ui.driveFiles.DriveFileFlatViewMode
import com.seltemex.picturekeeperlibrary.ui.driveFiles.swipeableMedia.SwipeableMediaFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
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

    /**
     * In [activity], started on the ready drive: opens the drive's first photo full screen from
     * the drive files tab, then taps the tile [tileId] on its photo tools sheet.
     */
    fun openPhotoToolTile(activity: MainActivity, tileId: Int) {
        fun view(id: Int): View = activity.fragmentBackStack.last().requireView().findViewById(id)
        fun click(id: Int) = view(id).performClick().also { AppRunner.idle() }
        activity.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.navigation_drive_files
        AppRunner.idle()
        (view(R.id.tabLayout_view_mode) as TabLayout).getTabAt(DriveFileFlatViewMode.PHOTOS.ordinal)!!.select()
        AppRunner.waitUntil { view(R.id.progressBar).visibility == View.GONE }
        AppRunner.screenshot(activity, File("target/screenshots/drive-photos.png"))
        AppRunner.idle()
        // Row 0 is the day's header, row 1 the photo.
        (view(R.id.recyclerView) as RecyclerView).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        AppRunner.idle()
        AppRunner.waitUntil { activity.fragmentBackStack.last() is SwipeableMediaFragment }
        click(R.id.button_photo_tools)
        click(tileId)
    }

    fun tearDown() {
        drive.driveStateMediator.removeObserver(mediatorObserver)
        GenericUsbDriveStandIn.detach(sendBroadcasts = false)
        drive.noDriveConnected(shouldPostValue = false)
        driveFolder.deleteRecursively()
        phoneFolder.deleteRecursively()
    }
}
