/*
 * Builds MainActivity as the tests do, then prints the URL it loaded, each bridge's class name
 * (null when none is added under that name) and every notification channel with its group and
 * name. It asserts nothing, so it passes whenever the activity starts without throwing.
 */
package net.prilevik.android

import android.app.NotificationManager
import android.content.Context
import android.webkit.WebView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Starts MainActivity under Robolectric, as Android would, and prints what it shows. */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val webView = shadowOf(activity.findViewById<WebView>(R.id.web_view))
        println("Loaded URL: ${webView.lastLoadedUrl}")
        for (name in listOf("AdvertisementIdJsInterface", "FcmJsInterface", "OpenIdJsInterface")) {
            println("Bridge $name: ${webView.getJavascriptInterface(name)?.javaClass?.simpleName}")
        }
        val manager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.notificationChannels.forEach { println("Notification channel ${it.id} (${it.group}): ${it.name}") }
    }
}
