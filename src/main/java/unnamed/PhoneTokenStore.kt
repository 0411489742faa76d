/*
 * Keeps a token only for the current trimmed phone number. Switching to a different number drops
 * the old number's token and any token already stored under the new one. Public methods lock the
 * instance, so the map and current phone always change together.
 */
package unnamed

import javax.inject.Inject

class PhoneTokenStore @Inject constructor() {
    private val tokensByPhone: MutableMap<String, String> = linkedMapOf()
    private var currentPhone: String? = null

    @Synchronized
    fun updatePhone(phone: String) {
        switchPhone(phone)
    }

    @Synchronized
    fun reset() {
        currentPhone = null
        tokensByPhone.clear()
    }

    @Synchronized
    fun putToken(phone: String, token: String?) {
        // A blank phone returns here and leaves all state unchanged.
        val normalized = switchPhone(phone) ?: return
        if (token.isNullOrBlank()) {
            tokensByPhone.remove(normalized)
            return
        }
        tokensByPhone[normalized] = token
    }

    private fun switchPhone(phone: String): String? {
        val normalized = normalizePhone(phone) ?: return null
        // Repeating the same number keeps its token, e.g. updatePhone(" 123 ") after
        // putToken("123", t) still holds t.
        if (currentPhone != normalized) {
            currentPhone?.let(tokensByPhone::remove)
            currentPhone = normalized
            tokensByPhone.remove(normalized)
        }
        return normalized
    }

    private fun normalizePhone(phone: String): String? {
        val trimmed = phone.trim()
        return trimmed.ifEmpty { null }
    }
}
