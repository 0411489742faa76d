/*
 * Waits for the first down, even one that is already consumed, and marks it consumed so it does
 * not pass through.
 */
package com.renlavo.xer.feature.video

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

/** 消耗按下事件，避免穿透 */
suspend fun AwaitPointerEventScope.tapConsumer() {
    awaitFirstDown(requireUnconsumed = false).consume()
}
