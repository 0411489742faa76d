package com.renlavo.xer.core.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import unnamed.MviIntent
import unnamed.UiAction
import unnamed.UiState

/**
 * MVI 架构基类
 *
 * 单向数据流: UI Event -> ViewModel -> UiState -> UI
 *
 * - [uiState]: StateFlow 驱动整个屏幕
 * - [uiEffect]: Channel 处理一次性事件
 * - [onEvent]: 所有用户交互的单一入口
 *
 * 用法:
 * ```
 * class XxViewModel : BaseViewModel<XxState, XxIntent, XxAction>(XxState()) {
 *     override fun onEvent(event: XxIntent) { ... }
 * }
 * ```
 */
abstract class BaseViewModel<S : UiState, E : MviIntent, F : UiAction>(
    initialState: S,
) : ViewModel() {

    /** 当前 UI 状态 — StateFlow 线程安全、自动去重 */
    private val _uiState = MutableStateFlow(initialState)
    val uiState: StateFlow<S> = _uiState.asStateFlow()

    /** 一次性副作用事件 */
    private val _uiEffect = Channel<F>()
    /**
     * receiveAsFlow hands each effect to one collector only; several collectors would split the
     * effects between them.
     */
    val uiEffect: Flow<F> = _uiEffect.receiveAsFlow()

    /** UI 事件入口的单一处理分发点。 */
    abstract fun onEvent(event: E)

    /** 发送一次性副作用事件 */
    fun setEffect(effect: F) {
        // The channel has no buffer, so send suspends until the UI collects; launching keeps this
        // call non-blocking.
        viewModelScope.launch { _uiEffect.send(effect) }
    }

    /** 在 CAS 循环中 Reducer 化更新 UiState，保证线程安全。 */
    fun setState(reduce: S.(S) -> S) {
        // update may rerun reduce when writes race, so reduce must be pure; an equal result emits
        // nothing. The state is both the receiver and the argument: callers write `copy(...)` or
        // `it.copy(...)`.
        _uiState.update { it.reduce(it) }
    }
}
