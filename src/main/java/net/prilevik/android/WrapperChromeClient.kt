/*
 * Routes WebView file-input requests to MainActivity: the chooser callback is stored on the
 * activity and its intent is started under FILE_CHOOSER_REQUEST. Permission requests are only
 * logged and get the default handling.
 */
package net.prilevik.android

import android.net.Uri
import android.util.Log
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

class WrapperChromeClient(private val activity: MainActivity): WebChromeClient() {

    override fun onPermissionRequest(request: PermissionRequest?) {
        Log.d("Wrapper", "onPermissionRequest $request")
        super.onPermissionRequest(request)
    }

    override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
        Log.d("Wrapper", "onShowFileChooser callback:$filePathCallback params:$fileChooserParams")

        activity.uploadMessage = filePathCallback
        val intent = fileChooserParams?.createIntent()

        activity.startActivityForResult(intent, MainActivity.FILE_CHOOSER_REQUEST)
        // Returning true claims the request, so WebView waits on the stored callback for the
        // chosen files.
        return true
    }
}
