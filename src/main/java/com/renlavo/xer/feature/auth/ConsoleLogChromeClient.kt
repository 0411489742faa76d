/*
 * Forwards JavaScript console messages from the captcha page into Timber under the CaptchaWebView
 * tag, with their level, source and line.
 */
package com.renlavo.xer.feature.auth

import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import timber.log.Timber

internal class ConsoleLogChromeClient : WebChromeClient() {
    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        consoleMessage?.let { message ->
            Timber.tag("CaptchaWebView").i(
                "console level=%s source=%s line=%d message=%s",
                message.messageLevel(),
                message.sourceId(),
                message.lineNumber(),
                message.message()
            )
        }
        // Passes on the base result instead of returning true.
        return super.onConsoleMessage(consoleMessage)
    }
}
