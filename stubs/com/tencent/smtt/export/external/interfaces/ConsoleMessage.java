/*
 * STAND-IN for the Tencent X5 SDK (com.tencent.tbs:tbssdk). The real SDK contacts Tencent's config
 * host at start and downloads/loads a native browser kernel, none of which may run here (no outside
 * hosts, no native code under Robolectric). This stand-in behaves as X5 does when its kernel is not
 * in use: it falls back to Android's own android.webkit.WebView. Only the members the app calls.
 * ConsoleMessage: a page's console message, read from the system WebView's.
 */
package com.tencent.smtt.export.external.interfaces;

public interface ConsoleMessage {
    String message();

    String sourceId();

    int lineNumber();
}
