/*
 * Hosts a page of the web app inside Compose in one of two layouts. Each layout creates its
 * WebView once in an AndroidView factory: it applies the settings, attaches the web and chrome
 * clients and the bridge, stores the view in webViewState, hands it to the activity, and only then
 * loads the URL. webViewState is the shared handle, read by the back control, PaymentResultEffect
 * and every bridge callback that answers the page through callPage. Payment runs in two halves.
 * First, payPlus or payPartnerOrder get WeChat Pay parameters from the server, and startWeChatPay
 * records the pending order. Later, PaymentResultEffect picks up the result and confirms the order
 * with the server.
 */
package com.renlavo.xer.mine

import android.app.Activity
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.util.Base64
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.Image
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.renlavo.xer.MainActivity
import com.renlavo.xer.core.network.ApiService
import com.renlavo.xer.core.network.requireData
import com.renlavo.xer.core.network.requireSuccess
import com.renlavo.xer.core.util.PaymentResultManager
import com.renlavo.xer.core.util.WeChatPayHelper
import com.renlavo.xer.data.model.WechatPayParams
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.smtt.sdk.WebView
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.AppDrawables
import unnamed.MiniProgramLauncher
import unnamed.QqShareHelper

/*
 * The content of WebViewActivity (the X5 web page in its own activity): the immersive form (page
 * under the status bar, floating back button and title) and the normal form (top bar), both with
 * the token given to the page, the "android" JS bridge with every handler of
 * WebViewJavascriptInterface, the file chooser / camera (the chrome clients), and the PLUS payment
 * through WeChat Pay.
 *
 * Page callbacks the app calls back into (window.X(...), each only if the page defines it):
 * payPlusSucceed(), __xieerMicrophonePermission(granted), __xieerRecordingStarted(ok, error),
 * __xieerRecordingStopped(dataUrl), __xieerSpeechRecognitionResult(text, error).
 */

/** Immersive page: the web content fills the window, the header floats on top of it. */
@Composable
fun ImmersiveWebViewContent(
    title: String,
    url: String,
    showTitle: Boolean,
    hideScrollHeader: Boolean,
    hideNavBar: Boolean,
    isDarkMode: Boolean,
    token: String,
    onNavigateBack: () -> Unit,
    onNavigateToLogin: () -> Unit,
    onOpenWebView: (String, String, Boolean) -> Unit,
    weChatPayHelper: WeChatPayHelper,
    apiService: ApiService,
    weChatMiniProgramHelper: MiniProgramLauncher,
    qqShareHelper: QqShareHelper,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // pageTitle starts as the given title and is replaced by the loaded page's non-blank title, so
    // the header follows the page. It is also the title passed on when a route opens another page.
    val pageTitle = remember { mutableStateOf(title) }
    // webViewState stays null until the AndroidView factory runs. The back control, the bridge
    // callbacks and PaymentResultEffect all read it, and each of them does nothing or falls back
    // when it is null.
    val webViewState = remember { mutableStateOf<WebView?>(null) }
    // These effects are keyed on their flags, so a change of hideNavBar or isDarkMode runs them
    // again.
    SystemNavBarEffect(hideNavBar)
    StatusBarIconsEffect(darkIcons = isDarkMode)
    PaymentResultEffect(webViewState, apiService)

    // This colour shows through where the page is transparent, because the WebView's own
    // background is set to transparent below. It is white in dark mode and black otherwise.
    Box(modifier = Modifier.fillMaxSize().background(if (isDarkMode) Color.White else Color.Black)) {
        AndroidView(
            factory = { ctx ->
                TouchDetectingX5WebView(ctx).apply {
                    setBackgroundColor(0)
                    configureSettings(this)
                    // onNavigateToUrl passes the new URL on through onOpenWebView, titled with the
                    // title the client reports. onPageLoaded takes the view's title only when it
                    // is not blank.
                    webViewClient = CustomX5WebViewClient(
                        token = token,
                        originalUrl = url,
                        onNavigateToUrl = { newUrl, webPageTitle -> onOpenWebView(webPageTitle, newUrl, true) },
                        onPageLoaded = { this.title?.takeIf { it.isNotBlank() }?.let { pageTitle.value = it } }
                    )
                    webChromeClient = WebChromeClientImpl(ctx)
                    // The interface is added before loadUrl, so window.android already exists for
                    // the scripts of the first page load.
                    addJavascriptInterface(
                        buildBridge(
                            context = ctx,
                            scope = scope,
                            webViewState = webViewState,
                            onRouteChange = { newUrl -> onOpenWebView(pageTitle.value, newUrl, true) },
                            onNavigateBack = onNavigateBack,
                            onNavigateToLogin = onNavigateToLogin,
                            weChatPayHelper = weChatPayHelper,
                            apiService = apiService,
                            miniProgramLauncher = weChatMiniProgramHelper,
                        ),
                        "android"
                    )
                    // The state and the activity's reference are set before loading, so callbacks
                    // fired during the first load already have a view to call back into.
                    webViewState.value = this
                    (ctx as? WebViewActivity)?.setWebViewRef(this)
                    Log.d("WebViewActivity", "Immersive loading $url (qq helper ${qqShareHelper.javaClass.simpleName})")
                    loadUrl(url)
                }
            },
            modifier = Modifier.fillMaxSize()
        )
        // The header is drawn after the AndroidView in the Box, so it floats over the page.
        // statusBarsPadding keeps it below the status bar, while the page itself runs under the
        // status bar.
        if (!hideScrollHeader) {
            Box(modifier = Modifier.fillMaxWidth().statusBarsPadding().height(48.dp)) {
                Image(
                    painter = painterResource(id = AppDrawables.ic_back),
                    contentDescription = "返回",
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .padding(start = 16.dp)
                        .size(24.dp)
                        .clickable { goBackOrClose(webViewState.value, onNavigateBack) }
                )
                // The title colour is the opposite of the backdrop: black on the white dark-mode
                // background, white on the black one.
                if (showTitle) {
                    Text(
                        text = pageTitle.value,
                        modifier = Modifier.align(Alignment.Center).padding(horizontal = 56.dp),
                        color = if (isDarkMode) Color.Black else Color.White,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.Medium,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
        }
    }
}

/** Normal page: a white top bar with back and the page title over the web content. */
@Composable
fun NormalWebViewContent(
    title: String,
    url: String,
    token: String,
    needLocation: Boolean,
    showTitle: Boolean,
    hideScrollHeader: Boolean,
    hideNavBar: Boolean,
    isDarkMode: Boolean,
    onNavigateBack: () -> Unit,
    onNavigateToLogin: () -> Unit,
    weChatPayHelper: WeChatPayHelper,
    apiService: ApiService,
    weChatMiniProgramHelper: MiniProgramLauncher,
    qqShareHelper: QqShareHelper,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val pageTitle = remember { mutableStateOf(title) }
    val webViewState = remember { mutableStateOf<WebView?>(null) }
    SystemNavBarEffect(hideNavBar)
    StatusBarIconsEffect(darkIcons = true)
    PaymentResultEffect(webViewState, apiService)

    Column(modifier = Modifier.fillMaxSize().background(Color.White)) {
        // hideScrollHeader drops the whole bar (the page draws its own head); showTitle only its title.
        if (!hideScrollHeader) Box(modifier = Modifier.fillMaxWidth().background(Color.White).statusBarsPadding().height(48.dp)) {
            Image(
                painter = painterResource(id = AppDrawables.ic_back),
                contentDescription = "返回",
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .padding(start = 16.dp)
                    .size(24.dp)
                    .clickable { goBackOrClose(webViewState.value, onNavigateBack) }
            )
            // ifEmpty falls back to the title argument if the clients leave pageTitle empty.
            if (showTitle) Text(
                text = pageTitle.value.ifEmpty { title },
                modifier = Modifier.align(Alignment.Center).padding(horizontal = 56.dp),
                color = Color.Black,
                fontSize = 17.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
        // Unlike the immersive form, this view keeps its default background and sits below the bar
        // in the Column, so it never runs under the status bar.
        AndroidView(
            factory = { ctx ->
                WebView(ctx).apply {
                    configureSettings(this)
                    webViewClient = MediaWebViewClient(ctx, token, needLocation, pageTitle)
                    webChromeClient = MediaChromeClient(pageTitle, ctx)
                    // Routes here start a fresh WebViewActivity carrying the current page title,
                    // instead of going through a navigation callback.
                    addJavascriptInterface(
                        buildBridge(
                            context = ctx,
                            scope = scope,
                            webViewState = webViewState,
                            onRouteChange = { newUrl -> WebViewActivity.start(ctx, pageTitle.value, newUrl) },
                            onNavigateBack = onNavigateBack,
                            onNavigateToLogin = onNavigateToLogin,
                            weChatPayHelper = weChatPayHelper,
                            apiService = apiService,
                            miniProgramLauncher = weChatMiniProgramHelper,
                        ),
                        "android"
                    )
                    webViewState.value = this
                    (ctx as? WebViewActivity)?.setWebViewRef(this)
                    Log.d("WebViewActivity", "Normal loading $url, dark=$isDarkMode (qq helper ${qqShareHelper.javaClass.simpleName})")
                    loadUrl(url)
                }
            },
            modifier = Modifier.fillMaxSize()
        )
    }
}

/**
 * These settings are shared by both forms. They enable JavaScript, DOM storage and databases,
 * allow media to autoplay without a tap, and append XieerApp/Android to the user agent that every
 * request from the page carries.
 */
private fun configureSettings(webView: WebView) {
    webView.settings.apply {
        javaScriptEnabled = true
        domStorageEnabled = true
        useWideViewPort = true
        loadWithOverviewMode = true
        allowFileAccess = true
        javaScriptCanOpenWindowsAutomatically = true
        databaseEnabled = true
        mediaPlaybackRequiresUserGesture = false
        userAgentString = "$userAgentString XieerApp/Android"
    }
}

/** Back through the page history; closes the page when there is none. */
private fun goBackOrClose(webView: WebView?, onNavigateBack: () -> Unit) {
    // For example, after following two links canGoBack is true and back steps one page. On the
    // first page it is false, and onNavigateBack leaves the screen.
    if (webView != null && webView.canGoBack()) webView.goBack() else onNavigateBack()
}

/** hideNavBar hides the system navigation bar while the page is shown. */
@Composable
private fun SystemNavBarEffect(hideNavBar: Boolean) {
    val view = LocalView.current
    // The effect is keyed on hideNavBar. When the flag turns from true to false, or the page
    // leaves, onDispose of the old effect shows the bar again, because it captured true.
    DisposableEffect(hideNavBar) {
        // Without an Activity context there is no window, the controller is null and the effect
        // does nothing.
        val window = (view.context as? Activity)?.window
        val controller = window?.let { WindowCompat.getInsetsController(it, view) }
        // With this behaviour, a swipe from the screen edge shows the bar briefly without ending
        // the hidden state.
        if (hideNavBar) {
            controller?.hide(WindowInsetsCompat.Type.navigationBars())
            controller?.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
        onDispose { if (hideNavBar) controller?.show(WindowInsetsCompat.Type.navigationBars()) }
    }
}

@Composable
private fun StatusBarIconsEffect(darkIcons: Boolean) {
    val view = LocalView.current
    DisposableEffect(darkIcons) {
        val window = (view.context as? Activity)?.window
        // true asks for dark status bar icons, suited to a light background. onDispose restores
        // nothing, so the last value stays on the window.
        window?.let { WindowCompat.getInsetsController(it, view) }?.isAppearanceLightStatusBars = darkIcons
        onDispose { }
    }
}

/**
 * WeChat's pay result for an order this page started (WXPayEntryActivity -> PaymentResultManager):
 * success marks the order paid (updatePayStatus 1) and tells the page (payPlusSucceed); a cancel or
 * failure is shown and the order stays unpaid.
 */
@Composable
private fun PaymentResultEffect(webViewState: MutableState<WebView?>, apiService: ApiService) {
    val context = LocalContext.current
    val paymentResult by PaymentResultManager.paymentResult.collectAsState()
    LaunchedEffect(paymentResult) {
        // A null value means nothing is pending. Otherwise consumePaymentResult takes the result,
        // and if it returns null no toast or server call follows.
        if (paymentResult == null) return@LaunchedEffect
        val result = PaymentResultManager.consumePaymentResult() ?: return@LaunchedEffect
        val orderId = result.orderId
        // Main: the page call and the toast run on the UI thread after the server call.
        withContext(Dispatchers.Main) {
            // Only a success that carries an order id reaches the server. A success without one
            // falls to the else branch and, like a cancel or a failure, only shows the message.
            if (result.resultCode == PaymentResultManager.PAY_RESULT_SUCCESS && !orderId.isNullOrBlank()) {
                try {
                    // The page call and the success toast come only after requireSuccess returns.
                    // Any exception from the request or the check skips both and goes to
                    // showPayError.
                    withContext(Dispatchers.IO) { apiService.updatePayStatus(orderId = orderId, payStatus = "1") }.requireSuccess()
                    webViewState.value?.evaluateJavascript(
                        "javascript:if(window.payPlusSucceed){window.payPlusSucceed()}",
                        null
                    )
                    Toast.makeText(context, result.resultMessage, Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                    Log.e("WebViewActivity", "updatePayStatus error", e)
                    showPayError(context, e.message)
                }
            } else {
                Toast.makeText(context, result.resultMessage, Toast.LENGTH_SHORT).show()
            }
        }
    }
}

/**
 * Builds a JS call from Kotlin values. null becomes null, Booleans and numbers are written as they
 * are, and everything else is JSON-quoted into a string literal. For example, the arguments false
 * and "busy" give window.f(false,"busy"), run only if the page defines f.
 */
private fun callPage(webView: WebView?, function: String, vararg args: Any?) {
    val argList = args.joinToString(",") { arg ->
        when (arg) {
            null -> "null"
            is Boolean, is Number -> arg.toString()
            else -> org.json.JSONObject.quote(arg.toString())
        }
    }
    // post queues the script on the view's UI thread, whichever thread the callback runs on. A
    // null view skips the call.
    webView?.post {
        webView.evaluateJavascript("javascript:if(window.$function){window.$function($argList)}", null)
    }
}

/**
 * Any parse failure gives null instead of an exception, and the callers then fall back to the raw
 * string or show an error.
 */
private fun parseJson(params: String): JsonObject? =
    runCatching { Gson().fromJson(params, JsonObject::class.java) }.getOrNull()

/**
 * Returns the value of the first name that is present, not JSON null and not blank. For example,
 * names url and link on {"url":"","link":"x"} give x.
 */
private fun JsonObject.string(vararg names: String): String? =
    names.firstNotNullOfOrNull { name -> get(name)?.takeIf { !it.isJsonNull }?.asString?.takeIf { it.isNotBlank() } }

/**
 * A missing or null field gives default. A value that is not a number throws from asInt, which
 * payPlus catches inside its try and shows as a pay error.
 */
private fun JsonObject.int(name: String, default: Int): Int =
    get(name)?.takeIf { !it.isJsonNull }?.asInt ?: default

/** The "android" bridge of a WebViewActivity page, every method joined to its handler. */
private fun buildBridge(
    context: Context,
    scope: CoroutineScope,
    webViewState: MutableState<WebView?>,
    onRouteChange: (String) -> Unit,
    onNavigateBack: () -> Unit,
    onNavigateToLogin: () -> Unit,
    weChatPayHelper: WeChatPayHelper,
    apiService: ApiService,
    miniProgramLauncher: MiniProgramLauncher,
): WebViewJavascriptInterface {
    // activity is null when the context is not a WebViewActivity. Every recording, speech and room
    // handler then does nothing, and onStopRecording reports null to the page.
    val activity = context as? WebViewActivity
    // Image and video downloads pass an empty name, so download takes the file name from the URL.
    // Only music passes the page's name.
    return WebViewJavascriptInterface(
        onRouteChange = onRouteChange,
        onPayPlus = { params -> payPlus(context, scope, params, weChatPayHelper, apiService) },
        onWxShare = { params -> shareToWeChat(context, params, weChatPayHelper) },
        onQqShare = { params -> shareToQq(context, params) },
        onDownloadImage = { url -> download(context, url, "") },
        onDownloadVideo = { url -> download(context, url, "") },
        onDownloadMusic = { url, name -> download(context, url, name) },
        onPreviewFile = { params -> previewFile(context, params) },
        onH5Login = onNavigateToLogin,
        onToSmart = {
            context.startActivity(Intent(context, MainActivity::class.java).apply {
                // CLEAR_TOP with SINGLE_TOP brings back an existing MainActivity, clears the
                // activities above it and delivers target_tab to it. onNavigateBack then closes
                // the web page.
                putExtra("target_tab", "agent")
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            })
            onNavigateBack()
        },
        onFoodDetail = { indexOrUrl -> webViewState.value?.loadUrl(foodDetailUrl(indexOrUrl)) },
        onFoodDetailBack = {
            val webView = webViewState.value
            if (webView?.canGoBack() == true) webView.goBack()
            else webView?.loadUrl("https://pageapp.example/#/package-servise/pages/deliciousFoods/deliciousFoods")
        },
        onCheckMicrophonePermission = {
            activity?.requestAudioPermission { granted -> callPage(webViewState.value, "__xieerMicrophonePermission", granted) }
        },
        onStartRecording = {
            activity?.startNativeRecording { ok, error -> callPage(webViewState.value, "__xieerRecordingStarted", ok, error) }
        },
        onStopRecording = {
            val path = activity?.stopNativeRecording()
            val dataUrl = path?.let { p ->
                runCatching { "data:audio/mp4;base64," + Base64.encodeToString(File(p).readBytes(), Base64.NO_WRAP) }.getOrNull()
            }
            callPage(webViewState.value, "__xieerRecordingStopped", dataUrl)
        },
        onCancelRecording = { activity?.cancelNativeRecording() },
        onStartSpeechRecognition = {
            activity?.startSpeechRecognition { text, error ->
                callPage(webViewState.value, "__xieerSpeechRecognitionResult", text, error)
            }
        },
        onStopSpeechRecognition = { activity?.stopSpeechRecognition() },
        onCancelSpeechRecognition = { activity?.cancelSpeechRecognition() },
        onSearchResRoom = { params -> activity?.handleRoomSelected(params) },
        onRecharge = { params -> handleRecharge(params) },
        onPayPlusA = { params -> payPartnerOrder(context, scope, params, weChatPayHelper, apiService) },
        onRoomHome = { path -> handleRoomHome(context, path) },
        onRoomShare = { params -> handleRoomShare(context, params) },
        onNavigateTo = { path -> handleNavigateTo(context, path) },
        onMakePhoneCall = { phone ->
            try {
                // ACTION_DIAL only opens the dialer with the number filled in, so it needs no call
                // permission. When no dialer is present, the failure is logged and otherwise
                // ignored.
                context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
            } catch (e: ActivityNotFoundException) {
                Log.e("WebViewActivity", "makePhoneCall failed", e)
            }
        },
        onCloseWebView = onNavigateBack,
        onYouZhan = { params ->
            val path = parseJson(params)?.string("path", "url") ?: params
            if (!miniProgramLauncher.launchMiniProgram(path)) showWeChatNotInstalled(context)
        },
    )
}

/** The food detail page for foodDetail(indexOrUrl), as the embedded food pages build it. */
private fun foodDetailUrl(indexOrUrl: String): String = when {
    // The cases are checked in order. "package-a/b" is appended after the page app's hash root.
    // "/pages/foodDetail" loses its leading slash. "id=5" becomes the detail page's query. A blank
    // value gives index=1, and "7" gives index=7.
    indexOrUrl.startsWith("http") -> indexOrUrl
    indexOrUrl.startsWith("package-") -> "https://pageapp.example/#/$indexOrUrl"
    indexOrUrl.startsWith("/") || indexOrUrl.contains("foodDetail") ->
        "https://pageapp.example/#/" + indexOrUrl.removePrefix("/")
    indexOrUrl.contains("=") -> "https://pageapp.example/#/package-servise/pages/foodDetail/foodDetail?$indexOrUrl"
    indexOrUrl.isBlank() -> "https://pageapp.example/#/package-servise/pages/foodDetail/foodDetail?index=1"
    else -> "https://pageapp.example/#/package-servise/pages/foodDetail/foodDetail?index=$indexOrUrl"
}

/** Hands the order's WeChat Pay parameters to WeChat; without WeChat the SDK says so and nothing is paid. */
private fun startWeChatPay(context: Context, orderId: String, payParams: WechatPayParams, weChatPayHelper: WeChatPayHelper) {
    // The order id is registered before WeChat is opened, since the result PaymentResultEffect
    // later handles carries an orderId that it marks paid. When pay returns false, the id is
    // cleared again and the not-installed message is shown.
    PaymentResultManager.setPendingOrderId(orderId)
    if (!weChatPayHelper.pay(payParams)) {
        PaymentResultManager.setPendingOrderId(null)
        showWeChatNotInstalled(context)
    }
}

/** payPlus: the PLUS order (openEquity), its pay parameters (appEquitOrder), then WeChat Pay. */
private fun payPlus(context: Context, scope: CoroutineScope, params: String, weChatPayHelper: WeChatPayHelper, apiService: ApiService) {
    // Missing fields fall back to defaults: appType 2, equityId 3, the prices 1 and couponPrice 0.
    // So {} still creates an order with those values. Params that do not parse stop before any
    // server call.
    val json = parseJson(params) ?: return showPayError(context, "支付参数错误")
    // Main: after the server calls the result is shown (toast, WeChat) on the UI thread.
    scope.launch(Dispatchers.Main) {
        try {
            val order = withContext(Dispatchers.IO) {
                apiService.openEquity(
                    appType = json.int("appType", 2),
                    equityId = json.int("equityId", 3),
                    expectPrice = json.int("expectPrice", 1),
                    orderPrice = json.int("orderPrice", 1),
                    couponPrice = json.int("couponPrice", 0),
                    paidPrice = json.int("paidPrice", 1),
                )
            }.requireData()
            val orderId = order.orderId
            // A flag other than 1, or a blank orderId, ends here with the server's message, before
            // any pay parameters are requested.
            if (order.flag != 1 || orderId.isNullOrBlank()) {
                showPayError(context, order.message)
                return@launch
            }
            // Both server calls run on IO while the coroutine waits on Main. A failure in
            // openEquity, appEquitOrder or requireData lands in the catch and is shown.
            val payParams = withContext(Dispatchers.IO) { apiService.appEquitOrder(orderId = orderId) }.requireData()
            startWeChatPay(context, orderId, payParams, weChatPayHelper)
        } catch (e: Exception) {
            Log.e("WebViewActivity", "payPlus error", e)
            showPayError(context, e.message)
        }
    }
}

/** payPlusA: an A-partner order the page created ({orderId, partnerId}), paid through appAPartnerOrder. */
private fun payPartnerOrder(context: Context, scope: CoroutineScope, params: String, weChatPayHelper: WeChatPayHelper, apiService: ApiService) {
    val json = parseJson(params)
    val orderId = json?.string("orderId")
    val partnerId = json?.string("partnerId")
    // Both ids must be present and non-blank, since string drops blank values. Otherwise the error
    // shows and no request is made.
    if (orderId == null || partnerId == null) return showPayError(context, "支付参数错误")
    scope.launch(Dispatchers.Main) {
        try {
            val payParams = withContext(Dispatchers.IO) { apiService.appAPartnerOrder(orderId, partnerId) }.requireData()
            startWeChatPay(context, orderId, payParams, weChatPayHelper)
        } catch (e: Exception) {
            Log.e("WebViewActivity", "payPlusA error", e)
            showPayError(context, e.message)
        }
    }
}

/** wxShare: the page's {title, description, url, scene} as a WeChat web page share (scene 1 = moments). */
private fun shareToWeChat(context: Context, params: String, weChatPayHelper: WeChatPayHelper) {
    // The install check comes first, so without WeChat nothing is parsed or sent.
    if (!weChatPayHelper.isWeChatInstalled()) return showWeChatNotInstalled(context)
    val json = parseJson(params) ?: JsonObject()
    // When none of url, webpageUrl or link is given, the whole params string becomes the URL, so a
    // bare link also works.
    val webpage = WXWebpageObject().apply { webpageUrl = json.string("url", "webpageUrl", "link") ?: params }
    val message = WXMediaMessage(webpage).apply {
        title = json.string("title") ?: ""
        description = json.string("description", "desc") ?: ""
    }
    val req = SendMessageToWX.Req().apply {
        // The millisecond timestamp gives each request its own transaction string.
        transaction = "webpage${System.currentTimeMillis()}"
        this.message = message
        // Only a scene (or type) equal to "1" picks moments, and a JSON number 1 also reads as "1"
        // through asString. Any other value, or none, sends the share to a chat.
        scene = if (json.string("scene", "type") == "1") SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
    }
    weChatPayHelper.wxApi.sendReq(req)
}

/** qqShare: sends the page's title and link to QQ; without QQ installed it says so. */
private fun shareToQq(context: Context, params: String) {
    val json = parseJson(params) ?: JsonObject()
    // Title and link are joined by a space, so {"title":"A","url":"u"} gives "A u". When neither
    // is present, the raw params are sent.
    val text = listOfNotNull(json.string("title"), json.string("url", "targetUrl", "link")).joinToString(" ").ifEmpty { params }
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, text)
        // setPackage limits the intent to the QQ app. Without QQ, startActivity throws
        // ActivityNotFoundException and the toast asks the user to install it.
        setPackage("com.tencent.mobileqq")
    }
    try {
        context.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        Toast.makeText(context, "请先安装QQ", Toast.LENGTH_SHORT).show()
    }
}

/** downloadImage / downloadVideo / downloadMusic: the system download manager into Downloads. */
private fun download(context: Context, url: String, name: String) {
    try {
        val uri = Uri.parse(url)
        // A given name wins. Otherwise the URL's last path segment is used, so a URL ending in
        // /a/song.mp3 gives song.mp3. A URL with no path gets a time-stamped name.
        val fileName = name.ifBlank { uri.lastPathSegment ?: "download_${System.currentTimeMillis()}" }
        // A URL that is not http or https makes the Request constructor throw, and that, like any
        // failure of enqueue, ends in the failure toast.
        val request = DownloadManager.Request(uri)
            .setTitle(fileName)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
        (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
        Toast.makeText(context, "开始下载", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        Log.e("WebViewActivity", "download failed: $url", e)
        Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show()
    }
}

/** previewFile: a URL, or {url, fileName}, opened in FilePreviewActivity. */
private fun previewFile(context: Context, params: String) {
    // Only a string starting with { is parsed, so a plain URL is used as it is. A JSON object
    // without url or fileUrl falls back to the raw string as the URL.
    val json = if (params.trim().startsWith("{")) parseJson(params) else null
    val url = json?.string("url", "fileUrl") ?: params
    // The name comes from fileName, then name, then the URL's last path segment, then the fixed
    // preview title.
    val name = json?.string("fileName", "name") ?: Uri.parse(url).lastPathSegment ?: "文件预览"
    FilePreviewActivity.start(context, url, name)
}
