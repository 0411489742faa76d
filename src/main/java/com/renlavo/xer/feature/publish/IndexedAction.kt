/*
 * The returned lambda calls onIndex with the captured index each time it runs.
 */
package com.renlavo.xer.feature.publish

internal fun IndexedAction(
    onIndex: (Int) -> Unit,
    index: Int,
): () -> Unit = {
    onIndex(index)
}
