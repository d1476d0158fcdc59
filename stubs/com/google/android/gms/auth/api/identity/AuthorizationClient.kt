/*
 * Stands in for play-services-auth's AuthorizationClient (see Identity.kt): the three calls the
 * app makes, answered by com.seltemex.stubs.google.GoogleAccountStandIn.
 */
package com.google.android.gms.auth.api.identity

import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task

interface AuthorizationClient {

    /**
     * Grants the requested scopes at once when the account already did so (the result carries
     * the access token), else answers with a result whose pendingIntent opens the consent screen.
     */
    fun authorize(authorizationRequest: AuthorizationRequest): Task<AuthorizationResult>

    /** Reads what the consent screen returned; throws ApiException when consent was not given. */
    @Throws(ApiException::class)
    fun getAuthorizationResultFromIntent(intent: Intent?): AuthorizationResult

    /** Withdraws the granted access; the access token stops working. */
    fun revokeAccess(revokeAccessRequest: RevokeAccessRequest): Task<Void>
}
