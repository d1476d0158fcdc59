package com.seltemex.picturekeeperlibrary.ui.driveFiles

/**
 * A row of the flat drive-file list: either a file on the drive (UsbAsset) or a date header
 * (HeaderAsset). DriveFileFlatAdapter tells them apart with `is` checks, so this carries no members.
 */
interface FlatViewAsset
