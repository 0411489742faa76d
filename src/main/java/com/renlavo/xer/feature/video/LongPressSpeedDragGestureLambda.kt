/*
 * Handles one pointer gesture where a long press in the left quarter enters speed-adjust mode:
 * vertical drag selects an index into speedLevels and releasing after a rightward drag locks the
 * speed. Progress is published through the passed Compose state holders.
 */
package com.renlavo.xer.feature.video

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.foundation.gestures.awaitLongPressOrCancellation

class LongPressSpeedDragGestureLambda(private val speedLevels: List<Float>, private val isSpeedLocked: MutableState<Boolean>, private val showPostReleaseDragEffect: MutableState<Boolean>, private val isLongPressing: MutableState<Boolean>, private val speedDragStartX: MutableFloatState, private val speedDragStartY: MutableFloatState, private val currentSpeedIndex: MutableIntState, private val initialSpeedIndex: MutableIntState) {
    suspend fun AwaitPointerEventScope.invoke() {
        val down = awaitFirstDown(requireUnconsumed = false)
        // Only a long press in the left quarter of the area starts speed dragging
        val delegated = if (down.position.x > size.width * 0.25f) {
            null
        } else {
            // Waits for a long-press hold (the system long-press timeout); a null result skips the
            // whole speed gesture.
            awaitLongPressOrCancellation(down.id)
        }
        if (delegated != null) {
            // While the speed is locked the long press is left unconsumed and no state changes.
            if (isSpeedLocked.value) return
            delegated.consume()
            showPostReleaseDragEffect.value = false
            isLongPressing.value = true
            speedDragStartX.floatValue = delegated.position.x
            speedDragStartY.floatValue = delegated.position.y
            currentSpeedIndex.intValue = 4
            initialSpeedIndex.intValue = 4
            val rightBoundary = size.width * 0.25f
            var lastPosition = delegated.position
            val lockTriggerThreshold = 40f
            val stepHeight = 50f
            while (true) {
                val event = awaitPointerEvent()
                // Follows the original pointer, else any change; an event without changes ends the
                // loop.
                val change = event.changes.firstOrNull { c -> c.id == down.id } ?: event.changes.firstOrNull()
                if (change == null) break
                if (change.pressed) {
                    lastPosition = change.position
                    // Each step of vertical drag moves one speed level
                    val deltaY = speedDragStartY.floatValue - change.position.y
                    // toInt truncates toward zero, e.g. 120 px up gives 2 steps (index 6) and 70
                    // px down gives -1 (index 3); the first 50 px either way changes nothing.
                    val stepOffset = (deltaY / stepHeight).toInt()
                    // The clamp keeps the index valid, and speedLevels must not be empty since
                    // coerceIn throws when its upper bound is -1.
                    val newIndex = (initialSpeedIndex.intValue + stepOffset).coerceIn(0, speedLevels.lastIndex)
                    if (newIndex != currentSpeedIndex.intValue) {
                        currentSpeedIndex.intValue = newIndex
                    }
                    change.consume()
                } else {
                    // Releasing after dragging right past the boundary locks the speed
                    val deltaX = lastPosition.x - speedDragStartX.floatValue
                    // Checks the last pressed position; e.g. on a 400 px wide area starting at x
                    // 20, the finger must end past x 100 and over 40 px right.
                    if (lastPosition.x > rightBoundary && deltaX > lockTriggerThreshold) {
                        isSpeedLocked.value = true
                    }
                    break
                }
            }
            isLongPressing.value = false
        }
    }
}
