package com.seltemex.stubs.crash

import cat.ereza.customactivityoncrash.CustomActivityOnCrash
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The crash library ends the process after showing its crash screen; under Robolectric that
 * process is the test run, so tests keep it alive. The crash screen still starts.
 */
@Implements(CustomActivityOnCrash::class)
class ShadowCustomActivityOnCrash {
    companion object {
        @JvmStatic
        @Implementation
        protected fun killCurrentProcess() {
        }
    }
}
