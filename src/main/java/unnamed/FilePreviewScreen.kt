/*
 * Shows a file inside an X5 WebView that is created once, set up for scripts, DOM storage,
 * fit-to-width and pinch zoom, and then pointed at previewUrl. Its WebViewClient ends the loading
 * state on the first finished page, which removes the spinner drawn over the view. The instance is
 * handed out before loading so its owner can release it.
 */
package unnamed

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

/**
 * The file preview page of FilePreviewActivity: a top bar with the file name and a close button,
 * and an X5 WebView on previewUrl (the Office viewer URL for Office files, the file itself
 * otherwise). The WebView is handed to onWebViewReady so the activity can destroy it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FilePreviewScreen(
    fileName: String,
    previewUrl: String,
    onClose: () -> Unit,
    onWebViewReady: (WebView) -> Unit,
) {
    // Set to false by the first onPageFinished and never set back to true, so later navigations
    // inside the page show no spinner.
    var loading by remember { mutableStateOf(true) }
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(text = fileName, fontSize = 17.sp, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                navigationIcon = { IconButton(onClick = onClose) { BackIcon() } },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = Color.White)
            )
        },
        containerColor = Color.White
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // The factory runs only when the view is first created and there is no update block. A
            // later change to previewUrl does not reload the page.
            AndroidView(
                factory = { ctx ->
                    WebView(ctx).apply {
                        settings.javaScriptEnabled = true
                        settings.domStorageEnabled = true
                        settings.useWideViewPort = true
                        // Wide viewport with overview mode fits the page to the screen width; zoom
                        // works by pinching, and no on-screen zoom buttons appear.
                        settings.loadWithOverviewMode = true
                        settings.setSupportZoom(true)
                        settings.builtInZoomControls = true
                        settings.displayZoomControls = false
                        webViewClient = object : WebViewClient() {
                            override fun onPageFinished(view: WebView?, url: String?) {
                                super.onPageFinished(view, url)
                                loading = false
                            }
                        }
                        // Handed out before loadUrl, so the owner holds the view even if loading
                        // never finishes.
                        onWebViewReady(this)
                        loadUrl(previewUrl)
                    }
                },
                modifier = Modifier.fillMaxSize()
            )
            // Drawn after the WebView inside the Box, so it sits on top of it.
            if (loading) {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = Color(0xFFFF5272))
            }
        }
    }
}
