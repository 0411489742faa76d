/*
 * Hosts the app's Compose UI and gates it on launch state: a blank screen while the two launch
 * flags load, the privacy policy until it is accepted, the welcome flow until it is seen, and then
 * MainScreen. Two coroutines started in onCreate refresh the widgets. One does so when a saved
 * token exists, after setting the settings-store privacy flag. The other does so whenever that
 * flag becomes true. onNewIntent stores intents carrying target_tab in a state holder that the
 * composition keys on, so MainScreen restarts on the new tab.
 */
package com.renlavo.xer

import android.content.Intent
import android.os.Bundle
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.lifecycleScope
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import unnamed.AppLaunchStore
import unnamed.BaseActivity
import unnamed.MainScreen
import unnamed.PrivacyPolicyScreen
import unnamed.PrivacySettingsStore
import unnamed.QqShareHelper
import unnamed.TokenStore
import unnamed.WelcomeScreen
import unnamed.WidgetUpdater
import unnamed.XerTheme
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent

@AndroidEntryPoint
class MainActivity : BaseActivity() {

    /**
     * Hilt fills these injected fields during super.onCreate, so they must not be read before that
     * call.
     */
    @Inject lateinit var appLaunchStore: AppLaunchStore
    @Inject lateinit var settingsStore: PrivacySettingsStore
    @Inject lateinit var tokenStore: TokenStore
    @Inject lateinit var qqShareHelper: QqShareHelper

    /** The last intent onNewIntent brought with a target_tab (the composition reads it). */
    private val newTabIntent = mutableStateOf<Intent?>(null)

    /**
     * Each result is passed unchanged to the share helper after the base class has handled it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        qqShareHelper.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // ✅ 边到边沉浸
        enableEdgeToEdge()

        // 已登录：直接开启社会化服务（隐私）。
        lifecycleScope.launch {
            val existingToken = tokenStore.getToken()
            // A null, empty or whitespace-only token counts as logged out, and this block then
            // does nothing.
            if (!existingToken.isNullOrBlank()) {
                settingsStore.setUmengPrivacyAccepted(true)
                WidgetUpdater.updateAll(applicationContext)
            }
        }

        // 响应隐私授权变化：只更新小组件（不触发社会化 SDK）
        lifecycleScope.launch {
            // collectLatest cancels a still-running update when a newer value arrives; a false
            // value never refreshes the widgets.
            settingsStore.umengPrivacyAcceptedFlow.collectLatest { accepted ->
                if (accepted) {
                    WidgetUpdater.updateAll(applicationContext)
                }
            }
        }

        setContent {
            XerTheme {
                // 读取启动状态
                val privacyAccepted by appLaunchStore.privacyAcceptedFlow.collectAsState(initial = null)
                val welcomeSeen by appLaunchStore.welcomeSeenFlow.collectAsState(initial = null)

                // 加载中(避免闪烁)
                if (privacyAccepted == null || welcomeSeen == null) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color.White)
                    )
                    // Leaves the theme lambda early, so only the blank box is drawn until both
                    // flows have emitted.
                    return@XerTheme
                }

                if (privacyAccepted == false) {
                    PrivacyPolicyScreen(
                        onAccept = {
                            lifecycleScope.launch {
                                // 用户同意后再进入欢迎页
                                appLaunchStore.setPrivacyAccepted(true)
                                // Nothing here navigates; setting the launch flag makes
                                // privacyAcceptedFlow emit true, and the recomposition shows the
                                // welcome step.
                                settingsStore.setUmengPrivacyAccepted(true)
                            }
                        },
                        onExit = { finish() }
                    )
                } else {
                    // 用户已同意：
                    // 这里用“welcomeSeen”来决定是否还要走一次 Welcome 引导。
                    if (welcomeSeen == false) {
                        WelcomeScreen(
                            onFinish = {
                                lifecycleScope.launch {
                                    // 标记用户已完成欢迎页 (防止下次还显示)
                                    appLaunchStore.setWelcomeSeen(true)
                                }
                            }
                        )
                    } else {
                        // 传递初始路由参数
                        // A target_tab from onNewIntent restarts MainScreen, so it navigates again.
                        key(newTabIntent.value) {
                            // The newest target_tab intent wins over the launch intent, e.g.
                            // launched with "a", later sent "b": the key changes and initialTab
                            // becomes "b".
                            val initialTab = (newTabIntent.value ?: intent)?.getStringExtra("target_tab")
                            MainScreen(initialTab = initialTab)
                        }
                    }
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // 更新intent，以便MainScreen获取新的target_tab参数
        setIntent(intent)
        // An intent without target_tab is still kept by setIntent but leaves the key unchanged, so
        // MainScreen is not restarted.
        if (intent.getStringExtra("target_tab") != null) newTabIntent.value = intent
    }
}
