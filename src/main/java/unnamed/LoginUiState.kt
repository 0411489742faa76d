package unnamed

/**
 * State of the login screen (phone entry, agreement, captcha, code request, resend countdown).
 * Written from what LoginViewModel stores with copy() and what LoginScreen reads.
 */
data class LoginUiState(
    val phone: String = "",
    val agreed: Boolean = false,
    val loading: Boolean = false,
    val captchaVisible: Boolean = false,
    val captchaAppId: String? = null,
    /** Captcha nonce passed to the captcha page; the view model clears it with the captcha. */
    val captchaNonce: String? = null,
    val countdown: Int = 0,
    val error: String? = null
) : UiState {
    /** A mainland mobile number: 11 digits (onPhoneChanged lets only digits in, at most 11). */
    val isPhoneValid: Boolean get() = phone.length == PHONE_LENGTH

    /** No send in progress and no resend countdown running. */
    val canSend: Boolean get() = !loading && countdown == 0

    private companion object {
        const val PHONE_LENGTH = 11
    }
}
