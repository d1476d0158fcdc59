/*
 * Receives Firebase Cloud Messaging events and only logs them: a failed token fetch when an
 * instance is created, and the data payload of each incoming message.
 */
package com.seltemex.picturekeeperlibrary.ui

import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage

class PkcFirebaseMessagingService : FirebaseMessagingService() {
    init {
        // The token is requested once per service instance; only a failure is logged, and the
        // fetched token itself is not kept.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                logMessage(
                    "Fetching FCM registration token failed with error: ${task.exception}"
                )
            }
        }
    }

    override fun onNewToken(token: String) {
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        logMessage("Message received: ${message.data}")
    }

}
