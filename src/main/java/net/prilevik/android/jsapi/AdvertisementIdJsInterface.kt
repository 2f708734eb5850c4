/*
 * Hands the device advertising ID to page JavaScript through a synchronous bridge call, returning
 * null whenever the Play services lookup throws.
 */
package net.prilevik.android.jsapi

import android.app.Activity
import android.util.Log
import android.webkit.JavascriptInterface
import com.google.android.gms.ads.identifier.AdvertisingIdClient

class AdvertisementIdJsInterface(private val activity: Activity) {
    companion object {
        private const val TAG = "AdIdJsInterface"
    }

    @JavascriptInterface
    fun advertisementId(): String? {
        Log.d(TAG, "Advertisement ID requested by NMMS frontend")

        return try {
            // This call blocks, and it runs on the bridge thread, not the UI thread.
            val id = AdvertisingIdClient.getAdvertisingIdInfo(activity.applicationContext).id
            Log.d(TAG, "Advertisement ID: $id")
            id
        } catch (e: Exception) {
            Log.d(TAG, "Advertisement ID undefined")
            null
        }
    }
}
