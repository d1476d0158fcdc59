/*
 * Binds a photo or video asset to a large thumbnail cell. Binding first sets the selection icon,
 * the dimmer and the cutout from the selection state. When the adapter marks the rebind as a
 * selection-only change, binding stops there. Otherwise the image source is chosen, either a sized
 * Google Photos URL or the asset's uri, and loaded with Glide. A request listener then shows the
 * video badge and keeps the dimmer visible after the image arrives. clear() cancels the load when
 * the cell is recycled.
 */
package com.seltemex.picturekeeperlibrary.ui.backup.selectFiles

import android.graphics.Bitmap
import android.view.View

import androidx.fragment.app.Fragment

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.api.gax.rpc.ApiException
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.assets.GooglePhotosAsset
import com.seltemex.picturekeeperlibrary.assets.PKAsset
import com.seltemex.picturekeeperlibrary.assets.PKAssetType
import com.seltemex.picturekeeperlibrary.assets.PhoneAsset
import com.seltemex.picturekeeperlibrary.databinding.RecyclerViewLargeThumbnailItemBinding
import com.seltemex.picturekeeperlibrary.interfaces.SelectFilesInterface
import com.seltemex.picturekeeperlibrary.utils.trivial.GlideApp

class PhotoAndVideoHolder(val binding: RecyclerViewLargeThumbnailItemBinding, selectFilesInterface: SelectFilesInterface, val fragment: Fragment): PhotoPickerItemHolder(binding.root), View.OnClickListener {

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
            if (asset is PhoneAsset && asset.isAssetAlreadyBackedUp) {
                R.drawable.ic_save_checkmark_30dp
            } else {
                R.drawable.ic_unselected_circle_30dp
            }
        }
        binding.imageViewSelection.setImageResource(icon)
        binding.imageViewSelection.visibility = View.VISIBLE
        // The dimmer is shown right away; the Glide listener may hide it later.
        binding.frameLayoutDimmer.visibility = View.VISIBLE
        // The cutout is visible only while the asset is selected.
        binding.cutoutView.visibility = if (asset.isSelected()) View.VISIBLE else View.GONE
        // A selection-only rebind keeps the current thumbnail instead of reloading it. This path
        // also skips the didBindAsset call at the end.
        if (isUserChangingSelectionStatus) {
            return
        }
        val isGooglePhotosAsset = asset is GooglePhotosAsset
        if (isGooglePhotosAsset) {
            // Google Photos cells show the loading animation at once, before the remote request
            // starts.
            binding.imageViewLargeThumbnail.setImageResource(R.drawable.loading_animation)
        }
        val assetResource = if (isGooglePhotosAsset) {
            try {
                val googlePhotosAsset = asset as GooglePhotosAsset
                // For example, a baseUrl of "B" becomes "B=w400-h400" for a photo and
                // "B=w400-h400-no" for a video.
                var baseUrl = "${googlePhotosAsset.baseUrl}=w400-h400"
                if (asset.assetType == PKAssetType.VIDEO) {
                    baseUrl += "-no"
                }
                baseUrl
            } catch (exception: ApiException) {
                // A null model makes Glide fail the load, so the type-based error drawable is
                // shown.
                null
            }
        } else {
            asset.uri
        }
        GlideApp.with(itemView.context)
            .asBitmap()
            .load(assetResource)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .fitCenter()
            .placeholder(R.drawable.loading_animation)
            .error(if (asset.assetType == PKAssetType.PHOTO) R.drawable.icon_photos else R.drawable.video_icon_placeholder_grid)
            .listener(object : RequestListener<Bitmap> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false lets Glide still place the error drawable into the view.
                    binding.imageViewVideo.visibility = View.GONE
                    return false
                }

                override fun onResourceReady(
                    resource: Bitmap?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    binding.imageViewVideo.visibility = if (asset.assetType == PKAssetType.VIDEO) View.VISIBLE else View.GONE
                    // The dimmer stays visible if either the video badge or the selection icon is
                    // visible.
                    binding.frameLayoutDimmer.visibility = if (binding.imageViewVideo.visibility == View.VISIBLE || binding.imageViewSelection.visibility == View.VISIBLE) View.VISIBLE else View.GONE
                    return false
                }

            })
            .into(binding.imageViewLargeThumbnail)
        // Receives the thumbnail view rather than the cell's root view.
        adapterInterface.didBindAsset(binding.imageViewLargeThumbnail, position)
    }

    override fun onClick(v: View) {
        adapterInterface.assetsWereSelected(listOf(asset!!), index, 1)
    }

    /**
     * Cancels the pending load and releases the image held by the view when the cell is recycled.
     */
    override fun clear() {
        GlideApp.with(itemView.context)
            .clear(binding.imageViewLargeThumbnail)
    }
}
