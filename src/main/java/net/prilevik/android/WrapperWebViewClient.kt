/*
 * Keeps the site's own navigation inside the WebView and tracks main-frame load failures for
 * MainActivity's offline view. shouldOverrideUrlLoading sends foreign hosts, PDFs, #external links
 * and mailto to other apps. onReceivedError sets loadFailed for the site's own failing pages, and
 * onPageFinished then consumes that flag, so a failed page keeps the offline view shown instead of
 * clearing it.
 */
package net.prilevik.android

import android.content.Intent
import android.util.Log
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class WrapperWebViewClient(private val activity: MainActivity) : WebViewClient() {
    private val appleOpenIdHost = "appleid.apple.com"
    private var loadFailed = false

    /**
     * A null lambda result falls back to the default decision through the elvis, for example https
     * with no host or a view without a context. Any scheme other than https or mailto returns
     * true, so it is neither loaded nor opened elsewhere.
     */
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest?) = request?.url?.let { uri ->
        when (uri.scheme) {
            "https" -> {
                uri.host?.let { uriHost ->
                    val isAllowed = activity.allowedHosts.contains(uriHost) || uriHost == appleOpenIdHost
                    val stringUri = uri.toString()
                    // Foreign hosts, explicit external links and PDFs open outside the WebView
                    if (!isAllowed || stringUri.endsWith("#external") || stringUri.endsWith(".pdf")) {
                        val i = Intent(Intent.ACTION_VIEW, uri)
                        view.context?.let {
                            it.startActivity(i)
                            true
                        }
                    }
                    else {
                        super.shouldOverrideUrlLoading(view, request)
                    }
                }
            }

            "mailto" -> {
                val i = Intent(Intent.ACTION_VIEW, uri)
                view.context?.let {
                    it.startActivity(i)
                    true
                }
            }

            else -> true
        }
    } ?: super.shouldOverrideUrlLoading(view, request)

    /**
     * A finished page clears the offline view unless its own load failed, and marks the first load
     * as done.
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        Log.d("Wrapper", "Page Finished $url")
        if (!loadFailed) activity.updateOfflineView(false)
        // Resetting the flag here lets the next successful load hide the offline view again.
        loadFailed = false
        activity.isInitialWebViewLoaded = true
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        request?.url?.let { uri ->
            if (!request.isForMainFrame || uri.host?.contains("www.prilevik.net") != true) {
                return
            }

            uri.path?.let {
                val ignoredPathPrefixes = listOf(
                    "/graphql",
                    "/nmms-api",
                    "/nmms-assets",
                    "/nmms")
                // startsWith checks plain prefixes, so /nmms-api/v1 matches, and so does /nmmsx.
                if (ignoredPathPrefixes.any { v -> it.startsWith(v) }) {
                    return
                }
            }

            Log.d("Wrapper", "Fetch failed: $uri")
            loadFailed = true
            activity.updateOfflineView(true)
        }

        Log.d("Wrapper", "WebResourceError: ${error?.errorCode}")
    }

}
