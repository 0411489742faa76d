/*
 * STAND-IN for the Tencent X5 SDK (com.tencent.tbs:tbssdk). The real SDK contacts Tencent's config
 * host at start and downloads/loads a native browser kernel, none of which may run here (no outside
 * hosts, no native code under Robolectric). This stand-in behaves as X5 does when its kernel is not
 * in use: it falls back to Android's own android.webkit.WebView. Only the members the app calls.
 * IX5WebViewExtension: the X5 kernel's extension of a WebView; as the X5 kernel is never in use
 * here, WebView.getX5WebViewExtension() is always null, as X5's is on its system-WebView fallback.
 */
package com.tencent.smtt.export.external.extension.interfaces;

public interface IX5WebViewExtension {
}
