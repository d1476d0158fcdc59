package com.seltemex.picturekeeperlibrary.utils

import com.seltemex.picturekeeperlibrary.assets.PKAsset

/**
 * Orders a grid of assets newest first, the order the drive browser shows them in. Equal
 * creation times keep their order, since sorting is stable.
 */
val gridAssetReverseCreationDateComparator: Comparator<PKAsset> =
    compareByDescending { it.creationTimestamp }
