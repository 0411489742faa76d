/*
 * Hosts an H5 page in a Tencent X5 WebView drawn through Compose, and gives that page native
 * services: file picking with an optional camera source, in-app audio recording and system speech
 * recognition. start and createIntent pack the launch switches into extras. onCreate registers
 * three result launchers, reads the extras, installs back handling and picks immersive or normal
 * content. The WebView reaches this class only through setWebViewRef, and the back handler, the
 * lifecycle forwarding, the speech scripts and onDestroy all act through that one reference.
 * Permission requests finish later, so pending intents and callbacks wait in fields until the
 * matching launcher result arrives, and are then cleared.
 */
package com.renlavo.xer.mine

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.util.Log
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import com.renlavo.xer.MainActivity
import com.renlavo.xer.core.util.WeChatPayHelper
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebView
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import javax.inject.Inject
import unnamed.BaseActivity
import unnamed.MiniProgramLauncher
import unnamed.PageTransitionAnim
import unnamed.QqShareHelper
import unnamed.TokenStore
import unnamed.WebViewRecycler
import unnamed.XerTheme

/**
 * WebView 页面 Activity
 * 用于嵌入展示 H5 页面
 */
@AndroidEntryPoint
class WebViewActivity : BaseActivity() {

    /**
     * The token is read each time the content is composed, and a null token reaches the page
     * content as an empty string.
     */
    @Inject
    lateinit var tokenStore: TokenStore

    /**
     * Passed unchanged to whichever content composable onCreate selects, like the other injected
     * helpers below.
     */
    @Inject
    lateinit var weChatPayHelper: WeChatPayHelper

    /** QQ 分享 Helper */
    @Inject
    lateinit var qqShareHelper: QqShareHelper

    @Inject
    lateinit var apiService: com.renlavo.xer.core.network.ApiService

    /** 微信小程序启动 Helper */
    @Inject
    lateinit var weChatMiniProgramHelper: MiniProgramLauncher

    /** WebView 文件选择回调 */
    var filePathCallback: ValueCallback<Array<Uri>>? = null

    /** 相机拍摄照片的 URI（用于文件选择时相机选项） */
    var cameraPhotoUri: Uri? = null

    /** 待执行的相机 Intent（权限授予后执行） */
    var pendingCameraIntent: Intent? = null

    /** 待执行的文件选择 Intent（权限授予后执行） */
    var pendingFileChooserIntent: Intent? = null

    /** 语音识别器 */
    private var speechRecognizer: SpeechRecognizer? = null

    /** 录音器（APP 内录制） */
    private var mediaRecorder: MediaRecorder? = null

    /** 录音文件路径 */
    private var audioFilePath: String? = null

    /** 是否正在录音（APP 内录制） */
    private var isRecording = false

    /** 是否正在语音识别 */
    private var isListening = false

    /** 待处理的录音权限回调 */
    private var pendingAudioPermissionCallback: ((Boolean) -> Unit)? = null

    /** 录音权限请求启动器 */
    lateinit var audioPermissionLauncher: ActivityResultLauncher<String>

    /**
     * Null until setWebViewRef supplies it. The back handler, onPause, onResume, the speech
     * listener and onDestroy each check for null and skip the WebView work when it is missing.
     */
    private var webView: WebView? = null

    /** 相机权限请求启动器 */
    lateinit var cameraPermissionLauncher: ActivityResultLauncher<String>

    /** 文件选择启动器 */
    lateinit var fileChooserLauncher: ActivityResultLauncher<Intent>

    /** 是否为选择房间模式 */
    private var isSelectRoomMode = false

    /** 语音识别结果回调 */
    private var speechResultCallback: ((String?, String?) -> Unit)? = null

    /**
     * The extra keys are private, so intents for this activity are built only through start or
     * createIntent. RESULT_SELECTED_ROOM is public because the caller reads it from the result
     * intent.
     */
    companion object {

        /**
         * onCreate reads the title and URL back with getStringExtra, and a missing value becomes
         * an empty string.
         */
        private const val EXTRA_TITLE = "extra_title"
        private const val EXTRA_URL = "extra_url"
        /**
         * onCreate reads every boolean extra with a default of false, except EXTRA_SHOW_TITLE,
         * which defaults to true.
         */
        private const val EXTRA_IMMERSIVE = "extra_immersive"
        private const val EXTRA_SHOW_TITLE = "extra_show_title"
        /**
         * Only NormalWebViewContent receives this value. The immersive branch is given no location
         * switch.
         */
        private const val EXTRA_NEED_LOCATION = "extra_need_location"
        /**
         * Only createIntent sets this key, and handleRoomSelected does nothing unless it was true
         * at creation.
         */
        private const val EXTRA_SELECT_ROOM_MODE = "extra_select_room_mode"
        private const val EXTRA_HIDE_SCROLL_HEADER = "extra_hide_scroll_header"
        private const val EXTRA_HIDE_NAV_BAR = "extra_hide_nav_bar"
        /**
         * Besides being passed to the content, true makes onCreate switch the status bar to dark
         * icons.
         */
        private const val EXTRA_DARK_THEME = "extra_dark_theme"

        /** 选择房间结果数据 Key */
        const val RESULT_SELECTED_ROOM = "result_selected_room"

        /**
         * Each stored switch is folded from its aliases. The immersive, hide-header and hide-nav
         * switches are ORed, while the three title switches are ANDed, so any one false hides the
         * title. Example: hideNavBar defaults to true, so the nav bar stays hidden unless the
         * caller passes hideNavBar = false and leaves both bottom-bar aliases false. The enter
         * transition is applied only when the context is an Activity.
         */
        fun start(
            context: android.content.Context,
            title: String,
            url: String,
            immersive: Boolean = false,
            showTitle: Boolean = true,
            needLocation: Boolean = false,
            hideScrollHeader: Boolean = false,
            hideNavBar: Boolean = true,
            darkTheme: Boolean = false,
            // The callers' other names for the same switches: each is folded into the extra above
            // that the page content reads.
            isImmersive: Boolean = false,
            isShowTitle: Boolean = true,
            showTitleBar: Boolean = true,
            isHideHead: Boolean = false,
            hideBottomBar: Boolean = false,
            isHideBottom: Boolean = false,
            // Accepted for the callers; no page content reads them (there is no share/right menu,
            // the back button is always first, and no loading overlay or agent-only behaviour).
            showShare: Boolean = false,
            isShowShare: Boolean = false,
            showRightMenu: Boolean = false,
            firstTopBarBtnIsBack: Boolean = false,
            showLoading: Boolean = true,
            isAgent: Boolean = false,
        ) {
            val intent = Intent(context, WebViewActivity::class.java).apply {
                putExtra(EXTRA_TITLE, title)
                putExtra(EXTRA_URL, url)
                putExtra(EXTRA_IMMERSIVE, immersive || isImmersive)
                // Example: showTitle = true, isShowTitle = true and showTitleBar = false store
                // false, so the title bar is hidden.
                putExtra(EXTRA_SHOW_TITLE, showTitle && isShowTitle && showTitleBar)
                putExtra(EXTRA_NEED_LOCATION, needLocation)
                putExtra(EXTRA_HIDE_SCROLL_HEADER, hideScrollHeader || isHideHead)
                // With all defaults this is true || false || false, so true is stored. The read
                // default in onCreate is false, but start never leaves the extra unset.
                putExtra(EXTRA_HIDE_NAV_BAR, hideNavBar || hideBottomBar || isHideBottom)
                putExtra(EXTRA_DARK_THEME, darkTheme)
            }
            context.startActivity(intent)
            // overridePendingTransition is an Activity method, so any other context, such as an
            // application context, starts the page without the custom enter animation.
            if (context is android.app.Activity) {
                context.overridePendingTransition(
                    PageTransitionAnim.START_ENTER_ANIM,
                    PageTransitionAnim.ENTER_ANIM
                )
            }
        }

        /**
         * 创建选择房间模式的启动 Intent
         */
        fun createIntent(context: android.content.Context, title: String, url: String): Intent {
            // Unlike start, this only builds the intent, so the caller can launch it for a result.
            // It fixes immersive mode, a hidden title, a hidden nav bar and the dark theme. It is
            // the only builder that sets EXTRA_SELECT_ROOM_MODE, and it applies no enter
            // transition.
            return Intent(context, WebViewActivity::class.java).apply {
                putExtra(EXTRA_TITLE, title)
                putExtra(EXTRA_URL, url)
                putExtra(EXTRA_IMMERSIVE, true) // 选择房间使用沉浸式
                putExtra(EXTRA_SHOW_TITLE, false)
                putExtra(EXTRA_SELECT_ROOM_MODE, true)
                putExtra(EXTRA_HIDE_NAV_BAR, true) // 隐藏系统导航栏
                putExtra(EXTRA_DARK_THEME, true)
            }
        }
    }

    /**
     * 选择房间后，设置返回结果并关闭页面
     */
    fun handleRoomSelected(roomJson: String) {
        // Outside select-room mode the call is ignored: no result is set and the activity stays
        // open.
        if (!isSelectRoomMode) return

        Log.d("WebViewActivity", "Room selected: $roomJson")

        // 设置返回结果
        val resultIntent = Intent().apply {
            putExtra(RESULT_SELECTED_ROOM, roomJson)
        }
        // The caller receives the room JSON string unchanged under RESULT_SELECTED_ROOM.
        setResult(RESULT_OK, resultIntent)

        // 关闭当前页面
        finish()
    }

    override fun finish() {
        // Every finish call in this class goes through this override, including the back handler,
        // the login redirect and room selection. So the reverse transition is applied after
        // super.finish() on each of those paths.
        super.finish()
        // 使用相反的方向进行反向动画
        overridePendingTransition(PageTransitionAnim.ENTER_ANIM, PageTransitionAnim.EXIT_ANIM)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered in onCreate, before the activity is started, as the Activity Result API
        // requires. It answers the WebView's pending filePathCallback with the picked or captured
        // URIs.
        fileChooserLauncher = registerForActivityResult(
            contract = ActivityResultContracts.StartActivityForResult(),
        ) { result ->
            val callback = filePathCallback
            // Without a pending WebView callback the result is dropped. The clearing at the end is
            // also skipped, so cameraPhotoUri keeps its current value.
            if (callback == null) {
                Log.w("WebViewActivity", "filePathCallback is null")
                return@registerForActivityResult
            }

            if (result.resultCode == RESULT_OK) {
                val data = result.data
                // A result that carries a data URI or clip data is treated as picked files. Otherwise, if
                // cameraPhotoUri was prepared, the camera wrote its photo there and that URI is
                // returned. With neither, the page gets null.
                val results: Array<Uri>? = when {
                    data?.data != null || data?.clipData != null -> {
                        val dataString = data.dataString
                        if (dataString != null && data.clipData == null) {
                            Log.d("WebViewActivity", "File selected: $dataString")
                            arrayOf(Uri.parse(dataString))
                        } else {
                            // This branch is reached when the result carries clip data or has no
                            // dataString. It returns every ClipData item in order, e.g. 3
                            // picked files give a 3-element array.
                            val clipData = data.clipData
                            if (clipData != null) {
                                val count = clipData.itemCount
                                Log.d("WebViewActivity", "Multiple files selected: $count")
                                Array(count) { i -> clipData.getItemAt(i).uri }
                            } else {
                                null
                            }
                        }
                    }

                    cameraPhotoUri != null -> {
                        val uri = cameraPhotoUri
                        Log.d("WebViewActivity", "Camera photo taken: $uri")
                        // cameraPhotoUri is a mutable property, so Kotlin cannot smart-cast it
                        // after the branch check. The !! restates that check.
                        arrayOf(uri!!)
                    }

                    else -> null
                }
                // The page is answered even when nothing usable came back, with null in that case.
                callback.onReceiveValue(results)
            } else {
                Log.d("WebViewActivity", "File chooser cancelled")
                // A cancelled or failed result also answers the page, with null.
                callback.onReceiveValue(null)
            }

            // Clearing both fields ends this request, so a later result cannot reuse the previous
            // callback or camera URI.
            filePathCallback = null
            cameraPhotoUri = null
        }

        // Hands the permission result to the one callback stored by requestAudioPermission. Only
        // one callback is kept, so a second request made before the first result replaces the
        // first callback.
        audioPermissionLauncher = registerForActivityResult(
            contract = ActivityResultContracts.RequestPermission(),
        ) { isGranted ->
            Log.d("WebViewActivity", "Audio permission result: $isGranted")
            pendingAudioPermissionCallback?.invoke(isGranted)
            pendingAudioPermissionCallback = null
        }

        // Reads pendingCameraIntent and pendingFileChooserIntent, which must be set before this
        // launcher is started. When permission is granted, it shows a chooser for the file intent
        // with the camera added, or launches the camera intent alone when there is no file intent.
        cameraPermissionLauncher = registerForActivityResult(
            contract = ActivityResultContracts.RequestPermission(),
        ) { isGranted ->
            Log.d("WebViewActivity", "Camera permission result: $isGranted")
            if (isGranted) {
                // 权限授予后，直接启动相机
                val cameraIntent = pendingCameraIntent
                if (cameraIntent != null) {
                    val fileChooserIntent = pendingFileChooserIntent
                    if (fileChooserIntent != null) {
                        // EXTRA_INITIAL_INTENTS lists the camera intent next to the apps that can
                        // handle the file intent, so one chooser offers both sources.
                        val chooser = Intent.createChooser(fileChooserIntent, "选择文件来源")
                        chooser.putExtra(
                            Intent.EXTRA_INITIAL_INTENTS,
                            arrayOf<android.os.Parcelable>(cameraIntent)
                        )
                        fileChooserLauncher.launch(chooser)
                    } else {
                        fileChooserLauncher.launch(cameraIntent)
                    }
                }
            } else {
                // 权限被拒，仍然显示文件选择，但不带相机选项
                val fileChooserIntent = pendingFileChooserIntent
                if (fileChooserIntent != null) {
                    fileChooserLauncher.launch(fileChooserIntent)
                } else {
                    // With no file intent to fall back on, the page is answered with null and its
                    // callback is dropped.
                    filePathCallback?.onReceiveValue(null)
                    filePathCallback = null
                }
            }
            // Both pending intents are cleared whatever the outcome, so each permission request
            // uses them only once.
            pendingCameraIntent = null
            pendingFileChooserIntent = null
        }

        // Called before setContent so the content is laid out edge to edge from its first frame.
        enableEdgeToEdge()

        // Missing extras become empty strings rather than nulls, so both content composables
        // always get a non-null title and URL.
        val title = intent.getStringExtra(EXTRA_TITLE) ?: ""
        val url = intent.getStringExtra(EXTRA_URL) ?: ""
        val immersive = intent.getBooleanExtra(EXTRA_IMMERSIVE, false)
        val showTitle = intent.getBooleanExtra(EXTRA_SHOW_TITLE, true)
        val needLocation = intent.getBooleanExtra(EXTRA_NEED_LOCATION, false)
        // Kept in a field, unlike the other extras, because handleRoomSelected checks it after
        // onCreate has returned.
        isSelectRoomMode = intent.getBooleanExtra(EXTRA_SELECT_ROOM_MODE, false)
        val hideScrollHeader = intent.getBooleanExtra(EXTRA_HIDE_SCROLL_HEADER, false)
        val hideNavBar = intent.getBooleanExtra(EXTRA_HIDE_NAV_BAR, false)
        val darkTheme = intent.getBooleanExtra(EXTRA_DARK_THEME, false)
        Log.d(
            "WebViewActivity",
            "onCreate: url=$url, darkTheme=$darkTheme, isImmersive=$immersive"
        )

        // darkTheme 模式：状态栏图标强制深色（因为背景是白色）
        if (darkTheme) {
            // isAppearanceLightStatusBars = true selects dark status bar icons, which show against
            // a light background. It is set only when darkTheme is true.
            val insetsController = WindowCompat.getInsetsController(window, window.decorView)
            insetsController.isAppearanceLightStatusBars = true
            Log.d("WebViewActivity", "onCreate: set status bar dark icons for darkTheme (white background)")
        }

        // 注册返回键回调
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            // Registered with the activity as its lifecycle owner, so it stays active only while
            // the activity is alive. The page goes back inside the WebView only when the previous
            // history entry is a real page. Example: with history [about:blank, A, B] at index 2
            // it goes back to A; at index 1 the previous entry is about:blank, so the activity
            // finishes instead.
            override fun handleOnBackPressed() {
                val wv = webView
                if (wv != null && wv.canGoBack()) {
                    val list = wv.copyBackForwardList()
                    val currentIndex = list.currentIndex
                    // If canGoBack is true but the current index is 0, there is no earlier entry
                    // to inspect, and the activity finishes.
                    if (currentIndex > 0) {
                        val backItem = list.getItemAtIndex(currentIndex - 1)
                        val webUrl = backItem?.url ?: ""
                        // An empty or blank previous entry is treated as the start of the page's
                        // history, so back leaves this activity rather than showing a blank page.
                        if (webUrl == "about:blank" || webUrl.isEmpty()) {
                            finish()
                        } else {
                            wv.goBack()
                        }
                    } else {
                        finish()
                    }
                } else {
                    finish()
                }
            }
        })

        setContent {
            XerTheme {
                // Both branches get the same token, back and login callbacks and helpers. Only the
                // immersive branch gets onOpenWebView, which calls start with just title, URL and
                // immersive, so every other switch of the nested page takes start's defaults.
                if (immersive) {
                    ImmersiveWebViewContent(
                        title = title,
                        url = url,
                        showTitle = showTitle,
                        hideScrollHeader = hideScrollHeader,
                        hideNavBar = hideNavBar,
                        isDarkMode = darkTheme,
                        token = tokenStore.token() ?: "",
                        onNavigateBack = { finish() },
                        onNavigateToLogin = {
                            val loginIntent = Intent(this, MainActivity::class.java).apply {
                                // The login target travels as the target_tab extra, and this
                                // activity finishes after starting MainActivity.
                                putExtra("target_tab", "login")
                                // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and
                                // removes activities above it. An existing instance then receives
                                // target_tab through onNewIntent.
                                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                            }
                            startActivity(loginIntent)
                            finish()
                        },
                        onOpenWebView = { pageTitle, pageUrl, isImmersive ->
                            start(this@WebViewActivity, pageTitle, pageUrl, isImmersive)
                        },
                        weChatPayHelper = weChatPayHelper,
                        apiService = apiService,
                        weChatMiniProgramHelper = weChatMiniProgramHelper,
                        qqShareHelper = qqShareHelper,
                    )
                } else {
                    NormalWebViewContent(
                        title = title,
                        url = url,
                        token = tokenStore.token() ?: "",
                        needLocation = needLocation,
                        showTitle = showTitle,
                        hideScrollHeader = hideScrollHeader,
                        hideNavBar = hideNavBar,
                        isDarkMode = darkTheme,
                        onNavigateBack = { finish() },
                        onNavigateToLogin = {
                            val loginIntent = Intent(this, MainActivity::class.java).apply {
                                putExtra("target_tab", "login")
                                // Same flags as the immersive branch, so both branches send the
                                // user back to the same login entry.
                                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                            }
                            startActivity(loginIntent)
                            finish()
                        },
                        weChatPayHelper = weChatPayHelper,
                        apiService = apiService,
                        weChatMiniProgramHelper = weChatMiniProgramHelper,
                        qqShareHelper = qqShareHelper,
                    )
                }
            }
        }
    }

    /**
     * 请求录音权限
     */
    fun requestAudioPermission(callback: (Boolean) -> Unit) {
        val hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) ==
                PackageManager.PERMISSION_GRANTED
        // When permission is already granted the callback runs at once, on the caller's thread.
        // Otherwise it runs later, from audioPermissionLauncher's result.
        if (hasPermission) {
            callback(true)
        } else {
            pendingAudioPermissionCallback = callback
            audioPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
        }
    }

    /**
     * 开始APP内录音
     */
    fun startNativeRecording(callback: (Boolean, String?) -> Unit) {
        // Without the permission, recording starts from the permission result instead. A denial
        // reports false together with the permission message.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            requestAudioPermission { granted ->
                if (granted) {
                    doStartRecording(callback)
                } else {
                    callback(false, "需要麦克风权限")
                }
            }
            return
        }
        doStartRecording(callback)
    }

    private fun doStartRecording(callback: (Boolean, String?) -> Unit) {
        try {
            val audioDir = File(cacheDir, "audio")
            if (!audioDir.exists()) {
                audioDir.mkdirs()
            }
            // Each recording gets a new file in the cache audio folder, named after the current
            // millisecond time, so earlier recordings are not overwritten. Example: a start at
            // 1234 ms writes recording_1234.m4a.
            audioFilePath = File(audioDir, "recording_${System.currentTimeMillis()}.m4a").absolutePath

            // MediaRecorder(Context) exists from API 31 (Android S). Older versions use the
            // deprecated constructor that takes no arguments.
            mediaRecorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                MediaRecorder(this)
            } else {
                @Suppress("DEPRECATION")
                MediaRecorder()
            }

            // MediaRecorder needs this order: source, output format, encoder and encoder settings,
            // output file, then prepare and start. A call out of order throws
            // IllegalStateException, which the catch reports.
            mediaRecorder?.apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setAudioSamplingRate(44100)
                setAudioEncodingBitRate(96000)
                setOutputFile(audioFilePath)

                prepare()
                start()
            }

            // isRecording turns true only after start succeeds. Any exception before this line
            // reports false with the exception message and leaves isRecording as it was.
            isRecording = true
            Log.d("WebViewActivity", "Native recording started: $audioFilePath")
            callback(true, null)
        } catch (e: Exception) {
            Log.e("WebViewActivity", "Failed to start recording", e)
            callback(false, e.message)
        }
    }

    /**
     * 停止APP内录音
     */
    fun stopNativeRecording(): String? {
        return try {
            // Returns the file path only while a recording is active. In any other state it
            // returns null and changes nothing.
            if (isRecording && mediaRecorder != null) {
                mediaRecorder?.apply {
                    // stop() throws when no valid audio was captured, for example right after
                    // start. The catch then releases the recorder, clears the state and returns
                    // null.
                    stop()
                    release()
                }
                mediaRecorder = null
                isRecording = false
                Log.d("WebViewActivity", "Native recording stopped: $audioFilePath")
                // audioFilePath keeps the finished file's path after a stop, and a later
                // cancelNativeRecording deletes whatever file that path names.
                audioFilePath
            } else {
                null
            }
        } catch (e: Exception) {
            Log.e("WebViewActivity", "Failed to stop recording", e)
            mediaRecorder?.release()
            mediaRecorder = null
            isRecording = false
            null
        }
    }

    /**
     * 取消APP内录音
     */
    fun cancelNativeRecording() {
        try {
            // stop() is tried in any state and its exception ignored. Release, state reset and
            // file deletion follow regardless, so cancelling works whether or not a recording is
            // running.
            mediaRecorder?.stop()
        } catch (e: Exception) {
            // ignore
        }
        mediaRecorder?.release()
        mediaRecorder = null
        isRecording = false
        // 删除录音文件
        audioFilePath?.let { File(it).delete() }
        audioFilePath = null
    }

    /**
     * 是否正在录音
     */
    fun isNativeRecording(): Boolean = isRecording

    /**
     * 开始系统语音识别
     */
    fun startSpeechRecognition(callback: (String?, String?) -> Unit) {
        // Without the permission, recognition starts from the permission result instead. A denial
        // answers the callback with null text and the permission message.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            requestAudioPermission { granted ->
                if (granted) {
                    doStartSpeechRecognition(callback)
                } else {
                    callback(null, "需要麦克风权限")
                }
            }
            return
        }
        doStartSpeechRecognition(callback)
    }

    private fun doStartSpeechRecognition(callback: (String?, String?) -> Unit) {
        // When the device has no recognition service, the callback is answered at once and no
        // recognizer is created.
        if (!SpeechRecognizer.isRecognitionAvailable(this)) {
            Log.e("WebViewActivity", "Speech recognition not available")
            callback(null, "设备不支持语音识别")
            return
        }

        // Only the latest callback is kept. A new start replaces any earlier callback that has not
        // been answered yet.
        speechResultCallback = callback

        // The recognizer and its listener are created once and reused for later sessions, until
        // onDestroy destroys them.
        if (speechRecognizer == null) {
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this)
            speechRecognizer?.setRecognitionListener(object : RecognitionListener {
                override fun onReadyForSpeech(params: Bundle?) {
                    Log.d("WebViewActivity", "Speech recognition ready")
                    isListening = true
                    // Script calls are posted to the WebView so they run on its thread. Each
                    // script first checks that the global hook exists, so a page without it
                    // ignores the event.
                    webView?.post {
                        // 通知 JS 识别已开始
                        webView?.evaluateJavascript(
                            "window.__xieerSpeechRecognitionStarted && window.__xieerSpeechRecognitionStarted();"
                        ) {}
                    }
                }

                override fun onBeginningOfSpeech() {
                    Log.d("WebViewActivity", "Speech beginning")
                }

                override fun onRmsChanged(rmsdB: Float) {
                    // 音量变化，可用于音频可视化
                }

                override fun onBufferReceived(buffer: ByteArray?) {
                    // 音频数据
                }

                override fun onEndOfSpeech() {
                    Log.d("WebViewActivity", "Speech ended")
                    isListening = false
                }

                // Each error answers the stored callback once, with null text, and then clears it.
                // Unknown codes keep their number in the message.
                override fun onError(error: Int) {
                    isListening = false
                    val message = when (error) {
                        SpeechRecognizer.ERROR_AUDIO -> "音频录制错误"
                        SpeechRecognizer.ERROR_CLIENT -> "客户端错误"
                        SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> "权限不足"
                        SpeechRecognizer.ERROR_NETWORK -> "网络错误"
                        SpeechRecognizer.ERROR_NETWORK_TIMEOUT -> "网络超时"
                        SpeechRecognizer.ERROR_NO_MATCH -> "未能识别语音"
                        SpeechRecognizer.ERROR_RECOGNIZER_BUSY -> "识别器繁忙"
                        SpeechRecognizer.ERROR_SERVER -> "服务器错误"
                        SpeechRecognizer.ERROR_SPEECH_TIMEOUT -> "语音输入超时"
                        else -> "未知错误: $error"
                    }
                    Log.e("WebViewActivity", "Speech recognition error: $message")
                    speechResultCallback?.invoke(null, message)
                    speechResultCallback = null
                }

                override fun onResults(results: Bundle?) {
                    isListening = false
                    // Only the first match is used, and the request asks for one result. When
                    // there is no match the callback gets an empty string rather than null, so
                    // only the error argument signals failure.
                    val matches = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                    val text = matches?.firstOrNull() ?: ""
                    Log.d("WebViewActivity", "Speech recognition result: $text")
                    speechResultCallback?.invoke(text, null)
                    speechResultCallback = null
                }

                // Partial results go only to the page's JavaScript hook, never to the stored
                // callback, so the callback is answered once, with the final result or an error.
                override fun onPartialResults(partialResults: Bundle?) {
                    val matches = partialResults?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                    val text = matches?.firstOrNull() ?: ""
                    Log.d("WebViewActivity", "Partial result: $text")
                    // 转义后放入 JS 单引号字符串
                    val escaped = text.replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\n", "\\n").replace("\r", "\\r")
                    webView?.post {
                        webView?.evaluateJavascript(
                            "window.__xieerSpeechPartialResult && window.__xieerSpeechPartialResult('$escaped')"
                        ) {}
                    }
                }

                override fun onEvent(eventType: Int, params: Bundle?) {
                    // 事件回调
                }
            })
        }

        // Requests Mandarin (zh-CN), a free-form language model, one result and partial results.
        // The last setting is what makes onPartialResults fire while the user is speaking.
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
            putExtra(
                RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
            )
            putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN")
            putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1)
            putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
        }

        try {
            speechRecognizer?.startListening(intent)
            Log.d("WebViewActivity", "Speech recognition started")
        } catch (e: Exception) {
            Log.e("WebViewActivity", "Failed to start speech recognition", e)
            // A failure to start is reported through the passed callback, but speechResultCallback
            // was already set above and stays set.
            callback(null, e.message)
        }
    }

    /**
     * 停止系统语音识别（获取结果）
     */
    fun stopSpeechRecognition() {
        try {
            // stopListening asks for a final result, which arrives later through onResults or
            // onError to the stored callback. isListening is cleared at once.
            speechRecognizer?.stopListening()
            isListening = false
            Log.d("WebViewActivity", "Speech recognition stopped")
        } catch (e: Exception) {
            Log.e("WebViewActivity", "Failed to stop speech recognition", e)
        }
    }

    /**
     * 取消系统语音识别
     */
    fun cancelSpeechRecognition() {
        try {
            // Dropping the stored callback here means a late result or error after cancel reaches
            // no caller.
            speechRecognizer?.cancel()
            isListening = false
            speechResultCallback = null
            Log.d("WebViewActivity", "Speech recognition cancelled")
        } catch (e: Exception) {
            Log.e("WebViewActivity", "Failed to cancel speech recognition", e)
        }
    }

    /**
     * 是否正在语音识别
     */
    fun isSpeechRecognitionListening(): Boolean = isListening

    override fun onDestroy() {
        // The WebView is handed to WebViewRecycler.recycle and the reference cleared before
        // super.onDestroy. An active recording is then cancelled and its file deleted. The speech
        // callback is dropped before the recognizer is destroyed, so nothing is answered
        // afterwards.
        webView?.let {
            WebViewRecycler.recycle(it)
            Log.d("WebViewActivity", "onDestroy: WebView recycled")
        }
        webView = null
        if (isRecording) cancelNativeRecording()
        speechResultCallback = null
        speechRecognizer?.destroy()
        speechRecognizer = null
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // The WebView is paused and resumed along with the activity only once setWebViewRef has
        // supplied it.
        webView?.let { it.onPause() }
        Log.d("WebViewActivity", "onPause: WebView paused, ref=${webView != null}")
    }

    override fun onResume() {
        super.onResume()
        webView?.let { it.onResume() }
        Log.d("WebViewActivity", "onResume: WebView resumed, ref=${webView != null}")
    }

    /**
     * 保存 WebView 引用以供生命周期事件使用。
     */
    fun setWebViewRef(ref: WebView?) {
        // Passing null drops the reference. This activity does not create the WebView; it only
        // forwards lifecycle events to it and recycles it in onDestroy.
        webView = ref
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results delivered through the request-code path are forwarded to the QQ share helper.
        // The launchers registered in onCreate receive their results through their own callbacks
        // instead.
        qqShareHelper.handleActivityResult(requestCode, resultCode, data)
    }
}
