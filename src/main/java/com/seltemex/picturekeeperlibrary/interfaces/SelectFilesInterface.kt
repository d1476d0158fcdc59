/*
 * Callbacks for selecting, opening and binding assets in a file list, each with list positions;
 * the select-all flag defaults to false, so single-item selection callers can leave it out.
 */
package com.seltemex.picturekeeperlibrary.interfaces

import android.view.View

import com.seltemex.picturekeeperlibrary.assets.PKAsset

interface SelectFilesInterface {
    /*
        Used to allow a user to open or select files.
     */

    fun assetsWereSelected(
        assets: List<PKAsset>,
        startPosition: Int,
        itemsSelected: Int,
        selectOrDeselectAllWasPressed: Boolean = false,
    )

    fun assetWasOpened(
        asset: PKAsset,
        position: Int,
    )

    fun didBindAsset(
        view: View,
        position: Int,
    )
}
