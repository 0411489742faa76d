/*
 * Runs the SMS verification screen: events come in through onEvent, state is kept through setState
 * and one-off messages go out as effects. A resend checks the daily limit, fetches a captcha app
 * id and opens the captcha dialog, keeping the phone and app id in the pending fields.
 * onCaptchaFinished reads and clears those fields, and on success it sends the code through
 * SendCodeCollector, which restarts the countdown. Entering six digits starts login verification.
 * Starting a new countdown or verification cancels the earlier job first.
 */
package com.renlavo.xer.feature.auth

import kotlinx.coroutines.Dispatchers
import androidx.lifecycle.viewModelScope
import com.renlavo.xer.core.base.BaseViewModel
import com.renlavo.xer.core.network.ApiResult
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.AuthRepository
import unnamed.DailySmsLimiter
import unnamed.ErrorMessageLocalizer
import unnamed.NetworkUtils
import unnamed.PhoneTokenStore
import unnamed.VerifyCodeUiState

@HiltViewModel
class VerifyCodeViewModel @Inject constructor(
    private val authRepository: AuthRepository,
    internal val smsAuthSession: PhoneTokenStore,
    internal val smsDailySendLimitStore: DailySmsLimiter
) : BaseViewModel<VerifyCodeUiState, VerifyCodeEvent, VerifyCodeEffect>(
    initialState = VerifyCodeUiState()
) {

    /**
     * Kept so startCountdown can cancel the running countdown; SendCodeCollector also calls
     * startCountdown after each successful send.
     */
    private var countdownJob: Job? = null
    private var verifyJob: Job? = null
    /**
     * Set when the captcha dialog opens and read once by onCaptchaFinished; when it is null, a
     * captcha success only asks the user to request the code again.
     */
    private var pendingCaptchaPhone: String? = null
    private var pendingCaptchaAppId: String? = null

    override fun onEvent(event: VerifyCodeEvent) {
        when (event) {
            is VerifyCodeEvent.Init -> onInit(event.phone)
            is VerifyCodeEvent.CodeChanged -> onCodeChanged(event.code)
            VerifyCodeEvent.Resend -> resend()
            is VerifyCodeEvent.CaptchaFinished -> onCaptchaFinished(event.result)
        }
    }

    // 初始化 - 设置手机号并启动倒计时
    private fun onInit(phone: String) {
        // Only the first Init with a phone takes effect, so a later Init does not replace the
        // phone or restart the 60-second countdown.
        if (!uiState.value.phone.isNullOrBlank()) return
        smsAuthSession.updatePhone(phone)
        setState {
            copy(
                phone = phone
            )
        }
        startCountdown(DEFAULT_RESEND_SECONDS)
    }

    // 验证码输入处理 - 过滤无效输入，输满后触发校验
    private fun onCodeChanged(input: String) {
        // Input longer than six characters or containing a non-digit is dropped and the state
        // stays as it was: "12a" is ignored and "123" is stored. An empty string passes, so
        // clearing the field still works.
        if (input.length > SMS_CODE_LENGTH || !containsOnlyDigits(input)) return
        setState { copy(code = input, error = null) }
        // Only a full six-digit code starts verification; "12345" only updates the state.
        if (isValidCode(input)) verifyCode(input)
    }

    // 检查输入是否全为数字
    private fun containsOnlyDigits(input: String): Boolean = input.all { it.isDigit() }

    // 重发处理 - 可重发且手机号有效时启动重发流程
    private fun resend() {
        val currentPhone = uiState.value.phone
        if (!uiState.value.canResend || currentPhone.isNullOrBlank()) return
        viewModelScope.launch {
            startResendFlow(phone = currentPhone)
        }
    }

    private suspend fun startResendFlow(phone: String) {
        // The limit is checked here, before a captcha is shown, and again in sendPhoneCode after
        // the captcha succeeds.
        if (smsDailySendLimitStore.isOverLimit(phone)) {
            setEffect(VerifyCodeEffect.ShowMessage("今日已超过发送验证码上限"))
            return
        }
        setState { copy(isResending = true, error = null) }
        when (val result = authRepository.fetchCaptchaAppId()) {
            is ApiResult.Success -> {
                // Trimming makes an id of only spaces count as blank, so it fails setup and does
                // not open the dialog.
                val appId = result.data.trim()
                if (appId.isBlank()) {
                    val message = "图形验证初始化失败，请稍后重试"
                    setState { copy(isResending = false, error = message) }
                    setEffect(VerifyCodeEffect.ShowMessage(message))
                    return
                }
                // Both values are saved so that the later captcha answer can be matched to this
                // phone and app id.
                pendingCaptchaPhone = phone
                pendingCaptchaAppId = appId
                setState {
                    copy(
                        isResending = false,
                        showCaptchaDialog = true,
                        captchaAppId = appId,
                        captchaNonce = null,
                        error = null
                    )
                }
            }
            is ApiResult.Error -> {
                val message = ErrorMessageLocalizer.localize(
                    result.message,
                    "图形验证初始化失败，请稍后重试"
                )
                setState { copy(isResending = false, error = message) }
                setEffect(VerifyCodeEffect.ShowMessage(message))
            }
            is ApiResult.Loading -> {
            }
        }
    }

    private fun onCaptchaFinished(result: CaptchaResult) {
        // The pending values are copied and then cleared before branching, so each result is used
        // once and the dialog closes whatever the outcome.
        val phone = pendingCaptchaPhone
        val appId = pendingCaptchaAppId
        clearPendingCaptchaState()
        when (result) {
            is CaptchaResult.Success -> {
                if (phone.isNullOrBlank()) {
                    setEffect(VerifyCodeEffect.ShowMessage("请重新获取验证码"))
                    return
                }
                // The call is launched because sendPhoneCode suspends for the IP lookup and for
                // collecting the network flow.
                viewModelScope.launch {
                    sendPhoneCode(
                        phone = phone,
                        ticket = result.ticket,
                        randstr = result.randstr,
                        captchaAppId = appId
                    )
                }
            }
            CaptchaResult.Cancelled -> {
                setEffect(VerifyCodeEffect.ShowMessage("请完成图形验证后再试"))
            }
            is CaptchaResult.Failed -> {
                val message = ErrorMessageLocalizer.localize(
                    result.message,
                    "图形验证失败，请重试"
                )
                setEffect(VerifyCodeEffect.ShowMessage(message))
            }
        }
    }

    private fun clearPendingCaptchaState() {
        pendingCaptchaPhone = null
        pendingCaptchaAppId = null
        setState {
            copy(
                isResending = false,
                showCaptchaDialog = false,
                captchaAppId = null,
                captchaNonce = null
            )
        }
    }

    private suspend fun sendPhoneCode(
        phone: String,
        ticket: String,
        randstr: String,
        captchaAppId: String?
    ) {
        // The limit is checked again because time passes while the user solves the captcha.
        if (smsDailySendLimitStore.isOverLimit(phone)) {
            val message = "今日已超过发送验证码上限"
            setState {
                copy(
                    isResending = false,
                    showCaptchaDialog = false,
                    captchaAppId = null,
                    captchaNonce = null,
                    error = message
                )
            }
            setEffect(VerifyCodeEffect.ShowMessage(message))
            return
        }
        // The IP lookup runs on the IO dispatcher; a blank result stops the send before any
        // request is made.
        val userIp = withContext(Dispatchers.IO) {
            NetworkUtils.getLocalIpAddress()
        }
        if (userIp.isBlank()) {
            val message = "Unable to get local IP, please retry"
            setState {
                copy(
                    isResending = false,
                    showCaptchaDialog = false,
                    captchaAppId = null,
                    captchaNonce = null,
                    error = message
                )
            }
            setEffect(VerifyCodeEffect.ShowMessage(message))
            return
        }
        // collect suspends until the send flow completes, and SendCodeCollector applies every
        // emission to this view model.
        authRepository.sendShareLoginPhoneCode(
            phone = phone,
            ticket = ticket,
            randstr = randstr,
            userIp = userIp,
            captchaAppId = captchaAppId
        ).collect(SendCodeCollector(this, phone))
    }

    // 倒计时：每秒更新剩余秒数，结束后归零
    internal fun startCountdown(seconds: Int) {
        // Cancelling first keeps only one loop writing countdownSeconds.
        countdownJob?.cancel()
        countdownJob = viewModelScope.launch {
            // For example, seconds = 3 shows 3, 2 and 1 for one second each and then 0; a value of
            // 0 or less goes straight to 0.
            var remaining = seconds
            while (remaining > 0) {
                setState { copy(countdownSeconds = remaining) }
                delay(1000)
                remaining--
            }
            setState { copy(countdownSeconds = 0) }
        }
    }

    // 校验验证码，取消上一次未完成的校验
    private fun verifyCode(code: String) {
        val currentPhone = uiState.value.phone
        // Nothing happens without a phone or while isVerifying is set; the flow's Loading emission
        // sets isVerifying.
        if (currentPhone.isNullOrBlank() || uiState.value.isVerifying) return
        verifyJob?.cancel()
        verifyJob = authRepository.loginByPhoneCode(
            loginCode = code,
            loginType = DEFAULT_LOGIN_TYPE,
            phone = currentPhone
        ).onEach { result ->
            when (result) {
                is ApiResult.Loading -> setState { copy(isVerifying = true, error = null) }
                is ApiResult.Success -> {
                    // The stored phone session is reset only after a successful login.
                    smsAuthSession.reset()
                    setState { copy(isVerifying = false, error = null) }
                    // The server message is sent before Verified, so it is queued ahead of the
                    // navigation effect.
                    setEffect(VerifyCodeEffect.ShowMessage(result.data.message))
                    setEffect(VerifyCodeEffect.Verified)
                }
                is ApiResult.Error -> {
                    val message = ErrorMessageLocalizer.localize(
                        result.message,
                        "验证码校验失败，请重试"
                    )
                    setState { copy(isVerifying = false, error = message) }
                    setEffect(VerifyCodeEffect.ShowMessage(message))
                }
            }
        }.launchIn(viewModelScope)
    }

    companion object {
        /**
         * Used only for the first countdown after Init; later countdowns use the server interval
         * or SendCodeCollector's own 60-second fallback.
         */
        private const val DEFAULT_RESEND_SECONDS = 60
        private const val DEFAULT_LOGIN_TYPE = "1"
        /**
         * Used both as the maximum input length and as the exact length that starts verification.
         */
        const val SMS_CODE_LENGTH = 6

        // 验证码输入校验 - 长度固定为 6
        fun isValidCode(code: String): Boolean = code.length == SMS_CODE_LENGTH
    }
}
