/*
 * Clears the loading flag when a page finishes, then passes the token to page script through
 * window.getToken. This happens only for pages whose origin matches the first page that had a
 * parsable origin. That origin is stored once in pageOrigin and never reset, so every later
 * navigation is compared against it.
 */
package unnamed

import android.net.Uri
import android.util.Log
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

class EmbeddedWebViewClient(
    private val token: String,
    private val setLoading: (Boolean) -> Unit
) : WebViewClient() {
    private var pageOrigin: String? = null

    private fun originOf(url: String?): String? {
        val uri = url?.let { Uri.parse(it) } ?: return null
        val scheme = uri.scheme?.lowercase() ?: return null
        val host = uri.host?.lowercase() ?: return null
        return "$scheme://$host:${uri.port}"
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        return false
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        setLoading(false)

        // Only pages from the origin of the initially loaded page receive the token
        val origin = originOf(url)
        // If the first finished URL has no parsable origin, pageOrigin stays null and the next
        // page with an origin sets it.
        if (pageOrigin == null) {
            pageOrigin = origin
        }
        if (origin == null || origin != pageOrigin) {
            return
        }
        
        // Inject Token
        view?.evaluateJavascript(
            "window.getToken('${token}');",
            { value -> 
                Log.d("EmbeddedWebView", "Token injected: $value") 
            }
        )
    }
}
