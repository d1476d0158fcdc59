/*
 * Builds the Google sign-in client and the OAuth2 credential for Google APIs from two flags, one
 * for the Photos scope and one for the Drive scope. Both functions take their scope list from
 * getRequiredGoogleServiceScopes, so the same flags keep the consent asked at sign-in in line with
 * the scopes the credential requests tokens for.
 */
package com.seltemex.picturekeeperlibrary.utils.googleServices

import android.app.Activity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.utils.googlePhotosScope

fun getGoogleSignInClient(activity: Activity, needsPhotosScope: Boolean, needsDriveScope: Boolean): GoogleSignInClient {

    val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        .requestEmail()

    val scopes = getRequiredGoogleServiceScopes(
        needsPhotosScope = needsPhotosScope,
        needsDriveScope = needsDriveScope
    )

    // getRequiredGoogleServiceScopes returns at most two scopes, so these branches cover every
    // size; with both flags false the call throws before any client is built.
    when (scopes.size) {
        0 -> throw RuntimeException("Attempting to use Google Sign-In without requesting any Scopes.")
        1 -> gso.requestScopes(scopes[0])
        2 -> gso.requestScopes(scopes[0], scopes[1])
    }

    return GoogleSignIn.getClient(activity, gso.build())
}

fun getGoogleAccountCredential(
    googleSignInAccount: GoogleSignInAccount,
    needsPhotosScope: Boolean,
    needsDriveScope: Boolean
): GoogleAccountCredential {
    // Scopes are passed as their URI strings, in the same order as at sign-in: Photos first, then
    // Drive.
    val scopes = getRequiredGoogleServiceScopes(
        needsPhotosScope = needsPhotosScope,
        needsDriveScope = needsDriveScope
    ).map { scope -> scope.scopeUri }

    return GoogleAccountCredential
        .usingOAuth2(
            App.appContext,
            scopes
        ).apply {
            selectedAccount = googleSignInAccount.account
        }
}

fun getRequiredGoogleServiceScopes(needsPhotosScope: Boolean, needsDriveScope: Boolean): List<Scope> {
    return mutableListOf<Scope>().also { list ->
        if (needsPhotosScope)  list.add(Scope(googlePhotosScope))
        if (needsDriveScope)   list.add(Scope("https://www.googleapis.com/auth/drive"))
    }
}
