package com.seltemex.picturekeeperlibrary.interfaces

import com.seltemex.picturekeeperlibrary.assets.PhoneAsset

/**
 * What a screen that starts a BackupCopier hears back. Every call arrives on the main thread, so
 * an implementer may touch its views; it may arrive after the screen has left, so an implementer
 * that needs its activity checks that it is still added.
 *
 * Exactly one of backupCopierComplete, backupCopierFailed or backupCopierCancelled ends each run.
 * On failure, BackupData.instance.backupStatus tells why.
 */
interface BackupCopierInterface {

    /** Every queued asset was tried; BackupData's counters tell how many were copied. */
    fun backupCopierComplete()

    /** The user stopped the copy; what was copied before stays on the drive and in the records. */
    fun backupCopierCancelled()

    /** The copy stopped early, for the reason in BackupData.instance.backupStatus. */
    fun backupCopierFailed()

    /** Called before each asset is copied. Screens that don't show single files ignore it. */
    suspend fun backupCopierDidStartCopyAsset(asset: PhoneAsset) {}

    /** The share of [asset] copied so far, from 0 to 100. */
    suspend fun backupAssetDidProgress(asset: PhoneAsset, progress: Float) {}

    /** Called after each asset, whether it was copied ([success]) or not. */
    suspend fun backupCopierDidCompleteCopyAsset(asset: PhoneAsset, success: Boolean) {}
}
