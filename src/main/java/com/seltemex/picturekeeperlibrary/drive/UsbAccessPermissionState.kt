/*
 * Two-state marker for USB access permission: missing or granted.
 */
package com.seltemex.picturekeeperlibrary.drive

sealed class UsbAccessPermissionState {
    object MISSING : UsbAccessPermissionState()
    object GRANTED : UsbAccessPermissionState()
}
