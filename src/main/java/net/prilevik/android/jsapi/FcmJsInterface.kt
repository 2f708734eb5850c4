/*
 * Gives page JavaScript access to the Firebase messaging token and to the app's notification
 * settings. The token is read from the tempStorage preferences, which GfFirebaseMessagingService
 * and removeFcmToken fill. removeFcmToken rotates the token asynchronously, so a fcmToken call
 * made right after it can still return the old value.
 */
package net.prilevik.android.jsapi

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.webkit.JavascriptInterface
import com.google.firebase.messaging.FirebaseMessaging

class FcmJsInterface(private val activity: Activity) {
    companion object {
        private const val TAG = "FcmJsInterface"
    }

    @JavascriptInterface
    fun fcmToken(): String? {
        Log.d(TAG, "FCM token requested by NMMS frontend")

        // Returns an empty string, not null, when no token has been stored yet.
        return activity.applicationContext.getSharedPreferences("tempStorage", Context.MODE_PRIVATE)
            .getString("fcmToken", "")
    }

    @JavascriptInterface
    fun removeFcmToken() {
        // The new token is fetched and saved only after deletion succeeds; if deletion fails,
        // nothing changes and the stored token stays.
        FirebaseMessaging.getInstance().deleteToken().addOnSuccessListener {
            FirebaseMessaging.getInstance().token.addOnSuccessListener { newToken ->
                Log.d(TAG, "old token removed, new token generated")
                activity.getSharedPreferences("tempStorage", Context.MODE_PRIVATE)
                    .edit().putString("fcmToken", newToken).apply()

            }
        }
    }

    @JavascriptInterface
    fun openNotificationSettings() {
        val intent = Intent()
        // Each branch aims at this package's notification settings, using the action and extras
        // that its API range understands.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //for Android 8.0 and above
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.applicationContext.packageName)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //for Android 5.0-7.1
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("app_package", activity.applicationContext.packageName)
            intent.putExtra("app_uid", activity.applicationContext.applicationInfo.uid)
        } else {
            //for Android 4.4 and below
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            // This fallback opens the general app details page, which the package: URI selects.
            intent.data = Uri.parse("package:" + activity.applicationContext.packageName)
        }
        activity.startActivity(intent)
    }
}
