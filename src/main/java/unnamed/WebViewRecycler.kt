package unnamed

import android.view.ViewGroup
import android.util.Log
import com.tencent.smtt.sdk.WebView

/**
 * Releases the WebView of a closed page: stops it, empties it, detaches it from its parent and
 * destroys it, so its renderer and the page's scripts stop with the activity.
 */
object WebViewRecycler {
    fun recycle(webView: WebView) {
        try {
            webView.stopLoading()
            webView.loadUrl("about:blank")
            webView.clearHistory()
            (webView.parent as? ViewGroup)?.removeView(webView)
            webView.removeAllViews()
            webView.destroy()
        } catch (e: Exception) {
            Log.e("WebViewRecycler", "recycle failed", e)
        }
    }
}
