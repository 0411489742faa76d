/*
 * Wires four drag handlers into a long-press drag detector for one list item. They all share
 * dragIndex and offsetState. Start marks this index as dragged, updates shift the item past its
 * neighbours, and end or cancel reset both states.
 */
package com.renlavo.xer.feature.publish

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import unnamed.ImageItem

internal fun dragGestureInput(
    index: Int,
    dragIndex: MutableState<Int>,
    offsetState: MutableState<Float>,
    itemSpan: Float,
    items: List<ImageItem>,
    onMove: (Int, Int) -> Unit,
): PointerInputEventHandler = PointerInputEventHandler {
    detectDragGesturesAfterLongPress(
        onDragStart = DragStartHandler(index, dragIndex, offsetState),
        onDragEnd = DragEndHandler(dragIndex, offsetState),
        onDragCancel = DragCancelHandler(dragIndex, offsetState),
        onDrag = DragUpdateHandler(index, itemSpan, items, onMove, dragIndex, offsetState),
    )
}
