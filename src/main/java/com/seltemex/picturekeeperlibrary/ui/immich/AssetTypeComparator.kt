/*
 * Orders phone assets so photos come before every other asset type; the key is a Boolean, so false
 * sorts first and any two assets of matching photo status compare equal.
 */
package com.seltemex.picturekeeperlibrary.ui.immich

import com.seltemex.picturekeeperlibrary.assets.PKAssetType
import com.seltemex.picturekeeperlibrary.assets.PhoneAsset

import java.util.Comparator

class AssetTypeComparator : Comparator<PhoneAsset> {
    override fun compare(firstAsset: PhoneAsset, secondAsset: PhoneAsset): Int {
        // Photos ("false") sort before all other asset types ("true")
        return compareValues(firstAsset.assetType != PKAssetType.PHOTO, secondAsset.assetType != PKAssetType.PHOTO)
    }
}
