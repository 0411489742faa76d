/*
 * Broadcasts authentication events to subscribers; the response checks emit NotLoggedIn when they
 * see code 303.
 */
package com.renlavo.xer.core.network

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * 全局认证事件总线
 *
 * 出现未登录（业务码 303）等认证问题时发出认证事件，订阅方据此处理。
 *
 * 设计原则:
 * - 单例 SharedFlow(replay=0, extraBufferCapacity=1)，发送方用 tryEmit，不挂起
 */
object AuthEventBus {

    /** 业务码 303 — 未登录 */
    const val CODE_NOT_LOGGED_IN = 303

    sealed class AuthEvent {
        /** 用户未登录 */
        data object NotLoggedIn : AuthEvent()
        /** Token 已过期 */
        data object TokenExpired : AuthEvent()
    }

    /**
     * tryEmit never suspends: with no subscribers the event is dropped, and if a slow subscriber
     * leaves the one buffer slot full, tryEmit returns false and the event is lost.
     */
    private val _events = MutableSharedFlow<AuthEvent>(extraBufferCapacity = 1)
    val events = _events.asSharedFlow()

    fun emitNotLoggedIn() {
        _events.tryEmit(AuthEvent.NotLoggedIn)
    }

    fun emitTokenExpired() {
        _events.tryEmit(AuthEvent.TokenExpired)
    }
}
