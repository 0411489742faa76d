/*
 * Sends page console output to Logcat under the WebViewConsole tag, and logs and then denies every
 * permission request a page makes.
 */
package com.renlavo.xer.mine

import android.util.Log
import com.tencent.smtt.export.external.interfaces.ConsoleMessage
import com.tencent.smtt.export.external.interfaces.PermissionRequest
import com.tencent.smtt.sdk.WebChromeClient

class CustomX5WebChromeClient : WebChromeClient() {

    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        val message = consoleMessage?.message()
        val lineNumber = consoleMessage?.lineNumber()
        val sourceId = consoleMessage?.sourceId()
        Log.d("WebViewConsole", "$message -- From line $lineNumber of $sourceId")
        // The message is logged first, and the base class's result is returned unchanged, so the
        // library still decides whether the message counts as handled.
        return super.onConsoleMessage(consoleMessage)
    }

    override fun onPermissionRequest(request: PermissionRequest?) {
        request?.let {
            // A null request is ignored entirely; joinToString with no arguments separates the
            // requested resource names with ", ", and a null resource array logs as "null".
            Log.d("WebViewPermission", "Permission request: ${it.resources?.joinToString()}")
            // This client asks the user nothing, so a page gets no camera or microphone from it.
            it.deny()
        }
    }
}
