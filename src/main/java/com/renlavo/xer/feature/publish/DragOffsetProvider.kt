/*
 * Gives an item's horizontal pixel shift. Only the dragged item follows the accumulated offset,
 * rounded, so 12.6f becomes 13. Every other item stays at zero.
 */
package com.renlavo.xer.feature.publish

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt

internal fun DragOffsetProvider(
    dragging: Boolean,
    offsetState: MutableState<Float>,
): Density.() -> IntOffset = {
    if (dragging) IntOffset(offsetState.value.roundToInt(), 0) else IntOffset(0, 0)
}
