/*
 * Vets WebView navigations with isAllowedCaptchaUrl and cancels any that fail, logging the blocked
 * URL. It also logs page start, page finish and load errors. The request-based override and the
 * deprecated string override apply the same check, so older platform versions get the same filter.
 * Returning true cancels a navigation; returning false lets the WebView load it.
 */
package com.renlavo.xer.feature.auth

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import timber.log.Timber

class CaptchaWebViewClient : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // A missing request or URL becomes "", which isAllowedCaptchaUrl rejects, so that
        // navigation is blocked.
        val url = request?.url?.toString().orEmpty()
        val blocked = !isAllowedCaptchaUrl(url)
        if (blocked) Timber.w("Captcha blocked url: %s", url)
        return blocked
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        val value = url.orEmpty()
        val blocked = !isAllowedCaptchaUrl(value)
        if (blocked) Timber.w("Captcha blocked url(legacy): %s", value)
        return blocked
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        // Only logs the error; super keeps the default error handling.
        Timber.tag("CaptchaWebView").e(
            "load error url=%s code=%s desc=%s",
            request?.url?.toString().orEmpty(),
            error?.errorCode,
            error?.description
        )
        super.onReceivedError(view, request, error)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        Timber.tag("CaptchaWebView").i("page started: %s", url.orEmpty())
        super.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        Timber.tag("CaptchaWebView").i("page finished: %s", url.orEmpty())
        super.onPageFinished(view, url)
    }
}
