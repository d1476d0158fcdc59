package com.seltemex.picturekeeperlibrary.ui.drivePermissions

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Represents generic list item view holders that display the permission items in
 * the `RecyclerView`.
 */
abstract class PermissionItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Called with the adapter position; each subclass fills its views for that item.
     */
    internal abstract fun bind(position: Int)
}
