/*
 * Part of the Google sign-in stand-in (see stubs/com/seltemex/stubs/google/GoogleAccountStandIn),
 * for Robolectric only: whether the phone has Google Play services. On a phone,
 * GoogleApiAvailability asks the package manager for the Play services app and checks that Google
 * signed it, which no package installed under Robolectric can pass, so the app would always see
 * "Can't access Google Play Services". This shadow answers for a phone that has them, unless a
 * test sets [isAvailable] false. It is named in robolectric.properties, so it applies to every
 * test and to the start.
 */
package com.seltemex.stubs.google

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter

@Implements(value = GoogleApiAvailability::class, isInAndroidSdk = false)
class ShadowGoogleApiAvailability {

    @Implementation
    fun isGooglePlayServicesAvailable(context: Context): Int = result()

    @Implementation
    fun isGooglePlayServicesAvailable(context: Context, minApkVersion: Int): Int = result()

    companion object {
        /** Whether the phone has Google Play services, installed, enabled and up to date. */
        @JvmStatic
        @Volatile
        var isAvailable: Boolean = true

        private fun result(): Int = if (isAvailable) ConnectionResult.SUCCESS else ConnectionResult.SERVICE_MISSING

        @JvmStatic
        @Resetter
        fun reset() {
            isAvailable = true
        }
    }
}
