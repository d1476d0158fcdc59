/*
 * Holds the backup-options screen state for one Google account, which may be absent. At
 * construction it checks which OAuth scopes the account was granted and publishes Photos and Drive
 * connection flags, plus email and photo, through a StateFlow the UI collects. The nested Factory
 * exists because the model needs the account passed into its constructor. Each connection setter
 * writes the shared prefs flag first and then emits a new copy of the state, so prefs and
 * observers hold the same value.
 */
package com.seltemex.picturekeeperlibrary.ui.searchOptions

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Scope
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.googlePhotosScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class BackupOptionsViewModel(googleAccount: GoogleSignInAccount?) : ViewModel() {

    data class BackupOptionsState(
        var isConnectedToGooglePhotos: Boolean = false,
        var isConnectedToGoogleDrive: Boolean = false,
        var googleAccountEmail: String? = null,
        var googleAccountPhotoUri: Uri? = null,
    )

    private val _viewState = MutableStateFlow(BackupOptionsState())
    val viewState: StateFlow<BackupOptionsState> = _viewState.asStateFlow()

    class Factory(private val googleAccount: GoogleSignInAccount?) : ViewModelProvider.Factory {
        @Suppress("unchecked_cast")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // isAssignableFrom accepts a request for this class or any supertype of it; any other
            // class falls through to the exception.
            if (modelClass.isAssignableFrom(BackupOptionsViewModel::class.java)) {
                return BackupOptionsViewModel(googleAccount) as T
            }
            throw IllegalArgumentException("Unable to construct viewModel")
        }
    }

    /**
     * With a null account both flags become false and email and photo become null, and those false
     * flags are also written to prefs, replacing any earlier enabled value.
     */
    init {
        val isGooglePhotosConnected : Boolean = (googleAccount != null) &&
                googleAccount.grantedScopes.contains(Scope(googlePhotosScope))
        val isGoogleDriveConnected : Boolean = (googleAccount != null) &&
                googleAccount.grantedScopes.contains(Scope("https://www.googleapis.com/auth/drive"))
        setConnectedToGooglePhotos(isGooglePhotosConnected)
        setConnectedToGoogleDrive(isGoogleDriveConnected)
        setGoogleAccountEmailAndPhoto(googleAccount?.email, googleAccount?.photoUrl)
    }

    fun setConnectedToGooglePhotos(newIsConnectedValue: Boolean) {
        prefs.isGooglePhotosBackupEnabled = newIsConnectedValue
        // update applies the copy atomically and reruns the lambda if another update raced it, so
        // concurrent setters don't lose each other's fields.
        _viewState.update { currentState ->
            currentState.copy(isConnectedToGooglePhotos = newIsConnectedValue)
        }
    }

    fun setConnectedToGoogleDrive(newIsConnectedValue: Boolean) {
        prefs.isGoogleDriveBackupEnabled = newIsConnectedValue
        _viewState.update { currentState ->
            currentState.copy(isConnectedToGoogleDrive = newIsConnectedValue)
        }
    }

    fun setGoogleAccountEmailAndPhoto(email: String?, photoUri: Uri?) {
        _viewState.update { currentState ->
            currentState.copy(googleAccountEmail = email, googleAccountPhotoUri = photoUri)
        }
    }
}
