/*
 * Effect result whose dispose does nothing, so disposal runs no cleanup.
 */
package unnamed

import androidx.compose.runtime.DisposableEffectResult

private class NoOpDisposable : DisposableEffectResult {
    override fun dispose() = Unit
}
