/*
 * The closed set of states a USB drive connection can be in, from checking SAF permission through
 * detection, file scanning, mounting and ejecting. Most states are singleton objects with no data;
 * only SCANNING_FILES_ON_DRIVE and NOT_MOUNTABLE carry values.
 */
package com.seltemex.picturekeeperlibrary.drive

/**
 * Being sealed, every subtype is declared here, so a when over DriveState that covers each case
 * needs no else branch.
 */
sealed class DriveState{
    /**
     * Waiting to check to see SAF permission has been granted
     */
    object CHECKING_SAF_PERMISSION : DriveState()

    /**
     * Successfully checked with those with SAF permission
     */
    object SAF_PERMISSION_GRANTED : DriveState()

    /**
     * SAF permission has not been granted
     */
    object MISSING_SAF_PERMISSION : DriveState()

    /**
     * Cache folder on drive does not match full name of app cached retrieved from the phone. User needs to pick what to do
     */
    object CACHE_CONFLICT : DriveState()

    /**
     * Checking the USB drive
     */
    object USB_READY : DriveState()

    /**
     * USB drive is detected and is in the correct format
     */
    object USB_DETECTED : DriveState()

    /**
     * USB drive is shown but is not usable or ready
     */
    object USB_INVALID : DriveState()


    /**
     * USB drive is not shown
     */
    object USB_UNAVAILABLE : DriveState()

    /**
     * Post Unmount State
     */
    object UNMOUNTED : DriveState()

    /**
     * Files on the drive are being scanned; progressPercent is -1 when unknown
     */
    data class SCANNING_FILES_ON_DRIVE(
        val filesScanned : Int,
        val progressPercent: Int = -1) : DriveState()

    /**
     * Waiting for the drive to be mounted
     */
    object WAITING_FOR_MOUNT: DriveState()

    /**
     * Not Mountable - Used when file state error is detected to give an reason
     */
    data class NOT_MOUNTABLE(val errorState: String) : DriveState()

    /**
     * Singleton state with no data; its empty body adds no members, so it compares by identity
     * like the other object states.
     */
    object EJECTING : DriveState(){

    }


}
