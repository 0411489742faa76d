/*
 * Bridges a page shown in a WebView to native code. Once this object is registered with the
 * WebView, page script can call each @JavascriptInterface method; the method logs what it received
 * and posts the matching constructor callback to the main thread. Every callback is optional, so a
 * caller wires up only the actions it needs, and any other call is logged and then dropped. Apart
 * from downloadMusic with one argument, arguments are passed on as the raw strings the page sent,
 * and any parsing is left to the callback. All forwarded calls go through one main-looper Handler,
 * so their callbacks run on the UI thread in the order they were posted.
 */
package com.renlavo.xer.mine

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.JavascriptInterface
import com.google.gson.Gson
import com.google.gson.JsonObject

/**
 * Each constructor parameter handles one page action. The two-string callback is used only by the
 * two downloadMusic overloads, and the no-argument callbacks serve actions that carry no data.
 */
class WebViewJavascriptInterface(
    private val onRouteChange: ((String) -> Unit)? = null,
    private val onPayPlus: ((String) -> Unit)? = null,
    private val onWxShare: ((String) -> Unit)? = null,
    private val onQqShare: ((String) -> Unit)? = null,
    private val onDownloadImage: ((String) -> Unit)? = null,
    private val onDownloadVideo: ((String) -> Unit)? = null,
    private val onDownloadMusic: ((String, String) -> Unit)? = null,
    private val onPreviewFile: ((String) -> Unit)? = null,
    private val onH5Login: (() -> Unit)? = null,
    private val onToSmart: (() -> Unit)? = null,
    private val onFoodDetail: ((String) -> Unit)? = null,
    private val onFoodDetailBack: (() -> Unit)? = null,
    private val onCheckMicrophonePermission: (() -> Unit)? = null,
    private val onStartRecording: (() -> Unit)? = null,
    private val onStopRecording: (() -> Unit)? = null,
    private val onCancelRecording: (() -> Unit)? = null,
    private val onStartSpeechRecognition: (() -> Unit)? = null,
    private val onStopSpeechRecognition: (() -> Unit)? = null,
    private val onCancelSpeechRecognition: (() -> Unit)? = null,
    private val onSearchResRoom: ((String) -> Unit)? = null,
    private val onRecharge: ((String) -> Unit)? = null,
    private val onPayPlusA: ((String) -> Unit)? = null,
    private val onRoomHome: ((String) -> Unit)? = null,
    private val onRoomShare: ((String) -> Unit)? = null,
    private val onNavigateTo: ((String) -> Unit)? = null,
    private val onMakePhoneCall: ((String) -> Unit)? = null,
    private val onCloseWebView: (() -> Unit)? = null,
    private val onYouZhan: ((String) -> Unit)? = null
) {

    // WebView runs interface methods on a background thread of its own, not the UI thread. Each
    // method therefore hands its callback to this main-looper Handler instead of calling it
    // directly, so callbacks that touch views or start activities run on the UI thread.
    private val handler = Handler(Looper.getMainLooper())

    // Unlike the other methods, this one posts nothing and has no callback; the message only
    // reaches the log.
    @JavascriptInterface
    fun callback(message: String) {
        Log.d("WebViewCallback", "H5 Message: $message")
    }

    // 1. 路由变化
    @JavascriptInterface
    fun onRouteChange(newUrl: String) {
        Log.d("WebViewScreen", "JS onRouteChange: $newUrl")
        // When the callback is null the post still happens and the safe call turns the block into
        // a no-op. The method returns nothing to JavaScript, so the page cannot tell whether
        // anything handled it.
        handler.post { onRouteChange?.invoke(newUrl) }
    }

    // 2. 支付
    @JavascriptInterface
    fun payPlus(params: String) {
        Log.d("WebViewScreen", "JS payPlus: $params")
        handler.post { onPayPlus?.invoke(params) }
    }

    // 3. 微信分享
    @JavascriptInterface
    fun wxShare(params: String) {
        Log.d("WebViewScreen", "JS wxShare: $params")
        handler.post { onWxShare?.invoke(params) }
    }

    // 4. QQ分享
    @JavascriptInterface
    fun qqShare(params: String) {
        Log.d("WebViewScreen", "JS qqShare: $params")
        handler.post { onQqShare?.invoke(params) }
    }

    // 5. 图片下载 (原生)
    @JavascriptInterface
    fun downloadImage(url: String) {
        Log.d("WebViewScreen", "JS downloadImage: $url")
        handler.post { onDownloadImage?.invoke(url) }
    }

    @JavascriptInterface
    fun downloadVideo(url: String) {
        Log.d("WebViewScreen", "JS downloadVideo: $url")
        handler.post { onDownloadVideo?.invoke(url) }
    }

    // 6. 文件预览 (原生)
    @JavascriptInterface
    fun previewFile(url: String) {
        Log.d("WebViewScreen", "JS previewFile: $url")
        handler.post { onPreviewFile?.invoke(url) }
    }

    // 7. 音乐/音频下载（单参数，可为 JSON 对象）
    @JavascriptInterface
    fun downloadMusic(payload: String) {
        // trim is used only for the brace check. For example, "  {\"url\":\"a.mp3\"}  " is parsed
        // as the trimmed text, while a bare "a.mp3" gives null and skips parsing.
        val json = payload.trim().takeIf { it.startsWith("{") && it.endsWith("}") }
        var resolvedUrl = payload
        var resolvedName = ""
        if (json != null) {
            // The url and name fields are taken from the parsed object; a failure is only logged
            val result = runCatching {
                // Text that begins and ends with braces can still be malformed, such as
                // "{\"url\":}". runCatching keeps Gson's exception out of the page's call and
                // leaves result as a failure.
                Gson().fromJson(json, JsonObject::class.java)
            }
            result.exceptionOrNull()?.let {
                Log.e("WebViewScreen", "JS downloadMusic(single) parse payload failed: $json", it)
            }
            // Only primitive values are taken: a number such as 3 becomes "3", while null, objects
            // and arrays fail isJsonPrimitive and leave the defaults. For example,
            // {"url":"a.mp3","name":"Song"} gives url a.mp3 and name Song, while {"name":"Song"}
            // keeps the whole raw payload as the url and sets the name to Song.
            result.getOrNull()?.let { payloadJson ->
                payloadJson.get("url")?.takeIf { it.isJsonPrimitive }?.asString?.let { resolvedUrl = it }
                payloadJson.get("name")?.takeIf { it.isJsonPrimitive }?.asString?.let { resolvedName = it }
            }
        }
        Log.d("WebViewScreen", "JS downloadMusic(single): raw=$payload, resolvedUrl=$resolvedUrl, resolvedName=$resolvedName")
        // When the payload is not a parsable object with a url, the untrimmed raw payload is
        // passed as the URL and the name stays empty.
        handler.post { onDownloadMusic?.invoke(resolvedUrl, resolvedName) }
    }

    // 8. 音乐/音频下载（双参数）
    @JavascriptInterface
    fun downloadMusic(url: String, name: String) {
        // This overload is picked when the page passes two arguments. Both values go to the same
        // onDownloadMusic callback unchanged, with no JSON handling and no trimming.
        Log.d("WebViewScreen", "JS downloadMusic(double): url=$url, name=$name")
        handler.post { onDownloadMusic?.invoke(url, name) }
    }

    // 9. H5要求登录(H5调用，H5需要登录)
    @JavascriptInterface
    fun h5_login() {
        Log.d("WebViewScreen", "JS h5_login: H5需要登录")
        // No data travels with this call, so what a login involves is left entirely to onH5Login.
        handler.post { onH5Login?.invoke() }
    }

    // 10. 跳回智能体菜单页
    @JavascriptInterface
    fun toSmart() {
        Log.d("WebViewScreen", "JS toSmart: 跳回智能体菜单页")
        handler.post { onToSmart?.invoke() }
    }

    // 11. 跳转到美食详情页
    @JavascriptInterface
    fun foodDetail(indexOrUrl: String) {
        Log.d("WebViewScreen", "JS foodDetail: $indexOrUrl")
        handler.post { onFoodDetail?.invoke(indexOrUrl) }
    }

    // 12. 跳转到美食详情页(无参数)
    @JavascriptInterface
    fun foodDetail() {
        Log.d("WebViewScreen", "JS foodDetail: 跳转美食详情(无参数)")
        // An empty string is what onFoodDetail receives when the page calls foodDetail with no
        // argument. A page that passes "" itself looks the same to the callback.
        handler.post { onFoodDetail?.invoke("") }
    }

    // 13. 返回美食列表
    @JavascriptInterface
    fun foodDetailBack() {
        Log.d("WebViewScreen", "JS foodDetailBack: 返回美食列表")
        handler.post { onFoodDetailBack?.invoke() }
    }

    // 14. 检查/请求麦克风权限
    @JavascriptInterface
    fun checkMicrophonePermission() {
        Log.d("WebViewScreen", "JS checkMicrophonePermission: 请求麦克风权限")
        // Only the request is forwarded. This method returns nothing to JavaScript, so any grant
        // result has to reach the page by another path.
        handler.post { onCheckMicrophonePermission?.invoke() }
    }

    // 15. 开始录音
    @JavascriptInterface
    fun startRecording() {
        Log.d("WebViewScreen", "JS startRecording: 开始原生录音")
        // The recording calls share the one Handler queue, so a start posted before a stop is
        // handled before it on the main thread.
        handler.post { onStartRecording?.invoke() }
    }

    // 16. 结束录音
    @JavascriptInterface
    fun stopRecording() {
        Log.d("WebViewScreen", "JS stopRecording: 停止原生录音")
        handler.post { onStopRecording?.invoke() }
    }

    // 17. 取消录音
    @JavascriptInterface
    fun cancelRecording() {
        Log.d("WebViewScreen", "JS cancelRecording: 取消原生录音")
        handler.post { onCancelRecording?.invoke() }
    }

    // 18. 开始语音识别
    @JavascriptInterface
    fun startSpeechRecognition() {
        Log.d("WebViewScreen", "JS startSpeechRecognition: 开始语音识别")
        // Start, stop and cancel reach their callbacks in the order they were posted. The class
        // keeps no flag saying whether recognition is running.
        handler.post { onStartSpeechRecognition?.invoke() }
    }

    // 19. 结束语音识别
    @JavascriptInterface
    fun stopSpeechRecognition() {
        Log.d("WebViewScreen", "JS stopSpeechRecognition: 停止语音识别")
        handler.post { onStopSpeechRecognition?.invoke() }
    }

    // 20. 取消语音识别
    @JavascriptInterface
    fun cancelSpeechRecognition() {
        Log.d("WebViewScreen", "JS cancelSpeechRecognition: 取消语音识别")
        handler.post { onCancelSpeechRecognition?.invoke() }
    }

    // 21. 选择关联房源
    @JavascriptInterface
    fun searchResRoom(params: String) {
        Log.d("WebViewScreen", "JS searchResRoom: 选择关联房源 $params")
        // params is forwarded unparsed, so its format is whatever onSearchResRoom expects.
        handler.post { onSearchResRoom?.invoke(params) }
    }

    // 22. 充值
    @JavascriptInterface
    fun recharge(params: String) {
        Log.d("WebViewScreen", "JS recharge: $params")
        handler.post { onRecharge?.invoke(params) }
    }

    // 23. 支付
    @JavascriptInterface
    fun payPlusA(params: String) {
        Log.d("WebViewScreen", "JS payPlusA: $params")
        // payPlusA has its own callback, separate from onPayPlus, so each payment entry point
        // reaches only the handler wired to it.
        handler.post { onPayPlusA?.invoke(params) }
    }

    // 24. 房源主页
    @JavascriptInterface
    fun roomHome(path: String) {
        Log.d("WebViewScreen", "JS roomHome: $path")
        handler.post { onRoomHome?.invoke(path) }
    }

    // 25. 房源分享
    @JavascriptInterface
    fun roomShare(params: String) {
        Log.d("WebViewScreen", "JS roomShare: $params")
        handler.post { onRoomShare?.invoke(params) }
    }

    // 26. 页面导航（通用）
    @JavascriptInterface
    fun navigateTo(path: String) {
        Log.d("WebViewScreen", "JS navigateTo: $path")
        handler.post { onNavigateTo?.invoke(path) }
    }

    // 27. 拨打电话
    @JavascriptInterface
    fun makePhoneCall(phoneNumber: String) {
        Log.d("WebViewScreen", "JS makePhoneCall: $phoneNumber")
        // The number goes to the callback as given, with no format check; an empty string is
        // passed on too.
        handler.post { onMakePhoneCall?.invoke(phoneNumber) }
    }

    // 28. 关闭WebView
    @JavascriptInterface
    fun closeWebView() {
        Log.d("WebViewScreen", "JS closeWebView: 关闭WebView页面")
        // Closing happens later on the main thread, so the page's script keeps running after this
        // call returns until the callback actually runs.
        handler.post { onCloseWebView?.invoke() }
    }

    // 29. 有展跳转
    @JavascriptInterface
    fun youZhan(params: String) {
        Log.d("WebViewScreen", "JS youZhan: $params")
        // As with the other single-string methods, params is logged in full and then forwarded
        // untouched.
        handler.post { onYouZhan?.invoke(params) }
    }

    // This declares no members and is not used in this file.
    abstract class MusicPayload
}
