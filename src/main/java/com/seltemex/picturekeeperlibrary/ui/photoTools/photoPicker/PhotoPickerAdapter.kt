package com.seltemex.picturekeeperlibrary.ui.photoTools.photoPicker

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.seltemex.picturekeeperlibrary.R

/**
 * The photo grid of one album: square thumbnails, in the order of [photos]. A tap hands the
 * photo to [onClick].
 */
class PhotoPickerAdapter(
    private val photos: List<AlbumPhoto>,
    private val onClick: (AlbumPhoto) -> Unit
) : RecyclerView.Adapter<PhotoPickerHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoPickerHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.photo_picker_photo_item, parent, false)
        return PhotoPickerHolder(view, onClick)
    }

    override fun getItemCount(): Int = photos.size

    override fun onBindViewHolder(holder: PhotoPickerHolder, position: Int) {
        holder.bindPhoto(photos[position])
    }
}
