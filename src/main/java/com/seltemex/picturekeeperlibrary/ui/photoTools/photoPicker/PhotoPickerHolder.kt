/*
 * Binds album photos to grid cells and turns cell clicks into calls of the adapter's lambda.
 * bindPhoto must run before any click, because onClick reads the stored photo with !! and throws
 * if none has been bound.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools.photoPicker

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.utils.trivial.GlideApp

/*
Shows the thumbnail of an album photo and reports clicks on it
 */
class PhotoPickerHolder(
    val view: View, private val photoSelectedLambda: (AlbumPhoto) -> Any
) : RecyclerView.ViewHolder(view), View.OnClickListener {

    /**
     * Replaced on every bind, so a recycled holder reports the photo it currently shows.
     */
    private var albumPhoto: AlbumPhoto? = null

    private val imageThumbnailImageView: ImageView = view.findViewById(R.id.imageView_image_thumbnail)

    init {
        view.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        photoSelectedLambda(albumPhoto!!)
    }

    fun bindPhoto(albumPhoto: AlbumPhoto) {
        this.albumPhoto = albumPhoto

        // Glide caches the image on disk and crops it to fill the view. It shows the loading
        // animation until the bitmap arrives and the error icon if loading fails.
        GlideApp.with(itemView.context)
            .asBitmap()
            .load(albumPhoto.uriString)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .centerCrop()
            .placeholder(R.drawable.loading_animation)
            .error(R.drawable.placeholder_error_icon)
            .into(imageThumbnailImageView)
    }


}
