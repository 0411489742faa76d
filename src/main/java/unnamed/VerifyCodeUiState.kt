/*
 * Holds the screen state for entering a phone verification code, including resend countdown,
 * captcha and error fields.
 */
package unnamed

data class VerifyCodeUiState(
    val phone: String = "",
    val code: String = "",
    val isResending: Boolean = false,
    val isVerifying: Boolean = false,
    val countdownSeconds: Int = 60, // Countdown for resend
    val showCaptchaDialog: Boolean = false,
    val captchaAppId: String? = null,
    val captchaNonce: String? = null,
    val error: String? = null
) : UiState {
    /**
     * For example, with countdownSeconds 5 this is false. At 0 it becomes true, but only while no
     * resend is running and the captcha dialog is hidden.
     */
    val canResend: Boolean get() = countdownSeconds == 0 && !isResending && !showCaptchaDialog
}
