/*
 * Binds a directory asset to a horizontal row that shows its name, its file count and a selection
 * button. Tapping the select button reports the whole directory through assetsWereSelected, while
 * tapping the row reports it through assetWasOpened. The button icon is first chosen from
 * isSelected() and then replaced by one based on how many of the directory's files are selected.
 * The asset and position are stored during binding so that the row click can report them later.
 */
package com.seltemex.picturekeeperlibrary.ui.backup.selectFiles

import android.view.View

import androidx.core.content.res.ResourcesCompat

import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.assets.PKAsset
import com.seltemex.picturekeeperlibrary.databinding.RecyclerViewHorizontalDirectoryBinding
import com.seltemex.picturekeeperlibrary.interfaces.SelectFilesInterface

class DirectoryHolder(val binding: RecyclerViewHorizontalDirectoryBinding, selectFilesInterface: SelectFilesInterface): PhotoPickerItemHolder(binding.root), View.OnClickListener {

    init {
        binding.root.setOnClickListener(this)
    }

    /**
     * Set only by bindAsset, so onClick's non-null assertion needs bindAsset to have run before
     * the first tap.
     */
    private var asset: PKAsset? = null
    private var index = 0
    private var adapterInterface = selectFilesInterface

    override fun bindAsset(asset: PKAsset, position: Int, isUserChangingSelectionStatus: Boolean) {
        this.asset = asset
        index = position
        val icon = if (asset.isSelected()) {
            R.drawable.selected_icon
        } else {
            R.drawable.unselected_album_icon
        }
        binding.buttonSelect.background =  ResourcesCompat.getDrawable(itemView.resources, icon, null)
        binding.textViewFileName.text = asset.assetName
        // For example, a count of 1 gives "1 file" and a count of 3 gives "3 files".
        binding.textViewFileCount.text = "${asset.directoryFileCount} ${if (asset.directoryFileCount == 1) { "file" } else { "files" }}"
        binding.buttonSelect.setOnClickListener {
            // The asset is the one captured in this bind, but index is read from the field when
            // the tap happens.
            adapterInterface.assetsWereSelected(listOf(asset), index, 1)
        }
        // Reflect how many of the directory's files are selected; otherwise keep the icon set above
        val image = when {
            asset.selectedAssetsCount == 0 -> {
                R.drawable.unselected_album_icon
            }
            // For example, 3 of 5 files selected falls here, because 3 is in 1 until 5.
            asset.selectedAssetsCount in 1 until asset.directoryFileCount -> {
                R.drawable.partial_selected_icon
            }
            asset.selectedAssetsCount == asset.directoryFileCount -> {
                R.drawable.selected_icon
            }
            else -> {
                null
            }
        }
        if (image != null) {
            binding.buttonSelect.background =  ResourcesCompat.getDrawable(itemView.resources, image, null)
        }
        // Called after every bind with the row's root view.
        adapterInterface.didBindAsset(binding.root, position)
    }

    override fun onClick(v: View) {
        adapterInterface.assetWasOpened(asset!!, index)
    }

    override fun clear() {}
}
