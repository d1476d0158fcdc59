package com.seltemex.picturekeeperlibrary.ui.backupOptions

import androidx.activity.result.ActivityResult
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.auth.api.identity.Identity

/**
 * Reads the authorization result returned to the result launcher and continues with its access token.
 */
internal suspend fun BackupOptionsBottomSheet.authorizeGoogleSignInResult(
    currentActivity: FragmentActivity,
    result: ActivityResult,
) {
    // The launcher's raw intent is turned back into an AuthorizationResult; the client throws
    // ApiException when the intent carries a failure.
    val authorizationResult = Identity.getAuthorizationClient(currentActivity)
        .getAuthorizationResultFromIntent(result.data)
    val accessToken = authorizationResult.accessToken!!
    fetchUserInfoAndNavigateToGooglePhotosPicker(accessToken)
}
