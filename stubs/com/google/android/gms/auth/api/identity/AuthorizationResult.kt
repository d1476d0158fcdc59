/*
 * Stands in for play-services-auth's AuthorizationResult (see Identity.kt): either the granted
 * access token, or the consent screen still to be shown.
 */
package com.google.android.gms.auth.api.identity

import android.app.PendingIntent

class AuthorizationResult(
    /** The OAuth access token; null while consent is still needed. */
    val accessToken: String?,
    /** Opens the consent screen; null when access was granted already. */
    val pendingIntent: PendingIntent?
) {
    /** True when the user must still see the consent screen (launch [pendingIntent]). */
    fun hasResolution(): Boolean = pendingIntent != null
}
