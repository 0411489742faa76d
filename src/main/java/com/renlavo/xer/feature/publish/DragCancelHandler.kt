/*
 * On cancel, clears the drag: -1 means no item is dragged, and the offset returns to zero.
 */
package com.renlavo.xer.feature.publish

import androidx.compose.runtime.MutableState

internal fun DragCancelHandler(
    dragIndex: MutableState<Int>,
    offsetState: MutableState<Float>,
): () -> Unit = {
    dragIndex.value = -1
    offsetState.value = 0f
}
