/*
 * Lists the sources an asset can come from, as plain constants with no behavior.
 */
package com.seltemex.picturekeeperlibrary.utils

enum class PKAssetSource {
    MEDIASTORE,
    GOOGLE_PHOTOS_PICKER,
    SHARE_INTENT,
    PHOTO_TOOL,
    SNAP_TO_DRIVE,
    SCANNED_PHOTO,
    FOUND_BY_SCAN_FILES_ON_DRIVE,
    USB_ASSET
}
