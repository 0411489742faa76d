/*
 * Drives page-lifecycle work for the X5 WebView that hosts the H5 app. Every page start and finish
 * injects a JavaScript media layer into the page. It fakes granted mic and camera permission
 * queries, wraps getUserMedia with a silent fallback stream and exposes recorder and speech APIs
 * that call methods on window.android. After a page finishes, the title is copied into shared
 * Compose state and the token is passed to window.getToken, but only on the first finished page's
 * origin. When autoLocate is set, a location request delivers the address to window.setAddress,
 * retrying while the page is not ready. Links with non-web schemes are handed to other apps
 * through ACTION_VIEW.
 */
package com.renlavo.xer.mine

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.compose.runtime.MutableState
import com.amap.api.location.AMapLocation
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import org.json.JSONObject
import unnamed.LocationProvider

/**
 * WebView 客户端 - 处理页面生命周期和 URL 跳转
 */
class MediaWebViewClient(
    private val context: Context,
    private val token: String,
    private val autoLocate: Boolean,
    private val pageTitleState: MutableState<String>
) : WebViewClient() {

    // 首个加载完成页面的源，token 仅注入该源
    private var trustedOrigin: String? = null

    /**
     * Injecting at page start lets the page's own scripts see the wrapped APIs as early as
     * possible; the injected script's guard flag stops a second install in the same window.
     */
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        Log.d("WebViewActivity", "onPageStarted: $url")
        // 页面开始加载时即注入 Polyfill
        injectMediaPolyfill(view)
    }

    /**
     * Runs the per-page steps in order: title, polyfill, token, then the optional location lookup.
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)

        // 从 WebView 获取标题
        view?.title?.takeIf { it.isNotBlank() }?.let { pageTitleState.value = it }

        // 注入 getUserMedia 等媒体 polyfill
        injectMediaPolyfill(view)

        // 调用 H5 的 token 注入方法
        val origin = url?.let { Uri.parse(it) }?.let { "${it.scheme}://${it.authority}" }
        if (trustedOrigin == null) trustedOrigin = origin
        if (origin != null && origin == trustedOrigin) {
            // Assumes the page defines window.getToken; the logged result is whatever that script
            // evaluates to.
            view?.evaluateJavascript("window.getToken('$token');") { result ->
                Log.d("WebViewActivity", "Token injected: $result")
            }
        }

        // 申请定位并调用 H5 的 setAddress 方法
        if (autoLocate) {
            // A new LocationProvider is created on every finished page, so each navigation
            // triggers another location request.
            LocationProvider(context).requestLocation(
                { location: AMapLocation ->
                    val address = location.address ?: ""
                    Log.d("WebViewActivity", "Location success, address: $address")
                    // 3 allows up to four calls to setAddress: the first try plus three retries.
                    trySetAddress(view, address, 3)
                },
                { error: String ->
                    Log.e("WebViewActivity", "Location error: $error")
                }
            )
        }
    }

    /**
     * 注入 getUserMedia 等媒体相关 polyfill 及原生录音、语音识别桥接
     */
    fun injectMediaPolyfill(view: WebView?) {
        // The script returns at once if window.__xieerMediaPolyfillInjected is set, so it installs
        // once per window. getUserMedia first asks native code through checkMicrophonePermission.
        // It then tries the real call and, if that rejects or is absent, returns a stream from an
        // oscillator behind a zero-gain node, which is silent. XieerRecorder and
        // XieerSpeechRecognition only call window.android methods; native code must later call
        // window.__xieerSpeechResult, __xieerSpeechPartialResult or
        // __xieerSpeechRecognitionStarted. The SpeechRecognition polyfill is installed only when
        // neither standard constructor exists. It reports final results with confidence 0.9, and
        // partial ones with 0.5 only when interimResults is true.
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
            // 创建 AudioContext
            var AudioContext = window.AudioContext || window.webkitAudioContext;
            if (!AudioContext) {
                console.log('[XieerApp] AudioContext not available');
                return null;
            }
            
            window.__xieerAudioContext = new AudioContext();
            
            // 创建一个静音的振荡器作为音频源
            var oscillator = window.__xieerAudioContext.createOscillator();
            var gainNode = window.__xieerAudioContext.createGain();
            gainNode.gain.value = 0; // 静音
            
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
        
        // 首先请求 Android 原生权限
        if (window.android && window.android.checkMicrophonePermission) {
            window.android.checkMicrophonePermission();
        }
        
        if (originalGetUserMedia) {
            return originalGetUserMedia(constraints).catch(function(err) {
                console.log('[XieerApp] Original getUserMedia failed:', err.name, '- Creating mock stream');
                
                // HTTP 页面上 getUserMedia 会失败，返回模拟流
                var mockStream = createMockMediaStream();
                if (mockStream) {
                    console.log('[XieerApp] Returning mock MediaStream');
                    return Promise.resolve(mockStream);
                }
                
                // 如果模拟流也创建失败，抛出原始错误
                throw err;
            });
        }
        
        // 如果没有原始 getUserMedia，直接创建模拟流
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
                // 设置结果回调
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
                
                // 设置部分结果回调（用于实时显示）
                window.__xieerSpeechPartialResult = function(partialResult) {
                    console.log('[XieerApp] Speech partial result:', partialResult);
                    self.onPartialResult && self.onPartialResult(partialResult);
                };
                
                // 设置开始回调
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
    
    // 7. 尝试提供 Web Speech API polyfill（如果 H5 使用标准 API）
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
                    // 模拟 Web Speech API 的 SpeechRecognitionEvent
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

    // H5 未就绪时每 500ms 重试，最多重试 retryCount 次
    private fun trySetAddress(view: WebView?, address: String, retryCount: Int) {
        // quote() produces a double-quoted, escaped JSON string literal, so the address is placed
        // into the script as a JS string rather than as raw code.
        val quotedAddress = JSONObject.quote(address)
        // The script calls setAddress only if the page has already defined it, and returns a
        // marker telling the caller whether it did.
        val checkScript = "javascript:(function(){if(typeof window.setAddress === 'function'){window.setAddress($quotedAddress);return 'success';}else{return 'not_ready'}})()"
        view?.evaluateJavascript(checkScript) { result ->
            Log.d("WebViewActivity", "setAddress attempt ${4 - retryCount}: $result")
            // evaluateJavascript returns the result JSON-encoded, so the marker arrives with its
            // quotes. Any other result, including "\"success\"", ends the loop, as does a retry
            // count of 0.
            if (result == "\"not_ready\"" && retryCount > 0) {
                // Each retry waits 500 ms, so three retries span about 1.5 s after the first try.
                Handler(Looper.getMainLooper()).postDelayed({
                    trySetAddress(view, address, retryCount - 1)
                }, 500)
            }
        }
    }

    /**
     * Returning true keeps the WebView from loading the URL; false lets it navigate as usual.
     */
    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?
    ): Boolean {
        val url = request?.url?.toString()
        if (url != null) {
            Log.d("WebViewActivity", "shouldOverrideUrlLoading: $url")
            // Any URL that is not http, https or javascript, such as tel: or mailto:, is offered
            // to other apps instead of being loaded.
            if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("javascript:")) {
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    context.startActivity(intent)
                } catch (e: Exception) {
                    Log.e("WebViewActivity", "Failed to handle URL scheme: $url", e)
                }
                // True is returned even when no app could open the URL, so the WebView never tries
                // to load these schemes.
                return true
            }
        }
        // A null URL also falls through to the WebView's normal loading.
        return false
    }
}
