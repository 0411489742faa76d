/*
 * Shows a description notice screen. On entry it requests the notice with type 5 and then follows
 * the view model's state flow. It draws a title bar, then a spinner, the notice HTML in a WebView,
 * or an error message, depending on the state. The title comes from the loaded notice and
 * otherwise uses a fixed default. Two helpers wrap an HTML fragment in a full document with a
 * shared style head: one builds and sets up a new WebView, and the other reloads an existing one.
 */
package com.renlavo.xer.feature.xiedou

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import unnamed.BackIcons

// ==========================================
// Main Screen UI
// ==========================================

@Composable
fun XiedouDescriptionScreen(
    onBackClick: () -> Unit,
    viewModel: XiedouDescriptionViewModel = hiltViewModel()
) {
    // Each new state from the flow recomposes this screen, so the title and content region always
    // reflect the latest state.
    val uiState by viewModel.uiState.collectAsState()

    // A Unit key makes the fetch run once when the screen enters composition, not on every
    // recomposition. It runs again only if the screen leaves and re-enters composition.
    LaunchedEffect(Unit) {
        viewModel.fetchDescription(type = 5)
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .statusBarsPadding(),
        verticalArrangement = Arrangement.Top
    ) {
        // Top App Bar / Custom Title Bar
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp),
            contentAlignment = Alignment.TopStart
        ) {
            IconButton(
                onClick = onBackClick,
                modifier = Modifier.align(Alignment.CenterStart),
                content = BackIcons.backArrow()
            )
            // The default title is used while loading, on error, and when a loaded notice has a
            // null title.
            val title = when (val state = uiState) {
                is XiedouDescriptionState.Success -> state.data.notice_title ?: "榭豆使用说明"
                else -> "榭豆使用说明"
            }
            Text(
                text = title,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                color = Color.Black,
                modifier = Modifier.align(Alignment.Center)
            )
        }

        // Content region
        Box(
            modifier = Modifier
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // The when statement covers all three cases of the sealed state, so a new state
            // subclass must get a branch here.
            when (val state = uiState) {
                is XiedouDescriptionState.Loading -> {
                    CircularProgressIndicator(
                        color = Color(0xFFFF5272),
                        modifier = Modifier.align(Alignment.Center)
                    )
                }
                is XiedouDescriptionState.Success -> {
                    // A null body becomes an empty string, so the WebView shows a blank styled
                    // page instead of failing.
                    val htmlContent = state.data.notice_content ?: ""

                    // We use AndroidView to load the HTML into a WebView
                    AndroidView(
                        modifier = Modifier.fillMaxSize(),
                        factory = { context ->
                            createHtmlWebView(
                                head = """
                        <meta name="viewport" content="width=device-width, initial-scale=1.0">
                        <style>
                            body { 
                                margin: 0; 
                                padding: 16px; 
                                word-wrap: break-word;
                                font-size: 14px;
                                color: #333;
                                line-height: 1.6;
                            }
                            img { 
                                display: block; 
                                width: calc(100% + 32px) !important;
                                margin-left: -16px;
                                margin-right: -16px;
                                height: auto !important; 
                                max-width: none;
                                pointer-events: none;
                            }
                            p { margin: 0; padding: 0; margin-bottom: 12px; }
                            table { width: 100% !important; border-collapse: collapse; margin-bottom: 12px; }
                            th, td { border: 1px solid #ddd; padding: 8px; text-align: center; font-size: 12px; }
                            th { background-color: #f2f2f2; }
                        </style>
                    """,
                                body = htmlContent,
                                context = context
                            )
                        },
                        update = { webView ->
                            loadHtmlIntoWebView(
                                webView = webView,
                                head = """
                        <meta name="viewport" content="width=device-width, initial-scale=1.0">
                        <style>
                            body { 
                                margin: 0; 
                                padding: 16px; 
                                word-wrap: break-word;
                                font-size: 14px;
                                color: #333;
                                line-height: 1.6;
                            }
                            img { 
                                display: block; 
                                width: calc(100% + 32px) !important;
                                margin-left: -16px;
                                margin-right: -16px;
                                height: auto !important; 
                                max-width: none;
                                pointer-events: none;
                            }
                            p { margin: 0; padding: 0; margin-bottom: 12px; }
                            table { width: 100% !important; border-collapse: collapse; margin-bottom: 12px; }
                            th, td { border: 1px solid #ddd; padding: 8px; text-align: center; font-size: 12px; }
                            th { background-color: #f2f2f2; }
                        </style>
                    """,
                                body = htmlContent
                            )
                        }
                    )
                }
                is XiedouDescriptionState.Error -> {
                    // The failure message from the state is shown as plain centered text, with no
                    // retry control.
                    Text(
                        text = state.message,
                        color = Color.Gray,
                        modifier = Modifier.align(Alignment.Center)
                    )
                }
            }
        }
    }
}

// ==========================================
// Helper HTML WebView Integration
// ==========================================

fun createHtmlWebView(head: String, body: String, context: android.content.Context): android.webkit.WebView {
    // The WebView is built with the composable's context, so it lives only as long as the
    // AndroidView that hosts it.
    val webView = android.webkit.WebView(context)
    // With a WebViewClient set, links tapped in the notice load inside this WebView instead of
    // being handed to another app.
    webView.webViewClient = android.webkit.WebViewClient()

    val settings = webView.settings
    // With the wide viewport enabled, the meta viewport tag's device-width applies, and overview
    // mode zooms out so wider content fits the screen width.
    settings.loadWithOverviewMode = true
    settings.useWideViewPort = true

    // Construct valid HTML document
    val htmlContent = "<html><head>$head</head><body>$body</body></html>"
    // The body is placed into the markup verbatim, so the server's HTML is rendered as markup, not
    // escaped. The base URL is null, so relative resource paths in the body have no host to
    // resolve against.
    webView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null)

    return webView
}

/**
 * This rebuilds the same document shape as createHtmlWebView and replaces the current page of an
 * existing WebView, keeping its earlier settings and client.
 */
fun loadHtmlIntoWebView(webView: android.webkit.WebView, head: String, body: String) {
    val htmlContent = "<html><head>$head</head><body>$body</body></html>"
    webView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null)
}
