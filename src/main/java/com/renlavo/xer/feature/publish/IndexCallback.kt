/*
 * Binds an index to a callback and returns it as a no-argument action.
 */
package com.renlavo.xer.feature.publish

internal fun IndexCallback(
    onIndex: (Int) -> Unit,
    index: Int,
): () -> Unit = {
    onIndex(index)
}
