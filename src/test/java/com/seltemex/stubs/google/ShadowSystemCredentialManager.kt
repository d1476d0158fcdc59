/*
 * Part of the Google sign-in stand-in (see stubs/com/seltemex/stubs/google/GoogleAccountStandIn),
 * for Robolectric only: the phone's credential service, which androidx.credentials' CredentialManager
 * uses on Android 14 and later. Robolectric has the framework's CredentialManager but no service
 * behind it, so a request is never answered and the app's "Disconnect from Google Photos" would
 * wait forever for the stored sign-in to be cleared. This shadow clears it at once, as the service
 * does when it has nothing to keep. It is named in robolectric.properties, so it applies to every
 * test and to the start.
 */
package com.seltemex.stubs.google

import android.credentials.ClearCredentialStateException
import android.credentials.ClearCredentialStateRequest
import android.credentials.CredentialManager
import android.os.Build
import android.os.CancellationSignal
import android.os.OutcomeReceiver
import java.util.concurrent.Executor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter

@Implements(value = CredentialManager::class, minSdk = Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
class ShadowSystemCredentialManager {

    @Implementation
    protected fun clearCredentialState(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: OutcomeReceiver<Void, ClearCredentialStateException>
    ) {
        clearCount++
        executor.execute { callback.onResult(null) }
    }

    companion object {
        /** How many times the app asked to clear the stored sign-in, for tests. */
        @JvmStatic
        @Volatile
        var clearCount: Int = 0
            private set

        @JvmStatic
        @Resetter
        fun reset() {
            clearCount = 0
        }
    }
}
