/*
 * Releases the location provider once the Compose effect that owns it is disposed.
 */
package com.renlavo.xer.feature.publish

import androidx.compose.runtime.DisposableEffectResult
import unnamed.LocationProvider

class SessionDisposable(
    private val locationProvider: LocationProvider
) : DisposableEffectResult {
    override fun dispose() {
        locationProvider.release()
    }
}
