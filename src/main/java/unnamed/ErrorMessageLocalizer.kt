/*
 * Turns a raw error message into display text. A trimmed message that contains one of the known
 * codes, in any letter case, maps to that code's fixed localized text. A blank or null message
 * gives the default, and any other message is returned trimmed.
 */
package unnamed

import java.util.Locale

object ErrorMessageLocalizer {
    private val messages = linkedMapOf(
        "CHALLENGE_EXPIRED" to "校验已过期，请重新获取验证码",
        "CAPTCHA_REQUIRED" to "请先完成图形验证",
        "CAPTCHA_INVALID" to "图形验证码无效，请重试",
        "SMS_CODE_USED" to "验证码已被使用，请重新获取",
        "SMS_CODE_EXPIRED" to "验证码已过期，请重新获取"
    )

    fun localize(message: String?, defaultMessage: String): String {
        val rawMessage = message?.trim().orEmpty()
        if (rawMessage.isEmpty()) return defaultMessage
        val normalizedMessage = rawMessage.uppercase(Locale.ROOT)

        // The map keeps insertion order, so the first listed code found wins; for example
        // "sms_code_expired" uppercases and matches SMS_CODE_EXPIRED.
        for ((code, localizedMessage) in messages) {
            if (normalizedMessage.contains(code)) {
                return localizedMessage
            }
        }

        return rawMessage
    }
}
