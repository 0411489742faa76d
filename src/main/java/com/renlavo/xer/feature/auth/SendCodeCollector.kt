/*
 * Turns each result of an SMS code send into screen state, messages and a countdown.
 * VerifyCodeViewModel.sendPhoneCode collects the send flow into a new instance for each send and
 * passes the phone number. This class writes back through the view model's setState, setEffect,
 * token store, daily limit store and startCountdown. Loading marks a resend as running, and Error
 * clears the captcha fields and shows a localized message. Success counts the send, stores the
 * returned nonce, clears the code and restarts the countdown.
 */
package com.renlavo.xer.feature.auth

import com.renlavo.xer.core.network.ApiResult
import com.renlavo.xer.data.model.SendPhoneCodeData
import kotlinx.coroutines.flow.FlowCollector
import unnamed.ErrorMessageLocalizer

/**
 * 发送验证码流收集器 - 处理验证码发送响应
 */
class SendCodeCollector(
    private val viewModel: VerifyCodeViewModel,
    private val phone: String
) : FlowCollector<ApiResult<SendPhoneCodeData>> {
    
    /**
     * Each emission goes straight to handleResult in order, so the state follows the latest
     * result.
     */
    override suspend fun emit(value: ApiResult<SendPhoneCodeData>) {
        handleResult(value)
    }
    
    /**
     * 处理验证码发送结果
     */
    suspend fun handleResult(result: ApiResult<SendPhoneCodeData>) {
        when (result) {
            is ApiResult.Loading -> {
                viewModel.setState { copy(isResending = true, error = null) }
            }
            is ApiResult.Error -> {
                val message = ErrorMessageLocalizer.localize(
                    result.message,
                    "验证码发送失败，请稍后重试"
                )
                viewModel.setState { 
                    copy(
                        isResending = false,
                        showCaptchaDialog = false,
                        captchaAppId = null,
                        captchaNonce = null,
                        error = message
                    )
                }
                viewModel.setEffect(VerifyCodeEffect.ShowMessage(message))
            }
            is ApiResult.Success -> {
                // Uses the server's interval when it has one and 60 seconds when it is null, so
                // null gives 60 and 90 gives 90.
                val delaySeconds = result.data.resendIntervalSeconds ?: 60
                // The daily count goes up inside runCatching, so if it fails the failure is
                // dropped and the token, state and countdown updates still run.
                viewModel.runCatching {
                    smsDailySendLimitStore.incrementCount(phone)
                }
                viewModel.smsAuthSession.putToken(phone, result.data.verifyNonce)
                viewModel.setState {
                    copy(
                        code = "",
                        isResending = false,
                        showCaptchaDialog = false,
                        captchaAppId = null,
                        captchaNonce = null,
                        error = null
                    )
                }
                result.data.message?.let {
                    viewModel.setEffect(VerifyCodeEffect.ShowMessage(it))
                }
                viewModel.startCountdown(delaySeconds)
            }
        }
    }
}
