/*
 * Wraps a LocationProvider as a disposable effect result, so that leaving composition calls its
 * release().
 */
package com.renlavo.xer.feature.publish

import androidx.compose.runtime.DisposableEffectResult
import unnamed.LocationProvider

internal fun DisposerEffect(
    provider: LocationProvider,
): DisposableEffectResult = object : DisposableEffectResult {
    override fun dispose() {
        provider.release()
    }
}
