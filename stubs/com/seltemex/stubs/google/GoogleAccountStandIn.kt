/*
 * Stand-in for the Google account on the phone and for Google's authorization service, which
 * can't be reached from here (on a phone, Google Play services shows Google's consent screen and
 * hands out OAuth access tokens). It backs the stand-in of play-services-auth's Identity /
 * AuthorizationClient (stubs/com/google/android/gms/auth/api/identity) and is read by
 * GooglePhotosPickerStandIn, which accepts exactly the access token handed out here and answers
 * the userinfo request with this account's e-mail and picture.
 *
 * By default the account has granted access before, so authorize() answers at once with the
 * token. With [hasGrantedAccess] false, authorize() answers with a consent pendingIntent instead;
 * the consent screen is the test's part: it returns [consentResultIntent] to the app, as the
 * screen would when the user taps Allow (or Cancel).
 */
package com.seltemex.stubs.google

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.identity.AuthorizationClient
import com.google.android.gms.auth.api.identity.AuthorizationRequest
import com.google.android.gms.auth.api.identity.AuthorizationResult
import com.google.android.gms.auth.api.identity.RevokeAccessRequest
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.security.SecureRandom
import java.util.Collections

object GoogleAccountStandIn {

    // Declared first: the token below is made while the object is initialized.
    private val random = SecureRandom()

    /** The action of the consent screen's intent, which the pendingIntent of a result opens. */
    const val ACTION_CONSENT = "com.seltemex.stubs.google.action.CONSENT"

    /** The extra of [consentResultIntent] telling whether the user allowed access. */
    const val EXTRA_ACCESS_GRANTED = "com.seltemex.stubs.google.extra.ACCESS_GRANTED"

    /** The account's e-mail, which userinfo reports. */
    @Volatile var email: String = "photos.user@example.com"

    /**
     * The account's picture URL, which userinfo reports; null reports the picture the Photos
     * Picker stand-in serves itself.
     */
    @Volatile var pictureUrl: String? = null

    /** Whether the account has granted the app access; revokeAccess clears it. */
    @Volatile var hasGrantedAccess: Boolean = true

    /** The access token currently valid; a new one is made each time access is granted again. */
    @Volatile var accessToken: String = newToken()
        private set

    /** When set, authorize() fails with it, as it does on a phone without Google Play services. */
    @Volatile var authorizationFailure: Exception? = null

    private val _grantedScopes = Collections.synchronizedSet(LinkedHashSet<String>())

    /** The scopes the app was granted (the URIs of the Scopes it asked for). */
    val grantedScopes: Set<String> get() = synchronized(_grantedScopes) { _grantedScopes.toSet() }

    /** How many times authorize() and revokeAccess() were called, for tests. */
    @Volatile var authorizeCount: Int = 0
        private set
    @Volatile var revokeCount: Int = 0
        private set

    /** What the consent screen returns to the app when the user allows (or cancels). */
    fun consentResultIntent(granted: Boolean = true): Intent =
        Intent(ACTION_CONSENT).putExtra(EXTRA_ACCESS_GRANTED, granted)

    /** Back to a fresh account that has granted access, with a new token; for tests. */
    fun reset() {
        email = "photos.user@example.com"
        pictureUrl = null
        hasGrantedAccess = true
        authorizationFailure = null
        accessToken = newToken()
        _grantedScopes.clear()
        authorizeCount = 0
        revokeCount = 0
    }

    /** Withdraws the access, as revoking it in the Google account does: the token stops working. */
    fun revokeAccess() {
        hasGrantedAccess = false
        _grantedScopes.clear()
        accessToken = newToken()
        revokeCount++
    }

    internal fun authorizationClient(context: Context): AuthorizationClient = StandInClient(context.applicationContext)

    /**
     * The scopes of the last request that still waits for consent; kept here, as each
     * Identity.getAuthorizationClient call makes a new client and the result comes back to another.
     */
    @Volatile private var pendingScopes: List<String> = emptyList()

    private class StandInClient(private val context: Context) : AuthorizationClient {

        override fun authorize(authorizationRequest: AuthorizationRequest): Task<AuthorizationResult> {
            authorizeCount++
            authorizationFailure?.let { return Tasks.forException(it) }
            val scopes = authorizationRequest.requestedScopes.map { it.scopeUri }
            if (hasGrantedAccess) {
                // The account allowed the app before, so the scopes are granted without asking.
                _grantedScopes.addAll(scopes)
                return Tasks.forResult(AuthorizationResult(accessToken, null))
            }
            pendingScopes = scopes
            val consentIntent = Intent(ACTION_CONSENT).setPackage(context.packageName)
            val pendingIntent = PendingIntent.getActivity(context, 0, consentIntent, PendingIntent.FLAG_IMMUTABLE)
            return Tasks.forResult(AuthorizationResult(null, pendingIntent))
        }

        override fun getAuthorizationResultFromIntent(intent: Intent?): AuthorizationResult {
            if (intent == null || !intent.getBooleanExtra(EXTRA_ACCESS_GRANTED, false)) {
                throw ApiException(Status(CommonStatusCodes.CANCELED, "The user did not grant access"))
            }
            hasGrantedAccess = true
            accessToken = newToken()
            _grantedScopes.addAll(pendingScopes)
            return AuthorizationResult(accessToken, null)
        }

        override fun revokeAccess(revokeAccessRequest: RevokeAccessRequest): Task<Void> {
            revokeAccess()
            return Tasks.forResult(null)
        }
    }

    private fun newToken(): String =
        "standin-" + ByteArray(24).also(random::nextBytes).joinToString("") { "%02x".format(it) }
}
