/*
 * A DisposableEffectResult whose dispose does nothing, for effects needing no cleanup.
 */
package com.renlavo.xer.mine

import androidx.compose.runtime.DisposableEffectResult

class EmptyDisposableEffectResult : DisposableEffectResult {
    override fun dispose() {
    }
}
