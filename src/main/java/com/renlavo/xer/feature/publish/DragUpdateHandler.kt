/*
 * Moves the dragged item along the list once its horizontal drag covers at least one full item
 * span, then counts from zero again.
 */
package com.renlavo.xer.feature.publish

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import kotlin.ranges.coerceIn
import unnamed.ImageItem

internal fun DragUpdateHandler(
    index: Int,
    itemSpan: Float,
    items: List<ImageItem>,
    onMove: (Int, Int) -> Unit,
    dragIndex: MutableState<Int>,
    offsetState: MutableState<Float>,
): (PointerInputChange, Offset) -> Unit = { change, dragAmount ->
    if (dragIndex.value == index) {
        change.consume()
        offsetState.value += dragAmount.x
        // toInt truncates toward zero. With itemSpan 100f, an offset of 250f gives 2 steps and
        // -80f gives 0. From index 1 in a 5-item list, 2 steps gives index 3.
        val steps = (offsetState.value / itemSpan).toInt()
        if (steps != 0) {
            val newIndex = (index + steps).coerceIn(0, items.lastIndex)
            if (newIndex != index) {
                onMove(index, newIndex)
                dragIndex.value = newIndex
                offsetState.value = 0f
            }
        }
    }
}
