/*
 * Saves each new Firebase messaging token to the tempStorage preferences under fcmToken, the same
 * slot that FcmJsInterface reads and overwrites. apply writes to disk asynchronously but updates
 * the in-memory value at once.
 */
package net.prilevik.android.notifications

import android.content.Context
import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService

class GfFirebaseMessagingService : FirebaseMessagingService() {
    companion object {
        private const val TAG = "GfFirebaseMsgService"
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.d(TAG, "FCM token has changed since last start")

        getSharedPreferences("tempStorage", Context.MODE_PRIVATE)
            .edit().putString("fcmToken", token).apply()
    }
}
