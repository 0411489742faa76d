/*
 * Defines the intents the auth screen's MVI flow receives: phone input, agreement toggle,
 * send-code tap and captcha outcome.
 */
package com.renlavo.xer.feature.auth

import unnamed.MviIntent

sealed class AuthEvent : MviIntent {
    data class PhoneChanged(val phone: String) : AuthEvent()
    data class AgreementChanged(val checked: Boolean) : AuthEvent()

    /** 点击发送验证码 */
    data object SendCodeClicked : AuthEvent()

    /** 人机验证结束：Success 必须携带 ticket + randstr */
    data class CaptchaFinished(val result: CaptchaResult) : AuthEvent()
}
