/*
 * Drives an X5 WebView hosting a web app: it injects JavaScript at page start and page finish,
 * passes a token to trusted pages, and decides which navigations are loaded in place. The media
 * script makes microphone and camera permission queries report granted, wraps getUserMedia with a
 * silent fallback stream, and exposes recording and speech objects that call a window.android
 * bridge. After each page finishes, the token goes to window.getToken only when the page's origin
 * matches the expected one. Route hooks are installed only when both onNavigateToUrl and
 * originalUrl are set, and a scroll helper is added 500 ms later, before onPageLoaded runs. The
 * one mutable field, trustedOrigin, is set at most once and then fixes the expected origin when
 * originalUrl gives none.
 */
package com.renlavo.xer.mine

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

/**
 * token is placed into a script on pages whose origin passes isTrustedOrigin. originalUrl sets
 * that origin and is also the one URL that is not intercepted. onNavigateToUrl turns on
 * interception and route hooks, but only together with a non-null originalUrl. onPageLoaded runs
 * once for each finished page.
 */
class CustomX5WebViewClient(
    private val token: String,
    private val originalUrl: String? = null,
    private val onNavigateToUrl: ((url: String, title: String) -> Unit)? = null,
    private val onPageLoaded: () -> Unit = {}
) : WebViewClient() {
    
    // 注入媒体设备 polyfill 以支持麦克风（onPageStarted 早期注入）
    private fun injectMediaPolyfill(view: WebView?) {
        // The __xieerMediaPolyfillInjected flag makes a second injection into the same document
        // return at once, so the call from onPageFinished adds nothing when the onPageStarted call
        // already ran there. getUserMedia first tries the real API. If that rejects, it returns a
        // silent stream: an oscillator at gain 0 feeding a MediaStreamDestination. If no
        // AudioContext exists, the original error is rethrown. The native side reports back
        // through window.__xieerSpeechResult(result, error), __xieerSpeechPartialResult and
        // __xieerSpeechRecognitionStarted. A call where both arguments are falsy is ignored. Each
        // polyfill start() rebinds the shared handlers, so only the instance started last receives
        // events.
        view?.evaluateJavascript("""
            (function() {
                if (window.__xieerMediaPolyfillInjected) return;
                window.__xieerMediaPolyfillInjected = true;
                
                // 1. Polyfill navigator.permissions.query - 返回 granted
                if (navigator.permissions && navigator.permissions.query) {
                    var originalQuery = navigator.permissions.query.bind(navigator.permissions);
                    navigator.permissions.query = function(permissionDesc) {
                        if (permissionDesc.name === 'microphone' || permissionDesc.name === 'camera') {
                            console.log('[XieerApp] Permission query intercepted: ' + permissionDesc.name + ' -> granted');
                            return Promise.resolve({ state: 'granted', onchange: null });
                        }
                        return originalQuery(permissionDesc);
                    };
                }
                
                // 2. 确保 navigator.mediaDevices 存在
                if (!navigator.mediaDevices) {
                    navigator.mediaDevices = {};
                }
                
                // 3. 创建模拟的 AudioContext 和 MediaStream
                window.__xieerAudioContext = null;
                window.__xieerMockStream = null;
                
                function createMockMediaStream() {
                    try {
                        var AudioContext = window.AudioContext || window.webkitAudioContext;
                        if (!AudioContext) {
                            console.log('[XieerApp] AudioContext not available');
                            return null;
                        }
                        
                        window.__xieerAudioContext = new AudioContext();
                        var oscillator = window.__xieerAudioContext.createOscillator();
                        var gainNode = window.__xieerAudioContext.createGain();
                        gainNode.gain.value = 0;
                        
                        var destination = window.__xieerAudioContext.createMediaStreamDestination();
                        oscillator.connect(gainNode);
                        gainNode.connect(destination);
                        oscillator.start();
                        
                        console.log('[XieerApp] Mock MediaStream created');
                        return destination.stream;
                    } catch (e) {
                        console.log('[XieerApp] Failed to create mock stream:', e);
                        return null;
                    }
                }
                
                // 4. Polyfill getUserMedia - 先尝试原始，失败则返回模拟流
                var originalGetUserMedia = navigator.mediaDevices.getUserMedia ? 
                    navigator.mediaDevices.getUserMedia.bind(navigator.mediaDevices) : null;
                
                navigator.mediaDevices.getUserMedia = function(constraints) {
                    console.log('[XieerApp] getUserMedia called with constraints:', JSON.stringify(constraints));
                    
                    if (window.android && window.android.checkMicrophonePermission) {
                        window.android.checkMicrophonePermission();
                    }
                    
                    if (originalGetUserMedia) {
                        return originalGetUserMedia(constraints).catch(function(err) {
                            console.log('[XieerApp] Original getUserMedia failed:', err.name, '- Creating mock stream');
                            
                            var mockStream = createMockMediaStream();
                            if (mockStream) {
                                console.log('[XieerApp] Returning mock MediaStream');
                                return Promise.resolve(mockStream);
                            }
                            
                            throw err;
                        });
                    }
                    
                    var mockStream = createMockMediaStream();
                    if (mockStream) {
                        return Promise.resolve(mockStream);
                    }
                    
                    return Promise.reject(new DOMException('getUserMedia not supported', 'NotSupportedError'));
                };
                
                // 5. 提供原生录音 API 供 H5 调用
                window.XieerRecorder = {
                    isRecording: false,
                    start: function(callback) {
                        if (window.android && window.android.startRecording) {
                            window.__xieerRecordingCallback = callback;
                            window.android.startRecording();
                            this.isRecording = true;
                        } else {
                            callback && callback(false, 'Native recording not available');
                        }
                    },
                    stop: function(callback) {
                        if (window.android && window.android.stopRecording) {
                            window.__xieerStopRecordingCallback = callback;
                            window.android.stopRecording();
                            this.isRecording = false;
                        } else {
                            callback && callback(null, 'Native recording not available');
                        }
                    },
                    cancel: function() {
                        if (window.android && window.android.cancelRecording) {
                            window.android.cancelRecording();
                            this.isRecording = false;
                        }
                    }
                };
                
                // 6. 语音识别 API - 用于语音转文字
                window.XieerSpeechRecognition = {
                    isListening: false,
                    onResult: null,
                    onPartialResult: null,
                    onError: null,
                    onStart: null,
                    onEnd: null,
                    
                    start: function(options) {
                        var self = this;
                        options = options || {};
                        
                        if (window.android && window.android.startSpeechRecognition) {
                            window.__xieerSpeechResult = function(result, error) {
                                if (error) {
                                    console.log('[XieerApp] Speech recognition error:', error);
                                    self.isListening = false;
                                    self.onError && self.onError(error);
                                    self.onEnd && self.onEnd();
                                } else if (result) {
                                    console.log('[XieerApp] Speech recognition result:', result);
                                    self.isListening = false;
                                    self.onResult && self.onResult(result);
                                    self.onEnd && self.onEnd();
                                }
                            };
                            
                            window.__xieerSpeechPartialResult = function(partialResult) {
                                console.log('[XieerApp] Speech partial result:', partialResult);
                                self.onPartialResult && self.onPartialResult(partialResult);
                            };
                            
                            window.__xieerSpeechRecognitionStarted = function() {
                                console.log('[XieerApp] Speech recognition started');
                                self.isListening = true;
                                self.onStart && self.onStart();
                            };
                            
                            window.android.startSpeechRecognition();
                        } else {
                            console.log('[XieerApp] Native speech recognition not available');
                            this.onError && this.onError('Native speech recognition not available');
                        }
                    },
                    
                    stop: function() {
                        if (window.android && window.android.stopSpeechRecognition) {
                            window.android.stopSpeechRecognition();
                        }
                        this.isListening = false;
                    },
                    
                    cancel: function() {
                        if (window.android && window.android.cancelSpeechRecognition) {
                            window.android.cancelSpeechRecognition();
                        }
                        this.isListening = false;
                        this.onEnd && this.onEnd();
                    }
                };
                
                // 7. 尝试提供 Web Speech API polyfill
                if (!window.webkitSpeechRecognition && !window.SpeechRecognition) {
                    var XieerSpeechRecognitionPolyfill = function() {
                        this.continuous = false;
                        this.interimResults = false;
                        this.lang = 'zh-CN';
                        this.onresult = null;
                        this.onerror = null;
                        this.onstart = null;
                        this.onend = null;
                        this._isRunning = false;
                    };
                    
                    XieerSpeechRecognitionPolyfill.prototype.start = function() {
                        var self = this;
                        this._isRunning = true;
                        
                        window.XieerSpeechRecognition.onStart = function() {
                            self.onstart && self.onstart({ type: 'start' });
                        };
                        
                        window.XieerSpeechRecognition.onResult = function(transcript) {
                            self._isRunning = false;
                            if (self.onresult) {
                                var event = {
                                    type: 'result',
                                    resultIndex: 0,
                                    results: [[
                                        { transcript: transcript, confidence: 0.9 }
                                    ]]
                                };
                                event.results[0].isFinal = true;
                                event.results.length = 1;
                                self.onresult(event);
                            }
                            self.onend && self.onend({ type: 'end' });
                        };
                        
                        window.XieerSpeechRecognition.onPartialResult = function(transcript) {
                            if (self.interimResults && self.onresult) {
                                var event = {
                                    type: 'result',
                                    resultIndex: 0,
                                    results: [[
                                        { transcript: transcript, confidence: 0.5 }
                                    ]]
                                };
                                event.results[0].isFinal = false;
                                event.results.length = 1;
                                self.onresult(event);
                            }
                        };
                        
                        window.XieerSpeechRecognition.onError = function(error) {
                            self._isRunning = false;
                            self.onerror && self.onerror({ type: 'error', error: error });
                            self.onend && self.onend({ type: 'end' });
                        };
                        
                        window.XieerSpeechRecognition.onEnd = function() {
                            self._isRunning = false;
                            self.onend && self.onend({ type: 'end' });
                        };
                        
                        window.XieerSpeechRecognition.start();
                    };
                    
                    XieerSpeechRecognitionPolyfill.prototype.stop = function() {
                        this._isRunning = false;
                        window.XieerSpeechRecognition.stop();
                    };
                    
                    XieerSpeechRecognitionPolyfill.prototype.abort = function() {
                        this._isRunning = false;
                        window.XieerSpeechRecognition.cancel();
                    };
                    
                    window.SpeechRecognition = XieerSpeechRecognitionPolyfill;
                    window.webkitSpeechRecognition = XieerSpeechRecognitionPolyfill;
                    console.log('[XieerApp] Web Speech API polyfill installed');
                }
                
                console.log('[XieerApp] Media polyfill injected (onPageStarted)');
            })();
        """.trimIndent()) { }
    }
    
    // Stays null until isTrustedOrigin runs while originalUrl yields no origin. From then on it
    // holds the first checked page's origin for the life of this client.
    private var trustedOrigin: String? = null

    private fun originOf(url: String?): String? =
        url?.let { Uri.parse(it) }?.takeIf { it.host != null }?.let { "${it.scheme}://${it.host}:${it.port}" }

    private fun isTrustedOrigin(url: String?): Boolean {
        // A URL without a host is never trusted, and it does not pin trustedOrigin either.
        val origin = originOf(url) ?: return false
        // Precedence runs from left to right: the origin of originalUrl wins, then an already
        // pinned origin. If neither exists, the current origin is stored and compared with itself,
        // so the first page checked in that state always passes.
        val expected = originOf(originalUrl) ?: trustedOrigin ?: origin.also { trustedOrigin = it }
        // Plain string equality on the composed origin strings, so scheme, host and port must all
        // match.
        return origin == expected
    }

    // The steps run in a fixed order: base handling, the media script again, the token, route
    // hooks, then the delayed scroll helper that finally calls onPageLoaded.
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)

        // After logging, the token is passed to window.getToken only when isTrustedOrigin accepts
        // the finished URL. The script's result is only logged, so a page without getToken causes
        // no failure on the Kotlin side.
        Log.d("WebViewScreen", "X5 onPageFinished: $url, originalUrl: $originalUrl")
        
        // 注入媒体 polyfill（补充注入，确保生效）
        injectMediaPolyfill(view)

        // Call the JavaScript function to pass the token
        if (isTrustedOrigin(url)) view?.evaluateJavascript("""
                window.getToken('$token');       
            """.trimIndent()
        ) { result ->
            // This is called when the evaluateJavascript completes
            Log.d("WebViewScreen", "X5 evaluateJavascript result: $result")
        }
        
        // The originalUrl is escaped for backslashes and single quotes before it goes into a
        // quoted JS string, so it's becomes it\'s. hashchange, popstate and pushState report the
        // new href to window.android.onRouteChange when it differs exactly from originalUrl.
        // replaceState is wrapped but only logs. The __routeChangeListenerInstalled flag prevents
        // a second set of wrappers in the same document.
        if(onNavigateToUrl!= null && originalUrl != null) {
            // 注入路由变化监听脚本（URL 中的反斜杠和单引号需转义后再放入 JS 字符串）
            view?.evaluateJavascript("""
                (function() {
                    if (window.__routeChangeListenerInstalled) return 'already_installed';
                    window.__routeChangeListenerInstalled = true;
                    
                    var originalUrl = '${originalUrl.replace("\\", "\\\\").replace("'", "\\'")}';
                    
                    // 监听 hashchange 事件
                    window.addEventListener('hashchange', function(e) {
                        var newUrl = window.location.href;
                        console.log('Hash changed: ' + newUrl);
                        if (newUrl !== originalUrl && window.android && window.android.onRouteChange) {
                            window.android.onRouteChange(newUrl);
                        }
                    });
                    
                    // 监听 popstate 事件（history 模式）
                    window.addEventListener('popstate', function(e) {
                        var newUrl = window.location.href;
                        console.log('Popstate: ' + newUrl);
                        if (newUrl !== originalUrl && window.android && window.android.onRouteChange) {
                            window.android.onRouteChange(newUrl);
                        }
                    });
                    
                    // 拦截 pushState 和 replaceState
                    var originalPushState = history.pushState;
                    var originalReplaceState = history.replaceState;
                    
                    history.pushState = function() {
                        originalPushState.apply(history, arguments);
                        var newUrl = window.location.href;
                        console.log('PushState: ' + newUrl);
                        if (newUrl !== originalUrl && window.android && window.android.onRouteChange) {
                            window.android.onRouteChange(newUrl);
                        }
                    };
                    
                    history.replaceState = function() {
                        originalReplaceState.apply(history, arguments);
                        var newUrl = window.location.href;
                        console.log('ReplaceState: ' + newUrl);
                    };
                    
                    console.log('Route change listener installed, originalUrl: ' + originalUrl);
                    return 'installed';
                })();
                """.trimIndent()
            ) { result ->
                Log.d("WebViewScreen", "Route change listener installation: $result")
            }
        }
        
        // 延迟注入获取滚动位置的函数
        view?.postDelayed({
            // This runs 500 ms after onPageFinished on the view's handler; view is non-null here
            // because postDelayed was reached through a safe call. __getPageScrollY returns the
            // first positive value from window scroll, documentElement, body, uni-app containers,
            // and finally any div, section, main or article whose overflow-y is auto or scroll and
            // whose content overflows. For example, if every earlier check is 0 and a
            // .uni-page-body is at 123.6, it returns 124; with nothing scrolled it returns 0.
            view.evaluateJavascript("""
                (function() {
                    window.__getPageScrollY = function() {
                        var scrollY = 0;
                        
                        // 方式1: window.scrollY / pageYOffset
                        scrollY = window.scrollY || window.pageYOffset || 0;
                        if (scrollY > 0) return Math.round(scrollY);
                        
                        // 方式2: document.documentElement.scrollTop
                        scrollY = document.documentElement ? document.documentElement.scrollTop : 0;
                        if (scrollY > 0) return Math.round(scrollY);
                        
                        // 方式3: document.body.scrollTop
                        scrollY = document.body ? document.body.scrollTop : 0;
                        if (scrollY > 0) return Math.round(scrollY);
                        
                        // 方式4: 查找 uni-app 常见滚动容器
                        var uniContainers = document.querySelectorAll('.uni-page-body, .uni-scroll-view, uni-scroll-view, .page, .scroll-view');
                        for (var i = 0; i < uniContainers.length; i++) {
                            if (uniContainers[i].scrollTop > 0) {
                                return Math.round(uniContainers[i].scrollTop);
                            }
                        }
                        
                        // 方式5: 遍历查找可滚动元素
                        var elements = document.querySelectorAll('div, section, main, article');
                        for (var j = 0; j < elements.length; j++) {
                            var el = elements[j];
                            var style = window.getComputedStyle(el);
                            var overflowY = style.overflowY;
                            if ((overflowY === 'auto' || overflowY === 'scroll') && el.scrollHeight > el.clientHeight) {
                                if (el.scrollTop > 0) {
                                    return Math.round(el.scrollTop);
                                }
                            }
                        }
                        
                        return 0;
                    };
                    console.log('__getPageScrollY installed');
                    return 'ok';
                })();
                """.trimIndent()
            ) { result ->
                Log.d("WebViewScreen", "getPageScrollY installation: $result")
                // Called from the evaluateJavascript result callback, so it runs only after the
                // helper script has been evaluated. It runs once per onPageFinished, which can be
                // more than once for one navigation.
                onPageLoaded()
            }
        }, 500)
    }
    
    // Injecting here gives the page the media objects before its own scripts use them. A new
    // document starts without the guard flag, so the script installs fresh each time.
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        Log.d("WebViewScreen", "X5 onPageStarted: $url")
        // 在页面开始加载时就注入 polyfill，确保 JS 环境早期就绪
        injectMediaPolyfill(view)
    }

    // Returning true stops the WebView from loading the URL. Returning false lets it load
    // normally.
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // When the request or its URL is missing, nothing is intercepted.
        val url = request?.url?.toString() ?: return false

        Log.d("WebViewScreen", "shouldOverrideUrlLoading: $url, originalUrl: $originalUrl")

        // 处理非 HTTP/HTTPS 协议
        if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("javascript:")) {
            // Any scheme other than http, https or javascript is handed to the system, for example
            // "tel:123" opens whatever app handles ACTION_VIEW for it.
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                // If the view or its context is null, nothing is started, yet the URL is still
                // treated as handled below.
                view?.context?.startActivity(intent)
            } catch (e: Exception) {
                // startActivity throws when no app can handle the URI; the error is only logged.
                Log.e("WebViewScreen", "Failed to handle URL scheme: $url", e)
            }
            // Returned whether or not an app was found, so the WebView never tries to load these
            // schemes itself.
            return true
        }

        // Handle HTTPS/HTTP URL navigation
        if(onNavigateToUrl != null && originalUrl != null) {
            // In callback mode, javascript: URLs are left for the WebView to run in place. Without
            // callback mode they reach the final return false.
            if (url.startsWith("javascript:")) return false
            // This is exact string comparison, so a trailing slash or a changed query makes a URL
            // different; "…/p/" is intercepted when originalUrl is "…/p".
            if (url != originalUrl) {
                // The title is read now from the current page, before the load is cancelled. If it
                // is blank or null, "详情" is used.
                Log.d("WebViewScreen", "Intercepting navigation to: $url")
                // 在回调前获取标题
                val pageTitle = view?.title?.takeIf { it.isNotBlank() } ?: "详情"
                // 使用 Handler 确保在主线程执行回调
                Handler(Looper.getMainLooper()).post {
                    // Posted to the main looper, so the callback runs after
                    // shouldOverrideUrlLoading has returned, not during the WebView callback.
                    onNavigateToUrl.invoke(url, pageTitle)
                }
                // The current page stays in place while the caller opens the new URL itself.
                return true
            }
        }

        // Reached for http or https when callback mode is off, or when the URL equals originalUrl,
        // and also for javascript: URLs when callback mode is off.
        return false
    }
}
