/*
 * STAND-IN for the Tencent X5 SDK (com.tencent.tbs:tbssdk). The real SDK contacts Tencent's config
 * host at start and downloads/loads a native browser kernel, none of which may run here (no outside
 * hosts, no native code under Robolectric). This stand-in behaves as X5 does when its kernel is not
 * in use: it falls back to Android's own android.webkit.WebView. Only the members the app calls.
 * QbSdk: initX5Environment reports init finished with X5 not in use (onViewInitFinished(false)),
 * without any network and without downloading a kernel, so the app runs on the system WebView.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class QbSdk {

    /** Kernel-loader settings handed over before init; kept, there is no kernel to load. */
    private static final Map<String, Object> tbsSettings = new HashMap<>();
    /** Told of kernel download/install; with no download it is never called. */
    private static TbsListener tbsListener;
    private static boolean downloadWithoutWifi;

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5);
    }

    public static void initTbsSettings(Map<String, Object> settings) {
        if (settings != null) tbsSettings.putAll(settings);
    }

    public static void setTbsListener(TbsListener listener) {
        tbsListener = listener;
    }

    public static void setDownloadWithoutWifi(boolean allow) {
        downloadWithoutWifi = allow;
    }

    /**
     * As X5 does, the result arrives later on the main thread: the core init has finished, and the
     * view init finished without the X5 kernel (false), so every WebView uses the system WebView.
     */
    public static void initX5Environment(Context context, final PreInitCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onCoreInitFinished();
                callback.onViewInitFinished(false);
            }
        });
    }
}
