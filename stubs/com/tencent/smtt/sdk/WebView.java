/*
 * STAND-IN for the Tencent X5 SDK (com.tencent.tbs:tbssdk). The real SDK contacts Tencent's config
 * host at start and downloads/loads a native browser kernel, none of which may run here (no outside
 * hosts, no native code under Robolectric). This stand-in behaves as X5 does when its kernel is not
 * in use: it falls back to Android's own android.webkit.WebView. Only the members the app calls.
 * WebView: as X5's, a FrameLayout; it holds a system android.webkit.WebView filling it, passes every
 * call on to it, and hands the app's X5 WebViewClient / WebChromeClient the system WebView's
 * callbacks (with this view as their view), so pages load as on X5's system-WebView fallback.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;

public class WebView extends FrameLayout {

    private final android.webkit.WebView systemWebView;
    private WebSettings settings;
    private WebViewClient webViewClient;
    private WebChromeClient webChromeClient;

    public WebView(Context context) {
        super(context);
        systemWebView = new android.webkit.WebView(context);
        addView(systemWebView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public WebSettings getSettings() {
        if (settings == null) settings = new WebSettings(systemWebView.getSettings());
        return settings;
    }

    public WebViewClient getWebViewClient() {
        return webViewClient;
    }

    public void setWebViewClient(final WebViewClient client) {
        webViewClient = client;
        if (client == null) {
            systemWebView.setWebViewClient(new android.webkit.WebViewClient());
            return;
        }
        final WebView x5View = this;
        // Only page start, page finish and URL-override callbacks reach the app's client in this
        // stub, whereas X5's system-WebView fallback also passes on its other callbacks, such as
        // onReceivedError, so overrides of those in the app's WebViewClient are never called here.
        systemWebView.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                client.onPageStarted(x5View, url, favicon);
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                client.onPageFinished(x5View, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view,
                                                    final android.webkit.WebResourceRequest request) {
                WebResourceRequest x5Request = request::getUrl;
                return client.shouldOverrideUrlLoading(x5View, x5Request);
            }

            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, final String url) {
                // Only called by the system WebView below API 24, where there is no request object.
                WebResourceRequest x5Request = () -> Uri.parse(url);
                return client.shouldOverrideUrlLoading(x5View, x5Request);
            }
        });
    }

    public WebChromeClient getWebChromeClient() {
        return webChromeClient;
    }

    public void setWebChromeClient(final WebChromeClient client) {
        webChromeClient = client;
        if (client == null) {
            systemWebView.setWebChromeClient(null);
            return;
        }
        final WebView x5View = this;
        // Only console messages, titles, permission requests and file choosers reach the app's
        // chrome client in this stub, whereas X5's fallback also passes on callbacks such as
        // onProgressChanged, so overrides of those in the app's WebChromeClient are never called
        // here.
        systemWebView.setWebChromeClient(new android.webkit.WebChromeClient() {
            @Override
            public boolean onConsoleMessage(final android.webkit.ConsoleMessage message) {
                return client.onConsoleMessage(new ConsoleMessage() {
                    @Override
                    public String message() {
                        return message.message();
                    }

                    @Override
                    public String sourceId() {
                        return message.sourceId();
                    }

                    @Override
                    public int lineNumber() {
                        return message.lineNumber();
                    }
                });
            }

            @Override
            public void onReceivedTitle(android.webkit.WebView view, String title) {
                client.onReceivedTitle(x5View, title);
            }

            @Override
            public void onPermissionRequest(final android.webkit.PermissionRequest request) {
                client.onPermissionRequest(new PermissionRequest() {
                    @Override
                    public String[] getResources() {
                        return request.getResources();
                    }

                    @Override
                    public void grant(String[] resources) {
                        request.grant(resources);
                    }

                    @Override
                    public void deny() {
                        request.deny();
                    }
                });
            }

            @Override
            public boolean onShowFileChooser(android.webkit.WebView view,
                                             final android.webkit.ValueCallback<Uri[]> filePathCallback,
                                             final FileChooserParams fileChooserParams) {
                ValueCallback<Uri[]> x5Callback = filePathCallback::onReceiveValue;
                com.tencent.smtt.sdk.WebChromeClient.FileChooserParams x5Params = fileChooserParams == null ? null
                        : new com.tencent.smtt.sdk.WebChromeClient.FileChooserParams() {
                            @Override
                            public String[] getAcceptTypes() {
                                return fileChooserParams.getAcceptTypes();
                            }

                            @Override
                            public boolean isCaptureEnabled() {
                                return fileChooserParams.isCaptureEnabled();
                            }
                        };
                return client.onShowFileChooser(x5View, x5Callback, x5Params);
            }
        });
    }

    public void addJavascriptInterface(Object object, String name) {
        systemWebView.addJavascriptInterface(object, name);
    }

    public void loadUrl(String url) {
        systemWebView.loadUrl(url);
    }

    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        systemWebView.evaluateJavascript(script, resultCallback);
    }

    public String getTitle() {
        return systemWebView.getTitle();
    }

    public boolean canGoBack() {
        return systemWebView.canGoBack();
    }

    public void goBack() {
        systemWebView.goBack();
    }

    public WebBackForwardList copyBackForwardList() {
        return new WebBackForwardList(systemWebView.copyBackForwardList());
    }

    public void stopLoading() {
        systemWebView.stopLoading();
    }

    public void clearHistory() {
        systemWebView.clearHistory();
    }

    public void onPause() {
        systemWebView.onPause();
    }

    public void onResume() {
        systemWebView.onResume();
    }

    public void destroy() {
        systemWebView.destroy();
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        systemWebView.setBackgroundColor(color);
    }

    /** The X5 kernel's extension; null, as on X5's system-WebView fallback (X5 not in use). */
    public IX5WebViewExtension getX5WebViewExtension() {
        return null;
    }
}
