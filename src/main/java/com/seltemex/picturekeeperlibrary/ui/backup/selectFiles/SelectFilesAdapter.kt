/*
 * Adapts a list of PKAsset objects, which it does not copy, for a RecyclerView used to select
 * files. getItemViewType returns a layout resource id, and onCreateViewHolder maps that id to a
 * directory, large-thumbnail or small-thumbnail holder. All binding goes through the payload
 * overload of onBindViewHolder. That overload passes a selection-only flag to the holder, and a
 * recycled holder is cleared.
 */
package com.seltemex.picturekeeperlibrary.ui.backup.selectFiles

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.assets.PKAsset
import com.seltemex.picturekeeperlibrary.assets.PKAssetType
import com.seltemex.picturekeeperlibrary.databinding.RecyclerViewHorizontalDirectoryBinding
import com.seltemex.picturekeeperlibrary.databinding.RecyclerViewLargeThumbnailItemBinding
import com.seltemex.picturekeeperlibrary.databinding.RecyclerViewSmallThumbnailItemBinding
import com.seltemex.picturekeeperlibrary.interfaces.SelectFilesInterface

import java.util.ArrayList

class SelectFilesAdapter(private val assets: ArrayList<PKAsset>, private val selectFilesInterface: SelectFilesInterface, val fragment: Fragment): RecyclerView.Adapter<PhotoPickerItemHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoPickerItemHolder {
        // View types are layout ids, so each branch must match a value returned by
        // getItemViewType; any other value throws.
        return when (viewType) {
            R.layout.recycler_view_horizontal_directory -> {
                val binding = RecyclerViewHorizontalDirectoryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                DirectoryHolder(binding, selectFilesInterface)
            }
            R.layout.recycler_view_large_thumbnail_item -> {
                val binding = RecyclerViewLargeThumbnailItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                PhotoAndVideoHolder(binding, selectFilesInterface, fragment)
            }
            R.layout.recycler_view_small_thumbnail_item -> {
                val binding = RecyclerViewSmallThumbnailItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                OtherTypesHolder(binding, selectFilesInterface)
            }
            else -> {
                throw RuntimeException("Invalid item layout")
            }
        }
    }

    override fun getItemCount(): Int {
        return assets.size
    }

    /**
     * Left empty because RecyclerView calls the payload overload below, which does all the
     * binding.
     */
    override fun onBindViewHolder(holder: PhotoPickerItemHolder, position: Int) {
    }

    override fun onBindViewHolder(
        holder: PhotoPickerItemHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // Exactly one payload must be a Boolean. For example, notifyItemChanged(pos, true) gives
        // [true], which triggers a selection-only rebind. No payloads, or more than one, gives
        // false and a full bind.
        val isUserChangingSelectionStatus = if (payloads.size == 1) payloads[0] as Boolean else false
        holder.bindAsset(assets[position], position, isUserChangingSelectionStatus)
    }

    override fun getItemViewType(position: Int): Int {
        // The directory check comes first, so a directory uses the row layout whatever its
        // assetType. Other non-photo, non-video assets get the small layout, and photos and videos
        // get the large one.
        return if (assets[position].isDirectory) {
            R.layout.recycler_view_horizontal_directory
        } else if (assets[position].assetType != PKAssetType.VIDEO && assets[position].assetType != PKAssetType.PHOTO) {
            R.layout.recycler_view_small_thumbnail_item
        } else {
            R.layout.recycler_view_large_thumbnail_item
        }
    }

    override fun onViewRecycled(holder: PhotoPickerItemHolder) {
        super.onViewRecycled(holder)
        // Lets the holder cancel its image load before the view is reused.
        holder.clear()
    }
}
