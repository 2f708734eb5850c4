/*
 * Runs MainActivity under Robolectric and checks what its start sets up, then how the clients, the
 * bridges and the activity results behave. Page events are driven by calling the WebView client's
 * callbacks directly with a hand-made request. Started activities are read from the activity's
 * shadow, and results are fed back through it, which calls onActivityResult. Bridge calls that
 * must not run on the main thread go through offMainThread. It then drains the main looper, so
 * work they post with runOnUiThread is done before the asserts. JUnit makes a new instance for
 * each test, so every test gets a freshly started activity.
 */
package net.prilevik.android

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewFactory
import android.webkit.WebViewFactoryProvider
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import net.prilevik.android.jsapi.AdvertisementIdJsInterface
import net.prilevik.android.jsapi.FcmJsInterface
import net.prilevik.android.jsapi.OpenIdJsInterface
import net.prilevik.android.notifications.GfFirebaseMessagingService
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * setup() takes the activity through create, start and resume, so onCreate has already loaded
     * the start page when a test begins.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val webView = activity.findViewById<WebView>(R.id.web_view)
    /**
     * The WebView's shadow records the last loaded URL, the last evaluated script, both clients
     * and the added bridges.
     */
    private val web = shadowOf(webView)
    private val offlineView = activity.findViewById<View>(R.id.offline_view)
    /**
     * The activity's shadow queues each started activity; nextStartedActivity takes the oldest off
     * the queue and gives null when none is left.
     */
    private val started = shadowOf(activity)

    /**
     * Only the URL and the main-frame flag vary; main frame is the default, as for a page load.
     */
    private fun request(url: String, mainFrame: Boolean = true) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /**
     * The call runs on a new thread and is joined, so its result is set before it is read. Idling
     * the main looper then runs anything the call posted to the UI thread.
     */
    private fun <T> offMainThread(call: () -> T): T {
        var result: T? = null
        Thread { result = call() }.apply { start(); join() }
        shadowOf(Looper.getMainLooper()).idle()
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    // Start
    @Test
    fun startLoadsTheSiteWithClientsAndBridges() {
        assertEquals("https://www.prilevik.net/", web.lastLoadedUrl)
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, webView.layoutParams.height)
        assertTrue(webView.settings.javaScriptEnabled && webView.settings.domStorageEnabled)
        assertTrue(web.webViewClient is WrapperWebViewClient && web.webChromeClient is WrapperChromeClient)
        assertTrue(web.getJavascriptInterface("AdvertisementIdJsInterface") is AdvertisementIdJsInterface)
        assertTrue(web.getJavascriptInterface("FcmJsInterface") is FcmJsInterface)
        assertTrue(web.getJavascriptInterface("OpenIdJsInterface") is OpenIdJsInterface)
        assertEquals(View.GONE, offlineView.visibility)
    }

    // Notification channels
    @Test
    fun channelsAreMadeInTheirGroups() {
        val manager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Counts of all groups and channels that the activity's start creates; adding or removing
        // one changes these numbers.
        assertEquals(4, manager.notificationChannelGroups.size)
        assertEquals(21, manager.notificationChannels.size)
        assertEquals("ContentGroup", manager.getNotificationChannel("NewAnswer").group)
        assertEquals("Sonstiges", manager.getNotificationChannel(activity.getString(R.string.default_channel)).name)
    }

    // Links
    private fun override(url: String) = web.webViewClient.shouldOverrideUrlLoading(webView, request(url))

    @Test
    fun siteAndAppleLinksStayInTheWebView() {
        // False leaves the load to the WebView, and no outside activity is started.
        assertFalse(override("https://www.prilevik.net/frage/1"))
        assertFalse(override("https://appleid.apple.com/auth"))
        assertNull(started.nextStartedActivity)
    }

    @Test
    fun foreignExternalAndPdfLinksOpenOutside() {
        // The cases are a foreign host, the site's own page marked #external, a PDF on the site,
        // and a non-web scheme. Each must return true and start a VIEW intent carrying the same
        // Uri.
        for (url in listOf("https://example.org/", "https://www.prilevik.net/a#external", "https://www.prilevik.net/a.pdf", "mailto:info@prilevik.net")) {
            assertTrue(override(url))
            val intent = started.nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(Uri.parse(url), intent.data)
        }
    }

    @Test
    fun otherSchemesLoadNothing() {
        // Plain HTTP on the site's own host is taken from the WebView (true), yet no activity is
        // started, so nothing loads.
        assertTrue(override("http://www.prilevik.net/"))
        assertNull(started.nextStartedActivity)
    }

    // Offline view
    @Test
    fun failedSitePageShowsOfflineViewUntilTheNextPageFinishes() {
        // The error argument is null; only the request is used. The offline view must stay after
        // that same page finishes, and go once a different page finishes.
        web.webViewClient.onReceivedError(webView, request("https://www.prilevik.net/some/page"), null)
        web.webViewClient.onPageFinished(webView, "https://www.prilevik.net/some/page")
        assertEquals(View.VISIBLE, offlineView.visibility)
        web.webViewClient.onPageFinished(webView, "https://www.prilevik.net/")
        assertEquals(View.GONE, offlineView.visibility)
        assertTrue(activity.isInitialWebViewLoaded)
    }

    @Test
    fun apiAssetAndForeignFailuresKeepThePage() {
        // Failures of the API paths, asset files, the bare path prefix and a foreign host keep the
        // page shown. So does a failed non-main-frame request on the site (below).
        for (path in listOf("www.prilevik.net/graphql", "www.prilevik.net/nmms-api/x", "www.prilevik.net/nmms-assets/a.js", "www.prilevik.net/nmms", "example.org/")) {
            web.webViewClient.onReceivedError(webView, request("https://$path"), null)
        }
        web.webViewClient.onReceivedError(webView, request("https://www.prilevik.net/a.png", false), null)
        assertEquals(View.GONE, offlineView.visibility)
    }

    // File upload
    private var uploaded: Array<Uri>? = arrayOf()

    /**
     * Runs the whole upload path. The chrome client must accept the chooser and start it for a
     * result with request code 100. The result goes back through onActivityResult, which must then
     * clear uploadMessage.
     */
    private fun chooseFile(resultCode: Int, data: Intent?) {
        // Robolectric has no WebView provider, whose statics parse the chooser's result: a stand-in that takes its Uri.
        val loader = javaClass.classLoader
        // args[1] is the result Intent passed to parseResult. Its data becomes a one-item array,
        // and a null Intent or missing data gives null, as a cancel would.
        val statics = Proxy.newProxyInstance(loader, arrayOf(WebViewFactoryProvider.Statics::class.java)) { _, _, args ->
            (args[1] as Intent?)?.data?.let { arrayOf(it) }
        }
        val provider = Proxy.newProxyInstance(loader, arrayOf(WebViewFactoryProvider::class.java)) { _, _, _ -> statics }
        // The private static provider field is set by reflection, so parseResult's lookup reaches
        // the proxy above.
        WebViewFactory::class.java.getDeclaredField("sProviderInstance").apply { isAccessible = true }.set(null, provider)
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        }
        // The callback writes into uploaded. That starts as a non-null empty array, so the cancel
        // test can tell that null was really handed over.
        assertTrue(web.webChromeClient.onShowFileChooser(webView, ValueCallback { uploaded = it }, params))
        val chooser = started.nextStartedActivityForResult
        // Must equal MainActivity.FILE_CHOOSER_REQUEST, or onActivityResult ignores the result.
        assertEquals(100, chooser.requestCode)
        started.receiveResult(chooser.intent, resultCode, data)
        assertNull(activity.uploadMessage)
    }

    @Test
    fun chosenFileReachesThePage() {
        chooseFile(Activity.RESULT_OK, Intent().setData(Uri.parse("content://files/1")))
        assertArrayEquals(arrayOf(Uri.parse("content://files/1")), uploaded)
    }

    @Test
    fun cancelledChooserHandsNull() {
        chooseFile(Activity.RESULT_CANCELED, null)
        assertNull(uploaded)
    }

    // Ad ID
    @Test
    fun adIdComesOffTheMainThreadAndIsNullOnIt() {
        val bridge = web.getJavascriptInterface("AdvertisementIdJsInterface") as AdvertisementIdJsInterface
        // Two calls off the main thread must give the same non-null ID. A call on the main thread
        // must give null rather than throw.
        val id = offMainThread { bridge.advertisementId() }
        assertNotNull(id)
        assertEquals(id, offMainThread { bridge.advertisementId() })
        assertNull(bridge.advertisementId())
    }

    // Push token
    @Test
    fun newTokenReachesThePageAndRemovingReplacesIt() {
        val bridge = web.getJavascriptInterface("FcmJsInterface") as FcmJsInterface
        // Before any token has arrived, the bridge gives an empty string.
        assertEquals("", bridge.fcmToken())
        val event = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(activity.packageName)
        // single() fails unless exactly one service in the app handles the messaging event action,
        // and that service must be GfFirebaseMessagingService.
        val registered = activity.packageManager.queryIntentServices(event, 0).single().serviceInfo
        assertEquals(GfFirebaseMessagingService::class.java.name, registered.name)
        // A token delivered to the service must be what the bridge reports next.
        Robolectric.buildService(GfFirebaseMessagingService::class.java).create().get().onNewToken("first")
        assertEquals("first", bridge.fcmToken())
        bridge.removeFcmToken()
        // After removal the bridge reports a new, non-empty token, not the removed one.
        assertNotEquals("first", bridge.fcmToken())
        assertNotEquals("", bridge.fcmToken())
    }

    // Notification settings
    @Test
    fun notificationSettingsOpenForThisApp() {
        (web.getJavascriptInterface("FcmJsInterface") as FcmJsInterface).openNotificationSettings()
        val intent = started.nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.action)
        assertEquals(activity.packageName, intent.getStringExtra(Settings.EXTRA_APP_PACKAGE))
    }

    // Google sign-in
    private fun signIn(resultCode: Int, data: Intent?) {
        // Called off the main thread, as the bridge would be. The sign-in is posted to the UI
        // thread, and offMainThread runs it before the started activity is read.
        offMainThread { (web.getJavascriptInterface("OpenIdJsInterface") as OpenIdJsInterface).showOpenIDLogin() }
        val signIn = started.nextStartedActivityForResult
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.intent.action)
        started.receiveResult(signIn.intent, resultCode, data)
    }

    @Test
    fun signedInTokenIsHandedToThePage() {
        // The result Intent carries an account with ID token "id.token". The page must get it as a
        // quoted argument to onGoogleOpenIdLogin.
        signIn(Activity.RESULT_OK, Intent().putExtra(GoogleSignInAccount.EXTRA_ACCOUNT, GoogleSignInAccount("id.token")))
        assertEquals("onGoogleOpenIdLogin('id.token')", web.lastEvaluatedJavascript)
    }

    @Test
    fun cancelledSignInHandsNothing() {
        signIn(Activity.RESULT_CANCELED, null)
        // Without result data the sign-in task fails, so no script is evaluated at all.
        assertNull(web.lastEvaluatedJavascript)
    }
}
