package com.seltemex.picturekeeperlibrary.ui.photoTools.photoPicker

import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.PhotoPickerAlbumItemBinding
import com.seltemex.picturekeeperlibrary.utils.trivial.GlideApp

/**
 * One album row of the photo picker: the album's newest photo, its name and how many photos it
 * holds. A tap hands the album to the listener.
 */
class AlbumViewHolder(
    private val binding: PhotoPickerAlbumItemBinding,
    private val onClickListener: OnClickListener
) : RecyclerView.ViewHolder(binding.root) {

    fun bindAlbum(album: Album) {
        binding.textViewAlbumName.text = album.name
        binding.textViewAlbumPhotoCount.text = itemView.resources.getQuantityString(
            R.plurals.photo_picker_album_photo_count, album.photos.size, album.photos.size
        )

        GlideApp.with(itemView.context)
            .asBitmap()
            .load(album.newestPhoto.uriString)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .centerCrop()
            .placeholder(R.drawable.loading_animation)
            .error(R.drawable.placeholder_error_icon)
            .into(binding.imageViewAlbumThumbnail)

        // Replaced on every bind, so the click reports the album this row shows now.
        itemView.setOnClickListener { onClickListener.onClick(album) }
    }

    /**
     * Wraps a lambda that receives the album the user tapped.
     */
    class OnClickListener(val clickListener: (album: Album) -> Unit) {
        fun onClick(album: Album) = clickListener(album)
    }
}
