package com.seltemex.picturekeeperlibrary.ui.backupOptions

import android.net.Uri
import androidx.core.net.toUri
import androidx.lifecycle.ViewModel
import com.seltemex.picturekeeperlibrary.ui.prefs
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * State holder for [BackupOptionsBottomSheet]; owns backup-related view state with prefs-backed
 * defaults.
 */
class BackupOptionsViewModel : ViewModel() {

    /**
     * Defaults are read from prefs whenever an argument is omitted; empty saved strings become
     * null, so the view shows the default icon.
     */
    data class BackupOptionsState(
        var isConnectedToGooglePhotos: Boolean = prefs.isConnectedToGooglePhotos,
        var googleAccountEmail: String? = prefs.lastGoogleAccountEmailUsed.ifEmpty { null },
        var googleAccountPhotoUri: Uri? =
            prefs.lastGoogleProfilePictureUrlUsed.ifEmpty { null }?.toUri()
    )

    private val _viewState = MutableStateFlow(BackupOptionsState())
    val viewState: StateFlow<BackupOptionsState> = _viewState.asStateFlow()

    /**
     * Re-applies the prefs-derived values through the setters; the connection flag is written back
     * to prefs unchanged and the state stays the same.
     */
    init {
        setConnectedToGooglePhotos(viewState.value.isConnectedToGooglePhotos)
        setGoogleAccountEmailAndPhoto(viewState.value.googleAccountEmail, viewState.value.googleAccountPhotoUri)
    }

    /**
     * Applies every view state to [sheet]'s views until the calling coroutine is cancelled. The
     * sheet calls it inside repeatOnLifecycle(STARTED), so the views follow the state only while
     * the sheet is visible, and catch up with the latest state each time it becomes visible again.
     */
    suspend fun observeWhileStarted(sheet: BackupOptionsBottomSheet) {
        CollectViewStateBlock(sheet)()
    }

    /**
     * Persists the Google Photos connection state in the preferences, then updates the view state.
     */
    fun setConnectedToGooglePhotos(newIsConnectedValue: Boolean) {
        // Prefs are written before the flow updates, so a collector reacting to the new state
        // reads the matching saved value.
        prefs.isConnectedToGooglePhotos = newIsConnectedValue
        _viewState.update { it.copy(isConnectedToGooglePhotos = newIsConnectedValue) }
    }

    /**
     * Publishes the provided Google account email and photo URI to the view state.
     *
     * @param email The Google account email to display.
     * @param photoUri The URI of the profile photo, or `null` to show the default account icon.
     */
    fun setGoogleAccountEmailAndPhoto(email: String?, photoUri: Uri?) {
        // Only view state changes here; unlike the connection flag, email and photo are not saved
        // to prefs.
        _viewState.update { it.copy(googleAccountEmail = email, googleAccountPhotoUri = photoUri) }
    }
}
