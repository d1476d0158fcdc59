/*
 * Stands in for play-services-auth's AuthorizationRequest (see Identity.kt): the scopes asked for.
 */
package com.google.android.gms.auth.api.identity

import com.google.android.gms.common.api.Scope

class AuthorizationRequest private constructor(
    /** The OAuth scopes the app asks the user to grant. */
    val requestedScopes: List<Scope>
) {

    class Builder {
        private var requestedScopes: List<Scope> = emptyList()

        fun setRequestedScopes(requestedScopes: List<Scope>): Builder = apply {
            this.requestedScopes = requestedScopes.toList()
        }

        fun build(): AuthorizationRequest = AuthorizationRequest(requestedScopes)
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
