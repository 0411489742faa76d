/*
 * Models the three captcha outcomes; only Success carries ticket and randstr.
 */
package com.renlavo.xer.feature.auth

sealed interface CaptchaResult {
    data class Success(val ticket: String, val randstr: String) : CaptchaResult
    data object Cancelled : CaptchaResult
    data class Failed(val message: String? = null) : CaptchaResult
}
