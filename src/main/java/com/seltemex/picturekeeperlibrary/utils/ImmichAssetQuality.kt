package com.seltemex.picturekeeperlibrary.utils

/**
 * The quality in which a phone asset is on the Immich server. Photo Search Tools uploads a scaled
 * copy (LOW_QUALITY), KeepSafe the original; an asset can move from NONE to either, and from
 * LOW_QUALITY to ORIGINAL_QUALITY when its copy is replaced, but never back down.
 */
enum class ImmichAssetQuality {
    /** Not uploaded yet. */
    NONE,
    LOW_QUALITY,
    ORIGINAL_QUALITY
}
