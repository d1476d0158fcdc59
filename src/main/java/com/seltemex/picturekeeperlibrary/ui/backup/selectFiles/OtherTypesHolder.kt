/*
 * Binds an asset that is neither a photo, a video nor a directory to a row with a small thumbnail
 * and a selection icon. The icon shows the selected state; an unselected PhoneAsset that is
 * already backed up gets a checkmark instead of an empty circle. The thumbnail is loaded with
 * Glide, and clear() cancels that load when the row is recycled. Any tap on the row reports this
 * single asset through assetsWereSelected.
 */
package com.seltemex.picturekeeperlibrary.ui.backup.selectFiles

import android.view.View

import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.assets.PKAsset
import com.seltemex.picturekeeperlibrary.assets.PhoneAsset
import com.seltemex.picturekeeperlibrary.databinding.RecyclerViewSmallThumbnailItemBinding
import com.seltemex.picturekeeperlibrary.interfaces.SelectFilesInterface
import com.seltemex.picturekeeperlibrary.utils.trivial.GlideApp

class OtherTypesHolder(val binding: RecyclerViewSmallThumbnailItemBinding, selectFilesInterface: SelectFilesInterface): PhotoPickerItemHolder(binding.root), View.OnClickListener {

    init {
        binding.root.setOnClickListener(this)
    }

    private var asset: PKAsset? = null
    private var index = 0
    private var adapterInterface = selectFilesInterface

    override fun bindAsset(asset: PKAsset, position: Int, isUserChangingSelectionStatus: Boolean) {
        this.asset = asset
        index = position
        val icon = if (asset.isSelected()) {
            R.drawable.selected_icon
        } else {
            // The backed-up checkmark appears only while the asset is not selected; selection
            // takes precedence.
            if (asset is PhoneAsset && asset.isAssetAlreadyBackedUp) {
                R.drawable.ic_save_checkmark_dark_30dp
            } else {
                R.drawable.ic_unselected_circle_dark_30dp
            }
        }
        binding.imageViewSelection.setImageResource(icon)
        binding.imageViewSelection.visibility = View.VISIBLE
        binding.textViewTitle.text = asset.assetName
        // Replaces the listener set in init. After the first bind, row taps come here instead of
        // onClick, and both report the same asset and index.
        binding.root.setOnClickListener {
            adapterInterface.assetsWereSelected(listOf(asset), index, 1)
        }
        // If the thumbnail cannot be loaded, the error placeholder is shown instead.
        GlideApp.with(itemView.context)
            .load(asset.smallThumbnailResource)
            .error(R.drawable.placeholder_error_icon)
            .into(binding.imageViewSmallThumbnail)
        adapterInterface.didBindAsset(binding.root, position)
    }

    override fun onClick(v: View) {
        adapterInterface.assetsWereSelected(listOf(asset!!), index, 1)
    }

    /**
     * Clearing the view cancels any pending Glide request, so a recycled row cannot later receive
     * the previous asset's thumbnail.
     */
    override fun clear() {
        GlideApp.with(itemView.context).clear(binding.imageViewSmallThumbnail)
    }
}
