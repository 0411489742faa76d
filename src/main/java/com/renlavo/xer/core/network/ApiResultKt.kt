/*
 * Turns a BaseResponse into data or an ApiException; code 303 first signals AuthEventBus so
 * subscribers can react to a lost login.
 */
@file:JvmName("ApiResultKt")

package com.renlavo.xer.core.network

/**
 * 将 BaseResponse 转为不可空 data，失败抛 ApiException。
 *
 * 适用场景：data 必须存在，业务端不使用空安全运算符。
 */
inline fun <T> BaseResponse<T>.requireData(successCode: Int = 200): T {
    // Checked before successCode, so 303 always counts as not logged in, even if passed as the
    // success code.
    if (code == AuthEventBus.CODE_NOT_LOGGED_IN) {
        AuthEventBus.emitNotLoggedIn()
        throw ApiException(code, msg.ifBlank { "用户未登录" })
    }
    if (code != successCode) throw ApiException(code, msg)
    return data ?: throw ApiException(code, msg.ifBlank { "Empty response" })
}

/**
 * 校验业务码：303 时发出未登录事件并抛 ApiException，非 [successCode] 时抛 ApiException。
 *
 * 适用场景：只需成功或抛 ApiException，不读取 data。
 */
fun BaseResponse<*>.requireSuccess(successCode: Int = 200) {
    if (code == AuthEventBus.CODE_NOT_LOGGED_IN) {
        AuthEventBus.emitNotLoggedIn()
        throw ApiException(code, msg.ifBlank { "用户未登录" })
    }
    if (code != successCode) throw ApiException(code, msg)
}
