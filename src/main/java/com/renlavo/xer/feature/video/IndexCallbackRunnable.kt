/*
 * Binds one fixed index to a callback, passing it on every invoke.
 */
package com.renlavo.xer.feature.video

class IndexCallbackRunnable(private val onIndex: (Int) -> Unit, private val index: Int) : () -> Unit {
    override fun invoke() {
        onIndex(index)
    }
}
