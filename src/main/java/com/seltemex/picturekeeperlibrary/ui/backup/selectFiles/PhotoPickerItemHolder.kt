/*
 * Base RecyclerView holder for photo picker rows, whose subclasses bind a PKAsset at a list
 * position and clear their view.
 */
package com.seltemex.picturekeeperlibrary.ui.backup.selectFiles

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.seltemex.picturekeeperlibrary.assets.PKAsset

abstract class PhotoPickerItemHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

    internal abstract fun bindAsset(
        asset: PKAsset,
        position: Int,
        isUserChangingSelectionStatus: Boolean
    )

    internal abstract fun clear()

}
