package com.seltemex.picturekeeperlibrary.ui.photoTools.photoPicker

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.seltemex.picturekeeperlibrary.databinding.PhotoPickerAlbumItemBinding

/**
 * The album list of one picker tab (phone or drive). It reads [albums] as it is at each bind, so
 * the fragment fills the list and then calls notifyDataSetChanged.
 */
class PhotoPickerAlbumAdapter(
    private val albums: List<Album>,
    private val onClickListener: AlbumViewHolder.OnClickListener
) : RecyclerView.Adapter<AlbumViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumViewHolder {
        val binding = PhotoPickerAlbumItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return AlbumViewHolder(binding, onClickListener)
    }

    override fun getItemCount(): Int = albums.size

    override fun onBindViewHolder(holder: AlbumViewHolder, position: Int) {
        holder.bindAlbum(albums[position])
    }
}
