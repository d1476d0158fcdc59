/*
 * Shows a mixed list of drive assets and section headers in a RecyclerView, using each item's
 * layout resource id as its view type. getItemViewType picks a layout from the asset's kind and
 * media type, and onCreateViewHolder builds the matching holder from that same id. All binding
 * goes through the payload overload, which lets a selection-only refresh skip reloading large
 * thumbnails. The shared isSelecting flag switches every holder into selection mode, and it is
 * turned on by the first long press.
 */
package com.seltemex.picturekeeperlibrary.ui.driveFiles

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.assets.PKAssetType
import com.seltemex.picturekeeperlibrary.assets.UsbAsset
import com.seltemex.picturekeeperlibrary.databinding.RecyclerViewHeaderAssetItemBinding
import com.seltemex.picturekeeperlibrary.databinding.RecyclerViewLargeThumbnailItemBinding
import com.seltemex.picturekeeperlibrary.databinding.RecyclerViewSmallThumbnailItemBinding
import com.seltemex.picturekeeperlibrary.utils.vibrateForSpecifiedTime
import com.seltemex.picturekeeperlibrary.utils.trivial.GlideApp

/**
 * The assets list is read by position and not copied, so any change to it must be followed by a
 * matching notify call.
 */
class DriveFileFlatAdapter(
    private val assets: ArrayList<FlatViewAsset>,
    private val onAssetSelected: (asset: UsbAsset, index: Int) -> Unit,
    private val onLongPressEnabled: () -> Unit
): RecyclerView.Adapter<DriveFileFlatAdapter.DriveFileFlatItemHolder>() {

    /**
     * Selection-mode flag shared by all holders and read on every bind. Only the first long press
     * sets it, and because it is public the owner can clear it.
     */
    var isSelecting: Boolean = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DriveFileFlatItemHolder {
        val viewHolder: DriveFileFlatItemHolder
        // The view type is a layout id, so this switch must cover each id that getItemViewType can
        // return.
        when (viewType) {
            R.layout.recycler_view_large_thumbnail_item -> {
                val binding = RecyclerViewLargeThumbnailItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                viewHolder = PhotoVideoHolder(binding, onAssetSelected)
            }

            R.layout.recycler_view_small_thumbnail_item -> {
                val binding = RecyclerViewSmallThumbnailItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                viewHolder = OtherTypesHolder(binding, onAssetSelected)
            }

            R.layout.recycler_view_header_asset_item -> {
                val binding = RecyclerViewHeaderAssetItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                viewHolder = HeaderHolder(binding)
            }

            else -> throw RuntimeException("Invalid item layout")
        }
        return viewHolder
    }

    override fun getItemCount() = assets.size

    /**
     * Left empty because RecyclerView binds through the payload overload below.
     */
    override fun onBindViewHolder(holder: DriveFileFlatItemHolder, position: Int) {}

    override fun onBindViewHolder(
        holder: DriveFileFlatItemHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // A single Boolean payload marks a selection-only update, so thumbnails are not reloaded
        val isUserChangingSelection = payloads.size == 1 && payloads.first() as Boolean
        holder.bindAsset(assets[position], position, isUserChangingSelection)
    }

    override fun onViewRecycled(holder: DriveFileFlatItemHolder) {
        super.onViewRecycled(holder)
        // Lets each holder release its per-item resources before the view is reused.
        holder.clear()
    }

    /**
     * Returns a layout resource id, not an index. For example, a non-directory UsbAsset of type
     * VIDEO maps to the large-thumbnail layout, and any other media type maps to the small one.
     */
    override fun getItemViewType(position: Int): Int {
        val asset = assets[position]
        return when (asset){
            is UsbAsset -> {
                 if (asset.isDirectory){
                     R.layout.recycler_view_directory_item
                 } else{
                     when (asset.assetType){

                         PKAssetType.VIDEO, PKAssetType.PHOTO -> R.layout.recycler_view_large_thumbnail_item

                         else -> R.layout.recycler_view_small_thumbnail_item
                     }
                 }
            }

            is HeaderAsset -> {
                R.layout.recycler_view_header_asset_item
            }

            else -> throw RuntimeException("Asset is not a HeaderAsset or a UsbAsset")
        }
    }

    abstract inner class DriveFileFlatItemHolder(itemView: View):
        RecyclerView.ViewHolder(itemView), View.OnLongClickListener
    {
        internal abstract fun bindAsset(asset: FlatViewAsset, position: Int, isUserChangingSelectionStatus: Boolean)
        internal abstract fun clear()

        // Headers return false, and so does every long press made once selection mode is already
        // on. The first long press on an asset enables selection, reports that asset as selected,
        // and then redraws every row with payload true so checkmarks appear without reloading
        // thumbnails.
        override fun onLongClick(v: View?): Boolean {
            val asset = assets[adapterPosition] as? UsbAsset ?: return false
            if (!isSelecting) {
                isSelecting = true
                onLongPressEnabled.invoke()
                vibrateForSpecifiedTime(100L)
                onAssetSelected.invoke(asset, adapterPosition)
                notifyItemRangeChanged(0, itemCount, true)
                return true
            }
            return false
        }
    }

    /**
     * Registers no click or long-click listener, so its onClick and the inherited onLongClick are
     * never triggered by the view.
     */
    inner class HeaderHolder(val binding: RecyclerViewHeaderAssetItemBinding):
        DriveFileFlatItemHolder(binding.root), View.OnClickListener
    {
        override fun bindAsset(
            asset: FlatViewAsset,
            position: Int,
            isUserChangingSelectionStatus: Boolean
        ) {
            asset as HeaderAsset
            binding.textViewHeader.text = asset.headerString
        }

        override fun clear() {

        }

        override fun onClick(v: View) {

        }


    }

    inner class PhotoVideoHolder(
        val binding: RecyclerViewLargeThumbnailItemBinding,
        val onAssetSelected: (asset: UsbAsset, index: Int) -> Unit):
        DriveFileFlatItemHolder(binding.root), View.OnClickListener
    {
        // Position and asset are captured at bind time so that onClick can report them later.
        // onClick's non-null assertion depends on bindAsset having run first.
        private var asset: UsbAsset? = null
        private var index = 0

        init {
            binding.root.setOnClickListener(this)
            binding.root.setOnLongClickListener(this)
        }

        override fun bindAsset(
            asset: FlatViewAsset,
            position: Int,
            isUserChangingSelectionStatus: Boolean
        ) {
            asset as UsbAsset
            this.asset = asset
            index = position

            with(binding) {

                imageViewVideo.isVisible = asset.assetType == PKAssetType.VIDEO

                // The dimmer shows for every video and, in selection mode, for every item.
                frameLayoutDimmer.isVisible = asset.assetType == PKAssetType.VIDEO || isSelecting

                imageViewSelection.isVisible = isSelecting
                imageViewSelection.setImageResource(
                    if (asset.isSelected()) R.drawable.selected_icon
                    else R.drawable.ic_unselected_circle_30dp
                )

                cutoutView.isVisible = asset.isSelected()
            }

            // Selection-only refreshes stop here and keep the current thumbnail instead of
            // reloading it.
            if (isUserChangingSelectionStatus){return}

            // Loads the asset URI as a bitmap and caches it on disk. If loading fails, photos fall
            // back to a photo icon and every other type falls back to a video icon.
            GlideApp.with(itemView.context)
                .asBitmap()
                .load(asset.uri)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .fitCenter()
                .placeholder(R.drawable.loading_animation)
                .error(
                    if (asset.assetType == PKAssetType.PHOTO) R.drawable.icon_photos
                    else R.drawable.video_icon_placeholder_grid
                )
                .into(binding.imageViewLargeThumbnail)
        }

        override fun onClick(v: View) {
            onAssetSelected.invoke(asset!!, index)
        }

        override fun clear() {

        }
    }

    inner class OtherTypesHolder(
        val binding: RecyclerViewSmallThumbnailItemBinding,
        val onAssetSelected: (asset: UsbAsset, index: Int) -> Unit):
        DriveFileFlatItemHolder(binding.root), View.OnClickListener
    {
        private var asset: UsbAsset? = null
        private var index = 0

        init {
            binding.root.setOnClickListener(this)
            binding.root.setOnLongClickListener(this)
        }

        override fun bindAsset(
            asset: FlatViewAsset,
            position: Int,
            isUserChangingSelectionStatus: Boolean
        ) {
            asset as UsbAsset
            this.asset = asset
            index = position

            binding.textViewTitle.text = asset.assetName

            binding.imageViewSelection.setImageResource(
                if (asset.isSelected()) R.drawable.selected_icon
                else R.drawable.ic_unselected_circle_dark_30dp
            )
            binding.imageViewSelection.isVisible = isSelecting

            // Runs on every bind, including selection-only refreshes.
            GlideApp.with(itemView.context)
                .load(asset.smallThumbnailResource)
                .error(R.drawable.placeholder_error_icon)
                .into(binding.imageViewSmallThumbnail)
        }

        override fun onClick(v: View) {
            onAssetSelected.invoke(asset!!, index)
        }

        override fun clear() {
            // Cancels any pending load into this image view so a recycled row does not show the
            // previous item's thumbnail.
            GlideApp.with(itemView.context)
                .clear(binding.imageViewSmallThumbnail)
        }
    }
}
