/*
 * Shows a list of photo files as square thumbnails in a RecyclerView and outlines the one at
 * currentlySelectedIndex with a rounded light-blue border. The adapter inflates each row from its
 * view binding, then gives the holder a file and whether that row is the selected one. The holder
 * loads the image with Glide and passes taps back through the shared OnClickListener with the file
 * and the row's adapter position.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools.camera.scanner.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.ScannerPhotoFileRecyclerViewItemBinding
import com.seltemex.picturekeeperlibrary.utils.trivial.GlideApp

import java.io.File

class PhotoSelectorAdapter(
    private val photoFiles: List<File>,
    private val onClickListener: PhotoFileViewHolder.OnClickListener
    ) : RecyclerView.Adapter<PhotoSelectorAdapter.PhotoFileViewHolder>(){

    /**
     * Checked against each position only at bind time, so rows already on screen keep their old
     * border until they are rebound. The default of 0 highlights the first file.
     */
    var currentlySelectedIndex: Int = 0      // The file we are viewing

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): PhotoFileViewHolder {
        // attachToParent is false because RecyclerView adds the row view itself.
        val binding = ScannerPhotoFileRecyclerViewItemBinding.inflate(
            LayoutInflater.from(viewGroup.context), viewGroup, false)
        return PhotoFileViewHolder(binding.root, onClickListener)
    }

    override fun getItemCount(): Int = photoFiles.size

    override fun onBindViewHolder(photoFileViewHolder: PhotoFileViewHolder, position: Int) {
        val photoFile = photoFiles[position]
        photoFileViewHolder.bindPhotoFile(photoFile, position == currentlySelectedIndex)
    }

    class PhotoFileViewHolder(val view: View, private val onClickListener: OnClickListener) : RecyclerView.ViewHolder(view) {

        private var photoFile: File? = null

        private val imageViewPhotoFile: ImageView = view.findViewById(R.id.imageView_photo_file)
        private val constraintLayoutRootView: ConstraintLayout = view.findViewById(R.id.constraintLayout_root_view)

        fun bindPhotoFile(photoFile: File, isSelected: Boolean) {

            this.photoFile = photoFile

            // Both branches assign the background because holders are recycled: without the null
            // branch, a reused row could keep an earlier row's selected border.
            constraintLayoutRootView.background = if (isSelected) {
                AppCompatResources.getDrawable(view.context, R.drawable.rounded_border_light_blue)
            } else {
                null
            }

            GlideApp
                .with(view.context)
                .asBitmap()
                .load(photoFile)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .centerCrop()
                .placeholder(R.drawable.loading_animation)
                .error(R.drawable.placeholder_error_icon)
                .into(imageViewPhotoFile)

            // Replaced on every bind. absoluteAdapterPosition is read when the tap happens, not at
            // bind time, and is RecyclerView.NO_POSITION (-1) if the row is no longer in the
            // adapter.
            view.setOnClickListener {
                onClickListener.onClick(photoFile, absoluteAdapterPosition)
            }

        }

        class OnClickListener(val clickListener: (photoFile: File, index: Int) -> Unit) {
            fun onClick(photoFile: File, index: Int) = clickListener(photoFile, index)
        }

    }

}
