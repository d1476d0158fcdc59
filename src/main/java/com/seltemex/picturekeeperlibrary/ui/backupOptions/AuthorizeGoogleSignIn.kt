package com.seltemex.picturekeeperlibrary.ui.backupOptions

import com.google.android.gms.auth.api.identity.AuthorizationResult
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage

/**
 * Continues with the access token of an authorization result for a user who is still signed in.
 */
internal suspend fun BackupOptionsBottomSheet.authorizeGoogleSignIn(
    authorizationResult: AuthorizationResult,
) {
    logMessage("User is still signed into Google account.")
    val accessToken = authorizationResult.accessToken!!
    // Same continuation as the result-launcher path, so both sign-in routes end in the same
    // user-info fetch and navigation.
    fetchUserInfoAndNavigateToGooglePhotosPicker(accessToken)
}
