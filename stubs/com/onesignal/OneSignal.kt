/*
 * Stand-in for the OneSignal push SDK, whose service can't be had here (and whose callers use
 * members of two major versions at once). Only the members the app calls: the permission prompt
 * is answered by the system, tags are kept in memory, and a notification addressed to this device
 * is posted locally through the NotificationManager.
 */
package com.onesignal

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.ui.App
import org.json.JSONObject

object OneSignal {

    /** The user's tags, as the push service would hold them. */
    val user = User()

    class User {
        val tags = mutableMapOf<String, String>()

        fun addTag(key: String, value: String) {
            tags[key] = value
        }
    }

    /** Push permission is asked for by the app's own screens; nothing to prompt here. */
    fun promptForPushNotifications() {
    }

    /** Posts the English "contents" of [notification] on this device. */
    fun postNotification(notification: JSONObject, handler: Any?) {
        val context = App.appContext
        val text = notification.optJSONObject("contents")?.optString("en").orEmpty()
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "Messages", NotificationManager.IMPORTANCE_DEFAULT))
        manager.notify(
            text.hashCode(),
            NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .build()
        )
    }

    private const val CHANNEL_ID = "onesignal_messages"
}
