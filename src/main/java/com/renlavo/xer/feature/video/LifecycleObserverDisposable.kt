/*
 * Cleanup handle for a Compose DisposableEffect that removes observer from the owner's lifecycle
 * when the effect is disposed, on leaving composition or on a key change.
 */
package com.renlavo.xer.feature.video

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

// 生命周期观察清理句柄，离开组合时移除 lifecycle observer
class LifecycleObserverDisposable(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
