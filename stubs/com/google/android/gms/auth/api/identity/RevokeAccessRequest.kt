/*
 * Stands in for play-services-auth's RevokeAccessRequest (see Identity.kt). The app builds it
 * without naming an account or scopes, so revoking withdraws all the configured account granted.
 */
package com.google.android.gms.auth.api.identity

class RevokeAccessRequest private constructor() {

    class Builder {
        fun build(): RevokeAccessRequest = RevokeAccessRequest()
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
