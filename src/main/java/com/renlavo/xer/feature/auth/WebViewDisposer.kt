/*
 * Compose dispose hook: removes the bridge, stops loading and destroys the supplied WebView if
 * there is one, then always calls clearHostWebView.
 */
package com.renlavo.xer.feature.auth

import android.webkit.WebView
import androidx.compose.runtime.DisposableEffectResult

internal class WebViewDisposer(
    private val currentWebView: () -> WebView?,
    private val clearHostWebView: () -> Unit
) : DisposableEffectResult {
    override fun dispose() {
        currentWebView()?.apply {
            removeJavascriptInterface(JS_BRIDGE_NAME)
            stopLoading()
            destroy()
        }
        clearHostWebView()
    }
}
