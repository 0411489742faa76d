/*
 * Shows a modal dialog that hosts a WebView loading a bundled captcha page from the app's assets,
 * with the app id and nonce passed as query parameters. The page reports back through a JavaScript
 * bridge. Its success, cancel and error callbacks are posted to the view's thread and routed
 * through notifyResult, which delivers at most one CaptchaResult and then asks the caller to
 * dismiss. A back press takes the same route as Cancelled. CaptchaWebViewClient limits navigation
 * with isAllowedCaptchaUrl, and WebViewDisposer tears the WebView down when the dialog leaves
 * composition.
 */
package com.renlavo.xer.feature.auth

import android.annotation.SuppressLint
import android.net.Uri
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.util.Locale
import timber.log.Timber

@SuppressLint("SetJavaScriptEnabled")
@Composable
fun CaptchaDialog(
    captchaAppId: String,
    nonce: String?,
    onResult: (CaptchaResult) -> Unit,
    onDismissRequest: () -> Unit
) {
    // Remembered across recompositions, so a bridge callback and a back press arriving together
    // still produce a single onResult; the lambdas below read and write this state rather than a
    // captured copy.
    var dispatched by remember { mutableStateOf(false) }
    // Set from the view factory so that the disposer can reach the created WebView later.
    var currentWebView by remember { mutableStateOf<WebView?>(null) }
    // Rebuilt when either caller lambda changes; onDismissRequest runs on every call, even when
    // dispatchResult drops a repeated result.
    val notifyResult = remember(onResult, onDismissRequest) {
        { result: CaptchaResult ->
            dispatchResult(onResult, markDispatched = { dispatched = true }, isDispatched = { dispatched }, result = result)
            onDismissRequest()
        }
    }

    // Clicks outside are ignored, so the dialog closes only through the back press (mapped to
    // Cancelled) or a bridge callback.
    Dialog(
        onDismissRequest = { notifyResult(CaptchaResult.Cancelled) },
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = true
        )
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(440.dp)
                .background(Color.White, RoundedCornerShape(12.dp))
                .padding(horizontal = 0.dp, vertical = 12.dp),
            contentAlignment = Alignment.Center
        ) {
            AndroidView(
                modifier = Modifier.fillMaxSize(),
                factory = { context ->
                    WebView(context).apply {
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        // The captcha script needs JavaScript and DOM storage; LOAD_NO_CACHE makes
                        // each load fetch resources again instead of using cached copies.
                        settings.javaScriptEnabled = true
                        settings.domStorageEnabled = true
                        settings.cacheMode = WebSettings.LOAD_NO_CACHE
                        // Lets page script open windows without a user gesture.
                        settings.javaScriptCanOpenWindowsAutomatically = true
                        // Fixed text zoom and disabled zoom keep the page layout the same
                        // regardless of the system font scale.
                        settings.textZoom = 100
                        settings.setSupportZoom(false)
                        settings.builtInZoomControls = false
                        settings.displayZoomControls = false
                        settings.allowFileAccess = true
                        settings.allowContentAccess = false
                        // Scripts on file URLs may not read other files or make cross-origin
                        // requests.
                        settings.allowFileAccessFromFileURLs = false
                        settings.allowUniversalAccessFromFileURLs = false
                        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                        webChromeClient = ConsoleLogChromeClient()

                        // JavaScript interface methods run on a WebView-owned background thread,
                        // so each callback uses post to reach the UI thread before it touches
                        // Compose state or the caller's lambdas.
                        val bridge = CaptchaJsBridge(
                            onSuccess = { ticket, randstr ->
                                post { notifyResult(CaptchaResult.Success(ticket, randstr)) }
                            },
                            onCancel = {
                                post { notifyResult(CaptchaResult.Cancelled) }
                            },
                            onError = { message ->
                                post { notifyResult(CaptchaResult.Failed(message)) }
                            }
                        )
                        // Registered before loadUrl so the page sees the bridge on its first load.
                        addJavascriptInterface(bridge, JS_BRIDGE_NAME)
                        // Each navigation the page attempts is checked against
                        // isAllowedCaptchaUrl.
                        webViewClient = CaptchaWebViewClient()
                        currentWebView = this
                        // For example, appId "a b" and nonce null give
                        // ...tcaptcha.html?appId=a+b&nonce= because URLEncoder turns a space into
                        // "+".
                        val url = buildCaptchaAssetUrl(appId = captchaAppId, nonce = nonce)
                        Timber.tag("CaptchaWebView").i(
                            "load captcha appId=%s nonce=%s url=%s",
                            captchaAppId,
                            nonce.orEmpty(),
                            url
                        )
                        loadUrl(url)
                    }
                },
            )

            // A blank id still loads the page, and this red text is drawn centered over the
            // WebView.
            if (captchaAppId.isBlank()) {
                Text(
                    text = "Captcha app id missing",
                    color = Color(0xFFB00020)
                )
            }
        }
    }

    // Release the WebView when the dialog leaves the composition.
    DisposableEffect(Unit) {
        // The view is read through a lambda at dispose time, so the disposer sees the WebView the
        // factory created after this effect started.
        WebViewDisposer({ currentWebView }) {
            currentWebView = null
        }
    }
}

// Delivers only the first result; later ones are ignored.
private fun dispatchResult(
    onResult: (CaptchaResult) -> Unit,
    markDispatched: () -> Unit,
    isDispatched: () -> Boolean,
    result: CaptchaResult
) {
    // The check and the mark happen on the main thread, because bridge callbacks are posted and
    // dialog dismissal runs there.
    if (isDispatched()) return
    markDispatched()
    onResult(result)
}

/**
 * A null nonce becomes an empty parameter value, so the query always carries both keys.
 */
private fun buildCaptchaAssetUrl(appId: String, nonce: String?): String {
    val encodedAppId = URLEncoder.encode(appId, StandardCharsets.UTF_8.name())
    val encodedNonce = URLEncoder.encode(nonce.orEmpty(), StandardCharsets.UTF_8.name())
    return "file:///android_asset/captcha/tcaptcha.html?appId=$encodedAppId&nonce=$encodedNonce"
}

internal fun isAllowedCaptchaUrl(url: String): Boolean {
    if (url.isBlank()) return false
    if (url.startsWith("file:///android_asset/captcha/")) return true
    if (url == "about:blank") return true
    val uri = Uri.parse(url)
    // A URL without a scheme or host, such as a relative path, is rejected.
    val scheme = uri.scheme?.lowercase(Locale.ROOT) ?: return false
    val host = uri.host?.lowercase(Locale.ROOT) ?: return false
    if (scheme != "https") return false
    return ALLOWED_HOSTS.any { allowed -> host == allowed || host.endsWith(".$allowed") }
}

/**
 * Returns the first 16 lowercase hex characters (8 bytes) of the SHA-256 hash of the UTF-8 bytes;
 * blank input returns an empty string without hashing.
 */
internal fun shortHash(value: String): String {
    if (value.isBlank()) return ""
    val digest = MessageDigest.getInstance("SHA-256").digest(value.toByteArray(StandardCharsets.UTF_8))
    return digest.joinToString(separator = "") { byte -> "%02x".format(byte) }.take(16)
}

/**
 * isAllowedCaptchaUrl matches each entry against the lowercased host, either exactly or as a
 * dot-separated suffix.
 */
private val ALLOWED_HOSTS = setOf(
    "qq.com",
    "gtimg.com",
    "qcloud.com",
    "tencent.com",
    "captcha.gtimg.com",
    "ssl.captcha.qq.com",
    "captcha.qcloud.com",
    "turing.captcha.qcloud.com"
)
/**
 * The same constant names the bridge when it is added in CaptchaDialog and when it is removed in
 * WebViewDisposer, so both stay in step.
 */
internal const val JS_BRIDGE_NAME = "AndroidCaptchaBridge"
