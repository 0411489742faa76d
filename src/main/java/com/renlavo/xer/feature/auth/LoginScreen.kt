/*
 * Renders the phone-number login screen. Phone edits, the agreement checkbox and the send button
 * go to LoginViewModel as AuthEvents, and everything the screen shows is redrawn from the uiState
 * flow. So data moves one way: an input sends an event, the ViewModel updates uiState, and
 * recomposition refreshes the field text, checkbox, button colour and label, and the captcha
 * overlay. One-time outcomes arrive on the separate uiEffect flow: CodeSent becomes navigation to
 * the verify-code screen, and ShowToastEffect becomes a Toast. The agreement links open
 * WebViewActivity, and the close icon only calls the caller's onCloseClick.
 */
package com.renlavo.xer.feature.auth

import android.annotation.SuppressLint
import android.app.Activity
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.renlavo.xer.mine.WebViewActivity

/**
 * 登录页 Screen：Scaffold + Top Bar + Body + CaptchaDialog 叠加
 */
@SuppressLint("UnusedMaterial3ScaffoldPaddingParameter")
@Composable
fun LoginScreen(
    onCloseClick: () -> Unit,
    onNavigateToVerifyCode: (phone: String) -> Unit,
) {
    // The instance comes from the nearest ViewModelStoreOwner, so recomposition reuses it and its
    // state instead of creating a new one.
    val viewModel: LoginViewModel = hiltViewModel()
    // Collection pauses while the lifecycle is below STARTED, and each new uiState value
    // recomposes the parts of this screen that read it.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current

    // 沉浸式状态栏：透明状态栏 + 黑色状态栏图标
    val view = LocalView.current
    // as? yields null when the view's context is not itself an Activity, and the status-bar setup
    // below is then skipped.
    val window = (view.context as? Activity)?.window
    // Keyed on view, so the window settings are applied once for this view rather than on every
    // recomposition.
    DisposableEffect(view) {
        if (window != null) {
            window.statusBarColor = 0
            // true asks for dark status-bar icons, which stay readable over the white Box
            // background drawn under the transparent bar.
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = true
        }
        onDispose { }
    }

    // 一次性副作用
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) starts this collector once and is not restarted by recomposition;
        // it is cancelled when LoginScreen leaves composition. Effects are handled one at a time
        // in arrival order.
        viewModel.uiEffect.collect { effect ->
            when (effect) {
                is LoginEffect.OpenCaptcha -> { /* 状态已在 ViewModel 中更新 */ }

                is LoginEffect.CodeSent -> {
                    // The phone number comes from the effect itself, not from uiState, so
                    // navigation uses the number the code was sent to.
                    onNavigateToVerifyCode(effect.phone)
                }

                is LoginEffect.ShowToastEffect -> {
                    // Uses the context captured from LocalContext when the screen was composed.
                    Toast.makeText(context, effect.message, Toast.LENGTH_SHORT).show()
                }

                else -> Unit
            }
        }
    }

    // The white Box paints the whole screen, including behind the transparent status bar. The
    // captcha overlay is a later child of this Box, so it draws above the Scaffold.
    Box(modifier = Modifier.fillMaxSize().background(Color.White)) {
        // The Scaffold has zero content insets and its content padding is ignored. The top bar
        // therefore adds its own safe-drawing top inset, and the body uses a fixed offset.
        Scaffold(
            topBar = {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Top))
                        .padding(start = 16.dp, top = 16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = "Close",
                        modifier = Modifier.size(24.dp).clickable { onCloseClick() },
                        tint = Color.Black
                    )
                }
            },
            containerColor = Color.Transparent,
            contentWindowInsets = WindowInsets(0, 0, 0, 0),
        ) {
            // The 114dp top padding is measured from the top of the screen rather than from the
            // top bar, because the Scaffold's padding values are not applied.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 32.dp)
                    .padding(top = 114.dp),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.Top
            ) {

                Text(
                    text = "欢迎登录青禾",
                    color = Color(0xFF333333),
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Medium
                )

                Spacer(modifier = Modifier.height(60.dp))

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // "+86" is a fixed label. It never enters uiState.phone, which holds only the
                    // typed number.
                    Text(
                        text = "+86",
                        modifier = Modifier.padding(end = 16.dp),
                        color = Color(0xFF333333),
                        fontSize = 18.sp
                    )

                    // This is a controlled field: it always shows uiState.phone, so after each
                    // keystroke the text is whatever the ViewModel stored for PhoneChanged.
                    // KeyboardType.Number only chooses the keyboard and does not filter pasted
                    // text. weight(1f) gives the field the width left after the prefix.
                    BasicTextField(
                        value = uiState.phone,
                        onValueChange = { viewModel.onEvent(AuthEvent.PhoneChanged(it)) },
                        modifier = Modifier.weight(1f),
                        textStyle = TextStyle(
                            color = Color(0xFF333333),
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Medium,
                            letterSpacing = 1.sp
                        ),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        decorationBox = { innerTextField ->
                            Box(contentAlignment = Alignment.CenterStart) {
                                // The placeholder appears only while the stored phone is empty, so
                                // it disappears as soon as the ViewModel accepts the first
                                // character.
                                if (uiState.phone.isEmpty()) {
                                    Text(
                                        "请输入手机号",
                                        color = Color(0xFFC3C5CE), // 占位符颜色
                                        fontSize = 18.sp,
                                    )
                                }
                                // innerTextField is drawn after the placeholder, so the cursor and
                                // typed text sit on top of it.
                                innerTextField()
                            }
                        }
                    )
                }

                // 统一的分割线 (位于输入框组件下方)
                Spacer(modifier = Modifier.height(12.dp))
                // The divider spans the full column width, under both the prefix and the field.
                Divider(
                    color = Color(0xFFEEEEEE),
                    thickness = 1.dp
                )

                Spacer(modifier = Modifier.height(32.dp))

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // The checked state is taken only from uiState.agreed. onCheckedChange passes
                    // the toggled value, which appears only once the ViewModel stores it.
                    Checkbox(
                        checked = uiState.agreed,
                        onCheckedChange = {
                            viewModel.onEvent(AuthEvent.AgreementChanged(it))
                        },
                        modifier = Modifier
                            .size(20.dp),
                        colors = CheckboxDefaults.colors(
                            checkedColor = Color(0xFFFA2C56), // 选中后的背景色
                            uncheckedColor = Color.LightGray, // 未选中的边框
                            checkmarkColor = Color.White      // 钩子颜色
                        )
                    )

                    Spacer(modifier = Modifier.width(8.dp))

                    // 协议文字
                    val annotatedString = buildAnnotatedString {
                        withStyle(style = SpanStyle(color = Color.Gray)) {
                            append("我已阅读并同意")
                        }
                        // Text appended between push and pop carries the tag. The gray prefix is 7
                        // characters, so the service link covers offsets 7 to 14 and the privacy
                        // link covers 15 to 20.
                        pushStringAnnotation(
                            tag = "service",
                            annotation = "service"
                        )
                        withStyle(style = SpanStyle(color = Color(0xFF333333))) {
                            append("《青禾服务协议》")
                        }
                        pop()
                        pushStringAnnotation(
                            tag = "privacy",
                            annotation = "privacy"
                        )
                        withStyle(style = SpanStyle(color = Color(0xFF333333))) {
                            append("《隐私政策》")
                        }
                        pop()
                    }
                    // A tap at offset 3 falls in the prefix and matches neither tag, so nothing
                    // opens. A tap at offset 10 matches only "service". The two ranges do not
                    // overlap, so at most one page opens per tap.
                    ClickableText(
                        text = annotatedString,
                        style = TextStyle(fontSize = 12.sp, lineHeight = 16.sp),
                        onClick = { offset ->
                            annotatedString.getStringAnnotations(tag = "service", start = offset, end = offset).firstOrNull()?.let {
                                // showShare = false is passed for both agreement pages.
                                WebViewActivity.start(
                                    context,
                                    "服务协议",
                                    "https://terms.example/#/pages/serviceAgreement/serviceAgreement",
                                    showShare = false
                                )
                            }
                            annotatedString.getStringAnnotations(tag = "privacy", start = offset, end = offset).firstOrNull()?.let {
                                WebViewActivity.start(
                                    context,
                                    "隐私政策",
                                    "https://terms.example/#/pages/privacyAgreement/privacyAgreement",
                                    showShare = false
                                )
                            }
                        }
                    )
                }

                Spacer(modifier = Modifier.height(24.dp))

                // isReady only sets the button's colours. Taps also need canSend, so while
                // sending or counting down the button stays coloured but ignores clicks.
                val isReady = uiState.isPhoneValid && uiState.agreed

                // The source is remembered so the same instance is kept across recompositions of
                // the clickable below.
                val buttonInteractionSource = remember { MutableInteractionSource() }

                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp)
                        .background(
                            brush = if (isReady) {
                                // The red gradient appears only when the phone is valid and the
                                // box is checked; otherwise a flat grey solid brush is used.
                                Brush.horizontalGradient(colors = listOf(Color(0xFFFA2C56), Color(0xFFFF4D70))) // 背景渐变
                            } else {
                                Brush.solid(Color(0xFFE0E0E0))
                            },
                            shape = RoundedCornerShape(4.dp)
                        )
                        .clickable(
                            interactionSource = buttonInteractionSource,
                            indication = null,   // 关掉默认白色水波
                            enabled = isReady && uiState.canSend,
                            onClick = { viewModel.onEvent(AuthEvent.SendCodeClicked) }
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    // The label checks loading first, then the countdown, then falls back to the
                    // default. So while loading it reads "发送中..." even if a countdown is also
                    // running.
                    Text(
                        text = when {
                            uiState.loading -> "发送中..."
                            // For example, countdown 45 shows "45s后重试"; at 0 it falls back to
                            // "获取短信验证码". The text colour depends only on isReady, not on the
                            // countdown.
                            uiState.countdown > 0 -> "${uiState.countdown}s后重试"
                            else -> "获取短信验证码"
                        },
                        color = if (isReady) Color.White else Color.Gray,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }

        // CaptchaDialog 叠加在 Scaffold 之上
        if (uiState.captchaVisible && uiState.captchaAppId?.isNotBlank() == true) {
            // Shown only when captchaVisible is set and captchaAppId is non-blank, so the empty-string
            // fallback is never used. onDismiss changes nothing, so the dialog leaves only when
            // the ViewModel clears showCaptcha, usually after CaptchaFinished.
            CaptchaDialog(
                captchaAppId = uiState.captchaAppId ?: "",
                nonce = uiState.captchaNonce,
                onResult = { result ->
                    viewModel.onEvent(AuthEvent.CaptchaFinished(result))
                },
                onDismissRequest = {},
            )
        }
    }
}

// 纯色画刷
private fun Brush.Companion.solid(color: Color): Brush = SolidColor(color)
