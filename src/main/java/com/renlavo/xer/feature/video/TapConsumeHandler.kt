/*
 * For every gesture, consumes the first down through tapConsumer so it does not reach handlers
 * underneath.
 */
package com.renlavo.xer.feature.video

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

object TapConsumeHandler : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        awaitEachGesture {
            tapConsumer()
        }
    }
}
