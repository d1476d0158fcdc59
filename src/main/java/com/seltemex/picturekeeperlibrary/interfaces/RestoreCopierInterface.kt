package com.seltemex.picturekeeperlibrary.interfaces

import com.seltemex.picturekeeperlibrary.assets.UsbAsset

/**
 * What a restore (drive files copied back to the phone, or up to a cloud) tells the screen that
 * started it, one drive file at a time. Every call arrives on the main thread, so an implementer
 * may touch its views.
 */
interface RestoreCopierInterface {

    /** Called before [asset] is copied. */
    fun restoreCopierDidStartCopyAsset(asset: UsbAsset)

    /** Called after [asset], whether it was copied ([success]) or not. */
    fun restoreCopierDidCompleteCopyAsset(asset: UsbAsset, success: Boolean)

    /** The share of the current file copied so far, from 0 to 100. */
    fun restoreCopierAssetDidProgress(percent: Float)
}
