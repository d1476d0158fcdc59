/*
 * Copies one view state onto the sheet's views: the connection flag picks which layout shows, and
 * the account email and photo fill the account row.
 */
package com.seltemex.picturekeeperlibrary.ui.backupOptions

import androidx.core.view.isVisible
import com.bumptech.glide.request.RequestOptions
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.utils.trivial.GlideApp

internal fun BackupOptionsBottomSheet.applyViewState(state: BackupOptionsViewModel.BackupOptionsState) {

    // Toggled as opposites, so exactly one of the two layouts is visible.
    binding.linearLayoutGooglePhotosBackupOptions.isVisible = state.isConnectedToGooglePhotos
    binding.constraintLayoutConnectToGooglePhotos.isVisible = !state.isConnectedToGooglePhotos

    binding.textViewGoogleServicesUserEmail.text = resources.getString(
        R.string.search_options_connected_google_photos_email, state.googleAccountEmail
    )
    // A null photo URI loads the default account icon; failures show it too.
    GlideApp.with(requireActivity())
        .load(state.googleAccountPhotoUri ?: R.drawable.ic_account_circle_48dp)
        .fitCenter()
        .apply(
            RequestOptions()
                .placeholder(R.drawable.loading_animation)
                .error(R.drawable.ic_account_circle_48dp)
        )
        .into(binding.imageViewGoogleServicesPhoto)
}
