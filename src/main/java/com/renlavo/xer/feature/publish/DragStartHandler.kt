/*
 * Marks this item as the dragged one and starts its offset at zero; the touch position passed in
 * is ignored.
 */
package com.renlavo.xer.feature.publish

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal fun DragStartHandler(
    index: Int,
    dragIndex: MutableState<Int>,
    offsetState: MutableState<Float>,
): (Offset) -> Unit = {
    dragIndex.value = index
    offsetState.value = 0f
}
