/*
 * Shows the verify-code page as a thin view over VerifyCodeViewModel: it draws uiState and turns
 * each user action into a VerifyCodeEvent, without changing state itself. On entry it sends Init
 * with the phone. For as long as it is composed it listens to uiEffect, showing messages as toasts
 * and calling onVerified once the code passes. The code field, the status line, the resend link
 * and the captcha dialog all read the same state, so isVerifying, countdownSeconds, canResend and
 * showCaptchaDialog together decide what is enabled and shown.
 */
package com.renlavo.xer.feature.auth

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

/**
 * 验证码页：输入短信验证码（输满 6 位自动校验），倒计时结束后可重发（重发前再过一次图形验证）。
 */
@Composable
fun VerifyCodeScreen(
    phone: String,
    onBack: () -> Unit,
    onVerified: () -> Unit,
) {
    val viewModel: VerifyCodeViewModel = hiltViewModel()
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current

    // Keyed on phone, so Init is sent on first composition and again only if the caller passes a
    // different phone, not on every recomposition.
    LaunchedEffect(phone) {
        viewModel.onEvent(VerifyCodeEvent.Init(phone))
    }

    // Keyed on Unit, so the effect stream is collected once for the screen's whole composed
    // lifetime and is not restarted when state changes.
    LaunchedEffect(Unit) {
        viewModel.uiEffect.collect { effect ->
            when (effect) {
                is VerifyCodeEffect.ShowMessage -> {
                    // Blank messages are dropped, so an effect with an empty text shows no empty
                    // toast.
                    if (effect.message.isNotBlank()) {
                        Toast.makeText(context, effect.message, Toast.LENGTH_SHORT).show()
                    }
                }
                // Leaving the page is up to the caller; the screen itself does not navigate.
                VerifyCodeEffect.Verified -> onVerified()
            }
        }
    }

    Box(modifier = Modifier.fillMaxSize().background(Color.White)) {
        // Only the top safe-drawing inset is applied, which keeps the back arrow below the status
        // bar while the bottom edge stays unpadded.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Top))
        ) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "Back",
                modifier = Modifier
                    .padding(start = 16.dp, top = 16.dp)
                    .size(24.dp)
                    .clickable { onBack() },
                tint = Color.Black
            )
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 32.dp)
                    .padding(top = 74.dp)
            ) {
                Text(
                    text = "输入验证码",
                    color = Color(0xFF333333),
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Medium
                )
                Spacer(modifier = Modifier.height(12.dp))
                // Before Init has been handled, uiState.phone is blank, so the phone argument is
                // shown instead; a blank state phone with phone "13800000000" still reads "+86
                // 13800000000".
                Text(
                    text = "验证码已发送至 +86 ${uiState.phone.ifBlank { phone }}",
                    color = Color.Gray,
                    fontSize = 14.sp
                )
                Spacer(modifier = Modifier.height(40.dp))
                // Each keystroke sends the whole field value as CodeChanged, and the field shows
                // uiState.code, so what the view model keeps is what appears. Input is disabled
                // while a check is running.
                BasicTextField(
                    value = uiState.code,
                    onValueChange = { viewModel.onEvent(VerifyCodeEvent.CodeChanged(it)) },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !uiState.isVerifying,
                    singleLine = true,
                    textStyle = TextStyle(
                        color = Color(0xFF333333),
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Medium,
                        letterSpacing = 8.sp
                    ),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    decorationBox = { innerTextField ->
                        Box(contentAlignment = Alignment.CenterStart) {
                            // The hint is drawn under the real text field in the same Box, and
                            // only while the code is empty.
                            if (uiState.code.isEmpty()) {
                                Text("请输入 6 位验证码", color = Color(0xFFC3C5CE), fontSize = 18.sp)
                            }
                            innerTextField()
                        }
                    }
                )
                Spacer(modifier = Modifier.height(12.dp))
                HorizontalDivider(color = Color(0xFFEEEEEE), thickness = 1.dp)
                Spacer(modifier = Modifier.height(24.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // While verifying, this shows grey progress text; otherwise it shows the error
                    // in red, or nothing when error is null.
                    Text(
                        text = when {
                            uiState.isVerifying -> "校验中..."
                            else -> uiState.error.orEmpty()
                        },
                        color = if (uiState.isVerifying) Color.Gray else Color(0xFFFA2C56),
                        fontSize = 13.sp
                    )
                    // Label priority is sending first, then countdown, then the plain resend text.
                    // For example, countdownSeconds 42 while not resending gives "42s后重新发送".
                    // Colour and clickability follow canResend alone, not the label.
                    Text(
                        text = when {
                            uiState.isResending -> "发送中..."
                            uiState.countdownSeconds > 0 -> "${uiState.countdownSeconds}s后重新发送"
                            else -> "重新发送"
                        },
                        color = if (uiState.canResend) Color(0xFFFA2C56) else Color.Gray,
                        fontSize = 14.sp,
                        modifier = Modifier.clickable(enabled = uiState.canResend) {
                            // Resend goes through the view model, which can raise the captcha
                            // dialog below before any code is sent.
                            viewModel.onEvent(VerifyCodeEvent.Resend)
                        }
                    )
                }
            }
        }

        // 重发前的图形验证，结果交回 ViewModel
        val captchaAppId = uiState.captchaAppId
        // Copying captchaAppId into a local val lets the null/blank check smart-cast it to a
        // non-null String for CaptchaDialog. The dialog needs both the flag and a usable app id.
        if (uiState.showCaptchaDialog && !captchaAppId.isNullOrBlank()) {
            // onDismissRequest does nothing, so back presses or outside taps do not close the
            // dialog; it ends only when a result is passed to the view model as CaptchaFinished.
            CaptchaDialog(
                captchaAppId = captchaAppId,
                nonce = uiState.captchaNonce,
                onResult = { result -> viewModel.onEvent(VerifyCodeEvent.CaptchaFinished(result)) },
                onDismissRequest = {},
            )
        }
    }
}
