package com.seltemex.picturekeeperlibrary.drive

import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.net.Uri
import android.os.Build
import android.os.ParcelFileDescriptor
import android.os.StatFs
import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import android.system.Os
import android.widget.Toast
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.seltemex.picturekeeperlibrary.assets.DocumentAsset
import com.seltemex.picturekeeperlibrary.assets.UsbAsset
import com.seltemex.picturekeeperlibrary.interfaces.DriveStateInterface
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseActivity
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.DefaultFileSystem
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.bytesToGiBWithRoundingForGoogleAnalytics
import com.seltemex.picturekeeperlibrary.utils.fetchUserFormattedFileSize
import com.seltemex.picturekeeperlibrary.utils.getDriveStateIncorporatingMediaStateInfo
import com.seltemex.picturekeeperlibrary.utils.getInsertedDriveStorageMediaStateAndVolumeInfo
import com.seltemex.picturekeeperlibrary.utils.getInsertedRemovableStorageVolumes
import com.seltemex.picturekeeperlibrary.utils.isChromeOS
import com.seltemex.picturekeeperlibrary.utils.isRemovableVolumeAnSdCard
import com.seltemex.picturekeeperlibrary.utils.isUsbDriveWritable
import com.seltemex.picturekeeperlibrary.utils.isUsbMassStorageDevice
import com.seltemex.picturekeeperlibrary.utils.isValidPKDrive
import com.seltemex.picturekeeperlibrary.utils.logRemovableStorageVolumeInfo
import com.seltemex.picturekeeperlibrary.utils.logging.PhoneHomeData
import com.seltemex.picturekeeperlibrary.utils.logging.logAnalyticsEvent
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.logging.logPrematureDriveDisconnectEventToFirebase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.seltemex.picturekeeperlibrary.utils.ANDROID_11_SDK_30

/**
 * Singleton that stores info regarding the connected drive, if any, for the lifetime of the app,
 * and encapsulates interactions directly related to the instance variables in this class.
 */
class PKDrive {

    /** This variable tracks whether or not a UUID is an SD card for each UUID it encounters. */
    var uuidIsAnSdCardMap: MutableMap<String, Boolean> = mutableMapOf()

    /**Assigned in driveHasSafPermission() when a writable, non-SD-card removable volume matches
     * the granted tree URI. */
    var selectedStorageVolume: StorageVolume? = null

    //Live data that represents the current drive's mount state.
    val storageMediaState: MutableLiveData<StorageMediaState> =
        MutableLiveData(StorageMediaState.UNKNOWN)

    //Live data that tracks if drive is currently connected.
    val driveState: MutableLiveData<DriveState> = MutableLiveData(DriveState.USB_UNAVAILABLE)

    /**Combines the storageMediaState and driveState live data objects and tracks them as a single entity
     * for the purpose of monitoring and acting upon them in our UI*/
    val driveStateMediator: MediatorLiveData<DriveState> = MediatorLiveData()

    //Whether or not we have been granted access to the USB via the OS dialog triggered by a usb connection
    val usbAccessPermissionState: MutableLiveData<UsbAccessPermissionState> =
        MutableLiveData(UsbAccessPermissionState.MISSING)

    var isDriveConnected = false

    private var usbDevice: UsbDevice? = null

    private var lastDriveConnectedTimestamp = -1L
    var lastDriveMountedTimestamp = -1L

    var lastDriveStateString: String = ""
    var lastStorageMediaStateString: String = ""

    //Actual drive serial number reported by the drive, if it exists
    private var deviceSerialNumber: String? = null

    //These point to the root of where the drive's contents are stored on the device's filesystem
    var rootDirectory: UsbAsset? = null

    private val driveInterfaces: ArrayList<DriveStateInterface> = arrayListOf()

    /**
     * Feeds both the media state and the drive state into driveStateMediator, only updating it
     * when the combined state actually changes.
     */
    init {

        // Reads driveState.value with !!, which holds because driveState starts as USB_UNAVAILABLE
        // and is only given enum values here. The comparison keeps observers from being notified
        // again when the combined state has not changed.
        driveStateMediator.addSource(storageMediaState) {
            val mediaStateShouldCancelDriveState = driveState.value
            val mediaStateResult =
                getDriveStateIncorporatingMediaStateInfo(mediaStateShouldCancelDriveState!!, it)
            if(mediaStateResult != driveStateMediator.value) {
                driveStateMediator.value = mediaStateResult
            }
        }

        driveStateMediator.addSource(driveState) {
            // A driveState change recomputes with a null media state, so the last media state is
            // not carried into the combined result.
            val traditionalDriveState = getDriveStateIncorporatingMediaStateInfo(it, null)
            if(traditionalDriveState != driveStateMediator.value) {
                driveStateMediator.value = traditionalDriveState
            }
        }

        // Gives the mediator a value before either source emits, so early observers see
        // USB_UNAVAILABLE instead of null.
        driveStateMediator.value = DriveState.USB_UNAVAILABLE
    }

    /**Detects an already attached USB drive and updates the drive state accordingly; if no drive
     * is attached, the state is left untouched. */
    fun getConnectedUsbDevice() {
        // On ChromeOS the UsbManager lookup is skipped entirely, yet the steps after this block
        // still run, so the drive is reported connected and checked for validity.
        if(!isChromeOS()) {
            val manager = (App.appContext.getSystemService(Context.USB_SERVICE)) as UsbManager
            val deviceList = manager.deviceList

            //Nothing attached
            if (deviceList.isNullOrEmpty()) {
                return
            }

            // Only whichever entry the device map yields first is examined; any other attached
            // devices are ignored.
            val tempUsbDevice = deviceList.entries.first().value

            if (!tempUsbDevice.isUsbMassStorageDevice()) {
                logMessage(
                    TAG,
                    "Device detected is not usbMassStorageDevice, assuming drive is disconnected."
                )
                // A non-mass-storage device resets all drive fields, posts USB_UNAVAILABLE and
                // notifies registered interfaces, the same as a detach.
                noDriveConnected()
                return
            } else {
                this.usbDevice = tempUsbDevice
            }

            //only attempt to retrieve serial number if we already possess access permission
            if (manager.hasPermission(tempUsbDevice)) {
                getDriveSerialNumber(tempUsbDevice)
            }

            isDriveConnected = true
        }

        logMessage(TAG, "getConnectedUsbDevice - USB device detected")
        PhoneHomeData.instance.setBoolValue("is_drive_connected", true)

        getInsertedDriveStorageMediaStateAndVolumeInfo(true)
        prefs.defaultFileSystem = DefaultFileSystem.SAF

        checkDriveForValidity()
    }

    private fun getDriveSerialNumber(tempUsbDevice:UsbDevice) {
        // may return null
        try {
            this.deviceSerialNumber = tempUsbDevice.serialNumber.toString().lowercase()
            prefs.lastRecordedDriveSerialNumber = deviceSerialNumber ?: "couldn't retrieve from drive"
            deviceSerialNumber?.let {
                PhoneHomeData.instance.setStringValue("serial_number", it)
            }
        } catch (se:SecurityException) {
            logMessage(TAG, "SecurityException while trying to get deviceSerialNumber: ${se.stackTraceToString()}")
        }
    }

    fun onReceiveUsbMountEvent(
        context: Context,
        intent: Intent
    ) {
        // During a manual backup every broadcast is ignored, detach included, so drive state is
        // not reset mid-backup.
        if (App.isManualBackup) return

        val action = intent.action
        when {
            action == "com.seltemex.picturekeeper.USB_PERMISSION" -> {
                if(intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    usbAccessPermissionState.value = UsbAccessPermissionState.GRANTED
                    logMessage(TAG, "onReceiveUsbMountEvent action processed: USB access permission was granted")

                    val tempUsbDevice = intent.getParcelableExtra<UsbDevice?>(UsbManager.EXTRA_DEVICE)

                    val manager = (App.appContext.getSystemService(Context.USB_SERVICE)) as UsbManager

                    //if we do have permission, retrieve the drive's serial number
                    if(tempUsbDevice != null && manager.hasPermission(tempUsbDevice)) {
                        getDriveSerialNumber(tempUsbDevice)
                    }

                } else {
                    logMessage(TAG, "onReceiveUsbMountEvent action processed: USB access permission was denied")

                    //We can assume if the permission was denied, we lost USB access permission, and the drive is needed.
                    if(isDriveConnected) {
                        // A denial only downgrades the permission state while a drive is
                        // connected; otherwise the state is left alone.
                        usbAccessPermissionState.value = UsbAccessPermissionState.MISSING
                    }
                }
            }
            // On ChromeOS no branch handles attach events, so they are ignored; connection there
            // comes through media mount broadcasts.
            !isChromeOS() && UsbManager.ACTION_USB_DEVICE_ATTACHED == action -> {
                logMessage(TAG, "onReceiveUsbMountEvent action processed: USB Device was attached")
                isDriveConnected = true
                driveState.value = DriveState.USB_DETECTED
                // The connect timestamp is kept both in memory and in prefs so the detach branch
                // can report how long the drive was attached.
                lastDriveConnectedTimestamp = System.currentTimeMillis()
                prefs.persistedLastDriveDetectedTimestamp = lastDriveConnectedTimestamp
                this.usbDevice = intent.getParcelableExtra<UsbDevice?>(UsbManager.EXTRA_DEVICE)
            }
            Intent.ACTION_MEDIA_MOUNTED == action -> {
                logMessage(TAG, "onReceiveUsbMountEvent action processed: Media mounted")

                // A mount that follows an attach already handled does not emit USB_DETECTED a
                // second time.
                if(isDriveConnected) return

                isDriveConnected = true
                driveState.value = DriveState.USB_DETECTED
            }
            // && binds tighter than ||, so ACTION_USB_DEVICE_DETACHED is handled on every platform
            // while the unmount actions count only on ChromeOS.
            action == UsbManager.ACTION_USB_DEVICE_DETACHED
                    || isChromeOS() && (action == Intent.ACTION_MEDIA_UNMOUNTED || action == "BROADCAST_PK_UNMOUNTED") -> {
                logMessage(TAG, "onReceiveUsbMountEvent action processed: USB Device was detached")

                Toast.makeText(context, "USB drive disconnected", Toast.LENGTH_SHORT).show()
                // Must run before the timestamps are reset to -1, since it reports from them.
                logPrematureDriveDisconnectEventToFirebase(lastDriveConnectedTimestamp, lastDriveMountedTimestamp)
                lastDriveConnectedTimestamp = -1L
                lastDriveMountedTimestamp = -1L

                prefs.persistedLastDriveDisconnectedTimestamp = System.currentTimeMillis()
                noDriveConnected()
            }
        }
    }

    /**Marks the drive as invalid if it isn't a PK drive and the user hasn't purchased access for
     * all USB drives; otherwise waits for it to be mounted.
     */
    private fun checkDriveForValidity() {
        try {
            if (isDriveConnected) {
                val validPKDrive = isValidPKDrive(this.usbDevice)

                //this usb is not a PK drive, and the user has not purchased a package yet
                if (usbDevice != null
                    && !validPKDrive
                    && !prefs.isAllUsbPurchased
                ) {
                    logMessage(TAG,
                        "isValidPkDrive: false, isAllUsbPurchased: false -- USB invalid")
                    driveState.value = DriveState.USB_INVALID
                } else {
                    logMessage(TAG,
                        "isValidPkDrive: $validPKDrive, isAllUsbPurchased: ${prefs.isAllUsbPurchased}")
                    driveState.value = DriveState.WAITING_FOR_MOUNT
                }

            } else {
                logMessage(TAG, "checkDriveForValidity(): No USB drive detected")
                driveState.value = DriveState.USB_UNAVAILABLE
            }
        } catch (e:Exception) {
            logMessage(TAG, e.stackTraceToString())
        }
    }

    /**Checks whether the granted tree URI belongs to an inserted, writable removable volume that
     * isn't an SD card, by matching the lowercased document name against each volume's UUID.
     * The matching volume is stored in selectedStorageVolume.
     */
    @Suppress("NewApi")
    fun driveHasSafPermission(context: Context, uri: Uri): Boolean {
        val storageManager = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager

        val documentFile = DocumentFile.fromTreeUri(context, uri) ?: return false

        documentFile.name?.lowercase()?.let { uriText ->
            if (uriText.length < 9) return false

            val recentStorageVolumes =
                if (Build.VERSION.SDK_INT >= ANDROID_11_SDK_30)
                    // API 30 and above use recentStorageVolumes; older versions fall back to
                    // storageVolumes.
                    storageManager.recentStorageVolumes
                else
                    storageManager.storageVolumes

            val allRemovableStorageVolumes =
                getInsertedRemovableStorageVolumes(recentStorageVolumes)

            allRemovableStorageVolumes.forEach {
                if (
                    documentFile.canWrite()
                    &&
                    it.uuid?.lowercase()?.contains(uriText) == true
                    &&
                    !isRemovableVolumeAnSdCard(it)
                ) {
                    selectedStorageVolume = it

                    logRemovableStorageVolumeInfo(it, allRemovableStorageVolumes)

                    return true
                }
            }

            val nullStorageVolume: StorageVolume? = null
            // Logging with a null volume records that no inserted volume matched.
            logRemovableStorageVolumeInfo(nullStorageVolume, allRemovableStorageVolumes)
            return false
        } ?: return false
    }

    /** Resets the drive interfaces and related state **/
    fun noDriveConnected(
        isResettingAppStateAfterConflict: Boolean = false,
        shouldPostValue: Boolean = true
    ) {
        logMessage(TAG, "noDriveConnected")
        usbDevice = null
        selectedStorageVolume = null
        deviceSerialNumber = null
        isDriveConnected = false
        ScanFilesOnDrive.instance.status = ScanFilesOnDrive.ScanFilesStatus.NOT_STARTED
        PhoneHomeData.instance.setBoolValue("is_drive_connected", false)
        rootDirectory = null

        if(isResettingAppStateAfterConflict)
            // postValue is asynchronous but callable from any thread; passing shouldPostValue =
            // false sets the value immediately and must happen on the main thread.
            if(shouldPostValue) {
                driveState.postValue(DriveState.CACHE_CONFLICT)
            } else {
                driveState.value = DriveState.CACHE_CONFLICT
            }
        else {
            if(shouldPostValue) {
                driveState.postValue(DriveState.USB_UNAVAILABLE)
            } else {
                driveState.value = DriveState.USB_UNAVAILABLE
            }
        }

        /**each DriveStateInterface handles what they need to know to discard their operations once
         * the drive has disconnected **/
        val interfacesCopy = ArrayList<DriveStateInterface>(driveInterfaces)

        interfacesCopy.forEach {
            it.usbWasDisconnected()
        }

        driveInterfaces.clear()
    }

    fun resetDriveStateAfterMajorChange(activity: MainActivity, shouldPostValue: Boolean = true) {
        // Clears state without the cache-conflict flag, then restarts USB recognition on the
        // activity.
        noDriveConnected(false, shouldPostValue)
        activity.initializeUsbRecognition(false)
    }

    suspend fun getDriveStorageCalculations(): Pair<Long, Long> {
        var driveFreeSpace: Long
        var driveCapacity: Long

        var newDriveFreeSpace: Long
        var newDriveCapacity: Long

        // Pair(-1, -1) means no size is known; on the failure paths the same value is also written
        // to prefs.
        if(rootDirectory == null || !isDriveConnected) return Pair(-1L, -1L)

        // Start with legacy file descriptor method
        var tempFileDescriptor: ParcelFileDescriptor? = null

        // Only a DocumentAsset root yields a descriptor; for any other root tempFileDescriptor
        // stays null, the !! below throws, and the StatFs fallback runs.
        fun openDriveFileDescriptor(drive: PKDrive) {
            drive.rootDirectory?.let { theRootDirectory ->
                if(theRootDirectory is DocumentAsset) {
                    tempFileDescriptor = theRootDirectory.getParcelFileDescriptor()
                }
            }
        }

        try {
            // Opening the descriptor runs on Dispatchers.Default, off the caller's thread.
            withContext(Dispatchers.Default) {
                openDriveFileDescriptor(this@PKDrive)
            }

            val stats = Os.fstatvfs(tempFileDescriptor!!.fileDescriptor)
            // For example 250,000 available blocks of 4096 bytes gives 1,024,000,000 bytes free.
            driveFreeSpace = stats.f_bavail * stats.f_frsize //available blocks multiplied by the size of the blocks
            prefs.lastRecordedDriveFreeSpace = driveFreeSpace

            driveCapacity = stats.f_blocks * stats.f_frsize // f_blocks == # of blocks on disk, f_frsize == size of blocks, in bytes
            prefs.lastRecordedDriveCapacity = driveCapacity

            bytesToGiBWithRoundingForGoogleAnalytics(driveCapacity).also {
                logAnalyticsEvent(
                    "drive_capacity_calculated",
                    listOf(
                        Pair(
                            "drive_capacity",
                            it
                        )
                    )
                )
            }

            prefs.lastDriveStorageUpdateTimestamp = System.currentTimeMillis()
            logMessage("PKDrive", "Drive free space: ${fetchUserFormattedFileSize(driveFreeSpace)}, Drive total space: ${fetchUserFormattedFileSize(driveCapacity)} (newly fetched values)")

            newDriveCapacity = driveCapacity
            newDriveFreeSpace = driveFreeSpace

            return Pair(newDriveFreeSpace, newDriveCapacity)
        } catch (t: Throwable) {
            logMessage(TAG, t.stackTraceToString())
        } finally {
            // The finally block also runs after the return above, so the descriptor is closed on
            // success as well as on failure.
            try {
                if(tempFileDescriptor != null) {
                    tempFileDescriptor!!.close()
                }
            } catch(t: Throwable) {
                logMessage(TAG, t.stackTraceToString())
            }

        }

        /** Fallback: query the root directory's path with StatFs **/

        try {
            var stat: StatFs? = null
            // StatFs throws on a path it cannot stat; that is caught below and the -1 values are
            // recorded.
            val pathWhichMatchesAbove = rootDirectory!!.relativeOrFullPath
            stat = StatFs(pathWhichMatchesAbove)
            val bytesAvailable: Long =
                stat.availableBlocksLong * stat.blockSizeLong
            driveFreeSpace = bytesAvailable
            prefs.lastRecordedDriveFreeSpace = driveFreeSpace
            val totalDriveSpace: Long = stat.blockCountLong * stat.blockSizeLong
            driveCapacity = totalDriveSpace
            prefs.lastRecordedDriveCapacity = driveCapacity
            logMessage("PKDrive", "Drive free space: ${fetchUserFormattedFileSize(driveFreeSpace)}, Drive total space: ${fetchUserFormattedFileSize(driveCapacity)} (newly fetched values)")
            prefs.lastDriveStorageUpdateTimestamp = System.currentTimeMillis()

            newDriveCapacity = driveCapacity
            newDriveFreeSpace = driveFreeSpace

            return Pair(newDriveFreeSpace, newDriveCapacity)
        } catch(e: Exception) {
            logMessage(TAG, e.stackTraceToString())
        }

        // The timestamp is still updated so readers can tell the -1 values are a fresh failure.
        prefs.lastRecordedDriveFreeSpace = -1L
        prefs.lastRecordedDriveCapacity = -1L
        prefs.lastDriveStorageUpdateTimestamp = System.currentTimeMillis()

        return Pair(-1L, -1L)
    }

    /**
     * Returning from the permission dialog doesn't necessarily guarantee that the permission will
     * be there.  We revalidate whether or not it was granted by checking the SharedPrefs cache
     * for a persistable URI, and then attempting to write to it.
     */
    suspend fun checkIfDriveIsWritable(activity: BaseActivity) {
        logMessage("PKFileSystem.checkIfDriveIsWritable()", "Checking SAF drive permission")
        // When this preference is set, the stored URI is discarded so the permission request is
        // shown again on every check.
        if (prefs.resetSafPermissionEachTime)
            prefs.lastRecordedPersistableUri = ""

        if (prefs.lastRecordedPersistableUri.isEmpty()) {
            // postValue is used because this suspend function may run off the main thread.
            driveState.postValue(DriveState.MISSING_SAF_PERMISSION)
        } else {
            if (isUsbDriveWritable(activity)) {
                logMessage("PKFilesystem.checkIfDriveIsWritable()", "SAF permission granted during a previous session. Proceeding to setUpRootDirectory().")
                driveState.postValue(DriveState.SAF_PERMISSION_GRANTED)
            } else {
                // If the drive is not writable and no drive is connected, driveState is left
                // unchanged.
                if(isDriveConnected) {
                    /**since the drive is connected, the live data value is set on the main
                     * thread
                     **/
                    withContext(Dispatchers.Main) {
                        driveState.value = DriveState.MISSING_SAF_PERMISSION
                    }
                }
            }
        }
    }

    /**
     * Registering replaces any earlier interface, so only the most recently added one receives
     * usbWasDisconnected().
     */
    fun addInterface(driveStateInterface: DriveStateInterface) {
        // only one interface is kept at a time
        driveInterfaces.clear()

        if (!driveInterfaces.contains(driveStateInterface)) {
            driveInterfaces.add(driveStateInterface)
        }
    }

    fun removeInterface(driveStateInterface: DriveStateInterface) {
        driveInterfaces.remove(driveStateInterface)
    }

    companion object {

        /**
         * Created eagerly; its init block wires the mediator sources before any caller reads the
         * instance.
         */
        val instance: PKDrive = PKDrive()
    }

}
