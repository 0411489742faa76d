/*
 * Receives captcha outcomes from page JavaScript and forwards each one to one of three callbacks
 * supplied at construction.
 */
package com.renlavo.xer.feature.auth

import android.webkit.JavascriptInterface
import timber.log.Timber

internal class CaptchaJsBridge(
    private val onSuccess: (ticket: String, randstr: String) -> Unit,
    private val onCancel: () -> Unit,
    private val onError: (message: String?) -> Unit
) {

    @JavascriptInterface
    fun onCaptchaSuccess(ticket: String?, randstr: String?) {
        val safeTicket = ticket?.trim().orEmpty()
        val safeRandStr = randstr?.trim().orEmpty()
        // A null or whitespace-only ticket or randstr becomes empty after trim, so the result is
        // reported through onError and onSuccess never runs.
        if (safeTicket.isEmpty() || safeRandStr.isEmpty()) {
            onError("captcha result empty")
            return
        }

        // 不打印完整 ticket，只记录长度和摘要。
        Timber.i(
            "captcha callback ticketLen=%d ticketHash=%s randstr=%s randHash=%s",
            safeTicket.length,
            shortHash(safeTicket),
            safeRandStr,
            shortHash(safeRandStr)
        )
        onSuccess(safeTicket, safeRandStr)
    }

    @JavascriptInterface
    fun onCaptchaCancel() {
        onCancel()
    }

    /**
     * The message may be null and is passed through unchanged.
     */
    @JavascriptInterface
    fun onCaptchaError(message: String?) {
        onError(message)
    }
}
