/*
 * Tracks one press on a progress bar. The first down and each later pressed move map the pointer x
 * to a 0..1 fraction of the padded track, store it in dragProgress and set isDragging. On release,
 * that fraction times videoDuration goes to seekCallback and into currentProgress, and isDragging
 * is cleared.
 */
package com.renlavo.xer.feature.video

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

/** 进度条拖动手势 */
suspend fun AwaitPointerEventScope.progressDragHandler(
    progressTrackHorizontalPaddingPx: Float,
    progressBarWidth: MutableFloatState,
    isDragging: MutableState<Boolean>,
    dragProgress: MutableFloatState,
    videoDuration: MutableLongState,
    seekCallback: MutableState<((Long) -> Unit)?>,
    currentProgress: MutableFloatState,
) {
    val down = awaitFirstDown(requireUnconsumed = true)
    if (progressBarWidth.floatValue > 0) {
        // Padding is removed from both ends, and the width is kept at least 1 so the division
        // never divides by zero; e.g. width 300 with padding 20 gives 260, so x 150 maps to 0.5.
        val contentW = (progressBarWidth.floatValue - progressTrackHorizontalPaddingPx * 2).coerceAtLeast(1f)
        isDragging.value = true
        dragProgress.floatValue =
            ((down.position.x - progressTrackHorizontalPaddingPx) / contentW).coerceIn(0f, 1f)
        down.consume()
    }
    while (true) {
        val event = awaitPointerEvent()
        val change = event.changes.firstOrNull() ?: break
        if (change.pressed) {
            if (progressBarWidth.floatValue > 0) {
                val contentW = (progressBarWidth.floatValue - progressTrackHorizontalPaddingPx * 2).coerceAtLeast(1f)
                dragProgress.floatValue =
                    ((change.position.x - progressTrackHorizontalPaddingPx) / contentW).coerceIn(0f, 1f)
                change.consume()
            }
        } else {
            // 松手，执行定位
            if (videoDuration.longValue > 0) {
                // E.g. a drag fraction of 0.5 with a duration of 120000 seeks to 60000.
                val seekPosition = (dragProgress.floatValue * videoDuration.longValue).toLong()
                seekCallback.value?.invoke(seekPosition)
                currentProgress.floatValue = dragProgress.floatValue
            }
            isDragging.value = false
            break
        }
    }
}
