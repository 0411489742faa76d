/*
 * Converts any Throwable into an ApiResult.Error that keeps the throwable, taking code and message
 * from it or assigning the negative constants below.
 */
package com.renlavo.xer.core.network

import java.io.IOException
import java.net.SocketTimeoutException
import retrofit2.HttpException

/**
 * 错误映射工具
 *
 * 将各种 Throwable 统一转换为 ApiResult.Error
 */
object ErrorMapper {

    fun toApiResultError(throwable: Throwable): ApiResult.Error {
        // SocketTimeoutException is an IOException, so its branch must precede the IOException
        // one, or timeouts would report CODE_NETWORK.
        val (code, message) = when (throwable) {
            is ApiException -> throwable.code to throwable.message
            is SocketTimeoutException -> CODE_TIMEOUT to "Request timeout"
            is IOException -> CODE_NETWORK to "Network error"
            is HttpException -> throwable.code() to (throwable.message() ?: "HTTP error")
            else -> CODE_UNKNOWN to (throwable.message ?: "Unknown error")
        }
        return ApiResult.Error(code, message, throwable)
    }

    const val CODE_NETWORK = -2
    const val CODE_TIMEOUT = -3
    const val CODE_UNKNOWN = -1
}
