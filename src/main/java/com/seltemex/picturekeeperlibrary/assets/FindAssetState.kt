package com.seltemex.picturekeeperlibrary.assets

/**
 * The answer of [UsbAsset.findAssetInThisDirectory]. Being sealed, a `when` over it needs no else
 * branch: a Match (holding the cached asset, or null when the name is on neither the drive nor
 * the cache) or a Conflict (the drive and the cache disagree during a backup).
 */
sealed class FindAssetState {

    /** The lookup agrees with the drive; usbAsset is null when the name is not there. */
    data class Match(val usbAsset: UsbAsset?) : FindAssetState()

    /** The drive and the in-memory cache disagree, so the cache can no longer be trusted. */
    object Conflict : FindAssetState()
}
