/*
 * Loads the site's start page in a WebView with JavaScript and DOM storage on, hands page events
 * to the two wrapper clients, and exposes three bridge objects to page scripts. Each client and
 * bridge is given the activity itself and can reach back through its public members. Two kinds of
 * activity result come back through onActivityResult, told apart by request code. A file chooser's
 * picked Uris go to the pending uploadMessage callback. A Google sign-in's ID token is passed to
 * the page by calling its onGoogleOpenIdLogin function.
 */
package net.prilevik.android

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import net.prilevik.android.jsapi.AdvertisementIdJsInterface
import net.prilevik.android.jsapi.FcmJsInterface
import net.prilevik.android.jsapi.OpenIdJsInterface
import net.prilevik.android.notifications.NotificationsSettings

/**
 * Shows the site in a WebView and joins the clients, the JavaScript bridges and the notification
 * channels.
 */
class MainActivity : Activity() {
    companion object {
        private const val START_URL = "https://www.prilevik.net/"
        // WrapperChromeClient starts the file chooser with this request code.
        const val FILE_CHOOSER_REQUEST = 100
        /**
         * Lets onActivityResult tell a sign-in result from a file chooser's, so the two request
         * codes must differ.
         */
        private const val GOOGLE_SIGN_IN_REQUEST = 101
    }

    /**
     * Public, and never read in this class; the tests expect links to any other host to open
     * outside the WebView.
     */
    val allowedHosts = listOf("www.prilevik.net")
    /**
     * The chooser callback waiting for a result; it is answered once in onActivityResult and then
     * cleared, so a later result finds null and the safe call does nothing.
     */
    var uploadMessage: ValueCallback<Array<Uri>>? = null
    /**
     * Starts false; the tests expect it to be true once a page has finished loading.
     */
    var isInitialWebViewLoaded = false

    private lateinit var webView: WebView
    private lateinit var offlineView: View

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        NotificationsSettings.setupNotificationSettings(this)

        offlineView = findViewById(R.id.offline_view)
        webView = findViewById(R.id.web_view)
        // The bridges added below are reachable only from page scripts, so JavaScript must be on;
        // DOM storage lets the page keep its own local storage.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = WrapperWebViewClient(this)
        webView.webChromeClient = WrapperChromeClient(this)
        // Each bridge appears to page scripts as a global object under the name given here, so the
        // page must call it by exactly this name.
        webView.addJavascriptInterface(AdvertisementIdJsInterface(this), "AdvertisementIdJsInterface")
        webView.addJavascriptInterface(FcmJsInterface(this), "FcmJsInterface")
        webView.addJavascriptInterface(OpenIdJsInterface(this), "OpenIdJsInterface")
        // Loaded last, after the clients and bridges are set, so the first page's events and
        // scripts already see them.
        webView.loadUrl(START_URL)
    }

    /** Called from WebView callbacks, so the view is changed on the UI thread. */
    fun updateOfflineView(show: Boolean) = runOnUiThread {
        // GONE rather than INVISIBLE, so the hidden offline view takes no room in the layout.
        offlineView.visibility = if (show) View.VISIBLE else View.GONE
    }

    /** Called on the JavaScript bridge's thread. */
    fun showGoogleOpenIdLogin() = runOnUiThread {
        // Requests an ID token for the web client ID kept in resources; onActivityResult later
        // hands that token to the page.
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .build()
        startActivityForResult(GoogleSignIn.getClient(this, options).signInIntent, GOOGLE_SIGN_IN_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            FILE_CHOOSER_REQUEST -> {
                // parseResult gives the picked Uris, or null on a cancelled chooser. The callback
                // is then cleared so it is never answered twice.
                uploadMessage?.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data))
                uploadMessage = null
            }
            // A cancelled sign-in gives a failed task, so nothing reaches the page.
            GOOGLE_SIGN_IN_REQUEST -> GoogleSignIn.getSignedInAccountFromIntent(data).addOnSuccessListener { account ->
                webView.evaluateJavascript("onGoogleOpenIdLogin('${account.idToken}')", null)
            }
        }
    }
}
