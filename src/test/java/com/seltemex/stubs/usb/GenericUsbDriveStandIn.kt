/*
 * Test-side half of the USB drive stand-in (the provider half is
 * stubs/com/seltemex/stubs/usb/UsbDriveDocumentsProvider.kt). On a phone, plugging in a USB flash
 * drive makes three things happen that the app looks at: UsbManager lists a mass-storage
 * UsbDevice, StorageManager lists a removable, mounted StorageVolume, and the system broadcasts
 * ACTION_USB_DEVICE_ATTACHED and ACTION_MEDIA_MOUNTED. Robolectric holds the first two in its
 * shadows; this helper fills them and sends the broadcasts, and points the documents provider at
 * the folder that stands for the drive's contents.
 *
 * One more thing is presented here: the drive's size. PKDrive reads it from a descriptor of the
 * drive's root directory, which Robolectric's ParcelFileDescriptor can't open (it opens files
 * only), and then falls back to StatFs on the root's relative path, which is "". That path is
 * given the sizes of the file system the drive folder is on.
 *
 * The shadow ShadowDocumentsProviderQuery (named in robolectric.properties) is the other half of
 * presenting the provider: it routes Robolectric's content-resolver queries to the provider's
 * query entry point.
 *
 * The drive is a generic flash drive: its vendor and product ids are not the company's, so the
 * app's drive whitelist treats it as any other drive (USB_INVALID unless the all-drives purchase
 * was made). This helper never sets that purchase; a test that needs it sets it itself.
 */
package com.seltemex.stubs.usb

import android.content.Context
import android.content.Intent
import android.content.pm.ProviderInfo
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.Process
import android.os.UserHandle
import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.StorageVolumeBuilder
import java.io.File

object GenericUsbDriveStandIn {

    /** Not among the company's USB vendor or product ids. */
    const val VENDOR_ID = 0x1234
    const val PRODUCT_ID = 0x5678
    const val SERIAL_NUMBER = "GENERIC000001"
    const val DEVICE_NAME = "/dev/bus/usb/001/002"

    /** The drive root's path relative to itself, which PKDrive's StatFs fallback reads. */
    private const val ROOT_RELATIVE_PATH = ""

    /** Where Android mounts a USB volume: /storage/<uuid>. */
    val volumePath = File("/storage/${UsbDriveDocumentsProvider.VOLUME_UUID}")

    /** The device while attached. */
    var usbDevice: UsbDevice? = null
        private set

    private val context: Context get() = RuntimeEnvironment.getApplication()

    /**
     * Plugs the drive in: [directory] (created if missing) holds its files. hasUsbPermission tells
     * whether the app already holds USB access to the device (a fresh plug-in doesn't). With
     * sendBroadcasts, the attach and mount broadcasts are sent and delivered before this returns.
     */
    fun attach(directory: File, hasUsbPermission: Boolean = false, sendBroadcasts: Boolean = true): UsbDevice {
        directory.mkdirs()
        UsbDriveDocumentsProvider.driveDirectory = directory
        registerProviderIfMissing()

        val device = buildUsbDevice()
        usbDevice = device
        shadowOf(context.getSystemService(UsbManager::class.java)).addOrUpdateUsbDevice(device, hasUsbPermission)
        setVolumeState(Environment.MEDIA_MOUNTED)
        ShadowStatFs.registerStats(
            ROOT_RELATIVE_PATH,
            (directory.totalSpace / ShadowStatFs.BLOCK_SIZE).toInt(),
            (directory.freeSpace / ShadowStatFs.BLOCK_SIZE).toInt(),
            (directory.usableSpace / ShadowStatFs.BLOCK_SIZE).toInt()
        )

        if (sendBroadcasts) {
            context.sendBroadcast(
                Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device)
            )
            context.sendBroadcast(Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(volumePath)))
            shadowOf(Looper.getMainLooper()).idle()
        }
        return device
    }

    /**
     * Pulls the drive out without ejecting it: the volume becomes "removed", the device goes from
     * the device list and the documents provider has nothing left to serve.
     */
    fun detach(sendBroadcasts: Boolean = true) {
        val device = usbDevice ?: return
        shadowOf(context.getSystemService(UsbManager::class.java)).removeUsbDevice(device)
        setVolumeState(Environment.MEDIA_REMOVED)
        ShadowStatFs.unregisterStats(ROOT_RELATIVE_PATH)
        UsbDriveDocumentsProvider.driveDirectory = null
        usbDevice = null

        if (sendBroadcasts) {
            context.sendBroadcast(Intent(Intent.ACTION_MEDIA_REMOVED, Uri.fromFile(volumePath)))
            context.sendBroadcast(
                Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device)
            )
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** The tree URI of the whole drive, as the folder picker returns it when the user picks the drive. */
    val treeUri: Uri get() = UsbDriveDocumentsProvider.treeUri

    /**
     * The result the system folder picker (ACTION_OPEN_DOCUMENT_TREE) gives when the user picks
     * the drive's root: hand it to the activity as the result of its request.
     */
    fun folderPickerResult(): Intent = Intent()
        .setData(treeUri)
        .addFlags(
            Intent.FLAG_GRANT_READ_URI_PERMISSION or
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or
                Intent.FLAG_GRANT_PREFIX_URI_PERMISSION
        )

    /** The storage volume as StorageManager lists it, in the given Environment.MEDIA_* state. */
    fun buildStorageVolume(state: String): StorageVolume =
        StorageVolumeBuilder(
            "public:8,1",
            volumePath,
            UsbDriveDocumentsProvider.VOLUME_DESCRIPTION,
            UserHandle.getUserHandleForUid(Process.myUid()),
            state
        )
            .setIsPrimary(false)
            .setIsRemovable(true)
            .setIsEmulated(false)
            .setFsUuid(UsbDriveDocumentsProvider.VOLUME_UUID)
            .build()

    /** Replaces this drive's volume in StorageManager's list, leaving other volumes alone. */
    fun setVolumeState(state: String) {
        val storageManager = context.getSystemService(StorageManager::class.java)
        val otherVolumes = storageManager.storageVolumes.filter { it.uuid != UsbDriveDocumentsProvider.VOLUME_UUID }
        val shadowStorageManager = shadowOf(storageManager)
        shadowStorageManager.resetStorageVolumeList()
        otherVolumes.forEach { shadowStorageManager.addStorageVolume(it) }
        shadowStorageManager.addStorageVolume(buildStorageVolume(state))
    }

    /**
     * A USB flash drive: one configuration with one mass-storage interface (SCSI, bulk-only
     * transport) that has a bulk IN and a bulk OUT endpoint.
     */
    private fun buildUsbDevice(): UsbDevice {
        val bulkIn = UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)
        val bulkOut = UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)
        val massStorage = UsbInterface(0, 0, "Mass Storage", UsbConstants.USB_CLASS_MASS_STORAGE, 6, 0x50)
        massStorage.setEndpoints(arrayOf(bulkIn, bulkOut))
        val configuration = UsbConfiguration(1, "Default", 0x80, 100)
        configuration.setInterfaces(arrayOf(massStorage))

        val serialReader = object : IUsbSerialReader.Stub() {
            override fun getSerial(packageName: String?): String = SERIAL_NUMBER
        }
        return UsbDevice.Builder(
            DEVICE_NAME, VENDOR_ID, PRODUCT_ID,
            UsbConstants.USB_CLASS_PER_INTERFACE, 0, 0,
            "Generic", "USB Flash Drive", "1.00",
            arrayOf(configuration), SERIAL_NUMBER,
            false, false, false, false, false
        ).build(serialReader)
    }

    /**
     * The manifest normally declares the provider, and Robolectric then creates it with the
     * application; without that entry it is registered here, with the same settings.
     */
    private fun registerProviderIfMissing() {
        val client = context.contentResolver.acquireContentProviderClient(UsbDriveDocumentsProvider.AUTHORITY)
        if (client != null) {
            client.close()
            return
        }
        val providerInfo = ProviderInfo().apply {
            authority = UsbDriveDocumentsProvider.AUTHORITY
            name = UsbDriveDocumentsProvider::class.java.name
            packageName = context.packageName
            exported = true
            grantUriPermissions = true
            readPermission = android.Manifest.permission.MANAGE_DOCUMENTS
            writePermission = android.Manifest.permission.MANAGE_DOCUMENTS
        }
        Robolectric.buildContentProvider(UsbDriveDocumentsProvider::class.java).create(providerInfo)
    }
}
