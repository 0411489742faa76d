/*
 * Runs the phone-code login, the captcha app id lookup and the sending of a share-login phone code
 * against ApiService. The two flow methods emit Loading first and then a Success or an error from
 * ErrorMapper, because every throwable inside their try is caught and mapped. A successful login
 * writes the token to TokenStore and the user info to UserStore, then makes a best-effort share
 * call. The captcha app id is fetched once and kept in memory for later calls.
 */
package unnamed

import com.renlavo.xer.core.network.ApiException
import com.renlavo.xer.core.network.ApiResult
import com.renlavo.xer.core.network.ApiService
import com.renlavo.xer.core.network.ErrorMapper
import com.renlavo.xer.core.network.requireData
import com.renlavo.xer.data.model.LoginResultData
import com.renlavo.xer.data.model.SendPhoneCodeData
import com.renlavo.xer.data.model.ShareUserRequest
import java.security.MessageDigest
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import timber.log.Timber

class AuthRepository @Inject constructor(
    private val apiService: ApiService,
    private val tokenStore: TokenStore,
    private val userStore: UserStore
) {
    @Volatile
    private var cachedCaptchaAppId: String? = null

    fun loginByPhoneCode(
        loginCode: String,
        loginType: String,
        phone: String
    ): Flow<ApiResult<LoginResultData>> = flow {
        emit(ApiResult.Loading)
        try {
            val response = apiService.checkPhoneCode(loginCode, loginType, phone)
            val data = response.requireData()
            val token = data.userResult.userToken
            // A blank token counts as a failure and is thrown before either store is written, so
            // nothing is persisted.
            if (token.isBlank()) {
                throw ApiException(-1, "Empty token")
            }
            tokenStore.saveToken(token)
            userStore.saveUserInfo(data.userInfo)
            val msg = response.msg.ifBlank { "登录成功" }
            // Has its own try so a failing share request is swallowed and login still succeeds.
            // Missing name, code and image path become empty strings, and a missing phone falls
            // back to the number the user entered.
            try {
                // 调用分享接口
                val shareRequest = ShareUserRequest(
                    userId = data.userInfo.userId,
                    userName = data.userInfo.name ?: "",
                    userCode = data.userInfo.userCode ?: "",
                    phone = data.userInfo.phone ?: phone,
                    headImgPath = data.userInfo.headImgPath ?: ""
                )
                apiService.shareUser(request = shareRequest)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            emit(
                ApiResult.Success(
                    LoginResultData(
                        token = token,
                        message = msg
                    )
                )
            )
        } catch (t: Throwable) {
            // Failures of the code check, requireData and both stores all end here and become a
            // single error result.
            Timber.w(t, "checkPhoneCode failed")
            emit(ErrorMapper.toApiResultError(t))
        }
    }

    suspend fun fetchCaptchaAppId(): ApiResult<String> {
        // Reads the volatile field once into a local so the check and the returned value are the
        // same string.
        val cached = cachedCaptchaAppId
        if (!cached.isNullOrBlank()) {
            return ApiResult.Success(cached)
        }
        // Errors and blank values are not cached, so the next call queries "captchaAppId" again.
        return try {
            val response = apiService.queryConfigValue("captchaAppId")
            val value = response.requireData().trim()
            if (value.isBlank()) {
                throw ApiException(-1, "captcha app id missing")
            }
            cachedCaptchaAppId = value
            ApiResult.Success(value)
        } catch (t: Throwable) {
            ErrorMapper.toApiResultError(t)
        }
    }

    fun sendShareLoginPhoneCode(
        phone: String,
        ticket: String,
        randstr: String,
        userIp: String,
        captchaAppId: String?
    ): Flow<ApiResult<SendPhoneCodeData>> = flow {
        emit(ApiResult.Loading)
        try {
            // Logs the phone masked, the ticket only by its length and hash, and randstr
            // abbreviated plus hashed, so neither ticket nor randstr appears in full.
            Timber.i(
                "sendShareLoginPhoneCode request phone=%s appId=%s ip=%s ticketLen=%d ticketHash=%s randstr=%s randHash=%s",
                phone.maskPhone(),
                captchaAppId.orEmpty(),
                userIp,
                ticket.length,
                ticket.hashValue(),
                randstr.abbreviate(),
                randstr.hashValue()
            )
            val response = apiService.sendShareLoginPhoneCode(phone, ticket, randstr, userIp)
            val data = response.requireData()
            Timber.i("sendShareLoginPhoneCode response flag=%d message=%s", data.flag, data.message.orEmpty())
            // Flag 1 is always a success. Flag 0 is a success only when the message is blank,
            // otherwise that message becomes the error. Any other flag is an error that carries
            // the flag as its code.
            when (data.flag) {
                0 -> {
                    if (data.message.isNullOrBlank()) {
                        emit(ApiResult.Success(data))
                    } else {
                        throw ApiException(data.flag, data.message)
                    }
                }
                1 -> emit(ApiResult.Success(data))
                else -> throw ApiException(data.flag, data.message.orEmpty())
            }
        } catch (t: Throwable) {
            Timber.w(t, "sendShareLoginPhoneCode failed")
            emit(ErrorMapper.toApiResultError(t))
        }
    }

    /**
     * Keeps the digits only, so "138 1234 5678" becomes "138****5678". With fewer than 7 digits
     * the input is returned unmasked, spaces included.
     */
    private fun String.maskPhone(): String {
        val digits = filter { it.isDigit() }
        return if (digits.length < 7) this else digits.take(3) + "****" + digits.takeLast(4)
    }

    /**
     * With PREVIEW_LENGTH 8, "abcdefghij" becomes "abcdefgh...", while strings of eight characters
     * or fewer pass unchanged.
     */
    private fun String.abbreviate(): String =
        if (length <= PREVIEW_LENGTH) this else take(PREVIEW_LENGTH) + "..."

    /**
     * Returns the first 16 hex characters (64 bits) of the SHA-256 of the string's UTF-8 bytes, or
     * an empty string for blank input.
     */
    private fun String.hashValue(): String {
        if (isBlank()) return ""
        val digest = MessageDigest.getInstance("SHA-256").digest(toByteArray())
        val hex = digest.joinToString(separator = "") { byte -> "%02x".format(byte) }
        return hex.take(16)
    }

    private companion object {
        const val PREVIEW_LENGTH = 8
    }
}
