/*
 * Shows a RecyclerView with a fixed number of permission instructions. Position 0 shows the top
 * instructions block, which gets the help and video-tutorial callbacks passed to the constructor,
 * and every later position shows a step. No data list is kept here: each holder binds itself from
 * its adapter position alone.
 */
package com.seltemex.picturekeeperlibrary.ui.drivePermissions

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.PermissionStepsItemLayoutBinding
import com.seltemex.picturekeeperlibrary.databinding.PermissionStepsTopInstructionsItemLayoutBinding
import com.seltemex.picturekeeperlibrary.utils.isAnyUbModule

class PermissionStepsAdapter(private val helpClickLambda: () -> Unit, private val videoTutorialClickLambda: () -> Unit) :
    RecyclerView.Adapter<PermissionItemViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PermissionItemViewHolder {
        // getItemViewType returns a layout resource id as the view type, so comparing against that
        // id picks which binding and holder to create.
        val viewHolder: PermissionItemViewHolder = if (viewType == R.layout.permission_steps_top_instructions_item_layout) {
            val binding =
                PermissionStepsTopInstructionsItemLayoutBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            TopInstructionsHolder(binding, helpClickLambda, videoTutorialClickLambda)
        } else {
            val binding = PermissionStepsItemLayoutBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            StepViewHolder(binding)
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: PermissionItemViewHolder, position: Int) {
        // Only the position is passed, so whatever a step shows depends on its holder's bind.
        holder.bind(position)
    }

    override fun getItemViewType(position: Int): Int {
        // The first item holds the top instructions, the rest are steps
        return if (position == 0) {
            R.layout.permission_steps_top_instructions_item_layout
        } else {
            R.layout.permission_steps_item_layout
        }
    }

    override fun getItemCount(): Int {
        // The count includes the instructions row: with isAnyUbModule() true there are 5 rows
        // (steps at positions 1 to 4), otherwise 7 (steps at positions 1 to 6).
        return if (isAnyUbModule()) 5 else 7
    }

}
