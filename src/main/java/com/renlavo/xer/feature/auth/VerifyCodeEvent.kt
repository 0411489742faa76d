package com.renlavo.xer.feature.auth

import unnamed.MviIntent

/**
 * Intents of the verify-code page.
 */
sealed interface VerifyCodeEvent : MviIntent {
    /** The page opened for this phone. */
    data class Init(val phone: String) : VerifyCodeEvent

    /** The code field's full current value. */
    data class CodeChanged(val code: String) : VerifyCodeEvent

    data object Resend : VerifyCodeEvent

    data class CaptchaFinished(val result: CaptchaResult) : VerifyCodeEvent
}
