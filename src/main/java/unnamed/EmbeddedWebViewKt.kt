/*
 * Shows a full-screen web view with a spinner on top until the first page finishes loading. The
 * token from MineViewModel goes to EmbeddedWebViewClient, which passes it to each same-origin page
 * after it loads. Page script reaches three native callbacks through the object registered as
 * android. One builds and loads a food detail URL, one goes back or falls back to a list page, and
 * one opens the dialer. The WebView is kept in Compose state so these callbacks can drive it.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import com.renlavo.xer.mine.WebViewJavascriptInterface
import com.renlavo.xer.ui.MineViewModel
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView

@SuppressLint("SetJavaScriptEnabled")
@Composable
fun EmbeddedWebViewScreen(
    url: String,
    topPadding: Dp = 0.dp,
    needLocation: Boolean = false
) {
    val context = LocalContext.current
    // The client captures the token when the view is created, so a token that changes later does
    // not reach the client that already exists.
    val mineViewModel: MineViewModel = hiltViewModel()
    val token = mineViewModel.token
    
    // Starts true so the spinner shows until the first page finishes. Nothing sets it back to true
    // on later loads.
    var loading by remember { mutableStateOf(true) }
    var webView by remember { mutableStateOf<WebView?>(null) }
    
    // Location handling
    var locationParams by remember { mutableStateOf("") }
    
    // Location Update (only if needed)
    LaunchedEffect(needLocation) {
        // locationParams is only ever set to an empty string, so finalUrl below always equals url.
        if (needLocation) {
            // 不依赖定位，直接使用空参数
            locationParams = ""
        }
    }
    
    // Add location params if available
    val finalUrl = remember(url, locationParams) {
        val params = locationParams
        // Params are joined with & when url already has a query and with ? otherwise: a?x=1 plus
        // lat=2 gives a?x=1&lat=2, and a plus lat=2 gives a?lat=2.
        if (params.isNotEmpty() && url.contains("?")) {
            "$url&$params"
        } else if (params.isNotEmpty()) {
            "$url?$params"
        } else {
            url
        }
    }
    
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            if (topPadding > 0.dp) {
                Spacer(modifier = Modifier.height(topPadding))
            }
            
            // The factory runs once when the view is created and there is no update block, so the
            // URL is loaded only then and a new finalUrl on recomposition does not reload.
            AndroidView(
                factory = { ctx ->
                    WebView(ctx).apply {
                        // Stored so the JS callbacks below can reach this instance; they read it
                        // when they are called, and by then it is set.
                        webView = this
                        webViewClient = EmbeddedWebViewClient(token) { loading = false }
                        webChromeClient = EmbeddedWebChromeClient()
                        
                        settings.apply {
                            javaScriptEnabled = true
                            domStorageEnabled = true
                            // Lets an HTTPS page load some insecure subresources, as the
                            // platform's compatibility mode allows.
                            mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                            useWideViewPort = true
                            loadWithOverviewMode = true
                            allowFileAccess = true
                            allowContentAccess = true
                            javaScriptCanOpenWindowsAutomatically = true
                            cacheMode = WebSettings.LOAD_NO_CACHE
                            databaseEnabled = true
                            
                            val ua = userAgentString
                            // Appends a marker to the default user agent so servers and page
                            // script can tell that requests come from this app.
                            userAgentString = "$ua ExampleApp/Android"
                        }
                        
                        // JS Interface
                        addJavascriptInterface(
                            WebViewJavascriptInterface(
                                onFoodDetail = { indexOrUrl ->
                                    // 确定最终导航 URL
                                    var finalUrl = indexOrUrl
                                    if (!finalUrl.startsWith("http")) {
                                        // Input starting with http loads unchanged. Other input
                                        // maps onto the pageapp.example hash route: package-x
                                        // gives #/package-x, /p/q gives #/p/q, and text containing
                                        // foodDetail is appended as is. a=1 becomes the foodDetail
                                        // query, a blank string becomes index=1, and 7 becomes
                                        // index=7.
                                        if (finalUrl.startsWith("package-")) {
                                            finalUrl = "https://pageapp.example/#/" + finalUrl
                                        } else {
                                            if (finalUrl.startsWith("/")) {
                                                finalUrl = "https://pageapp.example/#/" + finalUrl.removePrefix("/")
                                            } else if (finalUrl.contains("foodDetail")) {
                                                finalUrl = "https://pageapp.example/#/" + finalUrl.removePrefix("/")
                                            } else {
                                                if (finalUrl.contains("=")) {
                                                    finalUrl = "https://pageapp.example/#/package-servise/pages/foodDetail/foodDetail?" + finalUrl
                                                } else {
                                                    if (finalUrl.isBlank()) {
                                                        finalUrl = "https://pageapp.example/#/package-servise/pages/foodDetail/foodDetail?index=1"
                                                    } else {
                                                        finalUrl = "https://pageapp.example/#/package-servise/pages/foodDetail/foodDetail?index=" + finalUrl
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    webView?.loadUrl(finalUrl)
                                },
                                onFoodDetailBack = {
                                    if (webView?.canGoBack() == true) {
                                        webView?.goBack()
                                    } else {
                                        webView?.loadUrl("https://pageapp.example/#/package-servise/pages/deliciousFoods/deliciousFoods")
                                    }
                                },
                                onMakePhoneCall = { phoneNumber ->
                                    Log.d("EmbeddedWebView", "makePhoneCall: $phoneNumber")
                                    // Trigger system dialer
                                    try {
                                        // ACTION_DIAL only opens the dialer with the number filled
                                        // in and does not place the call. Failures, such as having
                                        // no dialer app, are logged and not thrown.
                                        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber"))
                                        context.startActivity(intent)
                                    } catch (e: Exception) {
                                        Log.e("EmbeddedWebView", "makePhoneCall failed", e)
                                    }
                                }
                            ),
                            "android"
                        )
                        
                        Log.d("EmbeddedWebView", "Loading URL: $finalUrl")
                        // Loading happens after the interface is registered, because a registered
                        // object is exposed only to pages loaded afterwards.
                        loadUrl(finalUrl)
                    }
                },
                modifier = Modifier.fillMaxSize()
            )
        }
        
        // This is drawn after the Column inside the Box, so the spinner overlays the web view and
        // does not push it down.
        if (loading) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(color = Color(0xFFFF6B35))
            }
        }
    }
}
