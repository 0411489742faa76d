/*
 * Supplies a DisposableEffectResult whose dispose does nothing.
 */
package com.renlavo.xer.mine

import androidx.compose.runtime.DisposableEffectResult

/** 空操作的 DisposableEffectResult 实现 */
class NoOpDisposable : DisposableEffectResult {
    override fun dispose() {
        // 空操作
    }
}
