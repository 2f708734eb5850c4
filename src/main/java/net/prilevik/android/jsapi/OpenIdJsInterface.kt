/*
 * Lets page JavaScript start the Google OpenID login; the bridge method only logs and hands off to
 * MainActivity.showGoogleOpenIdLogin.
 */
package net.prilevik.android.jsapi

import android.util.Log
import android.webkit.JavascriptInterface
import net.prilevik.android.MainActivity

class OpenIdJsInterface(private val activity: MainActivity) {
    companion object {
        private const val TAG = "OpenIdJsInterface"
    }

    @JavascriptInterface
    fun showOpenIDLogin() {
        Log.d(TAG, "OpenID Google SignIn request")
        activity.showGoogleOpenIdLogin()
    }
}
