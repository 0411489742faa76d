/*
 * Drives an SMS login screen: events arriving through onEvent update LoginUiState or emit toast
 * and CodeSent effects. Sending a code takes two phases. sendCode and startSendFlow fetch a
 * captcha app id and show the captcha, then onCaptchaFinished passes the captcha ticket to
 * sendPhoneCode, which requests the code and starts the resend countdown. The phone number and app
 * id carried between the phases live in the pendingCaptcha fields, which are reset when the number
 * changes and when each captcha result arrives.
 */
package com.renlavo.xer.feature.auth

import androidx.lifecycle.viewModelScope
import com.renlavo.xer.core.base.BaseViewModel
import com.renlavo.xer.core.network.ApiResult
import com.renlavo.xer.feature.auth.LoginEffect.CodeSent
import com.renlavo.xer.feature.auth.LoginEffect.ShowToastEffect
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.AuthRepository
import unnamed.DailySmsLimiter
import unnamed.ErrorMessageLocalizer
import unnamed.LoginUiState
import unnamed.NetworkUtils
import unnamed.PhoneTokenStore
import unnamed.PrivacySettingsStore

@HiltViewModel
class LoginViewModel @Inject constructor(
    private val authRepository: AuthRepository,
    private val settingsStore: PrivacySettingsStore,
    private val smsAuthSession: PhoneTokenStore,
    private val smsDailySendLimitStore: DailySmsLimiter
) : BaseViewModel<LoginUiState, AuthEvent, LoginEffect>(LoginUiState()) {

    /**
     * Holds the running resend countdown so that a new countdown can cancel the previous one
     * rather than having two coroutines write to countdown.
     */
    private var countdownJob: Job? = null
    /**
     * The phone number the visible captcha was requested for. It is set only after a non-blank app
     * id arrives and is consumed once by onCaptchaFinished.
     */
    private var pendingCaptchaPhone: String? = null
    /**
     * The app id sent along with the captcha ticket. It can be null by the time sendPhoneCode
     * runs.
     */
    private var pendingCaptchaAppId: String? = null

    override fun onEvent(event: AuthEvent) {
        when (event) {
            is AuthEvent.PhoneChanged -> onPhoneChanged(event.phone)
            is AuthEvent.AgreementChanged -> setState { copy(agreed = event.checked) }
            AuthEvent.SendCodeClicked -> sendCode()
            is AuthEvent.CaptchaFinished -> onCaptchaFinished(event.result)
        }
    }

    private fun onPhoneChanged(input: String) {
        // 账号最多 11 位，仅允许数字
        if (input.length > 11 || input.any { !it.isDigit() }) return
        // Only a real change updates smsAuthSession and drops a pending captcha, so a captcha
        // completed for the old number cannot send a code to the new one.
        if (input != uiState.value.phone) {
            smsAuthSession.updatePhone(input)
            clearPendingCaptchaState()
        }
        setState { copy(phone = input, error = null) }
    }

    private fun sendCode() {
        // Every check reads one snapshot, in this order: an invalid phone returns silently, a
        // missing agreement shows a toast, and canSend false returns silently.
        val current = uiState.value
        if (!current.isPhoneValid) return
        if (!current.agreed) {
            setEffect(ShowToastEffect("请阅读并同意《服务协议》和《隐私政策》"))
            return
        }
        if (!current.canSend) return
        // Privacy acceptance is stored before the flow starts. The phone comes from the snapshot,
        // not from a later state.
        viewModelScope.launch {
            settingsStore.setUmengPrivacyAccepted(true)
            startSendFlow(current.phone)
        }
    }

    private suspend fun startSendFlow(phone: String) {
        // The first daily-limit check happens before any captcha is shown, so a number that is
        // over the limit never reaches the captcha.
        if (smsDailySendLimitStore.isOverLimit(phone)) {
            setEffect(ShowToastEffect("今日已超过发送验证码上限"))
            return
        }
        setState { copy(loading = true, error = null) }
        authRepository.fetchCaptchaAppId().let { result ->
            when (result) {
                is ApiResult.Success -> {
                    // The id is trimmed, so a whitespace-only id counts as blank and is treated as
                    // an init failure that leaves the captcha hidden.
                    val appId = result.data.trim()
                    if (appId.isBlank()) {
                        setState { copy(loading = false, error = "图形验证初始化失败，请稍后重试") }
                        setEffect(ShowToastEffect("图形验证初始化失败，请稍后重试"))
                        return
                    }
                    // The pending fields are filled before captchaVisible becomes true, so the
                    // captcha result can find them.
                    pendingCaptchaPhone = phone
                    pendingCaptchaAppId = appId
                    setState {
                        copy(
                            loading = false,
                            captchaVisible = true,
                            captchaAppId = appId,
                            captchaNonce = null,
                            error = null
                        )
                    }
                }
                is ApiResult.Error -> {
                    val message = ErrorMessageLocalizer.localize(
                        message = result.message,
                        defaultMessage = "图形验证初始化失败，请稍后重试"
                    )
                    setState { copy(loading = false, error = message) }
                    setEffect(ShowToastEffect(message))
                }
                is ApiResult.Loading -> Unit
            }
        }
    }

    private fun onCaptchaFinished(result: CaptchaResult) {
        // Both values are copied out before clearPendingCaptchaState nulls them. Every outcome
        // hides the captcha and consumes the pending pair, so a second result finds a null phone.
        val phone = pendingCaptchaPhone
        val captchaAppId = pendingCaptchaAppId
        clearPendingCaptchaState()

        when (result) {
            is CaptchaResult.Success -> {
                // A null phone means no captcha was pending, either because the number changed or
                // because the result was already handled.
                if (phone.isNullOrBlank()) {
                    setEffect(ShowToastEffect("请重新获取验证码"))
                    return
                }
                viewModelScope.launch {
                    sendPhoneCode(
                        phone = phone,
                        ticket = result.ticket,
                        randstr = result.randstr,
                        captchaAppId = captchaAppId
                    )
                }
            }
            CaptchaResult.Cancelled -> setEffect(ShowToastEffect("请完成图形验证后再试"))
            is CaptchaResult.Failed -> {
                val message = ErrorMessageLocalizer.localize(
                    message = result.message,
                    defaultMessage = "图形验证失败，请重试"
                )
                setEffect(ShowToastEffect(message))
            }
        }
    }

    private suspend fun sendPhoneCode(
        phone: String,
        ticket: String,
        randstr: String,
        captchaAppId: String?
    ) {
        // The limit is checked again because the captcha step sits between the two checks. This
        // failure path, like the others below, also clears the captcha fields.
        if (smsDailySendLimitStore.isOverLimit(phone)) {
            setState {
                copy(
                    loading = false,
                    captchaVisible = false,
                    captchaAppId = null,
                    captchaNonce = null,
                    error = "今日已超过发送验证码上限"
                )
            }
            setEffect(ShowToastEffect("今日已超过发送验证码上限"))
            return
        }
        // The IP lookup runs on the IO dispatcher. A blank address stops the flow before any
        // request is made.
        val clientIp = withContext(Dispatchers.IO) {
            NetworkUtils.getLocalIpAddress()
        }
        if (clientIp.isBlank()) {
            setState {
                copy(
                    loading = false,
                    captchaVisible = false,
                    captchaAppId = null,
                    captchaNonce = null,
                    error = "Unable to get local IP, please retry"
                )
            }
            setEffect(ShowToastEffect("Unable to get local IP, please retry"))
            return
        }
        // collect suspends until the repository flow completes. Each emission maps to loading,
        // success or error state.
        authRepository.sendShareLoginPhoneCode(phone, ticket, randstr, clientIp, captchaAppId).collect { result ->
            when (result) {
                is ApiResult.Loading -> setState { copy(loading = true, error = null) }
                is ApiResult.Success -> {
                    // A missing resend interval falls back to 60 seconds.
                    val interval = result.data.resendIntervalSeconds ?: 60
                    // Any failure while incrementing the daily count is swallowed, so the nonce is
                    // still stored and the countdown still starts.
                    runCatching {
                        smsDailySendLimitStore.incrementCount(phone)
                    }
                    // Stores the returned verifyNonce under this phone in smsAuthSession.
                    smsAuthSession.putToken(phone, result.data.verifyNonce)
                    setState {
                        copy(
                            loading = false,
                            captchaVisible = false,
                            captchaAppId = null,
                            captchaNonce = null,
                            error = null
                        )
                    }
                    startCountdown(interval)
                    // The server's optional message is shown as a toast before CodeSent is
                    // emitted.
                    result.data.message?.let { setEffect(ShowToastEffect(it)) }
                    setEffect(CodeSent(phone))
                }
                is ApiResult.Error -> {
                    val message = ErrorMessageLocalizer.localize(
                        message = result.message,
                        defaultMessage = "验证码发送失败，请稍后重试"
                    )
                    setState {
                        copy(
                            loading = false,
                            captchaVisible = false,
                            captchaAppId = null,
                            captchaNonce = null,
                            error = message
                        )
                    }
                    setEffect(ShowToastEffect(message))
                }
            }
        }
    }

    /**
     * Called on every accepted phone change and at the start of every captcha result. It resets
     * the pending pair and hides the captcha together.
     */
    private fun clearPendingCaptchaState() {
        pendingCaptchaPhone = null
        pendingCaptchaAppId = null
        setState {
            copy(
                captchaVisible = false,
                captchaAppId = null,
                captchaNonce = null
            )
        }
    }

    /**
     * For seconds = 3, the state shows 3, 2 and 1 one second apart, then 0 after the third second.
     * A value of 0 or less sets 0 at once.
     */
    private fun startCountdown(seconds: Int) {
        // Cancelling first means a countdown restarted by a new successful send replaces the old
        // one instead of interleaving with it.
        countdownJob?.cancel()
        countdownJob = viewModelScope.launch {
            for (i in seconds downTo 1) {
                setState { copy(countdown = i) }
                delay(1000L)
            }
            setState { copy(countdown = 0) }
        }
    }
}
