/*
 * STAND-IN for the Tencent X5 SDK (com.tencent.tbs:tbssdk). The real SDK contacts Tencent's config
 * host at start and downloads/loads a native browser kernel, none of which may run here (no outside
 * hosts, no native code under Robolectric). This stand-in behaves as X5 does when its kernel is not
 * in use: it falls back to Android's own android.webkit.WebView. Only the members the app calls.
 * WebBackForwardList: a copy of the WebView's history, read from the system WebView's.
 */
package com.tencent.smtt.sdk;

public class WebBackForwardList {

    private final android.webkit.WebBackForwardList system;

    WebBackForwardList(android.webkit.WebBackForwardList system) {
        this.system = system;
    }

    public int getCurrentIndex() {
        return system == null ? -1 : system.getCurrentIndex();
    }

    public WebHistoryItem getItemAtIndex(int index) {
        android.webkit.WebHistoryItem item = system == null ? null : system.getItemAtIndex(index);
        return item == null ? null : new WebHistoryItem(item);
    }
}
