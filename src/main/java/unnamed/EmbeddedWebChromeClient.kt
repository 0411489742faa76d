/*
 * Logs each page console message at debug level under the EmbeddedWebView tag, then returns
 * whatever the base client returns.
 */
package unnamed

import android.util.Log
import com.tencent.smtt.export.external.interfaces.ConsoleMessage
import com.tencent.smtt.sdk.WebChromeClient

class EmbeddedWebChromeClient : WebChromeClient() {
    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        Log.d("EmbeddedWebView", "Console: ${consoleMessage?.message()}")
        return super.onConsoleMessage(consoleMessage)
    }
}
