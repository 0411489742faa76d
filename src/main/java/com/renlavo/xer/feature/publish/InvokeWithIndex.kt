/*
 * Captures index, so calling the result runs onIndex(index).
 */
package com.renlavo.xer.feature.publish

internal fun InvokeWithIndex(
    onIndex: (Int) -> Unit,
    index: Int,
): () -> Unit = {
    onIndex(index)
}
