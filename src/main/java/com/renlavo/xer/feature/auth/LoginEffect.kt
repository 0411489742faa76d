package com.renlavo.xer.feature.auth

import unnamed.UiAction

/**
 * One-shot effects of LoginViewModel, handled by LoginScreen.
 */
sealed interface LoginEffect : UiAction {
    /** The captcha is shown; the state already says so. */
    data object OpenCaptcha : LoginEffect

    data class ShowToastEffect(val message: String) : LoginEffect

    /** The code was sent to [phone]: go on to the verify-code page for it. */
    data class CodeSent(val phone: String) : LoginEffect
}
