/*
 * Applies each backup-options state emitted by the view model to the sheet's views. Exactly one of
 * the Google Photos settings section and the connect section is shown. The account email is
 * formatted into a string resource, and Glide loads the account photo.
 */
package com.seltemex.picturekeeperlibrary.ui.backupOptions

import android.view.View

import com.bumptech.glide.request.RequestOptions
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.utils.trivial.GlideApp

import kotlinx.coroutines.flow.FlowCollector

internal class ViewStateCollector(private val sheet: BackupOptionsBottomSheet) : FlowCollector<BackupOptionsViewModel.BackupOptionsState> {

    /**
     * Every emission rewrites all of these views, so the UI reflects only the latest state.
     * requireActivity throws if the sheet is detached when a state arrives.
     */
    override suspend fun emit(value: BackupOptionsViewModel.BackupOptionsState) {
        val state = value

        //show google photos storage settings if connected
        sheet.binding.linearLayoutGooglePhotosBackupOptions.visibility =
            if (state.isConnectedToGooglePhotos) View.VISIBLE else View.GONE

        //show connect to google photos settings if not connected
        sheet.binding.constraintLayoutConnectToGooglePhotos.visibility =
            if (state.isConnectedToGooglePhotos) View.GONE else View.VISIBLE

        // Set the user e-mail
        sheet.binding.textViewGoogleServicesUserEmail.text = sheet.resources.getString(
            R.string.search_options_connected_google_photos_email,
            state.googleAccountEmail
        )

        // Set the service user photo
        val imageView = sheet.binding.imageViewGoogleServicesPhoto
        val placeholderImage = R.drawable.loading_animation
        val errorImage = R.drawable.ic_account_circle_48dp
        // With no photo URI, the error drawable itself is loaded, so the account-circle icon shows
        // in place of a photo.
        val requestOptions = RequestOptions()
            .placeholder(placeholderImage)
            .error(errorImage)

        //load the image into the view (if any)
        GlideApp.with(sheet.requireActivity())
            .load(state.googleAccountPhotoUri ?: errorImage)
            .fitCenter()
            .apply(requestOptions)
            .into(imageView)
    }

}
