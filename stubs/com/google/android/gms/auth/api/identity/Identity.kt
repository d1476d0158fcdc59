/*
 * Stands in for com.google.android.gms.auth.api.identity.Identity of play-services-auth (Google
 * Identity Services), which can't be reached from here: the real client asks Google Play services
 * on the phone, which shows Google's consent screen and hands back an OAuth access token. This one
 * answers for the account that com.seltemex.stubs.google.GoogleAccountStandIn configures, with the
 * access token that the Photos Picker stand-in accepts. Only the members the app calls are here.
 */
package com.google.android.gms.auth.api.identity

import android.content.Context
import com.seltemex.stubs.google.GoogleAccountStandIn

object Identity {

    /** The same client for any activity or context; the state lives in GoogleAccountStandIn. */
    @JvmStatic
    fun getAuthorizationClient(context: Context): AuthorizationClient =
        GoogleAccountStandIn.authorizationClient(context)
}
