package com.seltemex.picturekeeperlibrary.utils

import android.content.Context
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.net.Uri
import android.os.Build
import android.os.storage.StorageManager
import android.os.storage.StorageVolume

import androidx.documentfile.provider.DocumentFile

import com.seltemex.picturekeeperlibrary.drive.DriveState
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.drive.StorageMediaState
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage

import java.util.Locale

/**
 * Checks run cheapest first: cached answer, then the volume description, then the mount table. A
 * description match returns before anything is cached.
 */
fun isRemovableVolumeAnSdCard(volume: StorageVolume): Boolean {

    PKDrive.instance.uuidIsAnSdCardMap[volume.uuid]?.let { isSdCard ->
        return isSdCard // Cached result
    }

    // Normalizes the description so "SD Card" and "sd card" both become "sdcard". Trim drops
    // leading and trailing control characters as well as spaces.
    val volumeDescription = volume.getDescription(App.appContext).trim { it <= ' ' }.replace(" ","").lowercase(Locale.ROOT)
    if (volumeDescription.contains("sdcard")) {
        return true
    }

    // Without a UUID the volume can't be found in the mount output or cached
    if (volume.uuid == null) {
        return false
    }

    // Look for the volume in the output of 'mount' with the mount info typical for external SD cards
    var sdCardSupportMountInfoFound = false
    try {
        Runtime.getRuntime().exec("mount").apply {
            inputStream.bufferedReader().forEachLine {
                // All four markers must appear on the same mount line. Matches from different
                // lines do not combine.
                if (it.contains(volume.uuid!!, ignoreCase = true) &&
                        it.contains("fat") && it.contains("media_rw") &&
                        // Block device major number 179 belongs to MMC/SD devices
                        it.contains("/dev/block/vold/public:179")) {
                    sdCardSupportMountInfoFound = true
                }
            }
        }
    } catch (e: Exception) {
        // Ignore, the volume is then not treated as an SD card
    } finally {
        // Runs even when reading mount fails, so the answer for this UUID is stored as false and
        // mount is not run again for it.
        PKDrive.instance.uuidIsAnSdCardMap[volume.uuid!!] = sdCardSupportMountInfoFound
    }

    return sdCardSupportMountInfoFound
}

/**
 * True as soon as one mass-storage interface has both a bulk IN and a bulk OUT endpoint.
 * Interfaces of other classes are ignored, and no interface yields false.
 */
fun UsbDevice.isUsbMassStorageDevice() : Boolean {
    (0 until interfaceCount).map {
        getInterface(it)
    }.filter {
        it.interfaceClass == UsbConstants.USB_CLASS_MASS_STORAGE
    }.onEach {
        logMessage("Tools", "Found usb interface: ${it}")

        var hasEndpointIn = false
        var hasEndpointOut = false

        // An endpoint count other than 2 is only logged. The interface can still qualify if both
        // bulk directions are present.
        if (it.endpointCount != 2) {
            logMessage("Tools", "Interface endpoint count != 2")
        }

        (0 until it.endpointCount).map { index ->
            it.getEndpoint(index).also { endpoint ->
                logMessage("Tools", "Found usb endpoint: $endpoint")

                if (endpoint.type == UsbConstants.USB_ENDPOINT_XFER_BULK && endpoint.direction == UsbConstants.USB_DIR_IN) {
                    hasEndpointIn = true
                }
                else if (endpoint.type == UsbConstants.USB_ENDPOINT_XFER_BULK && endpoint.direction == UsbConstants.USB_DIR_OUT) {
                    hasEndpointOut = true
                }
            }
        }

        if (hasEndpointIn && hasEndpointOut) {
            return true
        } else {
            logMessage("Tools", "Not all needed endpoints found. In: $hasEndpointIn, Out: $hasEndpointOut")
        }
    }

    return false
}

/**
 * Also records the VID, PID and the result in prefs as a side effect. A null device fails both
 * checks and is stored as "0xUnknown,0xUnknown".
 */
fun isValidPKDrive(usbDevice: UsbDevice?) : Boolean {

    // On ChromeOS, rely on the drive connection state instead of the VID and PID
    if (isChromeOS()) {
        // On ChromeOS the device is not inspected and nothing is written to prefs.
        return PKDrive.instance.isDriveConnected
    }

    // Swap Ultimate Backup VID Pid 4in1 card reader backup whitelist if needed
    val vidToCheckAgainst = if (isUltimateBackup()) VALID_VID_FOR_UB_4IN1_DRIVES else VALID_VID_FOR_PK_DRIVES
    val pidToCheckAgainst = if (isUltimateBackup()) VALID_PID_FOR_UB_4IN1_DRIVES else VALID_PID_FOR_PK_DRIVES

    // Check VID PID
    val vid = usbDevice?.vendorId
    val pid = usbDevice?.productId
    // Only the first element of each whitelist pair is compared.
    val isValidVid = vidToCheckAgainst.any { vid != null && it.first == vid }
    val isValidPid = pidToCheckAgainst.any { pid != null && it.first == pid }
    logMessage("DriveDetectionTools", "Drive VID: $vid, Drive PID: $pid")

    // Store the drive's VID, PID and validity in prefs
    val vidString = if (vid == null) "Unknown" else Integer.toHexString(vid)
    val pidString = if (pid == null) "Unknown" else Integer.toHexString(pid)
    prefs.lastDriveVidAndPidInHex = "0x" + vidString + ",0x" + pidString
    prefs.isLastInsertedDriveValid = isValidPid && isValidVid

    return isValidVid && isValidPid
}

fun isUsbDriveWritable(context: Context) : Boolean {
    // Any Throwable from parsing or resolving the stored URI is reported as not writable.
    return try {
        val selectedDir = DocumentFile.fromTreeUri(context, Uri.parse(prefs.lastRecordedPersistableUri))
        return selectedDir != null && selectedDir.canWrite()
    } catch (t: Throwable) {
        false
    }
}

fun logRemovableStorageVolumeInfo(selectedStorageVolume: StorageVolume?, removableStorageVolumes: List<StorageVolume>, logUnconditionally: Boolean = false) {

    // Don't spam the logs if nothing has changed
    val previousDriveDetectedList = prefs.removableDriveNamesDetectedList
    // Compared as a set of toString values, so order and duplicates don't count as a change.
    val newDriveDetectedList = removableStorageVolumes.map { it.toString() }.toSet()
    // Saved before the early return, so the next call always compares against the latest list.
    prefs.removableDriveNamesDetectedList = newDriveDetectedList
    var somethingChanged = false
    if (previousDriveDetectedList != newDriveDetectedList) {
        somethingChanged = true
    }
    if (!somethingChanged && !logUnconditionally) {
        return
    }

    val removableVolumesMessage = if (removableStorageVolumes.isEmpty()) {
        "No removable drives detected on user's device."
    } else if (selectedStorageVolume == null) {
        "Detected ${removableStorageVolumes.count()} removable drives: $removableStorageVolumes, but none matched criteria for being a USB drive."
    } else {
        val selectedDriveName = selectedStorageVolume.getDescription(App.appContext)
        // Only updated when a log message is actually produced.
        prefs.lastSelectedDriveName = selectedDriveName
        "Detected ${removableStorageVolumes.count()} removable drives: $removableStorageVolumes. Selected drive is: $selectedStorageVolume and it has state: ${selectedStorageVolume.state}"
    }
    logMessage("StorageVolumeInfo", removableVolumesMessage)
}

/**
 * Returns the StorageMediaState and selects a drive as a side effect.
 *
 * The selected drive is the first inserted removable storage volume that is not an SD card.
 **/
fun getInsertedDriveStorageMediaStateAndVolumeInfo(logUnconditionally: Boolean = false) : StorageMediaState {
    val storageManager = App.appContext.getSystemService(Context.STORAGE_SERVICE) as StorageManager

    val allStorageVolumesList : List<StorageVolume> =
            // recentStorageVolumes is only available from Android R
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                storageManager.recentStorageVolumes
            } else {
                storageManager.storageVolumes
            }

    val removableStorageVolumes = getInsertedRemovableStorageVolumes(allStorageVolumesList)

    // SD cards are never selected. If no suitable drive is detected, this is null, which maps to the UNKNOWN state
    val selectedStorageVolume = removableStorageVolumes.firstOrNull { !isRemovableVolumeAnSdCard(it) }

    logRemovableStorageVolumeInfo(selectedStorageVolume, removableStorageVolumes, logUnconditionally)

    // Overwritten on every call, including with null when nothing qualifies.
    PKDrive.instance.selectedStorageVolume = selectedStorageVolume

    return getStorageMediaStateFromVolume(selectedStorageVolume)
}

fun getInsertedRemovableStorageVolumes(recentStorageVolumes: List<StorageVolume>): List<StorageVolume> {
    return recentStorageVolumes.filter {
        val storageMediaState = getStorageMediaStateFromVolume(it)
        // Volumes whose state maps to no inserted drive are dropped before the removable and
        // primary checks.
        storageMediaState.isDriveInserted && it.isRemovable && !it.isPrimary && // Exclude the primary (internal) storage
                !(isChromeOS() && it.getDescription(App.appContext) == "My files") // Skip ChromeOS's "My files" volume
    }
}

fun getStorageMediaStateFromVolume(volume: StorageVolume?) : StorageMediaState {

    // Check for null
    if (volume == null) {
        return StorageMediaState.UNKNOWN
    }

    // Read the state only once
    val volumeState = volume.state
    if (volumeState == null) {
        return StorageMediaState.UNKNOWN
    }

    // Lastly check state
    return StorageMediaState.values().firstOrNull { it.stringValue == volumeState } ?: StorageMediaState.UNKNOWN
}

/**
 * Returns [newDriveStateWithoutMediaStateInfo] adjusted for the storage media state of the inserted drive.
 * If no storage media state is passed, it is looked up, which also selects the storage volume internally.
 * */
fun getDriveStateIncorporatingMediaStateInfo(newDriveStateWithoutMediaStateInfo: DriveState, newStorageMediaState: StorageMediaState?): DriveState {

    var finalDriveState = newDriveStateWithoutMediaStateInfo

    // Passing null runs the full lookup, which also replaces
    // PKDrive.instance.selectedStorageVolume.
    val calculatedStorageMediaState = newStorageMediaState ?: getInsertedDriveStorageMediaStateAndVolumeInfo()

    val storageMediaStateString = calculatedStorageMediaState.stringValue

    // Logs only when the media state string differs from the last one seen.
    if (storageMediaStateString != PKDrive.instance.lastStorageMediaStateString) {
        logMessage("StorageMediaState", "StorageMediaState for inserted drive: $storageMediaStateString")
        PKDrive.instance.lastStorageMediaStateString = storageMediaStateString
    }

    // These drive states are kept regardless of the storage media state
    if (listOf(DriveState.USB_INVALID, DriveState.CACHE_CONFLICT).contains(finalDriveState)) {
        return finalDriveState
    }

    when(calculatedStorageMediaState) {

        StorageMediaState.CHECKING -> {
            // The storage device is being checked, wait for it to be mounted
            finalDriveState = DriveState.WAITING_FOR_MOUNT
        }

        StorageMediaState.UNMOUNTED -> {
            // The storage device is present but not mounted
            finalDriveState = DriveState.UNMOUNTED
        }

        StorageMediaState.UNKNOWN -> {
            // We are in an invalid state
            if (newDriveStateWithoutMediaStateInfo is DriveState.MISSING_SAF_PERMISSION) {
                finalDriveState = DriveState.USB_UNAVAILABLE
            }
            if (isChromeOS()) {
                finalDriveState = DriveState.USB_UNAVAILABLE
            }
        }

        StorageMediaState.NOFS,
        StorageMediaState.UNMOUNTABLE,
        StorageMediaState.MOUNTED_READ_ONLY,
        StorageMediaState.SHARED -> {
            // We are mounting a malformed, unsupported or unmountable storage device. Covers:
            // + A StorageMediaState of StorageMediaState.NOFS
            // + A StorageMediaState of StorageMediaState.UNMOUNTABLE
            // + A StorageMediaState of StorageMediaState.MOUNTED_READ_ONLY
            // + A StorageMediaState of StorageMediaState.SHARED
            finalDriveState = DriveState.NOT_MOUNTABLE(calculatedStorageMediaState.stringValue)
        }

        StorageMediaState.MOUNTED -> {
            // The storage device is mounted correctly

            // Mark drive as connected if not yet done
            if (isChromeOS()) {
                PKDrive.instance.isDriveConnected = true
            }

            // When mounted, incoming states other than these two are returned unchanged.
            if (newDriveStateWithoutMediaStateInfo == DriveState.WAITING_FOR_MOUNT) {

                // So this a valid drive, mark that.
                prefs.hasValidDriveEverSuccessfullyConnected = true

                // We have a valid connection, continue with saf check and update accordingly.
                finalDriveState = DriveState.CHECKING_SAF_PERMISSION
            } else if (newDriveStateWithoutMediaStateInfo == DriveState.USB_UNAVAILABLE) {

                // The drive is available again
                finalDriveState = DriveState.USB_DETECTED
            }
        }

        StorageMediaState.EJECTING -> {
            // Process being unmounted normally Covers:
            // + A StorageMediaState of StorageMediaState.EJECTING
            finalDriveState = if (PKDrive.instance.isDriveConnected) {
                DriveState.EJECTING
            } else {
                // No drive is connected, so treat it as unavailable
                DriveState.USB_UNAVAILABLE
            }
        }

        StorageMediaState.REMOVED,
        StorageMediaState.BAD_REMOVAL -> {
            // The storage device is not present or was removed unsafely
            finalDriveState = DriveState.USB_UNAVAILABLE
        }
    }

    return finalDriveState
}
