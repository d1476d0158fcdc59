package com.seltemex.picturekeeperlibrary.ui.immich

import android.net.Uri
import com.seltemex.picturekeeperlibrary.ui.prefs
import java.net.URL

/**
 * The web view signs in to the production server through the session cookies it sets
 * (ImmichWebViewFragment.setImmichCookies). Any other server gets the user's Immich session token
 * in the page URL instead, as the "sessionToken" query parameter. Without a stored token the URL is
 * returned unchanged, and the server shows its sign-in page.
 */
fun fetchImmichUrlWithSessionToken(url: URL): URL {
    val immichUserAccessToken = prefs.immichUserAccessToken ?: return url
    val urlWithSessionToken = Uri.parse(url.toString())
        .buildUpon()
        .appendQueryParameter("sessionToken", immichUserAccessToken)
        .build()
    return URL(urlWithSessionToken.toString())
}
