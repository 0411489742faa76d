/*
 * Ends a drag the same way a cancel does: dragIndex goes back to -1 and the offset to zero.
 */
package com.renlavo.xer.feature.publish

import androidx.compose.runtime.MutableState

internal fun DragEndHandler(
    dragIndex: MutableState<Int>,
    offsetState: MutableState<Float>,
): () -> Unit = {
    dragIndex.value = -1
    offsetState.value = 0f
}
