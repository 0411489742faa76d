/*
 * Ends a Compose effect by removing the given observer from its owner's lifecycle, so lifecycle
 * events stop reaching it after disposal.
 */
package com.renlavo.xer.feature.publish

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Lifecycle 监听
 */
class LifecycleObserverDisposable(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
