/*
 * Shows a web page in an X5 WebView, in either an immersive or a normal layout, and connects the
 * page's JavaScript to native payment, navigation and deep-link handlers. WebViewScreen picks the
 * layout. Both layouts register a WebViewJavascriptInterface under the name "android", and its
 * callbacks go to the shared top-level handlers at the end of the file. In the immersive layout, a
 * polling loop reads the page's scroll offset through JavaScript, which drives the header colour
 * animation and the status-bar icon colour. A collector of PaymentResultManager's result tells the
 * page when a payment succeeds. Pay requests go from the page through handlePayPlus to
 * MineViewModel.openEquityAndPay, and handlePayResult then starts the view model's pay helper with
 * the parameters it prepared.
 */
package com.renlavo.xer.mine

import android.app.Activity
import android.util.Log
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.renlavo.xer.core.util.PaymentResultManager
import com.renlavo.xer.ui.MineViewModel
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import org.json.JSONObject
import unnamed.AppDrawables
import unnamed.buildWebviewRoute
import androidx.core.view.WindowCompat

/**
 * 通用 WebView 页面
 *
 * @param navController 导航控制器
 * @param title 页面标题
 * @param url 要加载的 URL
 * @param isImmersive 是否沉浸式模式（内容延伸到状态栏，返回按钮覆盖在内容上方）
 */
@Composable
fun WebViewScreen(
    navController: NavController,
    title: String,
    url: String,
    isImmersive: Boolean = false,
) {
    // The two branches are different call sites. If isImmersive changes while the screen is shown,
    // the old WebView leaves composition and the other layout builds a new one that loads url
    // again.
    if (isImmersive) {
        ImmersiveWebViewScreen(navController, title, url)
    } else {
        NormalWebViewScreen(navController, title, url)
    }
}

/**
 * 沉浸式 WebView 页面
 */
@Composable
private fun ImmersiveWebViewScreen(
    navController: NavController,
    title: String,
    url: String,
) {
    // token is captured by the client inside the AndroidView factory. The factory runs only once,
    // so a later token value does not reach the client of a WebView that already exists.
    val mineViewModel: MineViewModel = hiltViewModel()
    val token = mineViewModel.token
    val view = LocalView.current
    val density = LocalDensity.current

    // scrollY holds the pixel offset reported by the page. webViewRef is set in the factory so the
    // effects below can reach the WebView. isPageLoaded becomes true through the client's
    // onPageLoaded callback, and that starts the polling.
    var scrollY by remember { mutableIntStateOf(0) }
    var webViewRef by remember { mutableStateOf<WebView?>(null) }
    var isPageLoaded by remember { mutableStateOf(false) }
    val scrollYThresholdDp = 20.dp
    // Worked example: at a density of 3.0, 20.dp is 60f px, which becomes 60. The header therefore
    // turns white only once the page reports an offset of 61 or more, because the comparison is
    // strictly greater.
    val scrollYThreshold = with(density) { scrollYThresholdDp.toPx() }.toInt()
    val showWhiteBackground = scrollY > scrollYThreshold

    // 监听支付结果
    val paymentResult by PaymentResultManager.paymentResult.collectAsState()

    // 支付成功时通知H5
    LaunchedEffect(paymentResult) {
        // The effect restarts each time the collected value changes, and null means nothing is
        // pending. Only PAY_RESULT_SUCCESS takes the success branch; every other code shows its
        // message as a toast. Both branches consume the result after handling it.
        paymentResult?.let { result ->
            if (result.resultCode == PaymentResultManager.PAY_RESULT_SUCCESS) {
                Log.d("WebViewScreen", "Payment success, calling H5 payPlusSucceed")
                // The script calls a global payPlusSucceed if one exists, otherwise
                // window.android.payPlusSucceed. If webViewRef is still null the page is not told,
                // but onPaymentSuccess and the consume call still run.
                webViewRef?.evaluateJavascript(
                    "javascript:if(window.payPlusSucceed){window.payPlusSucceed()}else if(window.android && window.android.payPlusSucceed){window.android.payPlusSucceed()}",
                    null
                )
                mineViewModel.onPaymentSuccess(result.orderId)
                PaymentResultManager.consumePaymentResult()
            } else {
                // A cancel or a failure leaves the order unpaid; the page's user is told.
                android.widget.Toast.makeText(view.context, result.resultMessage, android.widget.Toast.LENGTH_SHORT).show()
                PaymentResultManager.consumePaymentResult()
            }
        }
    }

    // 监听 scrollY 和 showWhiteBackground 变化
    LaunchedEffect(scrollY, showWhiteBackground) {
        // Diagnostic logging only. It reruns whenever either key changes.
        android.util.Log.d("WebViewScreen", "State update: scrollY=$scrollY, threshold=$scrollYThreshold, showWhite=$showWhiteBackground")
    }

    // 定期检查 JavaScript 状态来获取 scrollY
    LaunchedEffect(webViewRef, isPageLoaded) {
        // Keyed on both values, so the effect exits early until the WebView exists and its page
        // has loaded. A change to either key cancels the running loop and starts a new one.
        val webView = webViewRef ?: return@LaunchedEffect
        if (!isPageLoaded) return@LaunchedEffect

        kotlinx.coroutines.delay(200)
        // The loop has no exit of its own. It stops only when the coroutine is cancelled, either
        // by a key change or when this composable leaves composition. After an initial 200 ms
        // wait, each pass waits 150 ms before querying.
        while (true) {
            kotlinx.coroutines.delay(150)
            // 直接查询 JavaScript 当前的 scrollY 值
            webView.evaluateJavascript(
                "typeof window.__getPageScrollY === 'function' ? window.__getPageScrollY() : -1",
                { result ->
                    try {
                        // evaluateJavascript hands back the result as JSON text, so a string
                        // result arrives wrapped in quotes, and those quotes are stripped here. A
                        // null result, a missing page function, or a non-integer such as "120.5"
                        // all end up as -1.
                        val rawValue = result?.replace("\"", "")?.trim() ?: "-1"
                        val jsScrollY = rawValue.toIntOrNull() ?: -1
                        // Only non-negative values that differ from the current one are written.
                        // As a result, -1 never resets the header, and repeated identical values
                        // cause no recomposition.
                        if (jsScrollY >= 0 && jsScrollY != scrollY) {
                            android.util.Log.d("WebViewScreen", "ScrollY changed: $scrollY -> $jsScrollY")
                            scrollY = jsScrollY
                        }
                    } catch (e: Exception) {
                        android.util.Log.e("WebViewScreen", "Error parsing scrollY: $result", e)
                    }
                }
            )
        }
    }

    // Both colours animate over 200 ms. Past the threshold the header moves to white with black
    // text; below it, to transparent with white text.
    val headerBackgroundColor by animateColorAsState(
        targetValue = if (showWhiteBackground) Color.White else Color.Transparent,
        animationSpec = tween(durationMillis = 200),
        label = "headerBackground"
    )
    val textColor by animateColorAsState(
        targetValue = if (showWhiteBackground) Color.Black else Color.White,
        animationSpec = tween(durationMillis = 200),
        label = "textColor"
    )

    // 根据背景色变化设置状态栏图标颜色
    if (!view.isInEditMode) {
        // Keyed on showWhiteBackground, so it reruns each time the threshold is crossed, asking
        // for dark status-bar icons over the white header. If the context is not an Activity the
        // cast yields null and nothing changes. onDispose does nothing, so the last appearance
        // stays after leaving the screen.
        DisposableEffect(showWhiteBackground) {
            val window = (view.context as? Activity)?.window
            window?.let { WindowCompat.getInsetsController(it, view) }?.isAppearanceLightStatusBars = showWhiteBackground

            onDispose { }
        }
    }

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // The factory runs once per AndroidView. A background colour of 0 is fully transparent.
        // The bridge lambdas capture webView, navController and view.context at creation.
        // webViewRef is assigned after loadUrl, and that state write is what lets the polling
        // effect find the view.
        AndroidView(
            factory = { ctx ->
                val webView = TouchDetectingX5WebView(ctx)
                webView.setBackgroundColor(0)

                webView.webViewClient = CustomX5WebViewClient(
                    token = token,
                    originalUrl = url,
                    onNavigateToUrl = { newUrl, webPageTitle ->
                        navController.navigate(buildWebviewRoute(webPageTitle, newUrl, false))
                    },
                    onPageLoaded = {
                        isPageLoaded = true
                    }
                )

                webView.webChromeClient = CustomX5WebChromeClient()

                // 配置 X5 WebView 设置
                webView.settings.apply {
                    javaScriptEnabled = true
                    domStorageEnabled = true
                    mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                    useWideViewPort = true
                    loadWithOverviewMode = true
                    allowFileAccess = true
                    allowContentAccess = true
                    javaScriptCanOpenWindowsAutomatically = true
                    cacheMode = android.webkit.WebSettings.LOAD_NO_CACHE
                    databaseEnabled = true
                    // Appends a suffix to the user agent the WebView already reports. The page
                    // therefore sees the default agent plus this marker. The normal screen applies
                    // the same settings.
                    userAgentString = "$userAgentString XieerApp/Android"
                }

                // 添加 JavaScript 接口
                webView.addJavascriptInterface(
                    WebViewJavascriptInterface(
                        onRouteChange = { newUrl: String ->
                            android.util.Log.d("WebViewScreen", "Route changed, navigating to: $newUrl")
                            val pageTitle = webView.title?.takeIf { it.isNotBlank() } ?: "详情"
                            navController.navigate(buildWebviewRoute(pageTitle, newUrl, false))
                        },
                        onPayPlus = { paramsJson: String ->
                            handlePayPlus(mineViewModel, view.context, paramsJson)
                        },
                        onRecharge = { paramsJson: String ->
                            handleRecharge(paramsJson)
                        },
                        onRoomHome = { path: String ->
                            handleRoomHome(view.context, path)
                        },
                        onRoomShare = { paramsJson: String ->
                            handleRoomShare(view.context, paramsJson)
                        },
                        onNavigateTo = { path: String ->
                            handleNavigateTo(view.context, path)
                        }
                    ),
                    "android"
                )

                android.util.Log.d("WebViewScreen", "X5 Loading URL: $url, isX5Core: ${webView.x5WebViewExtension != null}")
                webView.loadUrl(url)
                webViewRef = webView

                webView
            },
            modifier = Modifier.fillMaxSize()
        )

        // 自定义顶部栏（支持平滑的背景色和文字色动画）
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(headerBackgroundColor)
                .statusBarsPadding()
                .height(56.dp)
        ) {
            // The back arrow is a plain clickable image drawn with its own colours. Unlike the
            // title, it does not follow the textColor animation.
            Image(
                painter = painterResource(id = AppDrawables.ic_back),
                contentDescription = "返回",
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .padding(start = 16.dp)
                    .size(24.dp)
                    .clickable { navController.popBackStack() }
            )
            // The title is centred in the whole 56 dp bar on its own, independent of the back
            // arrow's position.
            Text(
                text = title,
                modifier = Modifier.align(Alignment.Center),
                color = textColor,
                fontSize = 18.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * 普通 WebView 页面
 */
@Composable
private fun NormalWebViewScreen(
    navController: NavController,
    title: String,
    url: String,
) {
    // The normal layout does no scroll tracking and no payment-result listening; only the bridge
    // and token injection remain.
    val mineViewModel: MineViewModel = hiltViewModel()
    val token = mineViewModel.token
    val view = LocalView.current

    // 设置状态栏图标为深色
    if (!view.isInEditMode) {
        // Keyed on Unit, so it runs once when the screen enters composition and always requests
        // dark status-bar icons. Nothing is restored on dispose.
        DisposableEffect(Unit) {
            val window = (view.context as? Activity)?.window
            window?.let { WindowCompat.getInsetsController(it, view) }?.isAppearanceLightStatusBars = true

            onDispose { }
        }
    }

    // The Scaffold's padding is applied to the AndroidView, so the page starts below the white app
    // bar instead of under it.
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(text = title) },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(
                            painter = painterResource(id = AppDrawables.ic_back),
                            contentDescription = "返回"
                        )
                    }
                },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                    containerColor = Color.White
                )
            )
        },
        containerColor = Color.White
    ) { paddingValues ->
        AndroidView(
            factory = { ctx ->
                val originalUri = android.net.Uri.parse(url)
                WebView(ctx).apply {
                    // This layout uses an inline client instead of CustomX5WebViewClient. The only
                    // work it adds is writing the token after each finished load.
                    webViewClient = object : WebViewClient() {
                        override fun onPageFinished(view: WebView?, url: String?) {
                            super.onPageFinished(view, url)
                            // 页面加载完成后把 token 写入 H5 的 localStorage（仅限与初始页面同源的页面）
                            val pageUri = url?.let { android.net.Uri.parse(it) } ?: return
                            // Only scheme and host are compared. A page on the same host over a
                            // different scheme, or on any other host, is skipped. A different port
                            // or path on the same scheme and host still receives the token.
                            if (pageUri.scheme != originalUri.scheme || pageUri.host != originalUri.host) return
                            // JSONObject.quote wraps the token in double quotes and escapes it, so
                            // the injected script receives it as a valid JavaScript string
                            // literal.
                            view?.evaluateJavascript(
                                "localStorage.setItem('token', ${JSONObject.quote(token)})",
                                null
                            )
                        }
                    }
                    webChromeClient = CustomX5WebChromeClient()

                    settings.apply {
                        javaScriptEnabled = true
                        domStorageEnabled = true
                        mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                        useWideViewPort = true
                        loadWithOverviewMode = true
                        allowFileAccess = true
                        allowContentAccess = true
                        javaScriptCanOpenWindowsAutomatically = true
                        cacheMode = android.webkit.WebSettings.LOAD_NO_CACHE
                        databaseEnabled = true
                        userAgentString = "$userAgentString XieerApp/Android"
                    }

                    // Registers the bridge under the same name, "android", with the pay, recharge,
                    // room and navigate callbacks. These use the factory context ctx where the
                    // immersive layout uses view.context.
                    addJavascriptInterface(
                        WebViewJavascriptInterface(
                            onPayPlus = { paramsJson: String ->
                                handlePayPlus(mineViewModel, ctx, paramsJson)
                            },
                            onRecharge = { paramsJson: String ->
                                handleRecharge(paramsJson)
                            },
                            onRoomHome = { path: String ->
                                handleRoomHome(ctx, path)
                            },
                            onRoomShare = { paramsJson: String ->
                                handleRoomShare(ctx, paramsJson)
                            },
                            onNavigateTo = { path: String ->
                                handleNavigateTo(ctx, path)
                            }
                        ),
                        "android"
                    )

                    android.util.Log.d("WebViewScreen", "Loading URL: $url")
                    // The page is loaded only after the client, settings and bridge are in place,
                    // so the first load already has all of them.
                    loadUrl(url)
                }
            },
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
        )
    }
}

// ==================== 共用的处理方法 ====================

/**
 * 处理 H5 请求的支付
 */
private fun handlePayPlus(mineViewModel: MineViewModel, context: android.content.Context, paramsJson: String) {
    // Runs on whatever thread the bridge delivers the call on. Any parsing failure is caught
    // below, and then no order is opened.
    android.util.Log.d("WebViewScreen", "Received payPlus request: $paramsJson")
    try {
        val gson = com.google.gson.Gson()
        val jsonObject = gson.fromJson(paramsJson, com.google.gson.JsonObject::class.java)
        // Each field has a fixed default when its key is absent. For example, {"equityId":5} gives
        // equityId 5, expectPrice, orderPrice and paidPrice of 1, couponPrice 0 and appType 2. A
        // present but non-numeric value makes asInt throw, which ends in the catch.
        val equityId = jsonObject.get("equityId")?.asInt ?: 3
        val expectPrice = jsonObject.get("expectPrice")?.asInt ?: 1
        val orderPrice = jsonObject.get("orderPrice")?.asInt ?: 1
        val paidPrice = jsonObject.get("paidPrice")?.asInt ?: 1
        val couponPrice = jsonObject.get("couponPrice")?.asInt ?: 0
        val appType = jsonObject.get("appType")?.asInt ?: 2

        // The view model reports back with success and an optional message, and handlePayResult
        // turns these into the payment call or an error toast.
        mineViewModel.openEquityAndPay(
            MineViewModel.EquityPayParams(
                equityId = equityId,
                expectPrice = expectPrice,
                orderPrice = orderPrice,
                paidPrice = paidPrice,
                couponPrice = couponPrice,
                appType = appType
            )
        ) { success, errorMessage ->
            handlePayResult(mineViewModel, context, success, errorMessage)
        }
    } catch (e: Exception) {
        android.util.Log.e("WebViewScreen", "Error parsing pay params", e)
    }
}

/**
 * 处理支付结果
 */
private fun handlePayResult(
    mineViewModel: MineViewModel,
    context: android.content.Context,
    success: Boolean,
    errorMessage: String?
) {
    android.util.Log.d("MineScreen", "openEquityAndPay result: success=$success, message=$errorMessage")
    if (success) {
        // On success the pay parameters come from the view model's wechatPayParams state, so
        // openEquityAndPay must have filled it before the callback. If it is null, nothing happens
        // and no message is shown. clearPayParams runs after every attempt, whatever pay returned.
        mineViewModel.wechatPayParams.value?.let { payParams ->
            val result = mineViewModel.weChatPayHelper.pay(payParams)
            android.util.Log.d("MineScreen", "WeChat pay initiated: $result")
            // A false return from pay shows the install prompt. It is posted to the main looper
            // because this callback may not run on the main thread.
            if (!result) {
                android.os.Handler(android.os.Looper.getMainLooper()).post {
                    showWeChatNotInstalled(context)
                }
            }
            mineViewModel.clearPayParams()
        }
    } else {
        // Failures are also posted to the main looper before the toast is shown, with the view
        // model's message or a fallback.
        android.os.Handler(android.os.Looper.getMainLooper()).post {
            showPayError(context, errorMessage)
        }
    }
}

/**
 * Shows a fixed short toast. The caller posts it to the main looper.
 */
internal fun showWeChatNotInstalled(context: android.content.Context) {
    android.widget.Toast.makeText(context, "请先安装微信", android.widget.Toast.LENGTH_SHORT).show()
}

/**
 * A null message falls back to a fixed default text.
 */
internal fun showPayError(context: android.content.Context, errorMessage: String?) {
    android.widget.Toast.makeText(
        context,
        errorMessage ?: "操作失败",
        android.widget.Toast.LENGTH_SHORT
    ).show()
}

/**
 * 处理充值请求（仅记录参数）
 */
internal fun handleRecharge(paramsJson: String) {
    // Only logs the parameters; no recharge flow is started.
    android.util.Log.d("WebViewScreen", "recharge params: $paramsJson")
}

/**
 * 处理跳转房间首页
 */
internal fun handleRoomHome(context: android.content.Context, path: String) {
    android.util.Log.d("WebViewScreen", "roomHome path: $path")
    try {
        // Puts path unchanged into a JSON-like appUrl value and opens it through an ACTION_VIEW
        // intent on a custom scheme. If no app handles the scheme, startActivity throws and the
        // exception is logged.
        val encodedUrl = "{\"url\":\"$path\"}"
        val fullUrl = "exampletravel://open?appUrl=$encodedUrl"
        val intent = android.content.Intent(
            android.content.Intent.ACTION_VIEW,
            android.net.Uri.parse(fullUrl)
        )
        context.startActivity(intent)
    } catch (e: Exception) {
        android.util.Log.e("WebViewScreen", "Error handling roomHome", e)
        e.printStackTrace()
    }
}

/**
 * 处理房间分享，打开房间详情页
 */
internal fun handleRoomShare(context: android.content.Context, paramsJson: String) {
    android.util.Log.d("WebViewScreen", "roomShare params: $paramsJson")
    try {
        val gson = com.google.gson.Gson()
        val jsonObject = gson.fromJson(paramsJson, com.google.gson.JsonObject::class.java)
        // A missing ahrId gives null and only logs a warning. A non-numeric value throws and lands
        // in the catch.
        val ahrId = jsonObject.get("ahrId")?.asInt
        if (ahrId != null) {
            // Encoding "[]" gives %5B%5D. With ahrId 42 the path becomes
            // detail%3Fid=42%26date=%5B%5D. The pre-encoded ? and & stay inside the url value
            // instead of being parsed as separators of the outer URI's query.
            val encodedDate = java.net.URLEncoder.encode("[]", "UTF-8")
            val path = "/package-index/pages/detail/detail%3Fid=$ahrId%26date=$encodedDate"
            // Unlike handleRoomHome, the appUrl value also carries isLogin set to true.
            val encodedUrl = "{\"url\":\"$path\",\"isLogin\":true}"
            val fullUrl = "exampletravel://open?appUrl=$encodedUrl"
            val intent = android.content.Intent(
                android.content.Intent.ACTION_VIEW,
                android.net.Uri.parse(fullUrl)
            )
            context.startActivity(intent)
        } else {
            android.util.Log.w("WebViewScreen", "roomShare: ahrId is null")
        }
    } catch (e: Exception) {
        android.util.Log.e("WebViewScreen", "Error handling roomShare", e)
        e.printStackTrace()
    }
}

/**
 * 处理内部跳转
 */
internal fun handleNavigateTo(context: android.content.Context, path: String) {
    android.util.Log.d("WebViewScreen", "navigateTo path: $path")
    try {
        // Builds a hash route by appending path after "#/". The target opens as a new immersive
        // WebViewActivity with a fixed title whatever the path is, and any exception from start is
        // logged.
        val fullUrl = "https://pageapp.example/#/$path"
        android.util.Log.d("WebViewScreen", "navigateTo fullUrl: $fullUrl")
        WebViewActivity.start(
            context = context,
            title = "交易明细",
            url = fullUrl,
            isImmersive = true
        )
    } catch (e: Exception) {
        android.util.Log.e("WebViewScreen", "Error handling navigateTo", e)
        e.printStackTrace()
    }
}
